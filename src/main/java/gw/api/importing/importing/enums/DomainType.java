package gw.api.importing.importing.enums;

import gw.api.importing.importing.util;
import gw.internal.xml.XmlEnumerationTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.IXmlSchemaEnumValue;
import gw.xml.XmlSimpleValue;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public enum DomainType implements IXmlSchemaEnumValue {
  Domain("domain"),
  Reference("reference"),
  Undefined("undefined"),;
  
  private static final LockingLazyVar<XmlEnumerationTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "gw.api.importing.importing.enums.DomainType",
      "gw.api.importing.importing",
      false);
  
  private final String stringValue;
  
  private DomainType(String stringValue) {
    this.stringValue = stringValue;
  }
   
  public final static DomainType forValue(java.lang.String javaValue) {
    return (DomainType)TYPE.get().cg_forValue( javaValue );
  }
  
  public final static DomainType forGosuValue(String gosuValue) {
    return forValue(gosuValue);
  }
  
  public final XmlSimpleValue getSimpleValue() {
    return TYPE.get().getEnumSimpleValue(this);
  }
  
  public final String getStringValue() {
   return stringValue;
  }
  
  public final String getSerializedValue() {
    return getStringValue();
  }
  
  public final java.lang.String getValue() {
    return (String)TYPE.get().getEnumSimpleValue(this).getValue();
  }
  
  public final java.lang.String getGosuValue() {
   return getValue();
  }
  
  public final java.lang.String getCode() {
    return name();
  }
  
  public final int getOrdinal() {
    return ordinal();
  }
  
  public final java.lang.String toString() {
    return stringValue;
  }
  
}
