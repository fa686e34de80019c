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
public final class LinkProperty_PublicID {
  public final static javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "PublicID", "");

  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  private final static LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.anonymous.attributes.LinkProperty_PublicID", "gw.document.documentdto", false);

  private LinkProperty_PublicID() {

  }

  public static void set(XmlTypeInstance instance_, String publicID) {
    TYPE.get().set(instance_, publicID);
  }

  public static void set(XmlElement parentElement_, String publicID) {
    TYPE.get().set(parentElement_, publicID);
  }

  public static XmlSimpleValue createSimpleValue(String publicID) {
    return TYPE.get().createSimpleValue(publicID);
  }

}
