/*
 * Implements the ScriptParameter accessor contract as an abstract bean proxy whose values all live
 * in inherited field storage, looked up by the property-info constants declared in
 * ScriptParameterStubI. Plain columns and the ParameterType typekey go through
 * getFieldValueForCodegen and setFieldValueForCodegen, and each getter casts the stored Object to
 * its declared type. The Group and User links are each exposed three ways over one property: a raw
 * Key, a bean through the overloads that take an extra true argument, and a merge of an imported
 * bean through mergeForeignKeyBean. The class adds no fields of its own.
 */
package com.elnovio.pl.system.gosu.entity.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

/**
 * Abstract, so only a concrete subclass can be created; every method here is a one-line delegation
 * to the superclass.
 */
public abstract class ScriptParameterStub extends AbstractEditableRetireableBeanProxy implements ScriptParameterStubI
{
  /**
   * Returns a boxed Boolean, so a null result would throw NullPointerException if unboxed straight
   * into a boolean.
   */
  @Override public java.lang.Boolean isBitValue() {
    return (java.lang.Boolean) getFieldValueForCodegen(BITVALUE_PROP.get());
  }

  /**
   * Setters write only their own column and clear none of the others, so nothing here stops
   * several value fields being set at once; the table's consistency check is what detects that.
   */
  @Override public void setBitValue(java.lang.Boolean value) {
    setFieldValueForCodegen(BITVALUE_PROP.get(), value);
  }

  @Override public java.util.Date getDatetimeValue() {
    return (java.util.Date) getFieldValueForCodegen(DATETIMEVALUE_PROP.get());
  }

  @Override public void setDatetimeValue(java.util.Date value) {
    setFieldValueForCodegen(DATETIMEVALUE_PROP.get(), value);
  }

  /**
   * DecimalValue is typed as String here, unlike MoneyValue or RiskValue, so the cast succeeds
   * only when the stored value is a String or null.
   */
  @Override public java.lang.String getDecimalValue() {
    return (java.lang.String) getFieldValueForCodegen(DECIMALVALUE_PROP.get());
  }

  @Override public void setDecimalValue(java.lang.String value) {
    setFieldValueForCodegen(DECIMALVALUE_PROP.get(), value);
  }

  /**
   * Reads the foreign-key Key stored for the Group link, using the overload without the extra
   * boolean argument.
   */
  @Override public Key getGroupID() {
    return (Key) getFieldValue(GROUP_PROP.get());
  }

  @Override public void setGroupID(Key value) {
    setFieldValue(GROUP_PROP.get(), value);
  }

  /**
   * Reads the same GROUP_PROP field as getGroupID, but through the overload with the true
   * argument, and casts the result to GroupBase.
   */
  @Override public GroupBase getGroup() {
    return (GroupBase) getFieldValue(GROUP_PROP.get(), true);
  }

  @Override public void setGroup(GroupBase value) {
    setFieldValue(GROUP_PROP.get(), value, true);
  }

  /**
   * Passes the imported group to the superclass merge for the Group link instead of assigning the
   * field directly.
   */
  @Override public void mergeImportedGroup(GroupBase value) {
    mergeForeignKeyBean(GROUP_PROP.get(), value);
  }

  @Override public java.lang.Integer getIntegerValue() {
    return (java.lang.Integer) getFieldValueForCodegen(INTEGERVALUE_PROP.get());
  }

  @Override public void setIntegerValue(java.lang.Integer value) {
    setFieldValueForCodegen(INTEGERVALUE_PROP.get(), value);
  }

  @Override public java.math.BigDecimal getMoneyValue() {
    return (java.math.BigDecimal) getFieldValueForCodegen(MONEYVALUE_PROP.get());
  }

  @Override public void setMoneyValue(java.math.BigDecimal value) {
    setFieldValueForCodegen(MONEYVALUE_PROP.get(), value);
  }

  @Override public java.lang.Integer getMonthlyfrequencyValue() {
    return (java.lang.Integer) getFieldValueForCodegen(MONTHLYFREQUENCYVALUE_PROP.get());
  }

  @Override public void setMonthlyfrequencyValue(java.lang.Integer value) {
    setFieldValueForCodegen(MONTHLYFREQUENCYVALUE_PROP.get(), value);
  }

  @Override public java.lang.Integer getNonnegativeintegerValue() {
    return (java.lang.Integer) getFieldValueForCodegen(NONNEGATIVEINTEGERVALUE_PROP.get());
  }

  @Override public void setNonnegativeintegerValue(java.lang.Integer value) {
    setFieldValueForCodegen(NONNEGATIVEINTEGERVALUE_PROP.get(), value);
  }

  @Override public java.math.BigDecimal getNonnegativemoneyValue() {
    return (java.math.BigDecimal) getFieldValueForCodegen(NONNEGATIVEMONEYVALUE_PROP.get());
  }

  @Override public void setNonnegativemoneyValue(java.math.BigDecimal value) {
    setFieldValueForCodegen(NONNEGATIVEMONEYVALUE_PROP.get(), value);
  }

  @Override public java.lang.String getParameterName() {
    return (java.lang.String) getFieldValueForCodegen(PARAMETERNAME_PROP.get());
  }

  @Override public void setParameterName(java.lang.String value) {
    setFieldValueForCodegen(PARAMETERNAME_PROP.get(), value);
  }

  /**
   * The ParameterType typekey goes through the same codegen accessors as the plain columns, even
   * though its constant is a TypekeyPropertyInfoCache.
   */
  @Override public typekey.ScriptParameterType getParameterType() {
    return (typekey.ScriptParameterType) getFieldValueForCodegen(PARAMETERTYPE_PROP.get());
  }

  @Override public void setParameterType(typekey.ScriptParameterType value) {
    setFieldValueForCodegen(PARAMETERTYPE_PROP.get(), value);
  }

  @Override public java.lang.Integer getPercentageValue() {
    return (java.lang.Integer) getFieldValueForCodegen(PERCENTAGEVALUE_PROP.get());
  }

  @Override public void setPercentageValue(java.lang.Integer value) {
    setFieldValueForCodegen(PERCENTAGEVALUE_PROP.get(), value);
  }

  @Override public java.math.BigDecimal getPercentagedecValue() {
    return (java.math.BigDecimal) getFieldValueForCodegen(PERCENTAGEDECVALUE_PROP.get());
  }

  @Override public void setPercentagedecValue(java.math.BigDecimal value) {
    setFieldValueForCodegen(PERCENTAGEDECVALUE_PROP.get(), value);
  }

  @Override public java.lang.String getPhoneValue() {
    return (java.lang.String) getFieldValueForCodegen(PHONEVALUE_PROP.get());
  }

  @Override public void setPhoneValue(java.lang.String value) {
    setFieldValueForCodegen(PHONEVALUE_PROP.get(), value);
  }

  @Override public java.lang.Integer getPositiveintegerValue() {
    return (java.lang.Integer) getFieldValueForCodegen(POSITIVEINTEGERVALUE_PROP.get());
  }

  /**
   * Arguments are forwarded unchanged; no positive or non-negative range check is applied here,
   * whatever the column name suggests.
   */
  @Override public void setPositiveintegerValue(java.lang.Integer value) {
    setFieldValueForCodegen(POSITIVEINTEGERVALUE_PROP.get(), value);
  }

  @Override public java.math.BigDecimal getPositivemoneyValue() {
    return (java.math.BigDecimal) getFieldValueForCodegen(POSITIVEMONEYVALUE_PROP.get());
  }

  @Override public void setPositivemoneyValue(java.math.BigDecimal value) {
    setFieldValueForCodegen(POSITIVEMONEYVALUE_PROP.get(), value);
  }

  @Override public java.lang.String getPostalCodeValue() {
    return (java.lang.String) getFieldValueForCodegen(POSTALCODEVALUE_PROP.get());
  }

  @Override public void setPostalCodeValue(java.lang.String value) {
    setFieldValueForCodegen(POSTALCODEVALUE_PROP.get(), value);
  }

  @Override public java.math.BigDecimal getRiskValue() {
    return (java.math.BigDecimal) getFieldValueForCodegen(RISKVALUE_PROP.get());
  }

  @Override public void setRiskValue(java.math.BigDecimal value) {
    setFieldValueForCodegen(RISKVALUE_PROP.get(), value);
  }

  @Override public java.lang.Integer getSpeedValue() {
    return (java.lang.Integer) getFieldValueForCodegen(SPEEDVALUE_PROP.get());
  }

  @Override public void setSpeedValue(java.lang.Integer value) {
    setFieldValueForCodegen(SPEEDVALUE_PROP.get(), value);
  }

  /**
   * User mirrors Group: the ID accessors, the bean accessors and the merge all address USER_PROP.
   */
  @Override public Key getUserID() {
    return (Key) getFieldValue(USER_PROP.get());
  }

  @Override public void setUserID(Key value) {
    setFieldValue(USER_PROP.get(), value);
  }

  @Override public UserBase getUser() {
    return (UserBase) getFieldValue(USER_PROP.get(), true);
  }

  @Override public void setUser(UserBase value) {
    setFieldValue(USER_PROP.get(), value, true);
  }

  @Override public void mergeImportedUser(UserBase value) {
    mergeForeignKeyBean(USER_PROP.get(), value);
  }

  @Override public java.lang.String getVarcharValue() {
    return (java.lang.String) getFieldValueForCodegen(VARCHARVALUE_PROP.get());
  }

  @Override public void setVarcharValue(java.lang.String value) {
    setFieldValueForCodegen(VARCHARVALUE_PROP.get(), value);
  }

  @Override public java.lang.Integer getWeeklyfrequencyValue() {
    return (java.lang.Integer) getFieldValueForCodegen(WEEKLYFREQUENCYVALUE_PROP.get());
  }

  /**
   * Same pattern to the end: each getter's cast throws ClassCastException if the stored value has
   * another type, and each setter forwards its argument as given.
   */
  @Override public void setWeeklyfrequencyValue(java.lang.Integer value) {
    setFieldValueForCodegen(WEEKLYFREQUENCYVALUE_PROP.get(), value);
  }

  @Override public java.lang.Integer getYearValue() {
    return (java.lang.Integer) getFieldValueForCodegen(YEARVALUE_PROP.get());
  }

  @Override public void setYearValue(java.lang.Integer value) {
    setFieldValueForCodegen(YEARVALUE_PROP.get(), value);
  }

}
