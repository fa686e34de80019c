package gw.xml.error.anonymous.attributes;

import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlNamespace;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;
import gw.xml.error.util;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class Error_Status {
  public static final QName $QNAME = new QName("", "status", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xml.error.anonymous.attributes.Error_Status", "gw.xml.error", false);

  private Error_Status() {
  }

  public static void set(XmlTypeInstance xmlTypeInstance, Integer simpleValue) {
    TYPE.get().set(xmlTypeInstance, simpleValue);
  }

  public static void set(XmlElement xmlElement, Integer simpleValue) {
    TYPE.get().set(xmlElement, simpleValue);
  }

  public static XmlSimpleValue createSimpleValue(Integer simpleValue) {
    return TYPE.get().createSimpleValue(simpleValue);
  }

}
