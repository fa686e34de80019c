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
import gw.xsd.config.servlets.anonymous.elements.Servlets_Servlet;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(value = {  })
public final class Servlets extends XmlElement {
  public static final QName $QNAME = new QName( "http://elnovio.com/servlet", "servlets", "tns"  );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/servlet", "tns"  );
  public static final QName $ELEMENT_QNAME_Servlet = new QName( "http://elnovio.com/servlet", "servlet", "tns"  );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.servlets.Servlets", "gw.xsd.config.servlets", false );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.servlets.anonymous.types.complex.Servlets", "gw.xsd.config.servlets", false );
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final gw.xsd.config.servlets.anonymous.types.complex.Servlets get$TypeInstance_2() {
    return (gw.xsd.config.servlets.anonymous.types.complex.Servlets) super.get$TypeInstance().cast(gw.xsd.config.servlets.anonymous.types.complex.Servlets.class);
  }
  
  public final void set$TypeInstance(gw.xsd.config.servlets.anonymous.types.complex.Servlets servlets) {
    _state.setTypeInstance(  servlets );
  }
  
  public static Servlets parse(byte[] bytes) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(Servlets.class); 
  }
  public static Servlets parse(byte[] bytes, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(Servlets.class); 
  }
  public static Servlets parse(File file) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Servlets.class); 
  }
  public static Servlets parse(File file, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(Servlets.class); 
  }
  public static Servlets parse(InputStream inputStream) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast(Servlets.class); 
  }
  public static Servlets parse(InputStream inputStream, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, options).cast(Servlets.class); 
  }
  public static Servlets parse(Reader reader) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Servlets.class); 
  }
  public static Servlets parse(Reader reader, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(Servlets.class); 
  }
  public static Servlets parse(String string) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), string, null).cast(Servlets.class); 
  }
  public static Servlets parse(String string, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), string, options).cast(Servlets.class); 
  }
  public static Servlets parse(URL url) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(Servlets.class); 
  }
  public static Servlets parse(URL url, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(Servlets.class); 
  }
  public static Servlets parse(Path path) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Servlets.class);
  }
  public static Servlets parse(Path path, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(Servlets.class);
  }
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends Servlets> get$Class() {
    return this.getClass();
  }
  
  public Servlets() {
    this( new gw.xsd.config.servlets.anonymous.types.complex.Servlets() );
  }
  
  public Servlets(gw.xsd.config.servlets.anonymous.types.complex.Servlets servlets) {
    super( -116627419, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), servlets);
  }
  
  private Servlets(XmlElementState state) {
    super( -116627419, state);
  }
  
  public final void setServlet(List<Servlets_Servlet> value) {
    TYPEINSTANCETYPE.get().setPropertyValue( this.get$TypeInstance_2(),   "_Servlet",   value );
  }
  public final @Autocreate(value = Callable.class) @Autoinsert
List<Servlets_Servlet> getServlet() {
    return (List<Servlets_Servlet>) TYPEINSTANCETYPE.get().getPropertyValue( this.get$TypeInstance_2(),   "_Servlet" ) ;
  }
}
