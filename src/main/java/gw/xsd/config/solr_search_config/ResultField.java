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
public final class ResultField extends XmlElement {

  public final void setName(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Name", value);
  }

  public final void setKey(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Key", value);
  }

  public final void setSortFieldName(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_SortFieldName", value);
  }

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE =
    new InitTypeLockingLazyVar(util.SchemaAccess,
                       "gw.xsd.config.solr_search_config.ResultField",
                       "gw.xsd.config.solr_search_config",
                       false);

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE =
    new InitTypeLockingLazyVar(util.SchemaAccess,
                       "gw.xsd.config.solr_search_config.anonymous.types.complex.ResultField",
                       "gw.xsd.config.solr_search_config",
                       false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final Class<? extends ResultField> get$Class() {
    return this.getClass();
  }

  public static final QName $QNAME = new QName( "", "ResultField", "" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );
  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public static final QName $ATTRIBUTE_QNAME_Key = new QName("", "key", "");
  public static final QName $ATTRIBUTE_QNAME_SortFieldName = new QName("", "sortFieldName", "");

  public final gw.xsd.config.solr_search_config.anonymous.types.complex.ResultField get$TypeInstance_2() {
    return (gw.xsd.config.solr_search_config.anonymous.types.complex.ResultField) super.get$TypeInstance().cast(gw.xsd.config.solr_search_config.anonymous.types.complex.ResultField.class);
  }

  public final void set$TypeInstance(final gw.xsd.config.solr_search_config.anonymous.types.complex.ResultField typeInstance) {
    _state.setTypeInstance(typeInstance);
  }

  public ResultField() {
    this(new gw.xsd.config.solr_search_config.anonymous.types.complex.ResultField());
  }

  public ResultField(final gw.xsd.config.solr_search_config.anonymous.types.complex.ResultField typeInstance) {
            super( 855678004, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }
  private ResultField(XmlElementState __state) {
            super( 855678004, __state);
  }

  @Autocreate({Callable.class})
  @Autoinsert
  public final java.lang.String getName() {
      {
          return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Name");
      }
  }

  @Autocreate({Callable.class})
  @Autoinsert
  public final java.lang.String getKey() {
      {
          return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Key");
      }
  }

  @Autocreate({Callable.class})
  @Autoinsert
  public final java.lang.String getSortFieldName() {
      {
          return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_SortFieldName");
      }
  }

  public static gw.xsd.config.solr_search_config.ResultField parse(byte [] bytes) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(byte [] bytes, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(File file) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(File file, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(InputStream stream) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(InputStream stream, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), stream, options).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(Reader reader) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(Reader reader, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(String string) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), string, null).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(String string, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), string, options).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(URL url) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(URL url, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(Path path) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
	
  public static gw.xsd.config.solr_search_config.ResultField parse(Path path, XmlParseOptions options) {
    return (gw.xsd.config.solr_search_config.ResultField) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(gw.xsd.config.solr_search_config.ResultField.class);
  }
}
