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

/**
<xs:element name="batchlimit" type="xs:unsignedInt"/>
*/
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class JmsIntegration_Batchlimit extends XmlElement
{

  public static final QName $QNAME = new QName( "http://elnovio.com/config/integration/inbound", "batchlimit", "cii" );

  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/config/integration/inbound", "cii" );

  /**
   * This field keeps the type-information for this XmlElement
   */
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Batchlimit", "com.elnovio.xsd.config.inbound_integration_config", false );

  /**
   * This field keeps the instance type-information for this XmlElement
   */
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.w3c.xmlschema.types.simple.UnsignedInt", "gw.xsd.w3c.xmlschema", true );

  /**
   * Fetch the instance type-information for this XmlElement
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }

  @Override
  public final gw.xsd.w3c.xmlschema.types.simple.UnsignedInt get$TypeInstance()
  {
    return (gw.xsd.w3c.xmlschema.types.simple.UnsignedInt)super.get$TypeInstance().cast( gw.xsd.w3c.xmlschema.types.simple.UnsignedInt.class );
  }

  public final void set$TypeInstance(gw.xsd.w3c.xmlschema.types.simple.UnsignedInt runtimeVal)
  {
    this._state.setTypeInstance( runtimeVal );
  }

  /**
   * Fetch the type-information for this XmlElement
   */
  public static XmlElementTypeData asTypeData()
  {
    return JmsIntegration_Batchlimit.TYPE.get();
  }

  @Override
  public final Class<? extends JmsIntegration_Batchlimit> get$Class()
  {
    return (Class<? extends JmsIntegration_Batchlimit>) this.getClass();
  }


  /**
   * Create a new instance.
   */
  public JmsIntegration_Batchlimit()
  {
    this( new gw.xsd.w3c.xmlschema.types.simple.UnsignedInt() );
  }

  /**
   * Create a new instance with the given type instance.
   */
  public JmsIntegration_Batchlimit(gw.xsd.w3c.xmlschema.types.simple.UnsignedInt initialVal )
  {
    super( 897772052, $QNAME, TYPE.get(), JmsIntegration_Batchlimit.TYPEINSTANCETYPE.get(), initialVal );
  }

  /**
   * This constructor is used only when decoding an XML instance
   */
  private JmsIntegration_Batchlimit(XmlElementState state)
  {
    super( 897772052, state );
  }


  /**
   * Sets the value of the Value property.
   *
   * @param value the new value
   */
  public final void setValue(Long value)
  {
    ((XmlTypeInstanceTypeDataImpl)JmsIntegration_Batchlimit.TYPEINSTANCETYPE.get()).setPropertyValue( this.get$TypeInstance(), "Value", value );
  }

  /**
   * Sets the value of the Value property.
   *
   * @param value the new value
   */
  public final void set$Value(Long value)
  {
    ((XmlTypeInstanceTypeDataImpl)JmsIntegration_Batchlimit.TYPEINSTANCETYPE.get()).setPropertyValue( this.get$TypeInstance(), "Value", value );
  }

  /**
   * Retrieves the value of the Value property.
   *
   * @return the current value
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final Long getValue()
  {
    return (Long)((XmlTypeInstanceTypeDataImpl)JmsIntegration_Batchlimit.TYPEINSTANCETYPE.get()).getPropertyValue( this.get$TypeInstance(), "Value" );
  }

  /**
   * Retrieves the value of the Value property.
   *
   * @return the current value
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final Long get$Value()
  {
    return (Long)((XmlTypeInstanceTypeDataImpl)JmsIntegration_Batchlimit.TYPEINSTANCETYPE.get()).getPropertyValue( this.get$TypeInstance(), "Value" );
  }

  /**
   * Create an element from a Long value.
   */
  @SuppressWarnings( { "UnusedDeclaration", "InstantiateFromConstructor" })
  public JmsIntegration_Batchlimit(Long value)
  {
    this();
    this.set$Value( value );
  }
}
