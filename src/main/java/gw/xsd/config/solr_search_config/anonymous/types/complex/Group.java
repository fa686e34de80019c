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

import java.math.BigInteger;
import java.util.concurrent.Callable;

import javax.annotation.Generated;

/**
 * All elements, attributes and simpleTypes are in the &quot;&quot; scope.
 */
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
@Generated("gw.xml.codegen.XmlCodeGenerator")
public class Group extends gw.xsd.w3c.xmlschema.types.complex.AnyType {
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Enabled = new javax.xml.namespace.QName("", "enabled", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Field = new javax.xml.namespace.QName("", "field", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Limit = new javax.xml.namespace.QName("", "limit", "");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess,
      "gw.xsd.config.solr_search_config.anonymous.types.complex.Group", "gw.xsd.config.solr_search_config", false);

  public Group() {
    super(387912098, TYPE.get());
  }

  private Group(XmlTypeInstanceState state) {
    super(387912098, state);
  }

  protected Group(int id, XmlTypeInstanceState state) {
    super(id, state);
  }

  protected Group(int id, XmlTypeInstanceTypeDataImpl state) {
    super(id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends Group> get$Class() {
    return (Class<? extends Group>) getClass();
  }

  public final void setEnabled(java.lang.Boolean value) {
    TYPE.get().setPropertyValue(this, "_Enabled", value);
  }

  public final void setField(String value) {
    TYPE.get().setPropertyValue(this, "_Field", value);
  }

  public final void setLimit(BigInteger value) {
    TYPE.get().setPropertyValue(this, "_Limit", value);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final java.lang.Boolean getEnabled() {
    return (java.lang.Boolean) TYPE.get().getPropertyValue(this, "_Enabled");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getField() {
    return (String) TYPE.get().getPropertyValue(this, "_Field");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final BigInteger getLimit() {
    return (BigInteger) TYPE.get().getPropertyValue(this, "_Limit");
  }

  @Override
  public Group get$TypeInstance() {
    return this;
  }

}
