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
 *                         This is a property returned from a query
 *                         
 */
@Generated(value="gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(gw.xsd.w3c.xmlschema.types.complex.AnyType.class)
public class ResultProperty
  extends gw.xsd.w3c.xmlschema.types.complex.AnyType
{
  public static final QName $ELEMENT_QNAME_ResultField = new QName("", "ResultField", "");
  public static final QName $ELEMENT_QNAME_DataProperty = new QName("", "DataProperty", "");
  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public static final QName $ATTRIBUTE_QNAME_Mapper = new QName("", "mapper", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.ResultProperty", "gw.xsd.config.solr_search_config", false);
  
  public ResultProperty() {
    super(-806790833, TYPE.get());
  }
  private ResultProperty(XmlTypeInstanceState state) {
    super(-806790833, state);
  }  
  /**
   * Creates a new TypeInstance object with the given type data.
   *
   * @param typeId the typeId of the type that data describes
   * @param data the type data describing a SchemaComponent
   */
  protected ResultProperty(int typeId, XmlTypeInstanceTypeDataImpl data) {
    super(typeId, data);        
  }
  /**
   * Constructs a new TypeInstance using the given state.
   *
   * @param typeId the typeId of the type being instantiated
   * @param state TypeInstanceState to use for this instance.
   */
  protected ResultProperty(int typeId, XmlTypeInstanceState state){
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData(){
    return TYPE.get();
  }

  public Class<? extends ResultProperty> get$Class(){
    return (Class<? extends ResultProperty>)getClass();
  }

  public final void setResultField(List<gw.xsd.config.solr_search_config.ResultField> value){
    TYPE.get().setPropertyValue(this, "_ResultField", value); }

  public final void setDataProperty(List<gw.xsd.config.solr_search_config.DataProperty> value){
    TYPE.get().setPropertyValue(this, "_DataProperty", value); }

  public final void setName(String value){
    TYPE.get().setPropertyValue(this, "_Name", value); }

  public final void setMapper(String value){
    TYPE.get().setPropertyValue(this, "_Mapper", value); }

  /**
   * 
   *                                         This identifies the fields to get for this result
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.ResultField> getResultField(){
    return (List<gw.xsd.config.solr_search_config.ResultField>)TYPE.get().getPropertyValue(this, "_ResultField");
  }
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
   *                                         The name of this result
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getName(){
    return (String)TYPE.get().getPropertyValue(this, "_Name");
  }
  /**
   * 
   *                                         If this is set the result will be processed through this mapper before being returned
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getMapper(){
    return (String)TYPE.get().getPropertyValue(this, "_Mapper");
  }
  @Override
  public ResultProperty get$TypeInstance(){
    return this;
  }
}
