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
public enum MatchType implements IXmlSchemaEnumValue
{
  Exact("exact"),
  Prefix("prefix"),
  Range("range"),
  Phonetic("phonetic"),
  Synonym("synonym"),
  Custom("custom");
  private static final  LockingLazyVar<XmlEnumerationTypeDataImpl> TYPE = new InitTypeLockingLazyVar(gw.xsd.config.solr_search_config.util.SchemaAccess, "gw.xsd.config.solr_search_config.enums.MatchType", "gw.xsd.config.solr_search_config", false);
  private final String stringValue;

  MatchType(String s) {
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

  public final static MatchType forValue(String v) {
    return (MatchType) TYPE.get().cg_forValue(v);
  }

  public final static MatchType forGosuValue(String value) {
    return forValue(value);
  }

  public final String getGosuValue() {
    return getValue();
  }

  public final String toString() {
    return stringValue;
  }
}
