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

/**
 * Thread pool for concurrent processing of inbound events. Value is name of the thread pool
 */
@SimplePropertyProcessing()
@Generated(value = { "gw.xml.codegen.XmlCodeGenerator" })
@SuperTypeData(value = {})
public final class InboundIntegration_Threadpool
  extends XmlElement
{
  public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "threadpool", "cii");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Threadpool", "com.elnovio.xsd.config.inbound_integration_config", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString", "com.elnovio.xsd.config.inbound_integration_config", false);
  
  /**
   * GENERATED: do not modify or remove.
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final NonEmptyString get$TypeInstance() {
    return (NonEmptyString) super.get$TypeInstance().cast(NonEmptyString.class);
  }
  
  public final void set$TypeInstance(NonEmptyString typeInstance) {
    _state.setTypeInstance(typeInstance);
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public final Class<? extends InboundIntegration_Threadpool> get$Class() {
    return this.getClass();
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public InboundIntegration_Threadpool() {
    this(new NonEmptyString());
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public InboundIntegration_Threadpool(NonEmptyString typeInstance) {
    super(801567138, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  private InboundIntegration_Threadpool(XmlElementState providedState) {
    super(801567138, providedState);
  }
  
  public InboundIntegration_Threadpool(String rhs) {
    this();
    set$Value(rhs);
  }
  
  /**
   * GENERATED: do not modify or remove.
   * Mutator for getValue() property.
   * @param rhs an object of type java.lang.String
   */
  final public void setValue(String rhs) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "Value", rhs);
  }
  
  /**
   * GENERATED: do not modify or remove.
   * Mutator for $Value property.
   * @param rhs an object of type java.lang.String
   */
  final public void set$Value(String rhs) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "Value", rhs);
  }
  
  /**
   * GENERATED: do not modify or remove.
   * Accessor for getValue() property, of type java.lang.String.
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  final public String getValue() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "Value");
  }
  
  /**
   * GENERATED: do not modify or remove.
   * Accessor for $Value property, of type java.lang.String.
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  final public String get$Value() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "Value");
  }
  
}
