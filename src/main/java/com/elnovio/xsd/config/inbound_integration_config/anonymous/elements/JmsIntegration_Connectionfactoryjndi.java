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

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class JmsIntegration_Connectionfactoryjndi extends XmlElement
{

  public static final QName $QNAME = new QName( "http://elnovio.com/config/integration/inbound", "connectionfactoryjndi", "cii" );

  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/config/integration/inbound", "cii" );

  /**
   * This field keeps the type-information for this XmlElement
   */
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Connectionfactoryjndi", "com.elnovio.xsd.config.inbound_integration_config", false );

  /**
   * This field keeps the instance type-information for this XmlElement
   */
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString", "com.elnovio.xsd.config.inbound_integration_config", false );

  /**
   * Fetch the instance type-information for this XmlElement
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }

  @Override
  public final com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString get$TypeInstance()
  {
    return (com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString)super.get$TypeInstance().cast( com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString.class );
  }

  public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString runtimeVal)
  {
    this._state.setTypeInstance( runtimeVal );
  }

  /**
   * Fetch the type-information for this XmlElement
   */
  public static XmlElementTypeData asTypeData()
  {
    return JmsIntegration_Connectionfactoryjndi.TYPE.get();
  }

  @Override
  public final Class<? extends JmsIntegration_Connectionfactoryjndi> get$Class()
  {
    return (Class<? extends JmsIntegration_Connectionfactoryjndi>) this.getClass();
  }


  /**
   * Create a new instance.
   */
  public JmsIntegration_Connectionfactoryjndi()
  {
    this( new com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString() );
  }

  /**
   * Create a new instance with the given type instance.
   */
  public JmsIntegration_Connectionfactoryjndi(com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString initialVal )
  {
    super( -630547454, $QNAME, TYPE.get(), JmsIntegration_Connectionfactoryjndi.TYPEINSTANCETYPE.get(), initialVal );
  }

  /**
   * This constructor is used only when decoding an XML instance
   */
  private JmsIntegration_Connectionfactoryjndi(XmlElementState state)
  {
    super( -630547454, state );
  }


  /**
   * Sets the value of the Value property.
   *
   * @param value the new value
   */

  public final void setValue(String value)
  {
    ((XmlTypeInstanceTypeDataImpl)JmsIntegration_Connectionfactoryjndi.TYPEINSTANCETYPE.get()).setPropertyValue( this.get$TypeInstance(), "Value", value );
  }

  /**
   * Sets the value of the Value property.
   *
   * @param value the new value
   */

  public final void set$Value(String value)
  {
    ((XmlTypeInstanceTypeDataImpl)JmsIntegration_Connectionfactoryjndi.TYPEINSTANCETYPE.get()).setPropertyValue( this.get$TypeInstance(), "Value", value );
  }

  /**
   * Retrieves the value of the Value property.
   *
   * @return the current value
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getValue()
  {
    return (String)((XmlTypeInstanceTypeDataImpl)JmsIntegration_Connectionfactoryjndi.TYPEINSTANCETYPE.get()).getPropertyValue( this.get$TypeInstance(), "Value" );
  }

  /**
   * Retrieves the value of the Value property.
   *
   * @return the current value
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final String get$Value()
  {
    return (String)((XmlTypeInstanceTypeDataImpl)JmsIntegration_Connectionfactoryjndi.TYPEINSTANCETYPE.get()).getPropertyValue( this.get$TypeInstance(), "Value" );
  }

  /**
   * Create an element from a String value.
   */
  @SuppressWarnings( { "UnusedDeclaration", "InstantiateFromConstructor" })
  public JmsIntegration_Connectionfactoryjndi(String value)
  {
    this();
    this.set$Value( value );
  }
}
