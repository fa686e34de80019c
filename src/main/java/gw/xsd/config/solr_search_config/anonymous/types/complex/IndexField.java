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
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;

/**
 * All elements, attributes and complex types are in the no name space.
 */
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
@Generated("gw.xml.codegen.XmlCodeGenerator")
public class IndexField extends gw.xsd.w3c.xmlschema.types.complex.AnyType {
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_DataProperty = new javax.xml.namespace.QName("", "DataProperty", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Field = new javax.xml.namespace.QName("", "field", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Mapper = new javax.xml.namespace.QName("", "mapper", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Key = new javax.xml.namespace.QName("", "key", "");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess,
      "gw.xsd.config.solr_search_config.anonymous.types.complex.IndexField", "gw.xsd.config.solr_search_config", false);

  public IndexField() {
    super(2134351365, TYPE.get());
  }

  private IndexField(XmlTypeInstanceState state) {
    super(2134351365, state);
  }

  protected IndexField(int id, XmlTypeInstanceState state) {
    super(id, state);
  }

  protected IndexField(int id, XmlTypeInstanceTypeDataImpl state) {
    super(id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends IndexField> get$Class() {
    return (Class<? extends IndexField>) getClass();
  }

  public final void setDataProperty(List<gw.xsd.config.solr_search_config.DataProperty> value) {
    TYPE.get().setPropertyValue(this, "_DataProperty", value);
  }

  public final void setField(String value) {
    TYPE.get().setPropertyValue(this, "_Field", value);
  }

  public final void setMapper(String value) {
    TYPE.get().setPropertyValue(this, "_Mapper", value);
  }

  public final void setKey(java.lang.Boolean value) {
    TYPE.get().setPropertyValue(this, "_Key", value);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.DataProperty> getDataProperty() {
    return (List<gw.xsd.config.solr_search_config.DataProperty>) TYPE.get().getPropertyValue(this, "_DataProperty");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getField() {
    return (String) TYPE.get().getPropertyValue(this, "_Field");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getMapper() {
    return (String) TYPE.get().getPropertyValue(this, "_Mapper");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final java.lang.Boolean getKey() {
    return (java.lang.Boolean) TYPE.get().getPropertyValue(this, "_Key");
  }

  @Override
  public IndexField get$TypeInstance() {
    return this;
  }

}
