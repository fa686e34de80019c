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
public final class ReferenceProperty_DisplayName {
  public final static javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "DisplayName", "");

  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  private final static LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.anonymous.attributes.ReferenceProperty_DisplayName", "gw.document.documentdto", false);

  private ReferenceProperty_DisplayName() {

  }

  public static void set(XmlTypeInstance instance_, String displayName) {
    TYPE.get().set(instance_, displayName);
  }

  public static void set(XmlElement parentElement_, String displayName) {
    TYPE.get().set(parentElement_, displayName);
  }

  public static XmlSimpleValue createSimpleValue(String displayName) {
    return TYPE.get().createSimpleValue(displayName);
  }

}
