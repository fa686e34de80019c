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
import gw.xml.XmlNamespace;
import gw.xml.XmlParseOptions;
import gw.xml.annotation.SuperTypeData;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = {"gw.xml.codegen.XmlCodeGenerator"})
@SimplePropertyProcessing
@SuperTypeData(value = {})
public final class QueryFilter
  extends XmlElement
{
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE;
  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE;
  public final static QName $QNAME = new QName("", "QueryFilter", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public final static QName $ELEMENT_QNAME_FilterTerm = new QName("", "FilterTerm", "");
  public final static QName $ELEMENT_QNAME_OrFilter = new QName("", "OrFilter", "");
  public final static QName $ELEMENT_QNAME_AndFilter = new QName("", "AndFilter", "");
  public final static QName $ELEMENT_QNAME_NotFilter = new QName("", "NotFilter", "");

  public QueryFilter() {
    this(new gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter());
  }

  public QueryFilter(final gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter type) {
    super(-227392585, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), type);
  }

  private QueryFilter(final XmlElementState state) {
    super(-227392585, state);
  }

  public static QueryFilter parse(final byte[] bytes) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final byte[] bytes, final XmlParseOptions options) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final java.io.File file) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final java.io.File file, final XmlParseOptions options) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final java.io.InputStream stream) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final java.io.InputStream stream, final XmlParseOptions options) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, options).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final java.io.Reader reader) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final java.io.Reader reader, final XmlParseOptions options) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final String text) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), text, null).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final String text, final XmlParseOptions options) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), text, options).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final java.net.URL url) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final java.net.URL url, final XmlParseOptions options) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final java.nio.file.Path path) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(QueryFilter.class));
  }

  public static QueryFilter parse(final java.nio.file.Path path, final XmlParseOptions options) {
    return ((QueryFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(QueryFilter.class));
  }

  public static gw.xml.XmlElementTypeData asTypeData() {
    return ((gw.xml.XmlElementTypeData) TYPE.get());
  }

  public final Class<? extends QueryFilter> get$Class() {
    return (Class<? extends QueryFilter> ) ((Object) this).getClass();
  }

  public final gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter get$TypeInstance_2() {
    return ((gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter) super.get$TypeInstance().cast(gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter.class));
  }

  public final void set$TypeInstance(final gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter type) {
    _state.setTypeInstance(type);
  }

  public final void setFilterTerm(final List<FilterTerm> FilterTermValue) {
    TYPEINSTANCETYPE.get().<gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter>setPropertyValue(get$TypeInstance_2(), "_FilterTerm", (Object) FilterTermValue);
  }

  public final void setOrFilter(final List<OrFilter> OrFilterValue) {
    TYPEINSTANCETYPE.get().<gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter>setPropertyValue(get$TypeInstance_2(), "_OrFilter", (Object) OrFilterValue);
  }

  public final void setAndFilter(final List<AndFilter> AndFilterValue) {
    TYPEINSTANCETYPE.get().<gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter>setPropertyValue(get$TypeInstance_2(), "_AndFilter", (Object) AndFilterValue);
  }

  public final void setNotFilter(final List<NotFilter> NotFilterValue) {
    TYPEINSTANCETYPE.get().<gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter>setPropertyValue(get$TypeInstance_2(), "_NotFilter", (Object) NotFilterValue);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<FilterTerm> getFilterTerm() {
    return TYPEINSTANCETYPE.get().<gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter, List<FilterTerm>>getPropertyValue(get$TypeInstance_2(), "_FilterTerm");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<OrFilter> getOrFilter() {
    return TYPEINSTANCETYPE.get().<gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter, List<OrFilter>>getPropertyValue(get$TypeInstance_2(), "_OrFilter");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<AndFilter> getAndFilter() {
    return TYPEINSTANCETYPE.get().<gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter, List<AndFilter>>getPropertyValue(get$TypeInstance_2(), "_AndFilter");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<NotFilter> getNotFilter() {
    return TYPEINSTANCETYPE.get().<gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter, List<NotFilter>>getPropertyValue(get$TypeInstance_2(), "_NotFilter");
  }

  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return ((gw.xml.XmlTypeInstanceTypeData) TYPEINSTANCETYPE.get());
  }

  static {
    TYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.solr_search_config.QueryFilter", "gw.xsd.config.solr_search_config", false);
    TYPEINSTANCETYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter", "gw.xsd.config.solr_search_config", false);
  };
}
