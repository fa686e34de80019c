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
import gw.xsd.config.solr_search_config.enums.MatchType;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * @noinspection UnqualifiedStaticUsageInspection*/
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData
({
  
})
@SimplePropertyProcessing



public final class QueryField extends XmlElement {
  
  // QName for this XML schema type
  public static final QName $QNAME = 
    new QName("", "QueryField", "");
  
  public static final XmlNamespace $NAMESPACE =
    new XmlNamespace("", "");
  
  
  // Property QNames
  public static final QName $ATTRIBUTE_QNAME_Field =
    new QName("", "field", "");
  public static final QName $ATTRIBUTE_QNAME_Match =
    new QName("", "match", "");
  public static final QName $ATTRIBUTE_QNAME_Boost =
    new QName("", "boost", "");
  public static final QName $ATTRIBUTE_QNAME_PhraseQuery =
    new QName("", "phraseQuery", "");
  
  // Internals
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE =
    new InitTypeLockingLazyVar(util.SchemaAccess,
                                  "gw.xsd.config.solr_search_config.QueryField",
                                  "gw.xsd.config.solr_search_config",
                                  false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE =
    new InitTypeLockingLazyVar(util.SchemaAccess,
                                  "gw.xsd.config.solr_search_config.anonymous.types.complex.QueryField",
                                  "gw.xsd.config.solr_search_config",
                                  false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  public final gw.xsd.config.solr_search_config.anonymous.types.complex.QueryField get$TypeInstance() {
    return (gw.xsd.config.solr_search_config.anonymous.types.complex.QueryField) super.get$TypeInstance().cast(gw.xsd.config.solr_search_config.anonymous.types.complex.QueryField.class);
  }
  @SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
  public final void set$TypeInstance(gw.xsd.config.solr_search_config.anonymous.types.complex.QueryField queryField) {
    _state.setTypeInstance(queryField);
  }
  
  public static QueryField parse(  byte[] bytes) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(QueryField.class);
  }
  public static QueryField parse(  byte[] bytes, XmlParseOptions parseOptions) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, parseOptions).cast(QueryField.class);
  }
  
  public static QueryField parse(  File file) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(QueryField.class);
  }
  public static QueryField parse(  File file, XmlParseOptions parseOptions) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), file, parseOptions).cast(QueryField.class);
  }
  
  public static QueryField parse(  InputStream inputStream) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast(QueryField.class);
  }
  public static QueryField parse(  InputStream inputStream, XmlParseOptions parseOptions) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, parseOptions).cast(QueryField.class);
  }
  
  public static QueryField parse(  Reader reader) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(QueryField.class);
  }
  public static QueryField parse(  Reader reader, XmlParseOptions parseOptions) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, parseOptions).cast(QueryField.class);
  }
  
  public static QueryField parse(  String text) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), text, null).cast(QueryField.class);
  }
  public static QueryField parse(  String text, XmlParseOptions parseOptions) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), text, parseOptions).cast(QueryField.class);
  }
  
  public static QueryField parse(  URL url) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(QueryField.class);
  }
  public static QueryField parse(  URL url, XmlParseOptions parseOptions) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), url, parseOptions).cast(QueryField.class);
  }
  
  public static QueryField parse(  Path path) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(QueryField.class);
  }
  public static QueryField parse(  Path path, XmlParseOptions parseOptions) {
    return (QueryField) XmlElementInternals.instance().cg_parse(TYPE.get(), path, parseOptions).cast(QueryField.class);
  }
  
    
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends QueryField> get$Class() {
    return (Class<? extends QueryField>) getClass();
  }
  
  // Generated constructors
  public QueryField() {
    this(new gw.xsd.config.solr_search_config.anonymous.types.complex.QueryField());
  }
  
  public QueryField(gw.xsd.config.solr_search_config.anonymous.types.complex.QueryField queryField) {
    super(-700078885,
          $QNAME,
          TYPE.get(), 
          TYPEINSTANCETYPE.get(),
          queryField);
  }
  
  private QueryField(XmlElementState state) {
    super(-700078885, state);
  }
    
  public final void setField( String field ) { TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Field", field); }
  
  public final void setMatch( MatchType match ) { TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Match", match); }
  
  public final void setBoost( String boost ) { TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Boost", boost); }
  
  public final void setPhraseQuery( Boolean phraseQuery ) { TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_PhraseQuery", phraseQuery); }
  
  
  
  @Autocreate(Callable.class)
@Autoinsert public final String getField() { return  (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Field"); }
  
  @Autocreate(Callable.class)
@Autoinsert public final MatchType getMatch() { return  (MatchType) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Match"); }
  
  @Autocreate(Callable.class)
@Autoinsert public final String getBoost() { return  (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Boost"); }
  
  @Autocreate(Callable.class)
@Autoinsert public final Boolean getPhraseQuery() { return  (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_PhraseQuery"); }
  
  
      
  
  
  

}
