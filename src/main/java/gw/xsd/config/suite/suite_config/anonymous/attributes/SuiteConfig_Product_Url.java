package gw.xsd.config.suite.suite_config.anonymous.attributes;

import gw.lang.SimplePropertyProcessing;
import gw.xsd.config.suite.suite_config.util;

@SimplePropertyProcessing
@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
public final class SuiteConfig_Product_Url
{
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "", "url", "");
  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "");
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlAttributeTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.suite.suite_config.anonymous.attributes.SuiteConfig_Product_Url", "gw.xsd.config.suite.suite_config", false);
  
  public static void set(gw.xml.XmlTypeInstance instance, String attrValue) {
    TYPE.get().set(instance, attrValue);
  }
  
  public static void set(gw.xml.XmlElement element, String attrValue) {
    TYPE.get().set(element, attrValue);
  }
  
  public static gw.xml.XmlSimpleValue createSimpleValue(String attrValue) {
    return TYPE.get().createSimpleValue(attrValue);
  }
  
  private SuiteConfig_Product_Url() {
  }
}
