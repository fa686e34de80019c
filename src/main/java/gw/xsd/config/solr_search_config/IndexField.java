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

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class IndexField
  extends XmlElement {
  /**
   * The complete qualified name of this XmlElement's schema element.
   */
  public static final QName $QNAME = new QName("", "IndexField", "");
  /**
   * The namespace to which the schema element defining this XmlElement belongs.
   */
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  /**
   * The complete qualified name of the DataProperty element in the schema.
   */
  public static final QName $ELEMENT_QNAME_DataProperty = new QName("", "DataProperty", "");
  /**
   * The complete qualified name of the 'field' attribute in the schema.
   */
  public static final QName $ATTRIBUTE_QNAME_Field = new QName("", "field", "");
  /**
   * The complete qualified name of the 'mapper' attribute in the schema.
   */
  public static final QName $ATTRIBUTE_QNAME_Mapper = new QName("", "mapper", "");
  /**
   * The complete qualified name of the 'key' attribute in the schema.
   */
  public static final QName $ATTRIBUTE_QNAME_Key = new QName("", "key", "");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar ( util.SchemaAccess, "gw.xsd.config.solr_search_config.IndexField", "gw.xsd.config.solr_search_config", false );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar ( util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.IndexField", "gw.xsd.config.solr_search_config", false );
  
  /**
   * Fast access to this XmlElements type instance data for direct calling.
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  @Override
  public final gw.xsd.config.solr_search_config.anonymous.types.complex.IndexField get$TypeInstance() {
    return super.get$TypeInstance() .cast( gw.xsd.config.solr_search_config.anonymous.types.complex.IndexField.class) ;
  }
  
  public final void set$TypeInstance(gw.xsd.config.solr_search_config.anonymous.types.complex.IndexField $value) {
    _state.setTypeInstance( $value);
  }
  
  /**
   * Parses the given bytes according to the XML Schema and returns a new instance of IndexField at the root.
   * @param data Bytes containing XML
   */
  public static IndexField parse(byte[] data) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , data, null ).cast( IndexField.class);
  }
  
  /**
   * Parses the given bytes according to the XML Schema and returns a new instance of IndexField at the root.
   * @param data Bytes containing XML
   * @param options Options for customizing the parser
   */
  public static IndexField parse(byte[] data, XmlParseOptions options) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , data, options).cast( IndexField.class);
  }
  
  /**
   * Parses the resource located by the file parameter according to the XML Schema and returns a new instance of IndexField at the root.
   * @param file A file containing XML
   */
  public static IndexField parse(File file) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , file, null).cast( IndexField.class);
  }
  
  /**
   * Parses the resource located by the file parameter according to the XML Schema and returns a new instance of IndexField at the root.
   * @param file A file containing XML
   * @param options Options for customizing the parser
   */
  public static IndexField parse(File file, XmlParseOptions options) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , file, options).cast( IndexField.class);
  }
  
  /**
   * Parses the given stream according to the XML Schema and returns a new instance of IndexField at the root.
   * @param is A stream containing XML
   */
  public static IndexField parse(InputStream is) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , is, null).cast( IndexField.class);
  }
  
  /**
   * Parses the given stream according to the XML Schema and returns a new instance of IndexField at the root.
   * @param is A stream containing XML
   * @param options Options for customizing the parser
   */
  public static IndexField parse(InputStream is, XmlParseOptions options) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , is, options).cast( IndexField.class);
  }
  
  /**
   * Parses the given reader according to the XML Schema and returns a new instance of IndexField at the root.
   * @param reader A reader containing XML
   */
  public static IndexField parse(Reader reader) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , reader, null).cast( IndexField.class);
  }
  
  /**
   * Parses the given reader according to the XML Schema and returns a new instance of IndexField at the root.
   * @param reader A reader containing XML
   * @param options Options for customizing the parser
   */
  public static IndexField parse(Reader reader, XmlParseOptions options) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , reader, options).cast( IndexField.class);
  }
  
  /**
   * Parses the given string according to the XML Schema and returns a new instance of IndexField at the root.
   * @param str A string containing XML
   */
  public static IndexField parse(String str) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , str, null).cast( IndexField.class);
  }
  
  /**
   * Parses the given string according to the XML Schema and returns a new instance of IndexField at the root.
   * @param str A string containing XML
   * @param options Options for customizing the parser
   */
  public static IndexField parse(String str, XmlParseOptions options) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , str, options).cast( IndexField.class);
  }
  
  /**
   * Parses the resource located by the url parameter according to the XML Schema and returns a new instance of IndexField at the root.
   * @param url A URL to XML
   */
  public static IndexField parse(URL url) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , url, null).cast( IndexField.class);
  }
  
  /**
   * Parses the resource located by the url parameter according to the XML Schema and returns a new instance of IndexField at the root.
   * @param url A URL to XML
   * @param options Options for customizing the parser
   */
  public static IndexField parse(URL url, XmlParseOptions options) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , url, options).cast( IndexField.class);
  }
  
  /**
   * Parses the resource located by the path parameter according to the XML Schema and returns a new instance of IndexField at the root.
   * @param path A path to a file containing XML
   */
  public static IndexField parse(Path path) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , path, null).cast( IndexField.class);
  }
  
  /**
   * Parses the resource located by the path parameter according to the XML Schema and returns a new instance of IndexField at the root.
   * @param path A path to a file containing XML
   * @param options Options for customizing the parser
   */
  public static IndexField parse(Path path, XmlParseOptions options) {
    return  (IndexField) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , path, options).cast( IndexField.class);
  }
  
  /**
   * Returns the type information for this XmlElement or XmlType. There is a sub type for each XmlElement and XmlType.
   */
  public static XmlElementTypeData asTypeData() {
    return TYPE.get() ;
  }
  
  public final Class<? extends IndexField> get$Class() {
    return this.getClass();
  }
  
  public IndexField() {
    this(new gw.xsd.config.solr_search_config.anonymous.types.complex.IndexField() );
  }
  
  public IndexField(gw.xsd.config.solr_search_config.anonymous.types.complex.IndexField $o) {
    super(215223057, $QNAME, TYPE.get() , TYPEINSTANCETYPE.get() , $o);
  }
  
  private IndexField(final XmlElementState _state) {
    super( 215223057, _state);
  }
  
  public final void setDataProperty(List<DataProperty> DataProperty_) {
    TYPEINSTANCETYPE.get() .setPropertyValue( get$TypeInstance() , "_DataProperty" , DataProperty_ );
  }
  
  public final void setField(String Field_) {
    TYPEINSTANCETYPE.get() .setPropertyValue( get$TypeInstance() , "_Field" , Field_ );
  }
  
  public final void setMapper(String Mapper_) {
    TYPEINSTANCETYPE.get() .setPropertyValue( get$TypeInstance() , "_Mapper" , Mapper_ );
  }
  
  public final void setKey(Boolean Key_) {
    TYPEINSTANCETYPE.get() .setPropertyValue( get$TypeInstance() , "_Key" , Key_ );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<DataProperty> getDataProperty() {
    return (List<DataProperty>) TYPEINSTANCETYPE.get() .getPropertyValue( get$TypeInstance() , "_DataProperty" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getField() {
    return (String) TYPEINSTANCETYPE.get() .getPropertyValue( get$TypeInstance() , "_Field" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getMapper() {
    return (String) TYPEINSTANCETYPE.get() .getPropertyValue( get$TypeInstance() , "_Mapper" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getKey() {
    return (Boolean) TYPEINSTANCETYPE.get() .getPropertyValue( get$TypeInstance() , "_Key" );
  }
  
}
