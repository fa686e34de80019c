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

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(value = {  })
public final class OrFilter extends XmlElement {

  public final static QName $QNAME = new QName("", "OrFilter", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public final static QName $ELEMENT_QNAME_FilterTerm = new QName("", "FilterTerm", "");
  public final static QName $ELEMENT_QNAME_OrFilter = new QName("", "OrFilter", "");
  public final static QName $ELEMENT_QNAME_AndFilter = new QName("", "AndFilter", "");
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.solr_search_config.OrFilter", "gw.xsd.config.solr_search_config", false);
  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.OrFilter", "gw.xsd.config.solr_search_config", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xsd.config.solr_search_config.anonymous.types.complex.OrFilter get$TypeInstance() {
    return (gw.xsd.config.solr_search_config.anonymous.types.complex.OrFilter) super.get$TypeInstance().cast(gw.xsd.config.solr_search_config.anonymous.types.complex.OrFilter.class);
  }

  public final void set$TypeInstance(gw.xsd.config.solr_search_config.anonymous.types.complex.OrFilter value) {
    _state.setTypeInstance(value);
  }

  public static OrFilter parse(byte[] bytes) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(OrFilter.class);
  }

  public static OrFilter parse(byte[] bytes, gw.xml.XmlParseOptions options) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(OrFilter.class);
  }

  public static OrFilter parse(java.io.File file) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(OrFilter.class);
  }

  public static OrFilter parse(java.io.File file, gw.xml.XmlParseOptions options) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(OrFilter.class);
  }

  public static OrFilter parse(java.io.InputStream stream) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(OrFilter.class);
  }

  public static OrFilter parse(java.io.InputStream stream, gw.xml.XmlParseOptions options) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, options).cast(OrFilter.class);
  }

  public static OrFilter parse(java.io.Reader reader) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(OrFilter.class);
  }

  public static OrFilter parse(java.io.Reader reader, gw.xml.XmlParseOptions options) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(OrFilter.class);
  }

  public static OrFilter parse(String content) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), content, null).cast(OrFilter.class);
  }

  public static OrFilter parse(String content, gw.xml.XmlParseOptions options) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), content, options).cast(OrFilter.class);
  }

  public static OrFilter parse(java.net.URL url) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(OrFilter.class);
  }

  public static OrFilter parse(java.net.URL url, gw.xml.XmlParseOptions options) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(OrFilter.class);
  }

  public static OrFilter parse(java.nio.file.Path path) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(OrFilter.class);
  }

  public static OrFilter parse(java.nio.file.Path path, gw.xml.XmlParseOptions options) {
    return (OrFilter) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(OrFilter.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends OrFilter> get$Class() { return (Class<? extends OrFilter>) ((Object) this).getClass();
  }

  public OrFilter() {
    this(new gw.xsd.config.solr_search_config.anonymous.types.complex.OrFilter());
  }

  public OrFilter(gw.xsd.config.solr_search_config.anonymous.types.complex.OrFilter type_instance) {
    super(1754971460, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), type_instance);
  }

  private OrFilter(XmlElementState state) {
    super(1754971460, state);
  }

  public final void setFilterTerm(List<FilterTerm> value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_FilterTerm", value);
  }

  public final void setOrFilter(List<OrFilter> value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_OrFilter", value);
  }

  public final void setAndFilter(List<AndFilter> value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_AndFilter", value);
  }

  @Autoinsert
  @Autocreate(value=Callable.class)
  public final List<FilterTerm> getFilterTerm() {
    return (List) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_FilterTerm");
  }

  @Autoinsert
  @Autocreate(value=Callable.class)
  public final List<OrFilter> getOrFilter() {
    return (List) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_OrFilter");
  }

  @Autoinsert
  @Autocreate(value=Callable.class)
  public final List<AndFilter> getAndFilter() {
    return (List) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_AndFilter");
  }

}
