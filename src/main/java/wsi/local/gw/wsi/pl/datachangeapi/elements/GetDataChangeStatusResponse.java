package wsi.local.gw.wsi.pl.datachangeapi.elements;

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

import wsi.local.gw.wsi.pl.datachangeapi.anonymous.elements.GetDataChangeStatusResponse_Return;
import wsi.local.gw.wsi.pl.datachangeapi.util;

@SimplePropertyProcessing
@SuperTypeData({  })
@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class GetDataChangeStatusResponse
  extends XmlElement
{
  /**
   * QName for use when serializing the {@link GetDataChangeStatusResponse} element.
   */
  public static final QName $QNAME = new QName( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "getDataChangeStatusResponse", "tns" );
  /**
   * Namespace for use when serializing the {@link GetDataChangeStatusResponse} element.
   */
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "tns" );
  /**
   * QName for use when serializing the "return" element of type {@link GetDataChangeStatusResponse_Return}.
   */
  public static final QName $ELEMENT_QNAME_Return = new QName( "http://elnovio.com/pl/ws/gw/wsi/pl/DataChangeAPI", "return", "tns" );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.elements.GetDataChangeStatusResponse", "wsi.local.gw.wsi.pl.datachangeapi", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatusResponse", "wsi.local.gw.wsi.pl.datachangeapi", false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatusResponse get$TypeInstance() {
    return (wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatusResponse) super.get$TypeInstance().cast( wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatusResponse.class );
  }
  
  public final void set$TypeInstance( wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatusResponse T ) {
    _state.setTypeInstance( T );
  }
  
  public static GetDataChangeStatusResponse parse( byte[] doc ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( byte[] doc, XmlParseOptions options ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( File doc ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( File doc, XmlParseOptions options ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( InputStream doc ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( InputStream doc, XmlParseOptions options ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( Reader doc ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( Reader doc, XmlParseOptions options ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( String doc ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( String doc, XmlParseOptions options ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( URL doc ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( URL doc, XmlParseOptions options ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( Path doc ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, null ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static GetDataChangeStatusResponse parse( Path doc, XmlParseOptions options ) {
    return (GetDataChangeStatusResponse) XmlElementInternals.instance().cg_parse( TYPE.get(), doc, options ).cast( GetDataChangeStatusResponse.class );
  }
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  @Override
  public final Class<? extends GetDataChangeStatusResponse> get$Class() {
    return getClass();
  }
  
  /**
   * Constructs a new {@link GetDataChangeStatusResponse} instance with a backing {@link wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatusResponse} instance.
   */
  public GetDataChangeStatusResponse() {
    this( new wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatusResponse() );
  }
  
  /**
   * Constructs a new {@link GetDataChangeStatusResponse} instance with a specific {@link wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatusResponse} instance.
   * 
   * @param T
   *          a new {@link wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatusResponse} instance
   */
  public GetDataChangeStatusResponse( wsi.local.gw.wsi.pl.datachangeapi.anonymous.types.complex.GetDataChangeStatusResponse T ) {
    super( -759265615, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), T );
  }
  
  private GetDataChangeStatusResponse( XmlElementState state ) {
    super( -759265615, state );
  }
  
  /**
   * <p>Sets the value of this {@link GetDataChangeStatusResponse} instance's "return" property to the specified value.</p>
   * 
   * @param value
   *          the new value of the property
   */
  public final void setReturn( String value ) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_Return", value );
  }
  
  /**
   * <p>Sets the value of this {@link GetDataChangeStatusResponse} instance's "return" property to the specified value.</p>
   * 
   * @param value
   *          the new value of the property
   */
  public final void setReturn_elem( GetDataChangeStatusResponse_Return value ) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_Return_elem", value );
  }
  
  /**
   * <p>Returns the value of this {@link GetDataChangeStatusResponse} instance's "return" property.</p>
   * 
   * @return the value of the "return" property
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getReturn() {
    return (String)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_Return" );
  }
  
  /**
   * <p>Returns the value of this {@link GetDataChangeStatusResponse} instance's "return" property.</p>
   * 
   * @return the value of the "return" property
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final GetDataChangeStatusResponse_Return getReturn_elem() {
    return (GetDataChangeStatusResponse_Return)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_Return_elem" );
  }
}
