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

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({  })
public final class QueryTerm extends XmlElement {

  public final void setDataProperty(java.util.List<gw.xsd.config.solr_search_config.DataProperty> value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_DataProperty", value);
  }

  public final void setQueryField(java.util.List<gw.xsd.config.solr_search_config.QueryField> value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_QueryField", value);
  }

  public final void setType(gw.xsd.config.solr_search_config.enums.QueryType value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Type", value);
  }

  public final void setPhraseSlop(java.math.BigInteger value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_PhraseSlop", value);
  }

  public final void setEncoded(java.lang.Boolean value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Encoded", value);
  }

  public final void setMapper(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Mapper", value);
  }

  public final void setTagger(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Tagger", value);
  }

  public final void setEncoder(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Encoder", value);
  }

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE =
    new InitTypeLockingLazyVar(util.SchemaAccess,
                       "gw.xsd.config.solr_search_config.QueryTerm",
                       "gw.xsd.config.solr_search_config",
                       false);

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE =
    new InitTypeLockingLazyVar(util.SchemaAccess,
                       "gw.xsd.config.solr_search_config.anonymous.types.complex.QueryTerm",
                       "gw.xsd.config.solr_search_config",
                       false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final Class<? extends QueryTerm> get$Class() {
    return this.getClass();
  }

  public static final QName $QNAME = new QName( "", "QueryTerm", "" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );
  public static final QName $ELEMENT_QNAME_DataProperty = new QName("", "DataProperty", "");
  public static final QName $ELEMENT_QNAME_QueryField = new QName("", "QueryField", "");
  public static final QName $ATTRIBUTE_QNAME_Type = new QName("", "type", "");
  public static final QName $ATTRIBUTE_QNAME_PhraseSlop = new QName("", "phraseSlop", "");
  public static final QName $ATTRIBUTE_QNAME_Encoded = new QName("", "encoded", "");
  public static final QName $ATTRIBUTE_QNAME_Mapper = new QName("", "mapper", "");
  public static final QName $ATTRIBUTE_QNAME_Tagger = new QName("", "tagger", "");
  public static final QName $ATTRIBUTE_QNAME_Encoder = new QName("", "encoder", "");

  public final gw.xsd.config.solr_search_config.anonymous.types.complex.QueryTerm get$TypeInstance_2() {
    return (gw.xsd.config.solr_search_config.anonymous.types.complex.QueryTerm) super.get$TypeInstance().cast(gw.xsd.config.solr_search_config.anonymous.types.complex.QueryTerm.class);
  }

  public final void set$TypeInstance(final gw.xsd.config.solr_search_config.anonymous.types.complex.QueryTerm typeInstance) {
    _state.setTypeInstance(typeInstance);
  }

  public QueryTerm() {
    this(new gw.xsd.config.solr_search_config.anonymous.types.complex.QueryTerm());
  }

  public QueryTerm(final gw.xsd.config.solr_search_config.anonymous.types.complex.QueryTerm typeInstance) {
            super( -2100379541, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }
  private QueryTerm(XmlElementState __state) {
            super( -2100379541, __state);
  }

  @Autocreate({Callable.class})
  @Autoinsert
  public final java.util.List<gw.xsd.config.solr_search_config.DataProperty> getDataProperty() {
      {
          return (java.util.List<gw.xsd.config.solr_search_config.DataProperty>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_DataProperty");
      }
  }

  @Autocreate({Callable.class})
  @Autoinsert
  public final java.util.List<gw.xsd.config.solr_search_config.QueryField> getQueryField() {
      {
          return (java.util.List<gw.xsd.config.solr_search_config.QueryField>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_QueryField");
      }
  }

  @Autocreate({Callable.class})
  @Autoinsert
  public final gw.xsd.config.solr_search_config.enums.QueryType getType() {
      {
          return (gw.xsd.config.solr_search_config.enums.QueryType) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Type");
      }
  }

  @Autocreate({Callable.class})
  @Autoinsert
  public final java.math.BigInteger getPhraseSlop() {
      {
          return (java.math.BigInteger) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_PhraseSlop");
      }
  }

  @Autocreate({Callable.class})
  @Autoinsert
  public final java.lang.Boolean getEncoded() {
      {
          return (java.lang.Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Encoded");
      }
  }

  @Autocreate({Callable.class})
  @Autoinsert
  public final java.lang.String getMapper() {
      {
          return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Mapper");
      }
  }

  @Autocreate({Callable.class})
  @Autoinsert
  public final java.lang.String getTagger() {
      {
          return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Tagger");
      }
  }

  @Autocreate({Callable.class})
  @Autoinsert
  public final java.lang.String getEncoder() {
      {
          return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Encoder");
      }
  }

  public static gw.xsd.config.solr_search_config.QueryTerm parse(byte [] bytes) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(byte [] bytes, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(File file) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(File file, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(InputStream stream) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(InputStream stream, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, options).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(Reader reader) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(Reader reader, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(String string) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), string, null).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(String string, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), string, options).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(URL url) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(URL url, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(Path path) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
	
  public static gw.xsd.config.solr_search_config.QueryTerm parse(Path path, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.QueryTerm) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(gw.xsd.config.solr_search_config.QueryTerm.class);
  }
}
