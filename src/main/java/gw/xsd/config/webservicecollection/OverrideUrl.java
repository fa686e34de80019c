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
import gw.xsd.config.webservicecollection.anonymous.elements.OverrideUrl_Url;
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
@SuperTypeData(value = Setting.class)
public final class OverrideUrl
  extends XmlElement
{
  public final static QName $QNAME = new QName("http://elnovio.com/config/webservicecollection", "override-url", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/webservicecollection", "");
  public final static QName $ELEMENT_QNAME_Url = new QName("http://elnovio.com/config/webservicecollection", "url", "");
  public final static QName $ELEMENT_QNAME_Env = new QName("http://elnovio.com/config/webservicecollection", "env", "");
  public final static QName $ELEMENT_QNAME_Server = new QName("http://elnovio.com/config/webservicecollection", "server", "");
  public final static QName $ELEMENT_QNAME_Service = new QName("http://elnovio.com/config/webservicecollection", "service", "");
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.OverrideUrl", "gw.xsd.config.webservicecollection", false);
  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl", "gw.xsd.config.webservicecollection", false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get() ;    
  }
  
  public final gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl get$TypeInstance() {
    return (gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl)super.get$TypeInstance().cast(gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl.class);   
  }

  public final void set$TypeInstance(gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl typeInstance) {
    _state.setTypeInstance(typeInstance);   
  }

  public static OverrideUrl parse(byte[] bytes) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(byte[] bytes, XmlParseOptions options) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(File file) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(File file, XmlParseOptions options) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(InputStream stream) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(InputStream stream, XmlParseOptions options) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, options).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(Reader reader) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(Reader reader, XmlParseOptions options) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(String text) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), text, null).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(String text, XmlParseOptions options) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), text, options).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(URL url) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(URL url, XmlParseOptions options) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(Path path) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(OverrideUrl.class) ;   
  }

  public static OverrideUrl parse(Path path, XmlParseOptions options) {
    return (OverrideUrl) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(OverrideUrl.class) ;   
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get() ;    
  }

  public final Class<? extends OverrideUrl> get$Class() {
    return (Class<? extends OverrideUrl>) this.getClass() ;    
  }

  public OverrideUrl() {
    this(new gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl()) ;    
  }

  public OverrideUrl(gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl typeInstance) {
    super(-648967747, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance) ;    
  }

  private OverrideUrl(XmlElementState state) {
    super(-648967747, state) ;    
  }

  public final void setUrl(String url) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Url", url) ;   
  }

  public final void setUrl_elem(OverrideUrl_Url url) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Url_elem", url) ;   
  }

  public final void setEnv(String env) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Env", env) ;   
  }

  public final void setEnv_elem(Setting_Env env) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Env_elem", env) ;   
  }

  public final void setServer(String server) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Server", server) ;   
  }

  public final void setServer_elem(Setting_Server server) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Server_elem", server) ;   
  }

  public final void setService(Setting_Service service) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Service", service) ;   
  }

  @Autocreate(value = Callable.class)  
  @Autoinsert  
  public final String getUrl() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Url") ;    
  }

  @Autocreate(value = Callable.class)  
  @Autoinsert  
  public final OverrideUrl_Url getUrl_elem() {
    return (OverrideUrl_Url) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Url_elem") ;   
  }

  @Autocreate(value = Callable.class)  
  @Autoinsert  
  public final String getEnv() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Env") ;    
  }

  @Autocreate(value = Callable.class)  
  @Autoinsert  
  public final Setting_Env getEnv_elem() {
    return (Setting_Env) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Env_elem") ;   
  }

  @Autocreate(value = Callable.class)  
  @Autoinsert  
  public final String getServer() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Server") ;    
  }

  @Autocreate(value = Callable.class)  
  @Autoinsert  
  public final Setting_Server getServer_elem() {
    return (Setting_Server) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Server_elem") ;   
  }

  @Autocreate(value = Callable.class)  
  @Autoinsert  
  public final Setting_Service getService() {
    return (Setting_Service) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Service") ;   
  }

}
