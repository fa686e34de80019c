package gw.xsd.config.solr_search_config.enums;

import gw.internal.xml.XmlEnumerationTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.IXmlSchemaEnumValue;
import gw.xml.XmlSimpleValue;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public enum QueryType implements IXmlSchemaEnumValue
{
  Term("term"),
  Subquery("subquery");
  private static final  LockingLazyVar<XmlEnumerationTypeDataImpl> TYPE = new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.enums.QueryType", "gw.xsd.config.solr_search_config", false);
  private final String stringValue;

  QueryType(String s) {
    stringValue = s;
  }

  public final XmlSimpleValue getSimpleValue() {
    return TYPE.get().getEnumSimpleValue(this);
  }

  public final String getStringValue() {
    return stringValue;
  }

  public final int getOrdinal() {
    return ordinal();
  }

  public final String getCode() {
    return this.name();
  }

  public final String getSerializedValue() {
    return getStringValue();
  }

  public final String getValue() {
    return (String) TYPE.get().getEnumSimpleValue(this).getValue();
  }

  public final static QueryType forValue(String v) {
    return (QueryType) TYPE.get().cg_forValue(v);
  }

  public final static QueryType forGosuValue(String value) {
    return forValue(value);
  }

  public final String getGosuValue() {
    return getValue();
  }

  public final String toString() {
    return stringValue;
  }
}
