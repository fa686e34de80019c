package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.Threadpool;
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

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class Integration_Threadpools extends XmlElement
{

  public static final QName $QNAME = new QName( "http://elnovio.com/config/integration/inbound", "threadpools", "cii" );

  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/config/integration/inbound", "cii" );

  /**
   * QName of the child threadpool element.
   */
  @SuppressWarnings("unused")
  public static final QName $ELEMENT_QNAME_Threadpool = new QName( "http://elnovio.com/config/integration/inbound", "threadpool", "cii" );

  /**
   * This field keeps the type-information for this XmlElement
   */
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Threadpools", "com.elnovio.xsd.config.inbound_integration_config", false );

  /**
   * This field keeps the instance type-information for this XmlElement
   */
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Threadpools", "com.elnovio.xsd.config.inbound_integration_config", false );

  /**
   * Fetch the instance type-information for this XmlElement
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }

  @Override
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Threadpools get$TypeInstance()
  {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Threadpools)super.get$TypeInstance().cast( com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Threadpools.class );
  }

  public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Threadpools runtimeVal)
  {
    this._state.setTypeInstance( runtimeVal );
  }

  /**
   * Fetch the type-information for this XmlElement
   */
  public static XmlElementTypeData asTypeData()
  {
    return Integration_Threadpools.TYPE.get();
  }

  @Override
  public final Class<? extends Integration_Threadpools> get$Class()
  {
    return (Class<? extends Integration_Threadpools>) this.getClass();
  }


  /**
   * Create a new instance.
   */
  public Integration_Threadpools()
  {
    this( new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Threadpools() );
  }

  /**
   * Create a new instance with the given type instance.
   */
  public Integration_Threadpools(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Threadpools initialVal)
  {
    super( -928623046, $QNAME, TYPE.get(), Integration_Threadpools.TYPEINSTANCETYPE.get(), initialVal );
  }

  /**
   * This constructor is used only when decoding an XML instance
   */
  private Integration_Threadpools(XmlElementState state)
  {
    super( -928623046, state );
  }


  /**
   * Sets the value of the Threadpool property.
   *
   * @param value the new value
   */

  public final void setThreadpool(List<Threadpool> value)
  {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( this.get$TypeInstance(), "_Threadpool", value );
  }

  /**
   * Retrieves the value of the Threadpool property.
   *
   * @return the current value
   */
  @Autocreate( Callable.class )
  @Autoinsert
  public final List<Threadpool> getThreadpool()
  {
    return (List<Threadpool>)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( this.get$TypeInstance(), "_Threadpool" );
  }

}
