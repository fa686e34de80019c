package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.simplevalues.BooleanXmlElement;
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
public final class FileIntegration_Createdirectories extends BooleanXmlElement {
  public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "createdirectories", "cii");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Createdirectories", "com.elnovio.xsd.config.inbound_integration_config", false);

  
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends FileIntegration_Createdirectories> get$Class() {
    return (Class<? extends FileIntegration_Createdirectories>) this.getClass();
  }
  
  public FileIntegration_Createdirectories() {
    this(new gw.xsd.w3c.xmlschema.types.simple.Boolean());
  }
  
  public FileIntegration_Createdirectories(gw.xsd.w3c.xmlschema.types.simple.Boolean typeInstance) {
    super(-1737179744, $QNAME, (XmlElementTypeDataImpl) TYPE.get(), (XmlTypeInstanceTypeDataImpl) BooleanXmlElement.TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  private FileIntegration_Createdirectories(XmlElementState state) {
    super(-1737179744, state);
  }
  
  public FileIntegration_Createdirectories(Boolean value) {
    this();
    set$Value(value);
  }
}
