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
public class FilterTerm extends gw.xsd.w3c.xmlschema.types.complex.AnyType {
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_DataProperty = new javax.xml.namespace.QName("", "DataProperty", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_QueryField = new javax.xml.namespace.QName("", "QueryField", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Encoded = new javax.xml.namespace.QName("", "encoded", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Mapper = new javax.xml.namespace.QName("", "mapper", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Encoder = new javax.xml.namespace.QName("", "encoder", "");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess,
      "gw.xsd.config.solr_search_config.anonymous.types.complex.FilterTerm", "gw.xsd.config.solr_search_config", false);

  public FilterTerm() {
    super(-142447935, TYPE.get());
  }

  private FilterTerm(XmlTypeInstanceState state) {
    super(-142447935, state);
  }

  protected FilterTerm(int id, XmlTypeInstanceState state) {
    super(id, state);
  }

  protected FilterTerm(int id, XmlTypeInstanceTypeDataImpl state) {
    super(id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends FilterTerm> get$Class() {
    return (Class<? extends FilterTerm>) getClass();
  }

  public final void setDataProperty(List<gw.xsd.config.solr_search_config.DataProperty> value) {
    TYPE.get().setPropertyValue(this, "_DataProperty", value);
  }

  public final void setQueryField(List<gw.xsd.config.solr_search_config.QueryField> value) {
    TYPE.get().setPropertyValue(this, "_QueryField", value);
  }

  public final void setEncoded(java.lang.Boolean value) {
    TYPE.get().setPropertyValue(this, "_Encoded", value);
  }

  public final void setMapper(String value) {
    TYPE.get().setPropertyValue(this, "_Mapper", value);
  }

  public final void setEncoder(String value) {
    TYPE.get().setPropertyValue(this, "_Encoder", value);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.DataProperty> getDataProperty() {
    return (List<gw.xsd.config.solr_search_config.DataProperty>) TYPE.get().getPropertyValue(this, "_DataProperty");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.QueryField> getQueryField() {
    return (List<gw.xsd.config.solr_search_config.QueryField>) TYPE.get().getPropertyValue(this, "_QueryField");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final java.lang.Boolean getEncoded() {
    return (java.lang.Boolean) TYPE.get().getPropertyValue(this, "_Encoded");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getMapper() {
    return (String) TYPE.get().getPropertyValue(this, "_Mapper");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getEncoder() {
    return (String) TYPE.get().getPropertyValue(this, "_Encoder");
  }

  @Override
  public FilterTerm get$TypeInstance() {
    return this;
  }

}
