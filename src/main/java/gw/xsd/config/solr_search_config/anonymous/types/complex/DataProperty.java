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
public class DataProperty extends gw.xsd.w3c.xmlschema.types.complex.AnyType {
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_DataProperty = new javax.xml.namespace.QName("", "DataProperty", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName("", "name", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Property = new javax.xml.namespace.QName("", "property", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Path = new javax.xml.namespace.QName("", "path", "");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess,
      "gw.xsd.config.solr_search_config.anonymous.types.complex.DataProperty", "gw.xsd.config.solr_search_config", false);

  public DataProperty() {
    super(-1267691748, TYPE.get());
  }

  private DataProperty(XmlTypeInstanceState state) {
    super(-1267691748, state);
  }

  protected DataProperty(int id, XmlTypeInstanceState state) {
    super(id, state);
  }

  protected DataProperty(int id, XmlTypeInstanceTypeDataImpl state) {
    super(id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends DataProperty> get$Class() {
    return (Class<? extends DataProperty>) getClass();
  }

  public final void setDataProperty(List<gw.xsd.config.solr_search_config.DataProperty> value) {
    TYPE.get().setPropertyValue(this, "_DataProperty", value);
  }

  public final void setName(String value) {
    TYPE.get().setPropertyValue(this, "_Name", value);
  }

  public final void setProperty(String value) {
    TYPE.get().setPropertyValue(this, "_Property", value);
  }

  public final void setPath(String value) {
    TYPE.get().setPropertyValue(this, "_Path", value);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.DataProperty> getDataProperty() {
    return (List<gw.xsd.config.solr_search_config.DataProperty>) TYPE.get().getPropertyValue(this, "_DataProperty");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getName() {
    return (String) TYPE.get().getPropertyValue(this, "_Name");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getProperty() {
    return (String) TYPE.get().getPropertyValue(this, "_Property");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getPath() {
    return (String) TYPE.get().getPropertyValue(this, "_Path");
  }

  @Override
  public DataProperty get$TypeInstance() {
    return this;
  }

}
