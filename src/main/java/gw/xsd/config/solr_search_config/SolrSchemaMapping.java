package gw.xsd.config.solr_search_config;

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

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData( {

})
public final class SolrSchemaMapping extends XmlElement {

  public static final QName $QNAME = new QName( "", "SolrSchemaMapping", "" );

  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );

  public static final QName $ELEMENT_QNAME_Indexer = new QName( "", "Indexer", "" );

  public static final QName $ELEMENT_QNAME_Query = new QName( "", "Query", "" );

  public static final QName $ELEMENT_QNAME_QueryResult = new QName( "", "QueryResult", "" );

  public static final QName $ATTRIBUTE_QNAME_Version = new QName( "", "version", "" );

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.solr_search_config.SolrSchemaMapping", "gw.xsd.config.solr_search_config", false );

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.SolrSchemaMapping", "gw.xsd.config.solr_search_config", false );

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public SolrSchemaMapping() {
    this( new gw.xsd.config.solr_search_config.anonymous.types.complex.SolrSchemaMapping() );
  }

  public SolrSchemaMapping( gw.xsd.config.solr_search_config.anonymous.types.complex.SolrSchemaMapping __typeInstance ) {
    super( 1106336322, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), __typeInstance );
  }

  private SolrSchemaMapping( XmlElementState state ) {
    super( 1106336322, state );
  }

  public final gw.xsd.config.solr_search_config.anonymous.types.complex.SolrSchemaMapping get$TypeInstance() {
    return (gw.xsd.config.solr_search_config.anonymous.types.complex.SolrSchemaMapping) super.get$TypeInstance().cast( gw.xsd.config.solr_search_config.anonymous.types.complex.SolrSchemaMapping.class );
  }

  public final void set$TypeInstance( gw.xsd.config.solr_search_config.anonymous.types.complex.SolrSchemaMapping __typeInstance ) {
    _state.setTypeInstance( __typeInstance );
  }

  public final void setIndexer( gw.xsd.config.solr_search_config.Indexer value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Indexer", value );
  }

  public final void setQuery( gw.xsd.config.solr_search_config.Query value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Query", value );
  }

  public final void setQueryResult( gw.xsd.config.solr_search_config.QueryResult value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_QueryResult", value );
  }

  public final void setVersion( java.math.BigInteger value ) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_Version", value );
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.xsd.config.solr_search_config.Indexer getIndexer() {
    return (gw.xsd.config.solr_search_config.Indexer) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Indexer" );
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.xsd.config.solr_search_config.Query getQuery() {
    return (gw.xsd.config.solr_search_config.Query) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Query" );
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.xsd.config.solr_search_config.QueryResult getQueryResult() {
    return (gw.xsd.config.solr_search_config.QueryResult) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_QueryResult" );
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final java.math.BigInteger getVersion() {
    return (java.math.BigInteger) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Version" );
  }

  public static SolrSchemaMapping parse( byte[] bytes ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), bytes, null ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( byte[] bytes, XmlParseOptions options ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), bytes, options ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( java.io.File file ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), file, null ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( java.io.File file, XmlParseOptions options ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), file, options ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( java.io.InputStream stream ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), stream, null ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( java.io.InputStream stream, XmlParseOptions options ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), stream, options ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( java.io.Reader reader ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), reader, null ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( java.io.Reader reader, XmlParseOptions options ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), reader, options ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( String xmlString ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), xmlString, null ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( String xmlString, XmlParseOptions options ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), xmlString, options ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( java.net.URL url ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), url, null ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( java.net.URL url, XmlParseOptions options ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), url, options ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( java.nio.file.Path path ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), path, null ).cast( SolrSchemaMapping.class );
  }

  public static SolrSchemaMapping parse( java.nio.file.Path path, XmlParseOptions options ) {
    return (SolrSchemaMapping) XmlElementInternals.instance().cg_parse( TYPE.get(), path, options ).cast( SolrSchemaMapping.class );
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends SolrSchemaMapping> get$Class() {
    return this.getClass();
  }

}
