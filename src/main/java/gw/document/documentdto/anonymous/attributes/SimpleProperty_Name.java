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
public final class SimpleProperty_Name {
  public final static javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "Name", "");

  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  private final static LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.anonymous.attributes.SimpleProperty_Name", "gw.document.documentdto", false);

  private SimpleProperty_Name() {

  }

  public static void set(XmlTypeInstance instance_, String name) {
    TYPE.get().set(instance_, name);
  }

  public static void set(XmlElement parentElement_, String name) {
    TYPE.get().set(parentElement_, name);
  }

  public static XmlSimpleValue createSimpleValue(String name) {
    return TYPE.get().createSimpleValue(name);
  }

}
