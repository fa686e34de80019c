package gw.xsd.config.solr_search_config.anonymous.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * 
 *                         This is a fragment of a query
 *                         
 */
@Generated(value="gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(gw.xsd.w3c.xmlschema.types.complex.AnyType.class)
public class QueryTerm
  extends gw.xsd.w3c.xmlschema.types.complex.AnyType
{
  public static final QName $ELEMENT_QNAME_DataProperty = new QName("", "DataProperty", "");
  public static final QName $ELEMENT_QNAME_QueryField = new QName("", "QueryField", "");
  public static final QName $ATTRIBUTE_QNAME_Type = new QName("", "type", "");
  public static final QName $ATTRIBUTE_QNAME_PhraseSlop = new QName("", "phraseSlop", "");
  public static final QName $ATTRIBUTE_QNAME_Encoded = new QName("", "encoded", "");
  public static final QName $ATTRIBUTE_QNAME_Mapper = new QName("", "mapper", "");
  public static final QName $ATTRIBUTE_QNAME_Tagger = new QName("", "tagger", "");
  public static final QName $ATTRIBUTE_QNAME_Encoder = new QName("", "encoder", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.QueryTerm", "gw.xsd.config.solr_search_config", false);
  
  public QueryTerm() {
    super(1425211127, TYPE.get());
  }
  private QueryTerm(XmlTypeInstanceState state) {
    super(1425211127, state);
  }  
  /**
   * Creates a new TypeInstance object with the given type data.
   *
   * @param typeId the typeId of the type that data describes
   * @param data the type data describing a SchemaComponent
   */
  protected QueryTerm(int typeId, XmlTypeInstanceTypeDataImpl data) {
    super(typeId, data);        
  }
  /**
   * Constructs a new TypeInstance using the given state.
   *
   * @param typeId the typeId of the type being instantiated
   * @param state TypeInstanceState to use for this instance.
   */
  protected QueryTerm(int typeId, XmlTypeInstanceState state){
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData(){
    return TYPE.get();
  }

  public Class<? extends QueryTerm> get$Class(){
    return (Class<? extends QueryTerm>)getClass();
  }

  public final void setDataProperty(List<gw.xsd.config.solr_search_config.DataProperty> value){
    TYPE.get().setPropertyValue(this, "_DataProperty", value); }

  public final void setQueryField(List<gw.xsd.config.solr_search_config.QueryField> value){
    TYPE.get().setPropertyValue(this, "_QueryField", value); }

  public final void setType(gw.xsd.config.solr_search_config.enums.QueryType value){
    TYPE.get().setPropertyValue(this, "_Type", value); }

  public final void setPhraseSlop(java.math.BigInteger value){
    TYPE.get().setPropertyValue(this, "_PhraseSlop", value); }

  public final void setEncoded(Boolean value){
    TYPE.get().setPropertyValue(this, "_Encoded", value); }

  public final void setMapper(String value){
    TYPE.get().setPropertyValue(this, "_Mapper", value); }

  public final void setTagger(String value){
    TYPE.get().setPropertyValue(this, "_Tagger", value); }

  public final void setEncoder(String value){
    TYPE.get().setPropertyValue(this, "_Encoder", value); }

  /**
   * 
   *                                         This represents a field that is to be searched on in this search term
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.DataProperty> getDataProperty(){
    return (List<gw.xsd.config.solr_search_config.DataProperty>)TYPE.get().getPropertyValue(this, "_DataProperty");
  }
  /**
   * 
   *                                         This represents a field that is to be searched on in this search term
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.QueryField> getQueryField(){
    return (List<gw.xsd.config.solr_search_config.QueryField>)TYPE.get().getPropertyValue(this, "_QueryField");
  }
  /**
   * 
   *                                         Identifies how the terms should be joined
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final gw.xsd.config.solr_search_config.enums.QueryType getType(){
    return (gw.xsd.config.solr_search_config.enums.QueryType)TYPE.get().getPropertyValue(this, "_Type");
  }
  /**
   * 
   *                                         If the type is PHRASE than this is the allowed distance between terms in the search
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final java.math.BigInteger getPhraseSlop(){
    return (java.math.BigInteger)TYPE.get().getPropertyValue(this, "_PhraseSlop");
  }
  /**
   * 
   *                                         Does this need to be encoded befoer searching for it
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getEncoded(){
    return (Boolean)TYPE.get().getPropertyValue(this, "_Encoded");
  }
  /**
   * 
   *                                         Identifies the mapper to use when searching
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getMapper(){
    return (String)TYPE.get().getPropertyValue(this, "_Mapper");
  }
  /**
   * 
   *                                         Identifies how to tag a term for processing
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getTagger(){
    return (String)TYPE.get().getPropertyValue(this, "_Tagger");
  }
  /**
   * 
   *                                         A encoder to apply to the string before searching for it
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getEncoder(){
    return (String)TYPE.get().getPropertyValue(this, "_Encoder");
  }
  @Override
  public QueryTerm get$TypeInstance(){
    return this;
  }
}
