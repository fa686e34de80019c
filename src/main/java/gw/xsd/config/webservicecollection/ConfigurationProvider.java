package gw.xsd.config.webservicecollection;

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
import gw.xsd.config.webservicecollection.anonymous.elements.ConfigurationProvider_TypeName;
import gw.xsd.config.webservicecollection.anonymous.elements.Setting_Env;
import gw.xsd.config.webservicecollection.anonymous.elements.Setting_Server;
import gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({ Setting.class })
public final class ConfigurationProvider extends XmlElement {
  //! An XSD element or attribute name
  public static final QName $QNAME = new QName( "http://elnovio.com/config/webservicecollection", "configuration-provider", "" );
  
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/config/webservicecollection", "" );
  
  public static final QName $ELEMENT_QNAME_TypeName = new QName( "http://elnovio.com/config/webservicecollection", "type-name", "" );
  
  public static final QName $ELEMENT_QNAME_Env = new QName( "http://elnovio.com/config/webservicecollection", "env", "" );
  
  public static final QName $ELEMENT_QNAME_Server = new QName( "http://elnovio.com/config/webservicecollection", "server", "" );
  
  public static final QName $ELEMENT_QNAME_Service = new QName( "http://elnovio.com/config/webservicecollection", "service", "" );
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.webservicecollection.ConfigurationProvider", "gw.xsd.config.webservicecollection", false );
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.ConfigurationProvider", "gw.xsd.config.webservicecollection", false );
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final gw.xsd.config.webservicecollection.anonymous.types.complex.ConfigurationProvider get$TypeInstance_2() {
    return (gw.xsd.config.webservicecollection.anonymous.types.complex.ConfigurationProvider) super.get$TypeInstance().cast( gw.xsd.config.webservicecollection.anonymous.types.complex.ConfigurationProvider.class );
  }
  
  public final void set$TypeInstance( gw.xsd.config.webservicecollection.anonymous.types.complex.ConfigurationProvider configurationProvider ) {
    _state.setTypeInstance( configurationProvider );
  }
  
  public static ConfigurationProvider parse( byte[] value ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, null ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( byte[] value, XmlParseOptions opts ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, opts ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( File value ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, null ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( File value, XmlParseOptions opts ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, opts ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( InputStream value ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, null ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( InputStream value, XmlParseOptions opts ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, opts ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( Reader value ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, null ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( Reader value, XmlParseOptions opts ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, opts ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( String value ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, null ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( String value, XmlParseOptions opts ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, opts ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( URL value ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, null ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( URL value, XmlParseOptions opts ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, opts ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( Path value ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, null ).cast( ConfigurationProvider.class );
  }
  
  public static ConfigurationProvider parse( Path value, XmlParseOptions opts ) {
    return (ConfigurationProvider) XmlElementInternals.instance().cg_parse( TYPE.get(), value, opts ).cast( ConfigurationProvider.class );
  }
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends ConfigurationProvider> get$Class() {
    return this.getClass();
  }
  
  public ConfigurationProvider() {
    this( new gw.xsd.config.webservicecollection.anonymous.types.complex.ConfigurationProvider() );
  }
  
  public ConfigurationProvider( gw.xsd.config.webservicecollection.anonymous.types.complex.ConfigurationProvider instance ) {
    super( 1341203521, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), instance );
  }
  
  private ConfigurationProvider( XmlElementState state ) {
    super( 1341203521, state );
  }
  
  public final void setTypeName( String value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_TypeName", value );
  }
  
  public final void setTypeName_elem( ConfigurationProvider_TypeName value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_TypeName_elem", value );
  }
  
  public final void setEnv( String value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Env", value );
  }
  
  public final void setEnv_elem( Setting_Env value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Env_elem", value );
  }
  
  public final void setServer( String value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Server", value );
  }
  
  public final void setServer_elem( Setting_Server value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Server_elem", value );
  }
  
  public final void setService( Setting_Service value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance_2(), "_Service", value );
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final String getTypeName() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_TypeName");
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final ConfigurationProvider_TypeName getTypeName_elem() {
    return (ConfigurationProvider_TypeName) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_TypeName_elem");
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final String getEnv() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Env");
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final Setting_Env getEnv_elem() {
    return (Setting_Env) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Env_elem");
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final String getServer() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Server");
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final Setting_Server getServer_elem() {
    return (Setting_Server) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Server_elem");
  }
  
  @Autocreate( value = Callable.class)
  @Autoinsert
  public final Setting_Service getService() {
    return (Setting_Service) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance_2(), "_Service");
  }
}
