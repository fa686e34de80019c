package com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties_JndiProperty;
import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class JmsIntegration_JndiProperties extends AnyType {

  public static final QName $ELEMENT_QNAME_JndiProperty =
      new QName("http://elnovio.com/config/integration/inbound", "jndi-property", "cii") ;

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess,
      "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration_JndiProperties",
      "com.elnovio.xsd.config.inbound_integration_config",
      false);
  public JmsIntegration_JndiProperties() {
    super(-1844525515, TYPE.get());
  }

  private JmsIntegration_JndiProperties(XmlTypeInstanceState state) {
    super(-1844525515, state);
  }

  protected JmsIntegration_JndiProperties(int nodeIndex, XmlTypeInstanceTypeDataImpl typeData) {
    super(nodeIndex, typeData);
  }

  protected JmsIntegration_JndiProperties(int nodeIndex, XmlTypeInstanceState state) {
    super(nodeIndex, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends JmsIntegration_JndiProperties> get$Class() {
    return this.getClass();
  }

  /** 
   * Sets the value of the JndiProperty property.
   */
  public final void setJndiProperty( List<JmsIntegration_JndiProperties_JndiProperty > value ) {
    TYPE.get().setPropertyValue( this, "_JndiProperty", value ) ;
  }


  /**
   * Gets the value of the JndiProperty property. 
   */
  @Autocreate( Callable.class )
  @Autoinsert( )
  public final List<JmsIntegration_JndiProperties_JndiProperty > getJndiProperty() {
    return (( List<JmsIntegration_JndiProperties_JndiProperty > ) TYPE.get().getPropertyValue( this, "_JndiProperty" )) ;
  }
  @Override
  public JmsIntegration_JndiProperties get$TypeInstance() { return this; }
}
