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
import gw.xsd.w3c.xmlschema.types.simple.PositiveInteger;

import java.math.BigInteger;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * <simpleType name="PositiveInteger">
 *   <restriction base="integer">
 *     <minInclusive value="1"/>
 *   </restriction>
 * </simpleType>
 * Starting pollinginterval in seconds
 */
@SimplePropertyProcessing()
@Generated(value = { "gw.xml.codegen.XmlCodeGenerator" })
@SuperTypeData(value = {})
public final class InboundIntegration_Pollinginterval
  extends XmlElement
{
  public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "pollinginterval", "cii");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Pollinginterval", "com.elnovio.xsd.config.inbound_integration_config", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.w3c.xmlschema.types.simple.PositiveInteger", "gw.xsd.w3c.xmlschema", true);
  
  /**
   * GENERATED: do not modify or remove.
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final PositiveInteger get$TypeInstance() {
    return (PositiveInteger) super.get$TypeInstance().cast(PositiveInteger.class);
  }
  
  public final void set$TypeInstance(PositiveInteger typeInstance) {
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
  public final Class<? extends InboundIntegration_Pollinginterval> get$Class() {
    return this.getClass();
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public InboundIntegration_Pollinginterval() {
    this(new PositiveInteger());
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public InboundIntegration_Pollinginterval(PositiveInteger typeInstance) {
    super(-543198580, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  private InboundIntegration_Pollinginterval(XmlElementState providedState) {
    super(-543198580, providedState);
  }
  
  public InboundIntegration_Pollinginterval(BigInteger rhs) {
    this();
    set$Value(rhs);
  }
  
  /**
   * GENERATED: do not modify or remove.
   * Mutator for getValue() property.
   * @param rhs an object of type java.math.BigInteger
   */
  final public void setValue(BigInteger rhs) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "Value", rhs);
  }
  
  /**
   * GENERATED: do not modify or remove.
   * Mutator for $Value property.
   * @param rhs an object of type java.math.BigInteger
   */
  final public void set$Value(BigInteger rhs) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "Value", rhs);
  }
  
  /**
   * GENERATED: do not modify or remove.
   * Accessor for getValue() property, of type java.math.BigInteger.
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  final public BigInteger getValue() {
    return (BigInteger) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "Value");
  }
  
  /**
   * GENERATED: do not modify or remove.
   * Accessor for $Value property, of type java.math.BigInteger.
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  final public BigInteger get$Value() {
    return (BigInteger) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "Value");
  }
  
}
