/*
 * Records two column names and the operator that relates them. Nothing here checks that the
 * columns exist or that all three values are set.
 */
package com.elnovio.pl.persistence.metadata.impl;

/**
 * Metadata for an ordering between two datetime columns
 */
public class DateTimeOrderingDataImpl extends WritableMetadataObject
{
  private String _firstColumnName;
  /**
   * Either LE or LT; it is null until setOperator is called.
   */
  private DateTimeOrderingOperator _operator;
  private String _secondColumnName;

  public String getFirstColumnName()
  {
    return _firstColumnName;
  }

  public void setFirstColumnName(String firstColumnName)
  {
    _firstColumnName = firstColumnName;
  }

  public DateTimeOrderingOperator getOperator()
  {
    return _operator;
  }

  public void setOperator(DateTimeOrderingOperator operator)
  {
    _operator = operator;
  }

  public String getSecondColumnName()
  {
    return _secondColumnName;
  }

  public void setSecondColumnName(String secondColumnName)
  {
    _secondColumnName = secondColumnName;
  }
}
