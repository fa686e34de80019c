package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Parameter entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Parameter extends Editable {
  EntityTypeReference<Parameter> TYPE = new EntityIntrinsicTypeReference<Parameter>("entity.Parameter");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PARAMETERNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParameterName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> PARAMETERTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ParameterType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STRINGVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StringValue");

  java.util.Date getDateValue();

  Integer getIntValue();

  String getLongTextValue();

  String getParameterName();

  typekey.ParameterType getParameterType();

  String getStringValue();

  Boolean isBooleanValue();

  void setBooleanValue(boolean value);

  void setDateValue(java.util.Date value);

  void setIntValue(int value);

  void setLongTextValue(String value);

  void setParameterName(String value);

  void setParameterType(typekey.ParameterType value);

  void setStringValue(String value);
}
