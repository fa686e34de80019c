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
public final class Indexer
  extends XmlElement {
  /**
   * The complete qualified name of this XmlElement's schema element.
   */
  public static final QName $QNAME = new QName("", "Indexer", "");
  /**
   * The namespace to which the schema element defining this XmlElement belongs.
   */
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  /**
   * The complete qualified name of the Root element in the schema.
   */
  public static final QName $ELEMENT_QNAME_Root = new QName("", "Root", "");
  /**
   * The complete qualified name of the IndexField element in the schema.
   */
  public static final QName $ELEMENT_QNAME_IndexField = new QName("", "IndexField", "");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar ( util.SchemaAccess, "gw.xsd.config.solr_search_config.Indexer", "gw.xsd.config.solr_search_config", false );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar ( util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.Indexer", "gw.xsd.config.solr_search_config", false );
  
  /**
   * Fast access to this XmlElements type instance data for direct calling.
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  @Override
  public final gw.xsd.config.solr_search_config.anonymous.types.complex.Indexer get$TypeInstance() {
    return super.get$TypeInstance() .cast( gw.xsd.config.solr_search_config.anonymous.types.complex.Indexer.class) ;
  }
  
  public final void set$TypeInstance(gw.xsd.config.solr_search_config.anonymous.types.complex.Indexer $value) {
    _state.setTypeInstance( $value);
  }
  
  /**
   * Parses the given bytes according to the XML Schema and returns a new instance of Indexer at the root.
   * @param data Bytes containing XML
   */
  public static Indexer parse(byte[] data) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , data, null ).cast( Indexer.class);
  }
  
  /**
   * Parses the given bytes according to the XML Schema and returns a new instance of Indexer at the root.
   * @param data Bytes containing XML
   * @param options Options for customizing the parser
   */
  public static Indexer parse(byte[] data, XmlParseOptions options) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , data, options).cast( Indexer.class);
  }
  
  /**
   * Parses the resource located by the file parameter according to the XML Schema and returns a new instance of Indexer at the root.
   * @param file A file containing XML
   */
  public static Indexer parse(File file) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , file, null).cast( Indexer.class);
  }
  
  /**
   * Parses the resource located by the file parameter according to the XML Schema and returns a new instance of Indexer at the root.
   * @param file A file containing XML
   * @param options Options for customizing the parser
   */
  public static Indexer parse(File file, XmlParseOptions options) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , file, options).cast( Indexer.class);
  }
  
  /**
   * Parses the given stream according to the XML Schema and returns a new instance of Indexer at the root.
   * @param is A stream containing XML
   */
  public static Indexer parse(InputStream is) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , is, null).cast( Indexer.class);
  }
  
  /**
   * Parses the given stream according to the XML Schema and returns a new instance of Indexer at the root.
   * @param is A stream containing XML
   * @param options Options for customizing the parser
   */
  public static Indexer parse(InputStream is, XmlParseOptions options) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , is, options).cast( Indexer.class);
  }
  
  /**
   * Parses the given reader according to the XML Schema and returns a new instance of Indexer at the root.
   * @param reader A reader containing XML
   */
  public static Indexer parse(Reader reader) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , reader, null).cast( Indexer.class);
  }
  
  /**
   * Parses the given reader according to the XML Schema and returns a new instance of Indexer at the root.
   * @param reader A reader containing XML
   * @param options Options for customizing the parser
   */
  public static Indexer parse(Reader reader, XmlParseOptions options) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , reader, options).cast( Indexer.class);
  }
  
  /**
   * Parses the given string according to the XML Schema and returns a new instance of Indexer at the root.
   * @param str A string containing XML
   */
  public static Indexer parse(String str) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , str, null).cast( Indexer.class);
  }
  
  /**
   * Parses the given string according to the XML Schema and returns a new instance of Indexer at the root.
   * @param str A string containing XML
   * @param options Options for customizing the parser
   */
  public static Indexer parse(String str, XmlParseOptions options) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , str, options).cast( Indexer.class);
  }
  
  /**
   * Parses the resource located by the url parameter according to the XML Schema and returns a new instance of Indexer at the root.
   * @param url A URL to XML
   */
  public static Indexer parse(URL url) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , url, null).cast( Indexer.class);
  }
  
  /**
   * Parses the resource located by the url parameter according to the XML Schema and returns a new instance of Indexer at the root.
   * @param url A URL to XML
   * @param options Options for customizing the parser
   */
  public static Indexer parse(URL url, XmlParseOptions options) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , url, options).cast( Indexer.class);
  }
  
  /**
   * Parses the resource located by the path parameter according to the XML Schema and returns a new instance of Indexer at the root.
   * @param path A path to a file containing XML
   */
  public static Indexer parse(Path path) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , path, null).cast( Indexer.class);
  }
  
  /**
   * Parses the resource located by the path parameter according to the XML Schema and returns a new instance of Indexer at the root.
   * @param path A path to a file containing XML
   * @param options Options for customizing the parser
   */
  public static Indexer parse(Path path, XmlParseOptions options) {
    return  (Indexer) XmlElementInternals.instance().cg_parse( (XmlElementTypeDataImpl) TYPE.get()  , path, options).cast( Indexer.class);
  }
  
  /**
   * Returns the type information for this XmlElement or XmlType. There is a sub type for each XmlElement and XmlType.
   */
  public static XmlElementTypeData asTypeData() {
    return TYPE.get() ;
  }
  
  public final Class<? extends Indexer> get$Class() {
    return this.getClass();
  }
  
  public Indexer() {
    this(new gw.xsd.config.solr_search_config.anonymous.types.complex.Indexer() );
  }
  
  public Indexer(gw.xsd.config.solr_search_config.anonymous.types.complex.Indexer $o) {
    super(-2030193194, $QNAME, TYPE.get() , TYPEINSTANCETYPE.get() , $o);
  }
  
  private Indexer(final XmlElementState _state) {
    super( -2030193194, _state);
  }
  
  public final void setRoot(List<Root> Root_) {
    TYPEINSTANCETYPE.get() .setPropertyValue( get$TypeInstance() , "_Root" , Root_ );
  }
  
  public final void setIndexField(List<IndexField> IndexField_) {
    TYPEINSTANCETYPE.get() .setPropertyValue( get$TypeInstance() , "_IndexField" , IndexField_ );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<Root> getRoot() {
    return (List<Root>) TYPEINSTANCETYPE.get() .getPropertyValue( get$TypeInstance() , "_Root" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<IndexField> getIndexField() {
    return (List<IndexField>) TYPEINSTANCETYPE.get() .getPropertyValue( get$TypeInstance() , "_IndexField" );
  }
  
}
