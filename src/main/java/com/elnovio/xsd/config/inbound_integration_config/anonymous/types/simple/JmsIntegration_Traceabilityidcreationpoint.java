package com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple;

import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;

/**
 * This class represents an anonymous type.
 * Do not reference this class directly.
 */

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(gw.xsd.w3c.xmlschema.types.simple.String.class)
public class JmsIntegration_Traceabilityidcreationpoint extends XmlTypeInstance {
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess,
          "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.JmsIntegration_Traceabilityidcreationpoint",
          "com.elnovio.xsd.config.inbound_integration_config", false);

  /**
   * Creates an instance of the JmsIntegration_Traceabilityidcreationpoint type.
   */
  public JmsIntegration_Traceabilityidcreationpoint() {
    super(-678401362, TYPE.get());
  }

  /**
   * Creates an instance of the JmsIntegration_Traceabilityidcreationpoint type based on the given value.
   */
  public JmsIntegration_Traceabilityidcreationpoint(final com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint traceabilityidcreationpoint) {
    this();
    this.setValue(traceabilityidcreationpoint);
  }

  /**
   * Used when creating wrappers around an existing XmlElementImpl instance.
   */
  private JmsIntegration_Traceabilityidcreationpoint(final XmlTypeInstanceState state) {
    super(-678401362, state);
  }

  /**
   * <p>Gets type data object for anonymous type.
   */
  public static XmlTypeInstanceTypeData asTypeData() {
    return (XmlTypeInstanceTypeData) TYPE.get();
  }

  /**
   * <p><span style="color:red;">this should never be called explicitly;
   * instead refer to the type as
   *   var type = someType as JmsIntegration_Traceabilityidcreationpoint</span>.
   */
  public Class<? extends JmsIntegration_Traceabilityidcreationpoint> get$Class() {
    return this.getClass();
  }

  /**
   * @exclude
   */
  public final void setValue(final com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint traceabilityidcreationpoint) {
    TYPE.get().setPropertyValue(this, "Value", traceabilityidcreationpoint);
  }

  /**
   * @exclude
   */
  public final void set$Value(final com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint traceabilityidcreationpoint) {
    TYPE.get().setPropertyValue(this, "Value", traceabilityidcreationpoint);
  }

  /**
   * @exclude
   */
  @Autocreate (Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint getValue() {
    return (com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint) TYPE.get().getPropertyValue(this, "Value");
  }

  /**
   * @exclude
   */
  @Autocreate (Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint get$Value() {
    return (com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint) TYPE.get().getPropertyValue(this, "Value");
  }

  /**
   * <p><span style="color:red;">this should never be called explicitly;
   * instead refer to the type as
   *   var type = someType as JmsIntegration_Traceabilityidcreationpoint</span>.
   */
  @Override
  public JmsIntegration_Traceabilityidcreationpoint get$TypeInstance() {
    return this;
  }
}
