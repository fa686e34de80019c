/*
 * Mutable, serializable holder for the inputs of one update statistics run. A new instance asks
 * for a non-incremental run over all tables with 16 threads, the description Update Statistics and
 * an empty table set.
 */
package com.elnovio.pl.system.database.dbstatistics;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Input parameters for an update statistics run.
 */
public class UpdateStatsRunParms implements Serializable {
  private String _description;
  private boolean _incremental = false;
  private boolean _analyzeAllTables = true;
  private Integer _numThreads = 16;
  /**
   * The getter returns and the setter stores the set itself, not a copy, so later changes made by
   * a caller are seen here. Nothing in this class ties the set to _analyzeAllTables.
   */
  private Set<String> _tablesToAnalyze = new HashSet<>();

  public UpdateStatsRunParms() {
    _description = "Update Statistics";
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public boolean isIncremental() {
    return _incremental;
  }

  public void setIncremental(boolean incremental) {
    _incremental = incremental;
  }

  public boolean isAnalyzeAllTables() {
    return _analyzeAllTables;
  }
  public Set<String> getTablesToAnalyze() {
    return _tablesToAnalyze;
  }
  public void setTablesToAnalyze(Set<String> tablesToAnalyze) {
    _tablesToAnalyze = tablesToAnalyze;
  }
  public void setAnalyzeAllTables(boolean analyzeAllTables) {
    _analyzeAllTables = analyzeAllTables;
  }

  public Integer getNumThreads() {
    return _numThreads;
  }

  public void setNumThreads(Integer numThreads) {
    _numThreads = numThreads;
  }
}
