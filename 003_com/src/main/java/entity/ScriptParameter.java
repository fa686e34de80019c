package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ScriptParameter entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ScriptParameter extends Editable, com.elnovio.pl.domain.scriptparameter.ScriptParameterPublicMethods {
  EntityTypeReference<ScriptParameter> TYPE = new EntityIntrinsicTypeReference<ScriptParameter>("entity.ScriptParameter");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BITVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BitValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DATETIMEVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DatetimeValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DECIMALVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DecimalValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> GROUP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Group");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INTEGERVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "IntegerValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MONEYVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MoneyValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MONTHLYFREQUENCYVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MonthlyfrequencyValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NONNEGATIVEMONEYVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NonnegativemoneyValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PERCENTAGEDECVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PercentagedecValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PERCENTAGEVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PercentageValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PHONEVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PhoneValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> POSITIVEINTEGERVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PositiveintegerValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> POSITIVEMONEYVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PositivemoneyValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> POSTALCODEVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PostalCodeValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RISKVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RiskValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SPEEDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SpeedValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> USER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "User");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> VARCHARVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "VarcharValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WEEKLYFREQUENCYVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WeeklyfrequencyValue");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> YEARVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "YearValue");

  String getParameterName();

  String getParameterType();

  void setParameterName(String value);

  void setParameterType(typekey.ScriptParameterType value);
}
