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
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * Types of query term
 */
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class FilterTerm
  extends XmlElement {

  public static final QName $QNAME = new QName("", "FilterTerm", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public static final QName $ELEMENT_QNAME_DataProperty = new QName("", "DataProperty", "");
  public static final QName $ELEMENT_QNAME_QueryField = new QName("", "QueryField", "");
  public static final QName $ATTRIBUTE_QNAME_Encoded = new QName("", "encoded", "");
  public static final QName $ATTRIBUTE_QNAME_Mapper = new QName("", "mapper", "");
  public static final QName $ATTRIBUTE_QNAME_Encoder = new QName("", "encoder", "");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.solr_search_config.FilterTerm", "gw.xsd.config.solr_search_config", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.FilterTerm", "gw.xsd.config.solr_search_config", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xsd.config.solr_search_config.anonymous.types.complex.FilterTerm get$TypeInstance() {
    return ((gw.xsd.config.solr_search_config.anonymous.types.complex.FilterTerm) super.get$TypeInstance().cast(gw.xsd.config.solr_search_config.anonymous.types.complex.FilterTerm.class));
  }

  public final void set$TypeInstance(gw.xsd.config.solr_search_config.anonymous.types.complex.FilterTerm theTypeInstance) {
    _state.setTypeInstance(theTypeInstance);
  }

  public static FilterTerm parse(byte[] bytes) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(FilterTerm.class));
  }

  public static FilterTerm parse(byte[] bytes, XmlParseOptions options) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(FilterTerm.class));
  }

  public static FilterTerm parse(File file) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(FilterTerm.class));
  }

  public static FilterTerm parse(File file, XmlParseOptions options) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(FilterTerm.class));
  }

  public static FilterTerm parse(InputStream stream) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(FilterTerm.class));
  }

  public static FilterTerm parse(InputStream stream, XmlParseOptions options) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, options).cast(FilterTerm.class));
  }

  public static FilterTerm parse(Reader reader) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(FilterTerm.class));
  }

  public static FilterTerm parse(Reader reader, XmlParseOptions options) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(FilterTerm.class));
  }

  public static FilterTerm parse(String string) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), string, null).cast(FilterTerm.class));
  }

  public static FilterTerm parse(String string, XmlParseOptions options) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), string, options).cast(FilterTerm.class));
  }

  public static FilterTerm parse(URL url) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(FilterTerm.class));
  }

  public static FilterTerm parse(URL url, XmlParseOptions options) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(FilterTerm.class));
  }

  public static FilterTerm parse(Path path) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(FilterTerm.class));
  }

  public static FilterTerm parse(Path path, XmlParseOptions options) {
    return ((FilterTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(FilterTerm.class));
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends FilterTerm> get$Class() {
    return (Class<? extends FilterTerm>) this.getClass();
  }

  public FilterTerm() {
    this(new gw.xsd.config.solr_search_config.anonymous.types.complex.FilterTerm());
  }

  public FilterTerm(gw.xsd.config.solr_search_config.anonymous.types.complex.FilterTerm theTypeInstance) {
    super(-2061576243, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), theTypeInstance);
  }

  private FilterTerm(XmlElementState state) {
    super(-2061576243, state);
  }

  /**
   * Field data properties in the restriction/filter query
   */
  public final void setDataProperty(List<DataProperty> theDataProperty) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_DataProperty", theDataProperty);
  }

  public final void setQueryField(List<QueryField> theQueryField) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_QueryField", theQueryField);
  }

  public final void setEncoded(Boolean theEncoded) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Encoded", theEncoded);
  }

  /**
   * mapper impl class name.
   */
  public final void setMapper(String theMapper) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Mapper", theMapper);
  }

  /**
   * encoder impl class name.
   */
  public final void setEncoder(String theEncoder) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance(), "_Encoder", theEncoder);
  }

  /**
   * Field data properties in the restriction/filter query
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<DataProperty> getDataProperty() {
    return (List<DataProperty>) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_DataProperty");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<QueryField> getQueryField() {
    return (List<QueryField>) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_QueryField");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getEncoded() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Encoded");
  }

  /**
   * mapper impl class name.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getMapper() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Mapper");
  }

  /**
   * encoder impl class name.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getEncoder() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance(), "_Encoder");
  }

}
