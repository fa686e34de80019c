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
import gw.xsd.config.webservicecollection.anonymous.elements.Resource_Url;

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
@SuperTypeData(value = {})
public final class Resource
  extends XmlElement
{
  public final static QName $QNAME = new QName("http://elnovio.com/config/webservicecollection", "resource", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/webservicecollection", "");
  public final static QName $ELEMENT_QNAME_Url = new QName("http://elnovio.com/config/webservicecollection", "url", "");
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.Resource", "gw.xsd.config.webservicecollection", false);
  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.Resource", "gw.xsd.config.webservicecollection", false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get() ;    
  }
  
  public final gw.xsd.config.webservicecollection.anonymous.types.complex.Resource get$TypeInstance() {
    return (gw.xsd.config.webservicecollection.anonymous.types.complex.Resource)super.get$TypeInstance().cast(gw.xsd.config.webservicecollection.anonymous.types.complex.Resource.class);   
  }

  public final void set$TypeInstance(gw.xsd.config.webservicecollection.anonymous.types.complex.Resource typeInstance) {
    _state.setTypeInstance(typeInstance);   
  }

  public static Resource parse(byte[] bytes) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(Resource.class) ;   
  }

  public static Resource parse(byte[] bytes, XmlParseOptions options) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(Resource.class) ;   
  }

  public static Resource parse(File file) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Resource.class) ;   
  }

  public static Resource parse(File file, XmlParseOptions options) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(Resource.class) ;   
  }

  public static Resource parse(InputStream stream) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(Resource.class) ;   
  }

  public static Resource parse(InputStream stream, XmlParseOptions options) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, options).cast(Resource.class) ;   
  }

  public static Resource parse(Reader reader) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Resource.class) ;   
  }

  public static Resource parse(Reader reader, XmlParseOptions options) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(Resource.class) ;   
  }

  public static Resource parse(String text) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), text, null).cast(Resource.class) ;   
  }

  public static Resource parse(String text, XmlParseOptions options) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), text, options).cast(Resource.class) ;   
  }

  public static Resource parse(URL url) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(Resource.class) ;   
  }

  public static Resource parse(URL url, XmlParseOptions options) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(Resource.class) ;   
  }

  public static Resource parse(Path path) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Resource.class) ;   
  }

  public static Resource parse(Path path, XmlParseOptions options) {
    return (Resource) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(Resource.class) ;   
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get() ;    
  }

  public final Class<? extends Resource> get$Class() {
    return (Class<? extends Resource>) this.getClass() ;    
  }

  public Resource() {
    this(new gw.xsd.config.webservicecollection.anonymous.types.complex.Resource()) ;    
  }

  public Resource(gw.xsd.config.webservicecollection.anonymous.types.complex.Resource typeInstance) {
    super(230519444, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance) ;    
  }

  private Resource(XmlElementState state) {
    super(230519444, state) ;    
  }

  public final void setUrl(String url) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Url", url) ;   
  }

  public final void setUrl_elem(Resource_Url url) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Url_elem", url) ;   
  }

  @Autocreate(value = Callable.class)  
  @Autoinsert  
  public final String getUrl() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Url") ;    
  }

  @Autocreate(value = Callable.class)  
  @Autoinsert  
  public final Resource_Url getUrl_elem() {
    return (Resource_Url) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Url_elem") ;   
  }

}
