package wsi.local.gw.wsi.pl.datachangeapi.elements;

import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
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

import javax.annotation.Generated;
import javax.xml.namespace.QName;

import wsi.local.gw.wsi.pl.datachangeapi.util;

@SimplePropertyProcessing
@SuperTypeData({  })
@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class IllegalArgumentException
  extends XmlElement
{
  /**
   * QName for use when serializing the {@link IllegalArgumentException} element.
   */
  public static final QName $QNAME = new QName( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "IllegalArgumentException", "tns" );
  /**
   * Namespace for use when serializing the {@link IllegalArgumentException} element.
   */
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns" );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.elements.IllegalArgumentException", "wsi.local.gw.wsi.pl.datachangeapi", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.IllegalArgumentException", "wsi.local.gw.wsi.pl.datachangeapi", false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.IllegalArgumentException get$TypeInstance() {
    return (wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.IllegalArgumentException) super.get$TypeInstance().cast( wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.IllegalArgumentException.class );
  }
  
  public final void set$TypeInstance( wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.IllegalArgumentException T ) {
    _state.setTypeInstance( T );
  }
  
  public static IllegalArgumentException parse( byte[] doc ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( byte[] doc, XmlParseOptions options ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( File doc ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( File doc, XmlParseOptions options ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( InputStream doc ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( InputStream doc, XmlParseOptions options ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( Reader doc ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( Reader doc, XmlParseOptions options ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( String doc ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( String doc, XmlParseOptions options ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( URL doc ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( URL doc, XmlParseOptions options ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( Path doc ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( IllegalArgumentException.class );
  }
  
  public static IllegalArgumentException parse( Path doc, XmlParseOptions options ) {
    return (IllegalArgumentException) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( IllegalArgumentException.class );
  }
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  @Override
  public final Class<? extends IllegalArgumentException> get$Class() {
    return getClass();
  }
  
  /**
   * Constructs a new {@link IllegalArgumentException} instance with a backing {@link wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.IllegalArgumentException} instance.
   */
  public IllegalArgumentException() {
    this( new wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.IllegalArgumentException() );
  }
  
  /**
   * Constructs a new {@link IllegalArgumentException} instance with a specific {@link wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.IllegalArgumentException} instance.
   * 
   * @param T
   *          a new {@link wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.IllegalArgumentException} instance
   */
  public IllegalArgumentException( wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.IllegalArgumentException T ) {
    super( 1198704558, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), T );
  }
  
  private IllegalArgumentException( XmlElementState state ) {
    super( 1198704558, state );
  }
}
