/*
 * Describes one suggested index on a table as three column lists (equality keys, inequality keys
 * and included columns), plus the plans and distinct queries it was suggested for. The constructor
 * gathers every column name into one set, so none of the lists may be null. addPlan fills the plan
 * list and the query set together, and getSuggestedForMessage reads both counts. getDisplayString
 * renders the lists in a fixed order, optionally wrapping each column name in HTML bold tags.
 */
package com.elnovio.pl.system.database.dmv;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data container for a single missing index suggestion.  A single table may have multiple missing index
 * suggestions and each query may have multiple missing index suggestions. A query may have multiple
 * missing index suggestions for a single table.
 */
public class DMVMissingIndex {
  public static final String EQUALITY = "EQUALITY";
  public static final String INEQUALITY = "INEQUALITY";
  public static final String INCLUDE = "INCLUDE";

  /**
   * All three tag pairs hold the same bold tags, so the kinds are told apart only by their
   * EQUALITY, INEQUALITY and INCLUDE labels.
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
   * Union of the names from all three lists; a name present in more than one list appears once.
   */
  private final Set<String> _allColumnNames = new HashSet<String>();
  private final List<DMVPlan> _plans = new ArrayList<DMVPlan>();
  private final Set<DMVQuery> _queries = new HashSet<DMVQuery>();

  public DMVMissingIndex(DMVTableUsage table, List<DMVMissingIndexColumn> equalityKeyColumns,
      List<DMVMissingIndexColumn> inequalityKeyColumns, List<DMVMissingIndexColumn> includeKeyColumns) {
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

  /**
   * Plans may repeat in the list, but each query is kept once in the set, so the query count can
   * be lower than the plan count.
   */
  public void addPlan(DMVPlan plan) {
    _plans.add(plan);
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
   * Empty lists are left out, and ", " goes only between groups that are present. Example:
   * equality [A, B], no inequality and include [C] with html false gives "EQUALITY: (A, B),
   * INCLUDE: (C)". All three empty gives an empty string.
   */
  public String getDisplayString(boolean html) {
    boolean first = true;
    StringBuilder sb = new StringBuilder();
    if (_equalityKeyColumns.size() > 0) {
      String beginTag = html ? BEGIN_EQUALITY_TAG : "";
      String endTag = html ? END_EQUALITY_TAG : "";
      sb.append(EQUALITY + ": ").append(getDisplayString(_equalityKeyColumns, beginTag, endTag));
      first = false;
    }
    if (_inequalityKeyColumns.size() > 0) {
      if (!first) {
        sb.append(", ");
      } else {
        first = false;
      }
      String beginTag = html ? BEGIN_INEQUALITY_TAG : "";
      String endTag = html ? END_INEQUALITY_TAG : "";
      sb.append(INEQUALITY + ": ").append(getDisplayString(_inequalityKeyColumns, beginTag, endTag));
      first = false;
    }
    if (_includeColumns.size() > 0) {
      if (!first) {
        sb.append(", ");
      } else {
        first = false;
      }
      String beginTag = html ? BEGIN_INCLUDE_TAG : "";
      String endTag = html ? END_INCLUDE_TAG : "";
      sb.append(INCLUDE + ": ").append(getDisplayString(_includeColumns, beginTag, endTag));
      first = false;
    }
    return sb.toString();
  }

  private String getDisplayString(List<DMVMissingIndexColumn> columns, String beginTag, String endTag) {
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    for (int colCtr=0; colCtr<columns.size(); colCtr++) {
      if (colCtr > 0) {
        sb.append(", ");
      }
      sb.append(beginTag).append(columns.get(colCtr).getColumnName()).append(endTag);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Both counts exclude the current plan and query, hence the minus one. Example: 3 plans over 2
   * queries gives " - Suggested for 2 other plans and 1 other query". A single plan gives an empty
   * string, and the query part appears only when there is more than one plan.
   */
  public String getSuggestedForMessage() {
    int numPlans = _plans.size();
    int numQueries = _queries.size();

    StringBuilder suggestedFor = new StringBuilder();
    if (numPlans > 1) {
      suggestedFor.append(" - Suggested for ").append(numPlans-1).append(" other plan");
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

  /**
   * Equality is identity, while hashCode mixes the table name and column lists. Identical objects
   * still share a hash, but two suggestions with the same columns stay distinct in sets.
   */
  @Override
  public boolean equals(Object obj) {
    return this == obj;
  }

  @Override
  public int hashCode() {
    return _table.getTableName().hashCode() + _equalityKeyColumns.hashCode() + _inequalityKeyColumns.hashCode()
        + _includeColumns.hashCode();
  }
}
