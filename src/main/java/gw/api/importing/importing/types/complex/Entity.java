package gw.api.importing.importing.types.complex;

import gw.api.importing.importing.util;
import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class Entity
  extends AnyType
{
  public final static QName $QNAME = new QName("http://elnovio.com/importing", "entity", "i");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/importing", "i");
  /**
   * Attribute 'id'
   * 
   */
  public final static QName $ATTRIBUTE_QNAME_Id = new QName("", "id", "");
  /**
   * Attribute 'public-id'
   * 
   */
  public final static QName $ATTRIBUTE_QNAME_PublicId = new QName("", "public-id", "");
  /**
   * Attribute 'db-id'
   * 
   */
  public final static QName $ATTRIBUTE_QNAME_DbId = new QName("", "db-id", "");
  /**
   * Attribute 'to-be-retired'
   * 
   */
  public final static QName $ATTRIBUTE_QNAME_ToBeRetired = new QName("", "to-be-retired", "");
  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "gw.api.importing.importing.types.complex.Entity",
      "gw.api.importing.importing",
      false);
  
  public Entity() {
    super(-2076506166, ((XmlTypeInstanceTypeDataImpl) (TYPE.get())));
  }
  
  private Entity(XmlTypeInstanceState state) {
    super(-2076506166, state);
  }
  
  protected Entity(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }
  
  protected Entity(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }
  
  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }
  
  public Class<? extends Entity> get$Class() {
    return ((java.lang.Class<? extends Entity> ) this.getClass());
  }
  
  public final void setId(String value) {
    TYPE.get().setPropertyValue(this, "_Id", value);
  }
  
  public final void setPublicId(String value) {
    TYPE.get().setPropertyValue(this, "_PublicId", value);
  }
  
  public final void setDbId(Long value) {
    TYPE.get().setPropertyValue(this, "_DbId", value);
  }
  
  public final void setToBeRetired(Boolean value) {
    TYPE.get().setPropertyValue(this, "_ToBeRetired", value);
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getId() {
    return ((String) TYPE.get().getPropertyValue(this, "_Id"));
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getPublicId() {
    return ((String) TYPE.get().getPropertyValue(this, "_PublicId"));
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Long getDbId() {
    return ((Long) TYPE.get().getPropertyValue(this, "_DbId"));
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Boolean getToBeRetired() {
    return ((Boolean) TYPE.get().getPropertyValue(this, "_ToBeRetired"));
  }
  
  public Entity get$TypeInstance() {
    return this;
  }
  
}
