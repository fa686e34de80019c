/*
 * Carries the options for a source-loading table import run, as a serializable parameter object
 * whose concrete subclass fixes the load command type. Callers set options on the nested Builder,
 * must call withType with one of the two source-loaded types, then call build. Build picks the
 * private subclass that matches that type. The two subclasses differ only in the type they report,
 * while the option getters and the comma-separated process description live in the abstract base.
 * Every field is final and set once by the private constructor, so a built object never changes.
 */
package com.elnovio.pl.system.staging.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.StringJoiner;

import typekey.LoadCommandType;

public abstract class LoadedTableImportBatchProcessParams implements TableImportBatchProcessParams
{
  private final Boolean _clearErrorTable;
  private final Boolean _populateExclusionTable;
  private final Boolean _updateDBStatsWithEstimates;
  private final Boolean _allowRefsToExistingNonAdminRows;
  /**
   * Primitive, so unlike the Boolean options it is never null and defaults to false through the
   * builder.
   */
  private final boolean _forceFail;
  private final Integer _numThreads;

  /**
   * Private, so only the nested subclasses created by Builder can extend this class or make
   * instances.
   */
  private LoadedTableImportBatchProcessParams(Boolean clearErrorTable,
                                              Boolean populateExclusionTable,
                                              Boolean updateDBStatsWithEstimates,
                                              Boolean allowRefsToExistingNonAdminRows,
                                              boolean forceFail,
                                              Integer numThreads)
  {
    _clearErrorTable = clearErrorTable;
    _populateExclusionTable = populateExclusionTable;
    _updateDBStatsWithEstimates = updateDBStatsWithEstimates;
    _allowRefsToExistingNonAdminRows = allowRefsToExistingNonAdminRows;
    _forceFail = forceFail;
    _numThreads = numThreads;
  }

  public Boolean getClearErrorTable()
  {
    return _clearErrorTable;
  }

  public Boolean getPopulateExclusionTable()
  {
    return _populateExclusionTable;
  }

  public Boolean getUpdateDBStatsWithEstimates()
  {
    return _updateDBStatsWithEstimates;
  }

  public Boolean getAllowRefsToExistingNonAdminRows()
  {
    return _allowRefsToExistingNonAdminRows;
  }

  /**
   * The flag is exposed for tests and does not appear in the process description.
   */
  @VisibleForTesting
  public boolean isForceFail()
  {
    return _forceFail;
  }

  public Integer getNumThreads()
  {
    return _numThreads;
  }

  @Override
  public String getProcessDescription()
  {
    // Joins the four Boolean options and then the thread count in a fixed order, with "null" for
    // unset ones and forceFail left out. For example, true, null, false, true and 8 give "true,
    // null, false, true, 8".
    final StringJoiner joiner = new StringJoiner(", ");
    joiner.add(_clearErrorTable == null ? null : _clearErrorTable.toString());
    joiner.add(_populateExclusionTable == null ? null : _populateExclusionTable.toString());
    joiner.add(_updateDBStatsWithEstimates == null ? null : _updateDBStatsWithEstimates.toString());
    joiner.add(_allowRefsToExistingNonAdminRows == null ? null : _allowRefsToExistingNonAdminRows.toString());
    joiner.add(_numThreads == null ? null : _numThreads.toString());
    return joiner.toString();
  }

  /**
   * Collects options in any order; only withType is required before build.
   */
  public static class Builder
  {
    private LoadCommandType _type;
    /**
     * The Boolean options and thread count stay null unless set and are passed to the built object
     * as they are, nulls included.
     */
    private Boolean _clearErrorTable;
    private Boolean _populateExclusionTable;
    private Boolean _updateDBStatsWithEstimates;
    private Boolean _allowRefsToExistingNonAdminRows;
    /**
     * Starts false and can only be switched on by forceFail(); no builder method turns it back
     * off.
     */
    private boolean _forceFail = false;
    private Integer _numThreads;

    public Builder withType(LoadCommandType type)
    {
      // Rejects every type other than the two source-loaded ones, null included since it equals
      // neither, so build only ever chooses between two subclasses.
      if (type != LoadCommandType.TC_SOURCELOADED && type != LoadCommandType.TC_ZONESOURCELOADED)
        throw new IllegalArgumentException("Unexpected type: " + type);
      _type = type;
      return this;
    }

    public Builder withClearErrorTable(Boolean clearErrorTable)
    {
      _clearErrorTable = clearErrorTable;
      return this;
    }

    public Builder withPopulateExclusionTable(Boolean populateExclusionTable)
    {
      _populateExclusionTable = populateExclusionTable;
      return this;
    }

    public Builder withUpdateDBStatsWithEstimates(Boolean updateDBStatsWithEstimates)
    {
      _updateDBStatsWithEstimates = updateDBStatsWithEstimates;
      return this;
    }

    public Builder withAllowRefsToExistingNonAdminRows(Boolean allowRefsToExistingNonAdminRows)
    {
      _allowRefsToExistingNonAdminRows = allowRefsToExistingNonAdminRows;
      return this;
    }

    public Builder withNumThreads(Integer numThreads)
    {
      _numThreads = numThreads;
      return this;
    }

    public Builder forceFail()
    {
      _forceFail = true;
      return this;
    }

    /**
     * Returns a new immutable params object on each call, so one builder can produce several.
     */
    public LoadedTableImportBatchProcessParams build()
    {
      // Throws NullPointerException when withType was never called; without this check, build
      // would silently fall through to the zone subclass.
      Preconditions.checkNotNull(_type);
      if (_type == LoadCommandType.TC_SOURCELOADED)
        return new SourceLoadedTableImportBatchProcessParams(_clearErrorTable, _populateExclusionTable, _updateDBStatsWithEstimates, _allowRefsToExistingNonAdminRows, _forceFail, _numThreads);
      else
        return new ZoneSourceLoadedTableImportBatchProcessParams(_clearErrorTable, _populateExclusionTable, _updateDBStatsWithEstimates, _allowRefsToExistingNonAdminRows, _forceFail, _numThreads);
    }
  }

  /**
   * Built when the builder type is TC_SOURCELOADED; it reports that type and adds no other
   * behaviour.
   */
  private static class SourceLoadedTableImportBatchProcessParams extends LoadedTableImportBatchProcessParams
  {
    private static final long serialVersionUID = 42L;

    private SourceLoadedTableImportBatchProcessParams(Boolean clearErrorTable,
                                                      Boolean populateExclusionTable,
                                                      Boolean updateDBStatsWithEstimates,
                                                      Boolean allowRefsToExistingNonAdminRows,
                                                      boolean forceFail,
                                                      Integer numThreads)
    {
      super(clearErrorTable, populateExclusionTable, updateDBStatsWithEstimates, allowRefsToExistingNonAdminRows, forceFail, numThreads);
    }

    @Override
    public LoadCommandType getLoadCommandType()
    {
      return LoadCommandType.TC_SOURCELOADED;
    }
  }

  /**
   * Built for TC_ZONESOURCELOADED, which is the only other type withType accepts; it reports that
   * type and adds no other behaviour.
   */
  private static class ZoneSourceLoadedTableImportBatchProcessParams extends LoadedTableImportBatchProcessParams
  {
    private static final long serialVersionUID = 42L;

    private ZoneSourceLoadedTableImportBatchProcessParams(Boolean clearErrorTable,
                                                          Boolean populateExclusionTable,
                                                          Boolean updateDBStatsWithEstimates,
                                                          Boolean allowRefsToExistingNonAdminRows,
                                                          boolean forceFail,
                                                          Integer numThreads)
    {
      super(clearErrorTable, populateExclusionTable, updateDBStatsWithEstimates, allowRefsToExistingNonAdminRows, forceFail, numThreads);
    }

    @Override
    public LoadCommandType getLoadCommandType()
    {
      return LoadCommandType.TC_ZONESOURCELOADED;
    }
  }
}
