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

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * 
 *                         This is a field that is returned in the result
 *                         
 */
@Generated(value="gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(gw.xsd.w3c.xmlschema.types.complex.AnyType.class)
public class ResultField
  extends gw.xsd.w3c.xmlschema.types.complex.AnyType
{
  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public static final QName $ATTRIBUTE_QNAME_Key = new QName("", "key", "");
  public static final QName $ATTRIBUTE_QNAME_SortFieldName = new QName("", "sortFieldName", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.anonymous.types.complex.ResultField", "gw.xsd.config.solr_search_config", false);
  
  public ResultField() {
    super(219113408, TYPE.get());
  }
  private ResultField(XmlTypeInstanceState state) {
    super(219113408, state);
  }  
  /**
   * Creates a new TypeInstance object with the given type data.
   *
   * @param typeId the typeId of the type that data describes
   * @param data the type data describing a SchemaComponent
   */
  protected ResultField(int typeId, XmlTypeInstanceTypeDataImpl data) {
    super(typeId, data);        
  }
  /**
   * Constructs a new TypeInstance using the given state.
   *
   * @param typeId the typeId of the type being instantiated
   * @param state TypeInstanceState to use for this instance.
   */
  protected ResultField(int typeId, XmlTypeInstanceState state){
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData(){
    return TYPE.get();
  }

  public Class<? extends ResultField> get$Class(){
    return (Class<? extends ResultField>)getClass();
  }

  public final void setName(String value){
    TYPE.get().setPropertyValue(this, "_Name", value); }

  public final void setKey(String value){
    TYPE.get().setPropertyValue(this, "_Key", value); }

  public final void setSortFieldName(String value){
    TYPE.get().setPropertyValue(this, "_SortFieldName", value); }

  /**
   * 
   *                                         The name of this value
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getName(){
    return (String)TYPE.get().getPropertyValue(this, "_Name");
  }
  /**
   * 
   *                                         The key identifying this value
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getKey(){
    return (String)TYPE.get().getPropertyValue(this, "_Key");
  }
  /**
   * 
   *                                         The name of the value
   *                                     
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getSortFieldName(){
    return (String)TYPE.get().getPropertyValue(this, "_SortFieldName");
  }
  @Override
  public ResultField get$TypeInstance(){
    return this;
  }
}
