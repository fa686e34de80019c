package com.elnovio.xsd.config.inbound_integration_config;

import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Ordered;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Osgiservice;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Pollinginterval;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Stoponerror;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Threadpool;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Throttleinterval;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Transactional;

import gw.internal.xml.XmlElementInternals;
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
import gw.xml.XmlParseOptions;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class InboundIntegration extends XmlElement
{
  public static final QName $QNAME = new QName( "http://elnovio.com/config/integration/inbound","inbound-integration","cii" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/config/integration/inbound", "cii" );
  public static final QName $ELEMENT_QNAME_Threadpool = new QName( "http://elnovio.com/config/integration/inbound", "threadpool", "cii" );
  public static final QName $ELEMENT_QNAME_Pollinginterval = new QName( "http://elnovio.com/config/integration/inbound", "pollinginterval", "cii" );
  public static final QName $ELEMENT_QNAME_Throttleinterval = new QName( "http://elnovio.com/config/integration/inbound", "throttleinterval", "cii" );
  public static final QName $ELEMENT_QNAME_Ordered = new QName( "http://elnovio.com/config/integration/inbound", "ordered", "cii" );
  public static final QName $ELEMENT_QNAME_Stoponerror = new QName( "http://elnovio.com/config/integration/inbound", "stoponerror", "cii" );
  public static final QName $ELEMENT_QNAME_Transactional = new QName( "http://elnovio.com/config/integration/inbound", "transactional", "cii" );
  public static final QName $ELEMENT_QNAME_Osgiservice = new QName( "http://elnovio.com/config/integration/inbound", "osgiservice", "cii" );
  public static final QName $ATTRIBUTE_QNAME_Name = new QName( "", "name" );
  public static final QName $ATTRIBUTE_QNAME_Disabled = new QName( "", "disabled" );
  public static final QName $ATTRIBUTE_QNAME_Env = new QName( "", "env" );
  public static final QName $ATTRIBUTE_QNAME_Distributed = new QName( "", "distributed" );
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess,
                                                                                      "com.elnovio.xsd.config.inbound_integration_config.InboundIntegration",
                                                                                      "com.elnovio.xsd.config.inbound_integration_config",
                                                                                      false  );

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess,
                                                                                                      "com.elnovio.xsd.config.inbound_integration_config.types.complex.InboundIntegration",
                                                                                                      "com.elnovio.xsd.config.inbound_integration_config", false );

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.xsd.config.inbound_integration_config.types.complex.InboundIntegration get$TypeInstance()
  {
    return (com.elnovio.xsd.config.inbound_integration_config.types.complex.InboundIntegration) super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.types.complex.InboundIntegration.class);
  }

  public final void set$TypeInstance( com.elnovio.xsd.config.inbound_integration_config.types.complex.InboundIntegration value )
  {
    _state.setTypeInstance(value);
  }  
     
  public static InboundIntegration parse( byte[] xmlBytes )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), xmlBytes, null ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( byte[] xmlBytes, XmlParseOptions options )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), xmlBytes, options ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( File file )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), file, null ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( File file, XmlParseOptions options )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), file, options ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( InputStream in )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), in, null ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( InputStream in, XmlParseOptions options )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), in, options ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( Reader in )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), in, null ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( Reader in, XmlParseOptions options )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), in, options ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( String xml )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), xml, null ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( String xml, XmlParseOptions options )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), xml, options ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( URL url )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), url, null ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( URL url, XmlParseOptions options )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), url, options ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( java.nio.file.Path file )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), file, null ).cast(InboundIntegration.class);
  }

  public static InboundIntegration parse( java.nio.file.Path file, XmlParseOptions options )
  {
    return XmlElementInternals.instance().cg_parse( TYPE.get(), file, options ).cast(InboundIntegration.class);
  }

  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }

  public final Class<? extends InboundIntegration> get$Class() {
    return this.getClass();
  }

  public InboundIntegration()
  {
    this( new com.elnovio.xsd.config.inbound_integration_config.types.complex.InboundIntegration() );
  }
  
  public InboundIntegration( com.elnovio.xsd.config.inbound_integration_config.types.complex.InboundIntegration inboundIntegrationTypeInstance )
  {
    super( 145060265, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), inboundIntegrationTypeInstance );
  }

  private InboundIntegration( XmlElementState state )
  {
    super( 145060265, state );
  }

  public final void setThreadpool( String value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Threadpool", value);
  }  
  
  public final void setThreadpool_elem( InboundIntegration_Threadpool value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Threadpool_elem", value);
  }  
  
  public final void setPollinginterval( BigInteger value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Pollinginterval", value);
  }  
  
  public final void setPollinginterval_elem( InboundIntegration_Pollinginterval value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Pollinginterval_elem", value);
  }  
  
  public final void setThrottleinterval( BigInteger value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Throttleinterval", value);
  }  
  
  public final void setThrottleinterval_elem( InboundIntegration_Throttleinterval value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Throttleinterval_elem", value);
  }  
  
  public final void setOrdered( Boolean value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Ordered", value);
  }  
  
  public final void setOrdered_elem( InboundIntegration_Ordered value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Ordered_elem", value);
  }  
  
  public final void setStoponerror( Boolean value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Stoponerror", value);
  }  
  
  public final void setStoponerror_elem( InboundIntegration_Stoponerror value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Stoponerror_elem", value);
  }  
  
  public final void setTransactional( Boolean value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Transactional", value);
  }  
  
  public final void setTransactional_elem( InboundIntegration_Transactional value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Transactional_elem", value);
  }  
  
  public final void setOsgiservice( Boolean value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Osgiservice", value);
  }  
  
  public final void setOsgiservice_elem( InboundIntegration_Osgiservice value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Osgiservice_elem", value);
  }  
  
  public final void setName( String value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Name", value);
  }  
  
  public final void setDisabled( Boolean value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Disabled", value);
  }  
  
  public final void setEnv( String value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Env", value);
  }  
  
  public final void setDistributed( Boolean value )
  {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Distributed", value);
  }  
  
  
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getThreadpool()
  {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Threadpool");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final InboundIntegration_Threadpool getThreadpool_elem()
  {
    return (InboundIntegration_Threadpool) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Threadpool_elem");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final BigInteger getPollinginterval()
  {
    return (BigInteger) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Pollinginterval");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final InboundIntegration_Pollinginterval getPollinginterval_elem()
  {
    return (InboundIntegration_Pollinginterval) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Pollinginterval_elem");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final BigInteger getThrottleinterval()
  {
    return (BigInteger) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Throttleinterval");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final InboundIntegration_Throttleinterval getThrottleinterval_elem()
  {
    return (InboundIntegration_Throttleinterval) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Throttleinterval_elem");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final Boolean getOrdered()
  {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Ordered");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final InboundIntegration_Ordered getOrdered_elem()
  {
    return (InboundIntegration_Ordered) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Ordered_elem");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final Boolean getStoponerror()
  {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Stoponerror");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final InboundIntegration_Stoponerror getStoponerror_elem()
  {
    return (InboundIntegration_Stoponerror) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Stoponerror_elem");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final Boolean getTransactional()
  {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Transactional");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final InboundIntegration_Transactional getTransactional_elem()
  {
    return (InboundIntegration_Transactional) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Transactional_elem");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final Boolean getOsgiservice()
  {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Osgiservice");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final InboundIntegration_Osgiservice getOsgiservice_elem()
  {
    return (InboundIntegration_Osgiservice) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Osgiservice_elem");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getName()
  {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Name");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final Boolean getDisabled()
  {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Disabled");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getEnv()
  {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Env");
  }
      
  @Autocreate( Callable.class )
  @Autoinsert
  public final Boolean getDistributed()
  {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Distributed");
  }
      
}
