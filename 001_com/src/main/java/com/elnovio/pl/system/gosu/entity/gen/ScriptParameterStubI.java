/*
 * Declares the ScriptParameter entity contract: a TYPE reference to entity.ScriptParameter, one
 * static property-info constant per property, and the accessor signatures that ScriptParameterStub
 * implements. The constants are the shared keys for field access in the stub and for column lookup
 * in the consistency check builder. Plain columns use ColumnPropertyInfoCache, and the four
 * references CreateUser, Group, UpdateUser and User use LinkPropertyInfoCache. ParameterType alone
 * uses TypekeyPropertyInfoCache. BeanVersion, CreateTime, CreateUser, ID, UpdateTime and
 * UpdateUser have constants but no accessors declared in this interface.
 */
package com.elnovio.pl.system.gosu.entity.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.gosu.entity.ScriptParameter;

import gw.entity.EntityName;

/**
 * The annotation names the same entity string that TYPE is built from.
 */
@EntityName(name="entity.ScriptParameter")
public interface ScriptParameterStubI extends EditableRetireableBean
{
  /**
   * Must stay first, because interface constants initialize in textual order and every cache below
   * passes TYPE to its constructor; declared lower, TYPE would still be null when they are built.
   */
  static public final EntityIntrinsicTypeReference<ScriptParameter> TYPE = new EntityIntrinsicTypeReference<ScriptParameter>("entity.ScriptParameter");
  /**
   * Each cache pairs TYPE with a property name string, and callers obtain the property info
   * through get(), as the stub and the check builder do.
   */
  static public final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  static public final ColumnPropertyInfoCache BITVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "BitValue");
  static public final ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
  static public final LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
  static public final ColumnPropertyInfoCache DATETIMEVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "DatetimeValue");
  static public final ColumnPropertyInfoCache DECIMALVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "DecimalValue");
  /**
   * Group is a link, so the stub exposes it as both a Key and a bean, and the check builder tests
   * it for null like any value column.
   */
  static public final LinkPropertyInfoCache GROUP_PROP = new LinkPropertyInfoCache(TYPE, "Group");
  static public final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  static public final ColumnPropertyInfoCache INTEGERVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "IntegerValue");
  static public final ColumnPropertyInfoCache MONEYVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "MoneyValue");
  static public final ColumnPropertyInfoCache MONTHLYFREQUENCYVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "MonthlyfrequencyValue");
  static public final ColumnPropertyInfoCache NONNEGATIVEINTEGERVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "NonnegativeintegerValue");
  static public final ColumnPropertyInfoCache NONNEGATIVEMONEYVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "NonnegativemoneyValue");
  static public final ColumnPropertyInfoCache PARAMETERNAME_PROP = new ColumnPropertyInfoCache(TYPE, "ParameterName");
  /**
   * ParameterType is the only typekey property and is not among the columns the one-value check
   * inspects.
   */
  static public final TypekeyPropertyInfoCache PARAMETERTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "ParameterType");
  static public final ColumnPropertyInfoCache PERCENTAGEVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "PercentageValue");
  static public final ColumnPropertyInfoCache PERCENTAGEDECVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "PercentagedecValue");
  static public final ColumnPropertyInfoCache PHONEVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "PhoneValue");
  static public final ColumnPropertyInfoCache POSITIVEINTEGERVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "PositiveintegerValue");
  static public final ColumnPropertyInfoCache POSITIVEMONEYVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "PositivemoneyValue");
  static public final ColumnPropertyInfoCache POSTALCODEVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "PostalCodeValue");
  static public final ColumnPropertyInfoCache RISKVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "RiskValue");
  static public final ColumnPropertyInfoCache SPEEDVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "SpeedValue");
  static public final ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
  static public final LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");
  static public final LinkPropertyInfoCache USER_PROP = new LinkPropertyInfoCache(TYPE, "User");
  static public final ColumnPropertyInfoCache VARCHARVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "VarcharValue");
  static public final ColumnPropertyInfoCache WEEKLYFREQUENCYVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "WeeklyfrequencyValue");
  static public final ColumnPropertyInfoCache YEARVALUE_PROP = new ColumnPropertyInfoCache(TYPE, "YearValue");

  /**
   * The boolean column uses the is prefix but returns a boxed Boolean, so callers may receive
   * null.
   */
  public java.lang.Boolean isBitValue();

  public void
      setBitValue(java.lang.Boolean value);

  public java.util.Date getDatetimeValue();

  public void
      setDatetimeValue(java.util.Date value);

  public java.lang.String getDecimalValue();

  public void
      setDecimalValue(java.lang.String value);

  /**
   * ID view of the Group link; getGroup and setGroup below address the same property as a bean.
   */
  public Key getGroupID();

  public void
      setGroupID(Key value);

  public GroupBase getGroup();

  public void
      setGroup(GroupBase value);

  /**
   * Merges an imported group into the Group link rather than assigning it.
   */
  public void mergeImportedGroup(GroupBase value);

  public java.lang.Integer getIntegerValue();

  public void
      setIntegerValue(java.lang.Integer value);

  public java.math.BigDecimal getMoneyValue();

  public void
      setMoneyValue(java.math.BigDecimal value);

  public java.lang.Integer getMonthlyfrequencyValue();

  public void
      setMonthlyfrequencyValue(java.lang.Integer value);

  public java.lang.Integer getNonnegativeintegerValue();

  public void
      setNonnegativeintegerValue(java.lang.Integer value);

  public java.math.BigDecimal getNonnegativemoneyValue();

  public void
      setNonnegativemoneyValue(java.math.BigDecimal value);

  public java.lang.String getParameterName();

  public void
      setParameterName(java.lang.String value);

  /**
   * Typed with the generated typekey class for the parameter kind.
   */
  public typekey.ScriptParameterType getParameterType();

  public void
      setParameterType(typekey.ScriptParameterType value);

  public java.lang.Integer getPercentageValue();

  public void
      setPercentageValue(java.lang.Integer value);

  public java.math.BigDecimal getPercentagedecValue();

  public void
      setPercentagedecValue(java.math.BigDecimal value);

  public java.lang.String getPhoneValue();

  public void
      setPhoneValue(java.lang.String value);

  /**
   * The Positive and Nonnegative variants carry no range constraint in their signatures; they are
   * plain Integer and BigDecimal accessors.
   */
  public java.lang.Integer getPositiveintegerValue();

  public void
      setPositiveintegerValue(java.lang.Integer value);

  public java.math.BigDecimal getPositivemoneyValue();

  public void
      setPositivemoneyValue(java.math.BigDecimal value);

  public java.lang.String getPostalCodeValue();

  public void
      setPostalCodeValue(java.lang.String value);

  public java.math.BigDecimal getRiskValue();

  public void
      setRiskValue(java.math.BigDecimal value);

  public java.lang.Integer getSpeedValue();

  public void
      setSpeedValue(java.lang.Integer value);

  public Key getUserID();

  public void
      setUserID(Key value);

  public UserBase getUser();

  public void
      setUser(UserBase value);

  /**
   * Counterpart of mergeImportedGroup for the User link.
   */
  public void mergeImportedUser(UserBase value);

  public java.lang.String getVarcharValue();

  public void
      setVarcharValue(java.lang.String value);

  public java.lang.Integer getWeeklyfrequencyValue();

  public void
      setWeeklyfrequencyValue(java.lang.Integer value);

  /**
   * YearValue is an Integer, like the frequency, percentage and speed columns.
   */
  public java.lang.Integer getYearValue();

  public void
      setYearValue(java.lang.Integer value);

}
