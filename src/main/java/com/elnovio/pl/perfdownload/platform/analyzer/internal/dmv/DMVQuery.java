/*
 * Represents one SQL statement, keyed by its query handle, together with the DMVPlan objects added
 * for it. The constructor collapses whitespace in the text and fingerprints the result. The
 * upper-cased text, the hinted index names and the merged flagging reasons are each computed on
 * first use and then cached. The cost getters inherited from DMVPlanStats are overridden to report
 * the largest value across the added plans, and equality rests on the handle alone.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.QueryHandle;

import gw.util.CaseInsensitiveSet;
import gw.util.fingerprint.FP64;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DMVQuery extends DMVPlanStats {

  public static final String REGEX_FOR_ACTION_NAME = "[^,;]*"; // action names end at the first ',' or ';'

  public DMVQuery(QueryHandle sqlHandle, String args, String sqlText, DMVPlan dmvPlan) {
    super(dmvPlan);
    _sqlHandle = sqlHandle;
    _args = args;
    // Collapses each run of whitespace, newlines and tabs included, into one space, so "SELECT\n
    // id" becomes "SELECT id"; the fingerprint, the regex and getPrecedingToken all work on this
    // normalized text.
    String sqlTextPreformatted = sqlText.replaceAll("(\\s+)", " ");
    _sqlText = sqlTextPreformatted;
    _fingerprint = new FP64(_sqlText);
  }

  public String getQueryPage() {
    // Drops the first two characters of the handle's string form to build the page file name.
    return "query" + _sqlHandle.toString().substring(2) + ".html";
  }

  /**
   * Adds one "../" per depth level, so depth 2 gives "../../queries/" followed by the page name,
   * and depth 0 gives a path relative to the current folder.
   */
  public String getQueryLink(int currentDepth) {
    String upLink = "";
    for (int i = 0; i < currentDepth; i++) {
      upLink += "../";
    }
    return upLink + "queries/" + getQueryPage();
  }

  public QueryHandle getSqlHandle() {
    return _sqlHandle;
  }

  public String getSqlText() {
    return _sqlText;
  }

  public String getUpperCaseSQLText() {
    buildUpperCaseSQLText();
    return _upperCaseSQLText;
  }

  /**
   * Upper-cases once and caches the result; hasIndexHint calls this too, so both use the same
   * cached string.
   */
  private void buildUpperCaseSQLText() {
    if (_upperCaseSQLText == null) {
      _upperCaseSQLText = _sqlText.toUpperCase();
    }
  }

  void addQueryTypeResult(DMVQueryTypeResults qtr) {
    _queryTypeResults.add(qtr);
  }

  Set<DMVQueryTypeResults> getQueryTypeResults() {
    return _queryTypeResults;
  }

  public boolean isBeanQuery() {
    return _queryTypeResults.contains(DMVQueryTypeResults.BEAN_QUERIES);
  }

  public boolean isArrayLoadQuery() {
    return _queryTypeResults.contains(DMVQueryTypeResults.ARRAY_LOAD_QUERIES);
  }

  public boolean isArrayLoadMultipleParentsQuery() {
    return _queryTypeResults.contains(DMVQueryTypeResults.ARRAY_LOAD_MULTIPLE_PARENTS_QUERIES);
  }

  String extractProfilerTagFromComment(String productCode) {
    return extractProfilerTagFromComment(productCode, _sqlText);
  }

  @VisibleForTesting
  static String extractProfilerTagFromComment(String productCode, String sqlText) {
    final Pattern p = Pattern.compile("/\\*.*\\b" + productCode + ":(" + REGEX_FOR_ACTION_NAME + ")[,;]\\s*\\*/", Pattern.DOTALL);
    Matcher m = p.matcher(sqlText);
    if (m.find()) {
      return m.group(1);
    }
    return null;
  }

  public boolean hasIndexHint() {
    if (!_hintedIndexesBuilt) {
      buildUpperCaseSQLText();
      // Scans the upper-cased text, so the stored index names are upper case whatever case the SQL
      // used; the flag keeps the scan from running a second time.
      fillTokens(_hintedIndexes, _upperCaseSQLText, "INDEX(", ")");
      _hintedIndexesBuilt = true;
    }
    return _hintedIndexes.size() > 0;
  }

  public boolean hasIndexHint(String indexName) {
    // Calls hasIndexHint() first so that the hint set is filled before the lookup.
    return hasIndexHint() && _hintedIndexes.contains(indexName);
  }

  /**
   * Adds every comma-separated name between leftBound and the next rightBound. "INDEX(IX1) x
   * INDEX(IX2,IX3)" gives {IX1, IX2, IX3}. Stops at the first leftBound with no closing rightBound after it. Skipping end + 1
   * moves past a single-character rightBound.
   */
  private void fillTokens(Set<String> tokens, String input, String leftBound, String rightBound) {
    for (int start = input.indexOf(leftBound); start != -1; start = input.indexOf(leftBound)) {
      start += leftBound.length();
      // Shortens input so that the indexOf in the loop header searches only the text after this
      // leftBound.
      input = input.substring(start);
      int end = input.indexOf(rightBound);
      if (end == -1) {
        // Invalid input for the XXX(...) pattern, break
        break;
      } else {
        String token = input.substring(0, end);
        // An empty "INDEX()" adds the empty string as a name.
        for (String name : token.split(",")) {
          tokens.add(name.trim());
        }
        // Move past the right bound to search for the next  XXX(...) occurrence
        input = input.substring(end + 1);
      }
    }
  }

  public String getArgs() {
    return _args;
  }

  public void addPlan(DMVPlan plan) {
    _plans.add(plan);
  }

  public List<DMVPlan> getPlans() {
    return _plans;
  }

  public boolean isQueryPageWritten() {
    return _queryPageWritten;
  }

  public void setQueryPageWritten() {
    _queryPageWritten = true;
  }

  public FP64 getFingerprint() {
    return _fingerprint;
  }

  public int getNumBindVariables() {
    // Reads only the first plan, so at least one plan must have been added; a null bind-variable
    // array counts as zero.
    DMVBindVariableValue[] bindVariablesValues = _plans.get(0).getBindVariablesValues();
    return bindVariablesValues != null ? bindVariablesValues.length : 0;
  }

  public BigDecimal getMaxStmtSubTreeCost() {
    // Keeps the largest non-null cost. If the first plan's cost is null, max stays null and the
    // next plan's value replaces it. Costs 2, 5, 3 give 5, and no plans give null; the three
    // methods below follow the same rule.
    BigDecimal max = null;
    for (DMVPlan plan : _plans) {
      BigDecimal sstc = plan.getStatementSubTreeCost();
      if (max == null) {
        max = sstc;
      } else if (sstc != null && max.compareTo(sstc) < 0) {
        max = sstc;
      }
    }
    return max;
  }

  BigDecimal getMaxStmtEstimatedCPUCost() {
    BigDecimal max = null;
    for (DMVPlan plan : _plans) {
      BigDecimal planMax = plan.getTotalEstimatedCPUCost();
      if (max == null) {
        max = planMax;
      } else if (planMax != null && max.compareTo(planMax) < 0) {
        max = planMax;
      }
    }
    return max;
  }

  BigDecimal getMaxStmtEstimatedIOCost() {
    BigDecimal max = null;
    for (DMVPlan plan : _plans) {
      BigDecimal planMax = plan.getTotalEstimatedIOCost();
      if (max == null) {
        max = planMax;
      } else if (planMax != null && max.compareTo(planMax) < 0) {
        max = planMax;
      }
    }
    return max;
  }

  BigDecimal getMaxStmtEstimatedRowCount() {
    BigDecimal max = null;
    for (DMVPlan plan : _plans) {
      BigDecimal planMax = plan.getEstimatedRowCount();
      if (max == null) {
        max = planMax;
      } else if (planMax != null && max.compareTo(planMax) < 0) {
        max = planMax;
      }
    }
    return max;
  }

  /**
   * Builds and caches, on the first call, the union of the query's own reasons and every plan's
   * reasons, sorted and without duplicates. Reasons or plans added after that first call are not
   * reflected, so add them all before calling this.
   */
  public Set<DMVReasonForFlagging> getAllReasonsForFlagging() {
    if (_allReasonsForFlagging != null) {
      return _allReasonsForFlagging;
    }
    _allReasonsForFlagging = new TreeSet<DMVReasonForFlagging>();
    _allReasonsForFlagging.addAll(_reasonsForFlagging);
    for (DMVPlan plan : _plans) {
      _allReasonsForFlagging.addAll(plan.getReasonsForFlagging());
    }
    return _allReasonsForFlagging;
  }

  public String getReasonsForFlaggingAbbreviations() {
    Set<DMVReasonForFlagging> reasonsForFlagging = getAllReasonsForFlagging();
    if (reasonsForFlagging.size() == 0) {
      return "";
    }
    // A TreeSet sorts the abbreviations and drops duplicates, and its toString renders them in
    // square brackets, such as "[A, B]"; with no reasons the method returns "" instead.
    Set<String> abbreviations = new TreeSet<String>();
    for (DMVReasonForFlagging reason : reasonsForFlagging) {
      abbreviations.add(reason.getDisplayAbbreviation());
    }
    return abbreviations.toString();
  }

  public void addReasonForFlagging(DMVReasonForFlagging reasonForFlagging) {
    _reasonsForFlagging.add(reasonForFlagging);
  }

  /**
   * Reports the largest statement subtree cost among this query's plans rather than any one plan's
   * value; the three overrides below follow the same rule for IO cost, CPU cost and row count.
   */
  @Override
  public BigDecimal getStatementSubTreeCost() {
    return getMaxStmtSubTreeCost();
  }

  @Override
  public BigDecimal getTotalEstimatedIOCost() {
    return getMaxStmtEstimatedIOCost();
  }

  @Override
  public BigDecimal getTotalEstimatedCPUCost() {
    return getMaxStmtEstimatedCPUCost();
  }

  @Override
  public BigDecimal getEstimatedRowCount() {
    return getMaxStmtEstimatedRowCount();
  }

  public String getPrecedingToken(String token) {
    if (_sqlText == null) {
      return null;
    }
    int nextTokenIndex = _sqlText.indexOf(token);
    if (nextTokenIndex == -1) {
      return null;
    }
    int startToken;
    // Walks back from the first occurrence of token to just after the previous space, or to the
    // start of the text. For "SELECT t.id FROM x" and token ".id", the match is at 8, the walk
    // stops at 7, and the result is "t". A token at the start of the text or right after a space
    // gives "".
    for (startToken = nextTokenIndex; startToken > 0 && (_sqlText.charAt(startToken - 1) != ' '); startToken--) {
    }
    if (startToken == -1) {
      return null;
    }
    return _sqlText.substring(startToken, nextTokenIndex);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DMVQuery dmvQuery = (DMVQuery) o;
    // Two queries are equal when their handles are equal, whatever their text or plans; hashCode
    // uses the same handle, so the two stay consistent.
    return _sqlHandle != null ? _sqlHandle.equals(dmvQuery._sqlHandle) : dmvQuery._sqlHandle == null;
  }

  @Override
  public int hashCode() {
    return _sqlHandle != null ? _sqlHandle.hashCode() : 0;
  }

  @Override
  public String toString() {
    return _sqlText;
  }

  private QueryHandle _sqlHandle;
  private String _sqlText;
  private String _upperCaseSQLText;
  private final String _args;
  private final List<DMVPlan> _plans = new ArrayList<DMVPlan>();
  private boolean _queryPageWritten = false;
  private boolean _hintedIndexesBuilt = false;
  /**
   * Filled only by hasIndexHint.
   */
  private Set<String> _hintedIndexes = new CaseInsensitiveSet();
  private Set<DMVReasonForFlagging> _reasonsForFlagging = new TreeSet<DMVReasonForFlagging>();
  private Set<DMVReasonForFlagging> _allReasonsForFlagging = null;
  private Set<DMVQueryTypeResults> _queryTypeResults = new HashSet<DMVQueryTypeResults>();
  private final FP64 _fingerprint;
}
