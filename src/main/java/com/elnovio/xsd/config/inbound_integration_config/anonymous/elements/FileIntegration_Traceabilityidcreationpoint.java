package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class FileIntegration_Traceabilityidcreationpoint extends XmlElement {
  public final static QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "traceabilityidcreationpoint", "cii");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
  @Generated("gw.xml.codegen.XmlCodeGenerator")
  @SuppressWarnings("unchecked")
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess,
      "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Traceabilityidcreationpoint",
      "com.elnovio.xsd.config.inbound_integration_config",
      false);
  @Generated("gw.xml.codegen.XmlCodeGenerator")
  @SuppressWarnings("unchecked")
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess,
      "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.FileIntegration_Traceabilityidcreationpoint",
      "com.elnovio.xsd.config.inbound_integration_config",
      false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  @SuppressWarnings("unchecked")
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.FileIntegration_Traceabilityidcreationpoint get$TypeInstance() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.FileIntegration_Traceabilityidcreationpoint) super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.FileIntegration_Traceabilityidcreationpoint.class);
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  @SuppressWarnings("unchecked")
  public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.FileIntegration_Traceabilityidcreationpoint typeInstance) {
    _state.setTypeInstance(typeInstance);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public final Class<? extends FileIntegration_Traceabilityidcreationpoint> get$Class() {
    return (Class<FileIntegration_Traceabilityidcreationpoint>) getClass();
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public FileIntegration_Traceabilityidcreationpoint() {
    this(new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.FileIntegration_Traceabilityidcreationpoint());
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public FileIntegration_Traceabilityidcreationpoint(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.FileIntegration_Traceabilityidcreationpoint typeInstance) {
    super(-360817406, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  private FileIntegration_Traceabilityidcreationpoint(XmlElementState state) {
    super(-360817406, state);
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public FileIntegration_Traceabilityidcreationpoint(com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Traceabilityidcreationpoint __x) {
    this();
    set$Value(__x);
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public final void setValue(com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Traceabilityidcreationpoint value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "Value", value);
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public final void set$Value(com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Traceabilityidcreationpoint value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "Value", value);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public final com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Traceabilityidcreationpoint getValue() {
    return (com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Traceabilityidcreationpoint) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "Value");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public final com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Traceabilityidcreationpoint get$Value() {
    return (com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Traceabilityidcreationpoint) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "Value");
  }
}
