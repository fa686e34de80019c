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



public final class Query extends XmlElement {
  
  // QName for this XML schema type
  public static final QName $QNAME = 
    new QName("", "Query", "");
  
  public static final XmlNamespace $NAMESPACE =
    new XmlNamespace("", "");
  
  
  // Property QNames
  public static final QName $ELEMENT_QNAME_Root =
    new QName("", "Root", "");
  public static final QName $ELEMENT_QNAME_Group =
    new QName("", "Group", "");
  public static final QName $ELEMENT_QNAME_QueryTerm =
    new QName("", "QueryTerm", "");
  public static final QName $ELEMENT_QNAME_QueryFilter =
    new QName("", "QueryFilter", "");
  public static final QName $ATTRIBUTE_QNAME_ApplyFilterOnEmptyQuery =
    new QName("", "applyFilterOnEmptyQuery", "");
  
  // Internals
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE =
    new InitTypeLockingLazyVar(util.SchemaAccess,
                                  "gw.xsd.config.solr_search_config.Query",
                                  "gw.xsd.config.solr_search_config",
                                  false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE =
    new InitTypeLockingLazyVar(util.SchemaAccess,
                                  "gw.xsd.config.solr_search_config.anonymous.types.complex.Query",
                                  "gw.xsd.config.solr_search_config",
                                  false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  public final gw.xsd.config.solr_search_config.anonymous.types.complex.Query get$TypeInstance() {
    return (gw.xsd.config.solr_search_config.anonymous.types.complex.Query) super.get$TypeInstance().cast(gw.xsd.config.solr_search_config.anonymous.types.complex.Query.class);
  }
  @SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
  public final void set$TypeInstance(gw.xsd.config.solr_search_config.anonymous.types.complex.Query query) {
    _state.setTypeInstance(query);
  }
  
  public static Query parse(  byte[] bytes) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(Query.class);
  }
  public static Query parse(  byte[] bytes, XmlParseOptions parseOptions) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, parseOptions).cast(Query.class);
  }
  
  public static Query parse(  File file) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Query.class);
  }
  public static Query parse(  File file, XmlParseOptions parseOptions) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), file, parseOptions).cast(Query.class);
  }
  
  public static Query parse(  InputStream inputStream) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast(Query.class);
  }
  public static Query parse(  InputStream inputStream, XmlParseOptions parseOptions) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, parseOptions).cast(Query.class);
  }
  
  public static Query parse(  Reader reader) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Query.class);
  }
  public static Query parse(  Reader reader, XmlParseOptions parseOptions) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, parseOptions).cast(Query.class);
  }
  
  public static Query parse(  String text) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), text, null).cast(Query.class);
  }
  public static Query parse(  String text, XmlParseOptions parseOptions) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), text, parseOptions).cast(Query.class);
  }
  
  public static Query parse(  URL url) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(Query.class);
  }
  public static Query parse(  URL url, XmlParseOptions parseOptions) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), url, parseOptions).cast(Query.class);
  }
  
  public static Query parse(  Path path) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Query.class);
  }
  public static Query parse(  Path path, XmlParseOptions parseOptions) {
    return (Query) XmlElementInternals.instance().cg_parse(TYPE.get(), path, parseOptions).cast(Query.class);
  }
  
    
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends Query> get$Class() {
    return (Class<? extends Query>) getClass();
  }
  
  // Generated constructors
  public Query() {
    this(new gw.xsd.config.solr_search_config.anonymous.types.complex.Query());
  }
  
  public Query(gw.xsd.config.solr_search_config.anonymous.types.complex.Query query) {
    super(99340127,
          $QNAME,
          TYPE.get(), 
          TYPEINSTANCETYPE.get(),
          query);
  }
  
  private Query(XmlElementState state) {
    super(99340127, state);
  }
    
  public final void setRoot( java.util.List<Root> root ) { TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Root", root); }
  
  public final void setGroup( Group group ) { TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Group", group); }
  
  public final void setQueryTerm( java.util.List<QueryTerm> queryTerm ) { TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_QueryTerm", queryTerm); }
  
  public final void setQueryFilter( QueryFilter queryFilter ) { TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_QueryFilter", queryFilter); }
  
  public final void setApplyFilterOnEmptyQuery( Boolean applyFilterOnEmptyQuery ) { TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_ApplyFilterOnEmptyQuery", applyFilterOnEmptyQuery); }
  
  
  
  @Autocreate(Callable.class)
@Autoinsert public final java.util.List<Root> getRoot() { return  (java.util.List<Root>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Root"); }
  
  @Autocreate(Callable.class)
@Autoinsert public final Group getGroup() { return  (Group) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Group"); }
  
  @Autocreate(Callable.class)
@Autoinsert public final java.util.List<QueryTerm> getQueryTerm() { return  (java.util.List<QueryTerm>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_QueryTerm"); }
  
  @Autocreate(Callable.class)
@Autoinsert public final QueryFilter getQueryFilter() { return  (QueryFilter) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_QueryFilter"); }
  
  @Autocreate(Callable.class)
@Autoinsert public final Boolean getApplyFilterOnEmptyQuery() { return  (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_ApplyFilterOnEmptyQuery"); }
  
  
      
  
  
  

}
