package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString;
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
public final class FileIntegration_Processing extends XmlElement {
  public final static QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "processing", "cii");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
  @Generated("gw.xml.codegen.XmlCodeGenerator")
  @SuppressWarnings("unchecked")
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess,
      "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Processing",
      "com.elnovio.xsd.config.inbound_integration_config",
      false);
  @Generated("gw.xml.codegen.XmlCodeGenerator")
  @SuppressWarnings("unchecked")
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess,
      "com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString",
      "com.elnovio.xsd.config.inbound_integration_config",
      false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  @SuppressWarnings("unchecked")
  public final NonEmptyString get$TypeInstance() {
    return (NonEmptyString) super.get$TypeInstance().cast(NonEmptyString.class);
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  @SuppressWarnings("unchecked")
  public final void set$TypeInstance(NonEmptyString typeInstance) {
    _state.setTypeInstance(typeInstance);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public final Class<? extends FileIntegration_Processing> get$Class() {
    return (Class<FileIntegration_Processing>) getClass();
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public FileIntegration_Processing() {
    this(new NonEmptyString());
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public FileIntegration_Processing(NonEmptyString typeInstance) {
    super(1003776994, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  private FileIntegration_Processing(XmlElementState state) {
    super(1003776994, state);
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public FileIntegration_Processing(String __x) {
    this();
    set$Value(__x);
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public final void setValue(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "Value", value);
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public final void set$Value(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "Value", value);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public final String getValue() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "Value");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public final String get$Value() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "Value");
  }
}
