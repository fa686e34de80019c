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
 *                         This is a filter for a query
 *                         
 */
@Generated(value="gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(gw.xsd.w3c.xmlschema.types.complex.AnyType.class)
public class QueryFilter
  extends gw.xsd.w3c.xmlschema.types.complex.AnyType
{
  public static final QName $ELEMENT_QNAME_FilterTerm = new QName("", "FilterTerm", "");
  public static final QName $ELEMENT_QNAME_OrFilter = new QName("", "OrFilter", "");
  public static final QName $ELEMENT_QNAME_AndFilter = new QName("", "AndFilter", "");
  public static final QName $ELEMENT_QNAME_NotFilter = new QName("", "NotFilter", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.QueryFilter", "gw.xsd.config.solr_search_config", false);
  
  public QueryFilter() {
    super(-863957181, TYPE.get());
  }
  private QueryFilter(XmlTypeInstanceState state) {
    super(-863957181, state);
  }  
  /**
   * Creates a new TypeInstance object with the given type data.
   *
   * @param typeId the typeId of the type that data describes
   * @param data the type data describing a SchemaComponent
   */
  protected QueryFilter(int typeId, XmlTypeInstanceTypeDataImpl data) {
    super(typeId, data);        
  }
  /**
   * Constructs a new TypeInstance using the given state.
   *
   * @param typeId the typeId of the type being instantiated
   * @param state TypeInstanceState to use for this instance.
   */
  protected QueryFilter(int typeId, XmlTypeInstanceState state){
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData(){
    return TYPE.get();
  }

  public Class<? extends QueryFilter> get$Class(){
    return (Class<? extends QueryFilter>)getClass();
  }

  public final void setFilterTerm(List<gw.xsd.config.solr_search_config.FilterTerm> value){
    TYPE.get().setPropertyValue(this, "_FilterTerm", value); }

  public final void setOrFilter(List<gw.xsd.config.solr_search_config.OrFilter> value){
    TYPE.get().setPropertyValue(this, "_OrFilter", value); }

  public final void setAndFilter(List<gw.xsd.config.solr_search_config.AndFilter> value){
    TYPE.get().setPropertyValue(this, "_AndFilter", value); }

  public final void setNotFilter(List<gw.xsd.config.solr_search_config.NotFilter> value){
    TYPE.get().setPropertyValue(this, "_NotFilter", value); }

  /**
   * 
   *                                         Filter this query by the results of this query
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.FilterTerm> getFilterTerm(){
    return (List<gw.xsd.config.solr_search_config.FilterTerm>)TYPE.get().getPropertyValue(this, "_FilterTerm");
  }
  /**
   * 
   *                                         This element describes an OR filter
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.OrFilter> getOrFilter(){
    return (List<gw.xsd.config.solr_search_config.OrFilter>)TYPE.get().getPropertyValue(this, "_OrFilter");
  }
  /**
   * 
   *                                         This element describes an AND filter
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.AndFilter> getAndFilter(){
    return (List<gw.xsd.config.solr_search_config.AndFilter>)TYPE.get().getPropertyValue(this, "_AndFilter");
  }
  /**
   * 
   *                                         This element describes a NOT filter
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.NotFilter> getNotFilter(){
    return (List<gw.xsd.config.solr_search_config.NotFilter>)TYPE.get().getPropertyValue(this, "_NotFilter");
  }
  @Override
  public QueryFilter get$TypeInstance(){
    return this;
  }
}
