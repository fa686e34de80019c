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
public class AndFilter extends gw.xsd.w3c.xmlschema.types.complex.AnyType {
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_FilterTerm = new javax.xml.namespace.QName("", "FilterTerm", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_OrFilter = new javax.xml.namespace.QName("", "OrFilter", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_AndFilter = new javax.xml.namespace.QName("", "AndFilter", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_NotFilter = new javax.xml.namespace.QName("", "NotFilter", "");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess,
      "gw.xsd.config.solr_search_config.anonymous.types.complex.AndFilter", "gw.xsd.config.solr_search_config", false);

  public AndFilter() {
    super(-1196292654, TYPE.get());
  }

  private AndFilter(XmlTypeInstanceState state) {
    super(-1196292654, state);
  }

  protected AndFilter(int id, XmlTypeInstanceState state) {
    super(id, state);
  }

  protected AndFilter(int id, XmlTypeInstanceTypeDataImpl state) {
    super(id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends AndFilter> get$Class() {
    return (Class<? extends AndFilter>) getClass();
  }

  public final void setFilterTerm(List<gw.xsd.config.solr_search_config.FilterTerm> value) {
    TYPE.get().setPropertyValue(this, "_FilterTerm", value);
  }

  public final void setOrFilter(List<gw.xsd.config.solr_search_config.OrFilter> value) {
    TYPE.get().setPropertyValue(this, "_OrFilter", value);
  }

  public final void setAndFilter(List<gw.xsd.config.solr_search_config.AndFilter> value) {
    TYPE.get().setPropertyValue(this, "_AndFilter", value);
  }

  public final void setNotFilter(List<gw.xsd.config.solr_search_config.NotFilter> value) {
    TYPE.get().setPropertyValue(this, "_NotFilter", value);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.FilterTerm> getFilterTerm() {
    return (List<gw.xsd.config.solr_search_config.FilterTerm>) TYPE.get().getPropertyValue(this, "_FilterTerm");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.OrFilter> getOrFilter() {
    return (List<gw.xsd.config.solr_search_config.OrFilter>) TYPE.get().getPropertyValue(this, "_OrFilter");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.AndFilter> getAndFilter() {
    return (List<gw.xsd.config.solr_search_config.AndFilter>) TYPE.get().getPropertyValue(this, "_AndFilter");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<gw.xsd.config.solr_search_config.NotFilter> getNotFilter() {
    return (List<gw.xsd.config.solr_search_config.NotFilter>) TYPE.get().getPropertyValue(this, "_NotFilter");
  }

  @Override
  public AndFilter get$TypeInstance() {
    return this;
  }

}
