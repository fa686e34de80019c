/*
 * Holds the options for an integrity-check table import run: three Boolean flags and a thread
 * count, all final and set once by the constructor. The load command type is fixed to the
 * integrity-checked type. The process description renders these options as text.
 */
package com.elnovio.pl.system.staging.impl;

import java.util.StringJoiner;

import typekey.LoadCommandType;

public class IntegrityCheckedTableImportBatchProcessParams implements TableImportBatchProcessParams
{
  private static final long serialVersionUID = 42L;
  private final Boolean _clearErrorTable;
  private final Boolean _populateExclusionTable;
  private final Boolean _allowRefsToExistingNonAdminRows;
  private final Integer _numThreads;

  /**
   * Stores each argument as given, with no null checks, so any option may stay null.
   */
  public IntegrityCheckedTableImportBatchProcessParams(Boolean clearErrorTable,
                                                       Boolean populateExclusionTable,
                                                       Boolean allowRefsToExistingNonAdminRows,
                                                       Integer numThreads)
  {
    _clearErrorTable = clearErrorTable;
    _populateExclusionTable = populateExclusionTable;
    _allowRefsToExistingNonAdminRows = allowRefsToExistingNonAdminRows;
    _numThreads = numThreads;
  }

  @Override
  public LoadCommandType getLoadCommandType()
  {
    return LoadCommandType.TC_INTEGRITYCHECKED;
  }

  public Boolean getClearErrorTable()
  {
    return _clearErrorTable;
  }

  public Boolean getPopulateExclusionTable()
  {
    return _populateExclusionTable;
  }

  public Boolean getAllowRefsToExistingNonAdminRows()
  {
    return _allowRefsToExistingNonAdminRows;
  }

  public Integer getNumThreads()
  {
    return _numThreads;
  }

  @Override
  public String getProcessDescription()
  {
    // Joins the options in a fixed order, and StringJoiner writes an unset one as "null". For
    // example, true, null, false and 4 give "true, null, false, 4".
    final StringJoiner joiner = new StringJoiner(", ");
    joiner.add(_clearErrorTable == null ? null : _clearErrorTable.toString());
    joiner.add(_populateExclusionTable == null ? null : _populateExclusionTable.toString());
    joiner.add(_allowRefsToExistingNonAdminRows == null ? null : _allowRefsToExistingNonAdminRows.toString());
    joiner.add(_numThreads == null ? null : _numThreads.toString());

    return joiner.toString();
  }
}
