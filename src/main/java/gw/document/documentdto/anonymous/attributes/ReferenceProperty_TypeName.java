package gw.document.documentdto.anonymous.attributes;

import gw.document.documentdto.util;
import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlNamespace;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import javax.annotation.Generated;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class ReferenceProperty_TypeName {
  public final static javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "TypeName", "");

  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  private final static LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.anonymous.attributes.ReferenceProperty_TypeName", "gw.document.documentdto", false);

  private ReferenceProperty_TypeName() {

  }

  public static void set(XmlTypeInstance instance_, String typeName) {
    TYPE.get().set(instance_, typeName);
  }

  public static void set(XmlElement parentElement_, String typeName) {
    TYPE.get().set(parentElement_, typeName);
  }

  public static XmlSimpleValue createSimpleValue(String typeName) {
    return TYPE.get().createSimpleValue(typeName);
  }

}
