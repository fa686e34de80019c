/*
 * Describes an MView as a persisted table: its name goes to the superclass, and its refresh,
 * rewrite, build and compile attributes are kept as the strings and date passed in and returned
 * unchanged. Indexes are attached after construction through addColumnBasedIndex and read back
 * through getIndexes as one live list, so the view object must exist before its indexes are added.
 * isTable answers false, so callers can tell it apart from a plain table.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OracleMViewImpl extends OraclePersistedTableImpl implements OraclePersistedTable {
  private String _containerName;
  private String _query;
  private String _updatable;
  private String _rewriteEnabled;
  private String _rewriteCapability;
  private String _refreshMode;
  private String _refreshMethod;
  private String _buildMethod;
  private String _fastRefreshable;
  private String _lastRefreshType;
  /**
   * The only attribute that is not a string; the Date reference is stored as given, null included.
   */
  private Date _lastRefreshDate;
  private String _stateness;
  private String _afterFastRefresh;
  private String _compileState;

  /**
   * Typed by the interface so getIndexes can return it directly as List<OraclePersistedIndex>,
   * while addColumnBasedIndex only admits the concrete OracleMViewIndexImpl.
   */
  private List<OraclePersistedIndex> _columnBasedIndexes = new ArrayList<OraclePersistedIndex>();

  public OracleMViewImpl(String mViewName,
                         String containerName,
                         String query,
                         String updatable,
                         String rewriteEnabled,
                         String rewriteCapability,
                         String refreshMode,
                         String refreshMethod,
                         String buildMethod,
                         String fastRefreshable,
                         String lastRefreshType,
                         Date lastRefreshDate,
                         String stateness,
                         String afterFastRefresh,
                         String compileState) {
    // The view name is handed to the superclass rather than kept in a field here.
    super(mViewName);
    _containerName = containerName;
    _query = query;
    _updatable = updatable;
    _rewriteEnabled = rewriteEnabled;
    _rewriteCapability = rewriteCapability;
    _refreshMode = refreshMode;
    _refreshMethod = refreshMethod;
    _buildMethod = buildMethod;
    _fastRefreshable = fastRefreshable;
    _lastRefreshType = lastRefreshType;
    _lastRefreshDate = lastRefreshDate;
    _stateness = stateness;
    _afterFastRefresh = afterFastRefresh;
    _compileState = compileState;
  }

  public String getContainerName() {
    return _containerName;
  }

  public String getQuery() {
    return _query;
  }

  public String getUpdatable() {
    return _updatable;
  }

  public String getRewriteEnabled() {
    return _rewriteEnabled;
  }

  public String getRewriteCapability() {
    return _rewriteCapability;
  }

  public String getRefreshMode() {
    return _refreshMode;
  }

  public String getRefreshMethod() {
    return _refreshMethod;
  }

  public String getBuildMethod() {
    return _buildMethod;
  }

  public String getFastRefreshable() {
    return _fastRefreshable;
  }

  public String getLastRefreshType() {
    return _lastRefreshType;
  }

  public Date getLastRefreshDate() {
    return _lastRefreshDate;
  }

  public String getStateness() {
    return _stateness;
  }

  public String getAfterFastRefresh() {
    return _afterFastRefresh;
  }

  public String getCompileState() {
    return _compileState;
  }

  /**
   * Appends without any duplicate check, so adding the same index twice lists it twice.
   */
  public void addColumnBasedIndex(OracleMViewIndexImpl mViewIndex) {
    _columnBasedIndexes.add(mViewIndex);
  }

  /**
   * Returns the internal list itself, not a copy, so a caller's changes show up in this view.
   */
  public List<OraclePersistedIndex> getIndexes() {
    return _columnBasedIndexes;
  }

  /**
   * Always false, overriding the inherited answer so this type is not treated as a plain table.
   */
  @Override
  public boolean isTable() {
    return false;
  }
}
