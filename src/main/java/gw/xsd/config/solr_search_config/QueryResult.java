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
public final class QueryResult
  extends XmlElement
{
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE;
  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE;
  public final static QName $QNAME = new QName("", "QueryResult", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public final static QName $ELEMENT_QNAME_ResultProperty = new QName("", "ResultProperty", "");

  public QueryResult() {
    this(new gw.xsd.config.solr_search_config.anonymous.types.complex.QueryResult());
  }

  public QueryResult(final gw.xsd.config.solr_search_config.anonymous.types.complex.QueryResult type) {
    super(112672860, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), type);
  }

  private QueryResult(final XmlElementState state) {
    super(112672860, state);
  }

  public static QueryResult parse(final byte[] bytes) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(QueryResult.class));
  }

  public static QueryResult parse(final byte[] bytes, final XmlParseOptions options) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(QueryResult.class));
  }

  public static QueryResult parse(final java.io.File file) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(QueryResult.class));
  }

  public static QueryResult parse(final java.io.File file, final XmlParseOptions options) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(QueryResult.class));
  }

  public static QueryResult parse(final java.io.InputStream stream) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(QueryResult.class));
  }

  public static QueryResult parse(final java.io.InputStream stream, final XmlParseOptions options) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, options).cast(QueryResult.class));
  }

  public static QueryResult parse(final java.io.Reader reader) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(QueryResult.class));
  }

  public static QueryResult parse(final java.io.Reader reader, final XmlParseOptions options) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(QueryResult.class));
  }

  public static QueryResult parse(final String text) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), text, null).cast(QueryResult.class));
  }

  public static QueryResult parse(final String text, final XmlParseOptions options) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), text, options).cast(QueryResult.class));
  }

  public static QueryResult parse(final java.net.URL url) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(QueryResult.class));
  }

  public static QueryResult parse(final java.net.URL url, final XmlParseOptions options) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(QueryResult.class));
  }

  public static QueryResult parse(final java.nio.file.Path path) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(QueryResult.class));
  }

  public static QueryResult parse(final java.nio.file.Path path, final XmlParseOptions options) {
    return ((QueryResult) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(QueryResult.class));
  }

  public static gw.xml.XmlElementTypeData asTypeData() {
    return ((gw.xml.XmlElementTypeData) TYPE.get());
  }

  public final Class<? extends QueryResult> get$Class() {
    return (Class<? extends QueryResult> ) ((Object) this).getClass();
  }

  public final gw.xsd.config.solr_search_config.anonymous.types.complex.QueryResult get$TypeInstance_2() {
    return ((gw.xsd.config.solr_search_config.anonymous.types.complex.QueryResult) super.get$TypeInstance().cast(gw.xsd.config.solr_search_config.anonymous.types.complex.QueryResult.class));
  }

  public final void set$TypeInstance(final gw.xsd.config.solr_search_config.anonymous.types.complex.QueryResult type) {
    _state.setTypeInstance(type);
  }

  public final void setResultProperty(final List<ResultProperty> ResultPropertyValue) {
    TYPEINSTANCETYPE.get().<gw.xsd.config.solr_search_config.anonymous.types.complex.QueryResult>setPropertyValue(get$TypeInstance_2(), "_ResultProperty", (Object) ResultPropertyValue);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<ResultProperty> getResultProperty() {
    return TYPEINSTANCETYPE.get().<gw.xsd.config.solr_search_config.anonymous.types.complex.QueryResult, List<ResultProperty>>getPropertyValue(get$TypeInstance_2(), "_ResultProperty");
  }

  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return ((gw.xml.XmlTypeInstanceTypeData) TYPEINSTANCETYPE.get());
  }

  static {
    TYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.solr_search_config.QueryResult", "gw.xsd.config.solr_search_config", false);
    TYPEINSTANCETYPE = (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.QueryResult", "gw.xsd.config.solr_search_config", false);
  };
}
