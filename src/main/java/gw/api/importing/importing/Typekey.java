package gw.api.importing.importing;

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

@SimplePropertyProcessing
@Generated(value = "gw.xml.codegen.XmlCodeGenerator" )
@SuperTypeData({

})
public final class Typekey extends XmlElement {
  public static final QName $QNAME = new QName( "http://elnovio.com/importing", "typekey", "i" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/importing", "i" );

  public static final QName $ATTRIBUTE_QNAME_Id = new QName( "", "id", "" );
  public static final QName $ATTRIBUTE_QNAME_Code = new QName( "", "code", "" );
  public static final QName $ATTRIBUTE_QNAME_Retired = new QName( "", "retired", "" );
  public static final QName $ATTRIBUTE_QNAME_DisplayName = new QName( "", "display-name", "" );
  public static final QName $ATTRIBUTE_QNAME_Type = new QName( "", "type", "" );

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.api.importing.importing.Typekey", "gw.api.importing.importing", false );

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "gw.api.importing.importing.anonymous.types.complex.Typekey", "gw.api.importing.importing", false );

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.api.importing.importing.anonymous.types.complex.Typekey get$TypeInstance() {
    return (gw.api.importing.importing.anonymous.types.complex.Typekey) super.get$TypeInstance().cast(gw.api.importing.importing.anonymous.types.complex.Typekey.class);
  }

  public final void set$TypeInstance( gw.api.importing.importing.anonymous.types.complex.Typekey value ) {
    _state.setTypeInstance( value );
  }

  public static Typekey parse( byte[] bytes ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), bytes, null ).cast(Typekey.class);
  }

  public static Typekey parse( byte[] bytes, XmlParseOptions options ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), bytes, options ).cast(Typekey.class);
  }

  public static Typekey parse( File file ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), file, null ).cast(Typekey.class);
  }

  public static Typekey parse( File file, XmlParseOptions options ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), file, options ).cast(Typekey.class);
  }

  public static Typekey parse( InputStream inputstream ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), inputstream, null ).cast(Typekey.class);
  }

  public static Typekey parse( InputStream inputstream, XmlParseOptions options ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), inputstream, options ).cast(Typekey.class);
  }

  public static Typekey parse( Reader reader ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), reader, null ).cast(Typekey.class);
  }

  public static Typekey parse( Reader reader, XmlParseOptions options ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), reader, options ).cast(Typekey.class);
  }

  public static Typekey parse( String string ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), string, null ).cast(Typekey.class);
  }

  public static Typekey parse( String string, XmlParseOptions options ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), string, options ).cast(Typekey.class);
  }

  public static Typekey parse( URL url ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), url, null ).cast(Typekey.class);
  }

  public static Typekey parse( URL url, XmlParseOptions options ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), url, options ).cast(Typekey.class);
  }

  public static Typekey parse( Path path ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), path, null ).cast(Typekey.class);
  }

  public static Typekey parse( Path path, XmlParseOptions options ) {
    return (Typekey) XmlElementInternals.instance().cg_parse( TYPE.get(), path, options ).cast(Typekey.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Typekey> get$Class() {
    return getClass();
  }

  public Typekey() {
    this(new gw.api.importing.importing.anonymous.types.complex.Typekey());
  }

  public Typekey(gw.api.importing.importing.anonymous.types.complex.Typekey typeinstance) {
    super( -979250799, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeinstance );
  }

  private Typekey(XmlElementState state) {
    super( -979250799, state );
  }

  public final void setId( String value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Id", value );
  }

  public final void setCode( String value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Code", value );
  }

  public final void setRetired( Boolean value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Retired", value );
  }

  public final void setDisplayName( String value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_DisplayName", value );
  }

  public final void setType( String value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Type", value );
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getId() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Id" );
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getCode() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Code" );
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final Boolean getRetired() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Retired" );
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getDisplayName() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_DisplayName" );
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getType() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Type" );
  }

}
