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
 *                         This is a result set of a query
 *                         
 */
@Generated(value="gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(gw.xsd.w3c.xmlschema.types.complex.AnyType.class)
public class QueryResult
  extends gw.xsd.w3c.xmlschema.types.complex.AnyType
{
  public static final QName $ELEMENT_QNAME_ResultProperty = new QName("", "ResultProperty", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.QueryResult", "gw.xsd.config.solr_search_config", false);
  
  public QueryResult() {
    super(-523891736, TYPE.get());
  }
  private QueryResult(XmlTypeInstanceState state) {
    super(-523891736, state);
  }  
  /**
   * Creates a new TypeInstance object with the given type data.
   *
   * @param typeId the typeId of the type that data describes
   * @param data the type data describing a SchemaComponent
   */
  protected QueryResult(int typeId, XmlTypeInstanceTypeDataImpl data) {
    super(typeId, data);        
  }
  /**
   * Constructs a new TypeInstance using the given state.
   *
   * @param typeId the typeId of the type being instantiated
   * @param state TypeInstanceState to use for this instance.
   */
  protected QueryResult(int typeId, XmlTypeInstanceState state){
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData(){
    return TYPE.get();
  }

  public Class<? extends QueryResult> get$Class(){
    return (Class<? extends QueryResult>)getClass();
  }

  public final void setResultProperty(List<gw.xsd.config.solr_search_config.ResultProperty> value){
    TYPE.get().setPropertyValue(this, "_ResultProperty", value); }

  /**
   * 
   *                                         This is a property returned from a query
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.ResultProperty> getResultProperty(){
    return (List<gw.xsd.config.solr_search_config.ResultProperty>)TYPE.get().getPropertyValue(this, "_ResultProperty");
  }
  @Override
  public QueryResult get$TypeInstance(){
    return this;
  }
}
