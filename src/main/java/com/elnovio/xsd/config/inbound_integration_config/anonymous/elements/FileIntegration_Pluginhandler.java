package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.simplevalues.StringXmlElement;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(value = {})
public final class FileIntegration_Pluginhandler extends StringXmlElement {
  public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "pluginhandler", "cii");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Pluginhandler", "com.elnovio.xsd.config.inbound_integration_config", false);

  
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends FileIntegration_Pluginhandler> get$Class() {
    return (Class<? extends FileIntegration_Pluginhandler>) this.getClass();
  }
  
  public FileIntegration_Pluginhandler() {
    this(new gw.xsd.w3c.xmlschema.types.simple.String());
  }
  
  public FileIntegration_Pluginhandler(gw.xsd.w3c.xmlschema.types.simple.String typeInstance) {
    super(-1959832184, $QNAME, (XmlElementTypeDataImpl) TYPE.get(), (XmlTypeInstanceTypeDataImpl) StringXmlElement.TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  private FileIntegration_Pluginhandler(XmlElementState state) {
    super(-1959832184, state);
  }
  
  public FileIntegration_Pluginhandler(String value) {
    this();
    set$Value(value);
  }
}
