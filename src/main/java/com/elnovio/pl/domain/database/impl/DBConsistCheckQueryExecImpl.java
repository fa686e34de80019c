package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.DBConsistCheckQueryExec;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IColumnPropertyInfo;

public class DBConsistCheckQueryExecImpl extends AbstractKeyableBeanProxy implements DBConsistCheckQueryExecPublicMethods {

  public DBConsistCheckQueryExecImpl(DBConsistCheckQueryExec owner) {
    super(owner);
  }

  @Override
  protected DBConsistCheckQueryExec getOwner() {
    return (DBConsistCheckQueryExec) super.getOwner();
  }

  // The following entity public methods

  /**
   * SetDescription truncates the passed argument before setting it in the database.
   * Truncates to the length from the datamodel.
   */
  public void setDescription(String value) {
    IColumnPropertyInfo propertyInfo = DBConsistCheckQueryExec.DESCRIPTION_PROP.get();
    setFieldValue(propertyInfo, trimValueIfTooLong(value, propertyInfo));
  }

  /**
   * SetQueryText truncates the passed argument before setting it in the database.
   * Truncates to the length from the datamodel.
   */
  public void setQueryText(String value) {
    IColumnPropertyInfo propertyInfo = DBConsistCheckQueryExec.QUERYTEXT_PROP.get();
    setFieldValue(propertyInfo, trimValueIfTooLong(value, propertyInfo));
  }

  /**
   * SetQueryToIdentifyRows truncates the passed argument before setting it in the database.
   * Truncates to the length from the datamodel.
   */
  public void setQueryToIdentifyRows(String value) {
    IColumnPropertyInfo propertyInfo = DBConsistCheckQueryExec.QUERYTOIDENTIFYROWS_PROP.get();
    setFieldValue(propertyInfo, trimValueIfTooLong(value, propertyInfo));
  }

  /**
   * SetSQLFailureMsg truncates the passed argument before setting it in the database.
   * Truncates to the length from the datamodel.
   */
  public void setSQLFailureMsg(String value) {
    IColumnPropertyInfo propertyInfo = DBConsistCheckQueryExec.SQLFAILUREMSG_PROP.get();
    setFieldValue(propertyInfo, trimValueIfTooLong(value, propertyInfo));
  }

  /**
   * Both markers count against the column length, so a truncated value keeps 14 fewer characters
   * of the original text.
   */
  public static final String TRUNCATION_PREFIX = "[TRUNCATED]";
  public static final String ELLIPSIS = "...";
  /**
   * Null passes through unchanged. Example: a length-20 column and a 30-character value give
   * "[TRUNCATED]" (11) + the first 6 characters + "..." (3), exactly 20. A column length below 14
   * gives a negative substring end and throws.
   */
  private String trimValueIfTooLong(String value, IColumnPropertyInfo iColumnPropertyInfo) {
    if (value != null) {
      IDataType columnType = DataTypes.get(iColumnPropertyInfo);
      int length = columnType.asConstrainedDataType().getLength(getOwner(), iColumnPropertyInfo);
      // Values at or under the column length are stored unchanged.
      if (value.length() > length) {
        value = TRUNCATION_PREFIX
            + value.substring(0,
            length
            - TRUNCATION_PREFIX.length()
            - ELLIPSIS.length())
            + ELLIPSIS;
      }
    }
    return value;
  }
}
