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
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(value = {  })
public final class NotFilter extends XmlElement {

  public final static QName $QNAME = new QName("", "NotFilter", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public final static QName $ELEMENT_QNAME_FilterTerm = new QName("", "FilterTerm", "");
  public final static QName $ELEMENT_QNAME_OrFilter = new QName("", "OrFilter", "");
  public final static QName $ELEMENT_QNAME_AndFilter = new QName("", "AndFilter", "");
  public final static QName $ELEMENT_QNAME_NotFilter = new QName("", "NotFilter", "");
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.solr_search_config.NotFilter", "gw.xsd.config.solr_search_config", false);
  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.NotFilter", "gw.xsd.config.solr_search_config", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xsd.config.solr_search_config.anonymous.types.complex.NotFilter get$TypeInstance() {
    return (gw.xsd.config.solr_search_config.anonymous.types.complex.NotFilter) super.get$TypeInstance().cast(gw.xsd.config.solr_search_config.anonymous.types.complex.NotFilter.class);
  }

  public final void set$TypeInstance(gw.xsd.config.solr_search_config.anonymous.types.complex.NotFilter value) {
    _state.setTypeInstance(value);
  }

  public static NotFilter parse(byte[] bytes) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(NotFilter.class);
  }

  public static NotFilter parse(byte[] bytes, gw.xml.XmlParseOptions options) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(NotFilter.class);
  }

  public static NotFilter parse(java.io.File file) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(NotFilter.class);
  }

  public static NotFilter parse(java.io.File file, gw.xml.XmlParseOptions options) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(NotFilter.class);
  }

  public static NotFilter parse(java.io.InputStream stream) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(NotFilter.class);
  }

  public static NotFilter parse(java.io.InputStream stream, gw.xml.XmlParseOptions options) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, options).cast(NotFilter.class);
  }

  public static NotFilter parse(java.io.Reader reader) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(NotFilter.class);
  }

  public static NotFilter parse(java.io.Reader reader, gw.xml.XmlParseOptions options) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(NotFilter.class);
  }

  public static NotFilter parse(String content) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), content, null).cast(NotFilter.class);
  }

  public static NotFilter parse(String content, gw.xml.XmlParseOptions options) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), content, options).cast(NotFilter.class);
  }

  public static NotFilter parse(java.net.URL url) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(NotFilter.class);
  }

  public static NotFilter parse(java.net.URL url, gw.xml.XmlParseOptions options) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(NotFilter.class);
  }

  public static NotFilter parse(java.nio.file.Path path) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(NotFilter.class);
  }

  public static NotFilter parse(java.nio.file.Path path, gw.xml.XmlParseOptions options) {
    return (NotFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(NotFilter.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends NotFilter> get$Class() { return (Class<? extends NotFilter>) ((Object) this).getClass();
  }

  public NotFilter() {
    this(new gw.xsd.config.solr_search_config.anonymous.types.complex.NotFilter());
  }

  public NotFilter(gw.xsd.config.solr_search_config.anonymous.types.complex.NotFilter type_instance) {
    super(608979778, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), type_instance);
  }

  private NotFilter(XmlElementState state) {
    super(608979778, state);
  }

  public final void setFilterTerm(FilterTerm value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_FilterTerm", value);
  }

  public final void setOrFilter(OrFilter value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_OrFilter", value);
  }

  public final void setAndFilter(AndFilter value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_AndFilter", value);
  }

  public final void setNotFilter(NotFilter value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_NotFilter", value);
  }

  @Autoinsert
  @Autocreate(value=Callable.class)
  public final FilterTerm getFilterTerm() {
    return (FilterTerm) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_FilterTerm");
  }

  @Autoinsert
  @Autocreate(value=Callable.class)
  public final OrFilter getOrFilter() {
    return (OrFilter) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_OrFilter");
  }

  @Autoinsert
  @Autocreate(value=Callable.class)
  public final AndFilter getAndFilter() {
    return (AndFilter) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_AndFilter");
  }

  @Autoinsert
  @Autocreate(value=Callable.class)
  public final NotFilter getNotFilter() {
    return (NotFilter) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_NotFilter");
  }

}
