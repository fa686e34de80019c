package gw.xsd.config.servlets;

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
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(value = {  })
public final class Param extends XmlElement {
  public static final QName $QNAME = new QName( "http://elnovio.com/servlet", "param", "tns"  );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/servlet", "tns"  );
  public static final QName $ATTRIBUTE_QNAME_Name = new QName( "", "name", ""  );
  public static final QName $ATTRIBUTE_QNAME_Value = new QName( "", "value", ""  );
  public static final QName $ATTRIBUTE_QNAME_Server = new QName( "", "server", ""  );
  public static final QName $ATTRIBUTE_QNAME_Env = new QName( "", "env", ""  );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.servlets.Param", "gw.xsd.config.servlets", false );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.servlets.anonymous.types.complex.Param", "gw.xsd.config.servlets", false );
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final gw.xsd.config.servlets.anonymous.types.complex.Param get$TypeInstance_2() {
    return (gw.xsd.config.servlets.anonymous.types.complex.Param) super.get$TypeInstance().cast(gw.xsd.config.servlets.anonymous.types.complex.Param.class);
  }
  
  public final void set$TypeInstance(gw.xsd.config.servlets.anonymous.types.complex.Param param) {
    _state.setTypeInstance(  param );
  }
  
  public static Param parse(byte[] bytes) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(Param.class); 
  }
  public static Param parse(byte[] bytes, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(Param.class); 
  }
  public static Param parse(File file) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Param.class); 
  }
  public static Param parse(File file, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(Param.class); 
  }
  public static Param parse(InputStream inputStream) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast(Param.class); 
  }
  public static Param parse(InputStream inputStream, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, options).cast(Param.class); 
  }
  public static Param parse(Reader reader) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Param.class); 
  }
  public static Param parse(Reader reader, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(Param.class); 
  }
  public static Param parse(String string) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), string, null).cast(Param.class); 
  }
  public static Param parse(String string, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), string, options).cast(Param.class); 
  }
  public static Param parse(URL url) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(Param.class); 
  }
  public static Param parse(URL url, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(Param.class); 
  }
  public static Param parse(Path path) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Param.class);
  }
  public static Param parse(Path path, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(Param.class);
  }
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends Param> get$Class() {
    return this.getClass();
  }
  
  public Param() {
    this( new gw.xsd.config.servlets.anonymous.types.complex.Param() );
  }
  
  public Param(gw.xsd.config.servlets.anonymous.types.complex.Param param) {
    super( -2107343210, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), param);
  }
  
  private Param(XmlElementState state) {
    super( -2107343210, state);
  }
  
  public final void setName(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance_2(),   "_Name",   value );
  }
  public final void setValue(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance_2(),   "_Value",   value );
  }
  public final void setServer(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance_2(),   "_Server",   value );
  }
  public final void setEnv(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance_2(),   "_Env",   value );
  }
  
  public final @Autocreate(value = Callable.class) @Autoinsert
String getName() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance_2(),   "_Name" ) ;
  }
  public final @Autocreate(value = Callable.class) @Autoinsert
String getValue() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance_2(),   "_Value" ) ;
  }
  public final @Autocreate(value = Callable.class) @Autoinsert
String getServer() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance_2(),   "_Server" ) ;
  }
  public final @Autocreate(value = Callable.class) @Autoinsert
String getEnv() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance_2(),   "_Env" ) ;
  }
}
