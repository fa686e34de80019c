/*
 * Models one suggested index for a table, split into equality key columns, inequality key columns
 * and included columns, together with the plans and queries that suggested it. The constructor
 * gathers every column name from all three lists into one set, and addPlan records each plan along
 * with its query, so plans may repeat while queries are kept distinct. The display methods render
 * the three column groups as plain text or HTML and summarise how many other plans and queries
 * share the suggestion. Equality is by identity.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DMVMissingIndex {

  public static final String EQUALITY = "EQUALITY";
  public static final String INEQUALITY = "INEQUALITY";
  public static final String INCLUDE = "INCLUDE";

  /**
   * All three tag pairs hold the same bold tags, so in HTML the groups differ only by their
   * labels.
   */
  public static final String BEGIN_EQUALITY_TAG = "<b>";
  public static final String END_EQUALITY_TAG = "</b>";
  public static final String BEGIN_INEQUALITY_TAG = "<b>";
  public static final String END_INEQUALITY_TAG = "</b>";
  public static final String BEGIN_INCLUDE_TAG = "<b>";
  public static final String END_INCLUDE_TAG = "</b>";

  private final DMVTableUsage _table;
  private final List<DMVMissingIndexColumn> _equalityKeyColumns;
  private final List<DMVMissingIndexColumn> _inequalityKeyColumns;
  private final List<DMVMissingIndexColumn> _includeColumns;
  /**
   * Union of names across the three column lists; a name appearing in more than one list is stored
   * once.
   */
  private final Set<String> _allColumnNames = new HashSet<String>();
  private final List<DMVPlan> _plans = new ArrayList<DMVPlan>();
  private final Set<DMVQuery> _queries = new HashSet<DMVQuery>();

  /**
   * The lists are stored as passed, so later changes by the caller show through the getters; a
   * null list throws NullPointerException in addColumnNames.
   */
  public DMVMissingIndex(DMVTableUsage table, List<DMVMissingIndexColumn> equalityKeyColumns, List<DMVMissingIndexColumn> inequalityKeyColumns, List<DMVMissingIndexColumn> includeKeyColumns) {
    _table = table;
    _equalityKeyColumns = equalityKeyColumns;
    _inequalityKeyColumns = inequalityKeyColumns;
    _includeColumns = includeKeyColumns;

    addColumnNames(_equalityKeyColumns);
    addColumnNames(_inequalityKeyColumns);
    addColumnNames(_includeColumns);
  }

  private void addColumnNames(List<DMVMissingIndexColumn> columns) {
    for (DMVMissingIndexColumn column : columns) {
      _allColumnNames.add(column.getColumnName());
    }
  }

  public DMVTableUsage getTable() {
    return _table;
  }

  public void addPlan(DMVPlan plan) {
    _plans.add(plan);
    // The list keeps every plan added, while the set keeps each query once as judged by DMVQuery's
    // equals and hashCode.
    _queries.add(plan.getDMVQuery());
  }

  public List<DMVPlan> getPlans() {
    return _plans;
  }

  public Set<DMVQuery> getQueries() {
    return _queries;
  }

  public List<DMVMissingIndexColumn> getEqualityKeyColumns() {
    return _equalityKeyColumns;
  }

  public List<DMVMissingIndexColumn> getInequalityKeyColumns() {
    return _inequalityKeyColumns;
  }

  public List<DMVMissingIndexColumn> getIncludeColumns() {
    return _includeColumns;
  }

  public Set<String> getAllColumnNames() {
    return _allColumnNames;
  }

  /**
   * Groups with no columns are skipped and ", " separates the ones present: equality a, b and
   * include c in plain mode give EQUALITY: (a, b), INCLUDE: (c), and HTML mode wraps each name in
   * bold tags.
   */
  public String getDisplayString(boolean html) {
    boolean first = true;
    StringBuilder sb = new StringBuilder();
    if (_equalityKeyColumns.size() > 0) {
      String beginTag = html ? BEGIN_EQUALITY_TAG : "";
      String endTag = html ? END_EQUALITY_TAG : "";
      sb.append(EQUALITY+": ").append(getDisplayString(_equalityKeyColumns, beginTag, endTag));
      first = false;
    }

    if (_inequalityKeyColumns.size() > 0) {
      if (!first)
        sb.append(", ");
      else
        first = false;
      String beginTag = html ? BEGIN_INEQUALITY_TAG : "";
      String endTag = html ? END_INEQUALITY_TAG : "";
      sb.append(INEQUALITY+": ").append(getDisplayString(_inequalityKeyColumns, beginTag, endTag));
      first = false;
    }

    if (_includeColumns.size() > 0) {
      if (!first)
        sb.append(", ");
      else
        first = false;
      String beginTag = html ? BEGIN_INCLUDE_TAG : "";
      String endTag = html ? END_INCLUDE_TAG : "";
      sb.append(INCLUDE+": ").append(getDisplayString(_includeColumns, beginTag, endTag));
      first = false;
    }

    return sb.toString();
  }

  private String getDisplayString(List<DMVMissingIndexColumn> columns, String beginTag, String endTag) {
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    for (int colCtr = 0; colCtr < columns.size(); ++colCtr) {
      if (colCtr > 0) {
        sb.append(", ");
      }

      // Each name sits between the tags; empty tags leave plain names.
      sb.append(beginTag).append(columns.get(colCtr).getColumnName()).append(endTag);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Counts exclude one plan and one query, hence the minus one: 3 plans and 2 queries give " -
   * Suggested for 2 other plans and 1 other query". A single plan gives an empty string, and the
   * query clause appears only when there is more than one plan.
   */
  public String getSuggestedForMessage() {
    int numPlans = _plans.size();
    int numQueries = _queries.size();
    StringBuilder suggestedFor = new StringBuilder();
    if (numPlans > 1) {
      suggestedFor.append(" - Suggested for ").append(numPlans - 1).append(" other plan");
      if (numPlans > 2) {
        suggestedFor.append("s");
      }

      if (numQueries > 1) {
        suggestedFor.append(" and ").append(numQueries-1).append(" other ");
        if (numQueries > 2) {
          suggestedFor.append("queries");
        } else {
          suggestedFor.append("query");
        }
      }
    }
    return suggestedFor.toString();
  }

  @Override
  public boolean equals(Object obj) {
    // Identity equality: two instances with the same table and columns are still different keys in
    // a set or map.
    return this == obj;
  }

  @Override
  public int hashCode() {
    // Built from the table name and the three lists, so the same instance always hashes alike,
    // which is all identity equality needs; a null table or table name throws
    // NullPointerException.
    return _table.getTableName().hashCode() + _equalityKeyColumns.hashCode() + _inequalityKeyColumns.hashCode() + _includeColumns.hashCode();
  }

}
