package com.elnovio.xsd.config.inbound_integration_config;

import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Parameters;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Workagentimpl;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Ordered;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Osgiservice;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Pollinginterval;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Stoponerror;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Threadpool;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Throttleinterval;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Transactional;
import com.elnovio.xsd.config.inbound_integration_config.enums.CustomIntegration_Traceabilityidcreationpoint;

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
@SuperTypeData(InboundIntegration.class)
public final class CustomIntegration extends XmlElement
{
  public static final QName $QNAME = new QName( "http://elnovio.com/config/integration/inbound", "custom-integration", "cii" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/config/integration/inbound", "cii" );
  public static final QName $ELEMENT_QNAME_Traceabilityidcreationpoint = new QName( "http://elnovio.com/config/integration/inbound", "traceabilityidcreationpoint", "cii" );
  public static final QName $ELEMENT_QNAME_Workagentimpl = new QName( "http://elnovio.com/config/integration/inbound", "workagentimpl", "cii" );
  public static final QName $ELEMENT_QNAME_Parameters = new QName( "http://elnovio.com/config/integration/inbound", "parameters", "cii" );
  public static final QName $ELEMENT_QNAME_Threadpool = new QName( "http://elnovio.com/config/integration/inbound", "threadpool", "cii" );
  public static final QName $ELEMENT_QNAME_Pollinginterval = new QName( "http://elnovio.com/config/integration/inbound", "pollinginterval", "cii" );
  public static final QName $ELEMENT_QNAME_Throttleinterval = new QName( "http://elnovio.com/config/integration/inbound", "throttleinterval", "cii" );
  public static final QName $ELEMENT_QNAME_Ordered = new QName( "http://elnovio.com/config/integration/inbound", "ordered", "cii" );
  public static final QName $ELEMENT_QNAME_Stoponerror = new QName( "http://elnovio.com/config/integration/inbound", "stoponerror", "cii" );
  public static final QName $ELEMENT_QNAME_Transactional = new QName( "http://elnovio.com/config/integration/inbound", "transactional", "cii" );
  public static final QName $ELEMENT_QNAME_Osgiservice = new QName( "http://elnovio.com/config/integration/inbound", "osgiservice", "cii" );
  public static final QName $ATTRIBUTE_QNAME_Name = new QName( "", "name", "" );
  public static final QName $ATTRIBUTE_QNAME_Disabled = new QName( "", "disabled", "" );
  public static final QName $ATTRIBUTE_QNAME_Env = new QName( "", "env", "" );
  public static final QName $ATTRIBUTE_QNAME_Distributed = new QName( "", "distributed", "" );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar<XmlElementTypeDataImpl>( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.CustomIntegration", "com.elnovio.xsd.config.inbound_integration_config" , false );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar<XmlTypeInstanceTypeDataImpl>( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration", "com.elnovio.xsd.config.inbound_integration_config" , false );

  
  @SuppressWarnings( value = {  })
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData()
  {
    return TYPEINSTANCETYPE.get();
  }
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration get$TypeInstance()
  {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration)super.get$TypeInstance().cast( com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration.class );
  }
  
  public final void set$TypeInstance( com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration type )
  {
    this._state.setTypeInstance(type);
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( byte[] bytes )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), bytes, null ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( byte[] bytes, XmlParseOptions parseOptions )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), bytes, parseOptions ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( File file )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), file, null ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( File file, XmlParseOptions parseOptions )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), file, parseOptions ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( InputStream is )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), is, null ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( InputStream is, XmlParseOptions parseOptions )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), is, parseOptions ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( Reader r )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), r, null ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( Reader r, XmlParseOptions parseOptions )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), r, parseOptions ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( String text )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), text, null ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( String text, XmlParseOptions parseOptions )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), text, parseOptions ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( URL url )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), url, null ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( URL url, XmlParseOptions parseOptions )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), url, parseOptions ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( Path path )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), path, null ).cast( CustomIntegration.class );
  }
  @SuppressWarnings( { "gosu:deprecation" } )
  public static CustomIntegration parse( Path path, XmlParseOptions parseOptions )
  {
    return (CustomIntegration)XmlElementInternals.instance().cg_parse( TYPE.get(), path, parseOptions ).cast( CustomIntegration.class );
  }
  
  @SuppressWarnings( "deprecation" )
  public static XmlElementTypeData asTypeData()
  {
    return TYPE.get();
  }
  
  public final Class<? extends CustomIntegration> get$Class()
  {
    return (Class<? extends CustomIntegration>)this.getClass();
  }
  
  public CustomIntegration()
  {
    this( new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration() );
  }
  
  
  public CustomIntegration( com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.CustomIntegration type )
  {
    super( -850316587, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), type );
  }
  
  private CustomIntegration( XmlElementState state )
  {
    super( -850316587, state );
  }
  
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setTraceabilityidcreationpoint( CustomIntegration_Traceabilityidcreationpoint traceabilityidcreationpoint )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Traceabilityidcreationpoint", traceabilityidcreationpoint );
  }
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setTraceabilityidcreationpoint_elem( com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Traceabilityidcreationpoint traceabilityidcreationpoint_elem )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Traceabilityidcreationpoint_elem", traceabilityidcreationpoint_elem );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setWorkagentimpl( String workagentimpl )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Workagentimpl", workagentimpl );
  }
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setWorkagentimpl_elem( CustomIntegration_Workagentimpl workagentimpl_elem )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Workagentimpl_elem", workagentimpl_elem );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setParameters( CustomIntegration_Parameters parameters )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Parameters", parameters );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setThreadpool( String threadpool )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Threadpool", threadpool );
  }
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setThreadpool_elem( InboundIntegration_Threadpool threadpool_elem )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Threadpool_elem", threadpool_elem );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setPollinginterval( BigInteger pollinginterval )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Pollinginterval", pollinginterval );
  }
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setPollinginterval_elem( InboundIntegration_Pollinginterval pollinginterval_elem )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Pollinginterval_elem", pollinginterval_elem );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setThrottleinterval( BigInteger throttleinterval )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Throttleinterval", throttleinterval );
  }
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setThrottleinterval_elem( InboundIntegration_Throttleinterval throttleinterval_elem )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Throttleinterval_elem", throttleinterval_elem );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setOrdered( Boolean ordered )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Ordered", ordered );
  }
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setOrdered_elem( InboundIntegration_Ordered ordered_elem )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Ordered_elem", ordered_elem );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setStoponerror( Boolean stoponerror )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Stoponerror", stoponerror );
  }
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setStoponerror_elem( InboundIntegration_Stoponerror stoponerror_elem )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Stoponerror_elem", stoponerror_elem );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setTransactional( Boolean transactional )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Transactional", transactional );
  }
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setTransactional_elem( InboundIntegration_Transactional transactional_elem )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Transactional_elem", transactional_elem );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setOsgiservice( Boolean osgiservice )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Osgiservice", osgiservice );
  }
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setOsgiservice_elem( InboundIntegration_Osgiservice osgiservice_elem )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Osgiservice_elem", osgiservice_elem );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setName( String name )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Name", name );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setDisabled( Boolean disabled )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Disabled", disabled );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setEnv( String env )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Env", env );
  }
  
  @SuppressWarnings( { "gosu:deprecation", "ManualArrayToCollectionCopy" } )
  public final void setDistributed( Boolean distributed )
  {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance(), "_Distributed", distributed );
  }
  
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final CustomIntegration_Traceabilityidcreationpoint getTraceabilityidcreationpoint()
  {
    return (CustomIntegration_Traceabilityidcreationpoint)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Traceabilityidcreationpoint" );
  }
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Traceabilityidcreationpoint getTraceabilityidcreationpoint_elem()
  {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.CustomIntegration_Traceabilityidcreationpoint)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Traceabilityidcreationpoint_elem" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final String getWorkagentimpl()
  {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Workagentimpl" );
  }
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final CustomIntegration_Workagentimpl getWorkagentimpl_elem()
  {
    return (CustomIntegration_Workagentimpl)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Workagentimpl_elem" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final CustomIntegration_Parameters getParameters()
  {
    return (CustomIntegration_Parameters)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Parameters" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final String getThreadpool()
  {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Threadpool" );
  }
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final InboundIntegration_Threadpool getThreadpool_elem()
  {
    return (InboundIntegration_Threadpool)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Threadpool_elem" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final BigInteger getPollinginterval()
  {
    return (BigInteger)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Pollinginterval" );
  }
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final InboundIntegration_Pollinginterval getPollinginterval_elem()
  {
    return (InboundIntegration_Pollinginterval)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Pollinginterval_elem" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final BigInteger getThrottleinterval()
  {
    return (BigInteger)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Throttleinterval" );
  }
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final InboundIntegration_Throttleinterval getThrottleinterval_elem()
  {
    return (InboundIntegration_Throttleinterval)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Throttleinterval_elem" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final Boolean getOrdered()
  {
    return (Boolean)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Ordered" );
  }
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final InboundIntegration_Ordered getOrdered_elem()
  {
    return (InboundIntegration_Ordered)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Ordered_elem" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final Boolean getStoponerror()
  {
    return (Boolean)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Stoponerror" );
  }
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final InboundIntegration_Stoponerror getStoponerror_elem()
  {
    return (InboundIntegration_Stoponerror)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Stoponerror_elem" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final Boolean getTransactional()
  {
    return (Boolean)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Transactional" );
  }
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final InboundIntegration_Transactional getTransactional_elem()
  {
    return (InboundIntegration_Transactional)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Transactional_elem" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final Boolean getOsgiservice()
  {
    return (Boolean)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Osgiservice" );
  }
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final InboundIntegration_Osgiservice getOsgiservice_elem()
  {
    return (InboundIntegration_Osgiservice)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Osgiservice_elem" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final String getName()
  {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Name" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final Boolean getDisabled()
  {
    return (Boolean)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Disabled" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final String getEnv()
  {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Env" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  @SuppressWarnings({ "gosu:deprecation", "unchecked", "ManualArrayToCollectionCopy" })
  public final Boolean getDistributed()
  {
    return (Boolean)TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance(), "_Distributed" );
  }
  
  
}
