/*
 * Adds derived values to an integrity check: its run time in milliseconds and the staging table
 * name of its load operation. It also overrides the query and description setters so that text
 * longer than its column is cut to the column length and marked as cut.
 */
package com.elnovio.pl.domain.staging.impl;

import com.elnovio.pl.domain.staging.LoadIntegrityCheckPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.LoadIntegrityCheck;

import gw.datatype.DataTypes;
import gw.entity.IColumnPropertyInfo;
import gw.pl.util.StaticInt;

import java.util.Date;

public class LoadIntegrityCheckImpl extends AbstractVersionableBeanProxy implements LoadIntegrityCheckPublicMethods
{

  /**
   * Together with ELLIPSIS this marker adds 14 characters around the kept text, so a column must
   * hold at least 14 characters for truncation to work.
   */
  public static final String TRUNCATION_PREFIX = "[TRUNCATED]";
  public static final String ELLIPSIS = "...";

  public LoadIntegrityCheckImpl(LoadIntegrityCheck owner)
  {
    super(owner);
  }

  protected LoadIntegrityCheck getOwner()
  {
    return (LoadIntegrityCheck) super.getOwner();
  }

  public Integer getDuration()
  {
    // Gets the start and end times on the step and reports the duration in
    // milliseconds.
    Date startTime = getOwner().getStartTime();
    Date endTime = getOwner().getEndTime();

    if (startTime != null && endTime != null)
    {
      // Example: a start and end 750 ms apart give 750; if either time is missing the result is 0.
      return StaticInt.get((int)(endTime.getTime() - startTime.getTime()));
    }
    else
    {
      return StaticInt.get(0);
    }
  }

  /**
   * Reads the table name from the load operation this check belongs to.
   */
  public String getStagingTableName()
  {
    return getOwner().getLoadOperation().getTableName();
  }

  /**
   * The value is trimmed to fit the description column before being stored.
   */
  public void setDescription(String value)
  {
    value = trimValueIfTooLong(value, LoadIntegrityCheck.DESCRIPTION_PROP.get());
    setFieldValueForCodegen(LoadIntegrityCheck.DESCRIPTION_PROP.get(), value);
  }

  /**
   * The value is trimmed to fit the query column before being stored.
   */
  public void setQuery(String value)
  {
    value = trimValueIfTooLong(value, LoadIntegrityCheck.QUERY_PROP.get());
    setFieldValueForCodegen(LoadIntegrityCheck.QUERY_PROP.get(), value);
  }

  private String trimValueIfTooLong(String value, IColumnPropertyInfo iColumnPropertyInfo)
  {
    if (value != null)
    {
      // The limit is the column's declared length, read from its constrained data type.
      int length = DataTypes.get(iColumnPropertyInfo).asConstrainedDataType().getLength(null, null);
      if (value.length() > length)
      {
        // The result is exactly the column length. For example, a 30-character value in a
        // 20-character column keeps its first 6 characters and becomes the prefix, those 6
        // characters and the ellipsis. Null and values that already fit pass through unchanged.
        value = TRUNCATION_PREFIX + value.substring(0, length - TRUNCATION_PREFIX.length() - ELLIPSIS.length()) + ELLIPSIS;
      }
    }
    return value;
  }
}
