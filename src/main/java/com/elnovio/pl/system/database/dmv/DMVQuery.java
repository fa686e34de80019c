package com.elnovio.pl.system.database.dmv;

import gw.util.CaseInsensitiveSet;
import gw.util.fingerprint.FP64;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A data structure for classifying a query.
 *
 */
public class DMVQuery extends DMVPlanStats {
    /**
     * The handle alone decides equals and hashCode, so two queries with the same handle count as
     * one in sets and maps, whatever their text or plans.
     */
    private DMVHandle _sqlHandle;
    private String _sqlText;
    private String _upperCaseSQLText;
    private final String _args;
    private final List<DMVPlan> _plans = new ArrayList<DMVPlan>();
    private boolean _queryPageWritten = false;
    private boolean _hintedIndexesBuilt = false;
    private Set<String> _hintedIndexes = new CaseInsensitiveSet();
    private Set<DMVReasonForFlagging> _reasonsForFlagging = new TreeSet<DMVReasonForFlagging>();
    private Set<DMVReasonForFlagging> _allReasonsForFlagging = null;
    private Set<DMVQueryTypeResults> _queryTypeResults = new HashSet<DMVQueryTypeResults>();
    private final FP64 _fingerprint;

    /**
     * Initialize the DMVQuery instance.
     * @param sqlHandle The sql handle for this query
     * @param args Any arguments passed to the query
     * @param sqlText The statement text; runs of whitespace are collapsed to single spaces
     * @param dmvPlan the plan passed on to the plan statistics
     */
    public DMVQuery(DMVHandle sqlHandle, String args, String sqlText, DMVPlan dmvPlan) {
        super(dmvPlan);
        _sqlHandle = sqlHandle;
        _args = args;
        // Every run of whitespace, including tabs and newlines, becomes one space. Texts that
        // differ only in layout therefore get the same fingerprint, and getPrecedingToken can
        // treat a single space as the only word separator. A null sqlText throws here.
        _sqlText = sqlText.replaceAll("(\\s+)"," ");
        _fingerprint = new FP64(_sqlText);
    }


    /**
     * Get the simple name of query html page repesented by this query.
     * @return The name of the query page
     */
    public String getQueryPage() {
        // The first two characters of the handle's string form are dropped. A string form shorter
        // than two characters throws StringIndexOutOfBoundsException.
        return "query" + _sqlHandle.toString().substring(2) + ".html";
    }

    /**
     * @param currentDepth - this directory level
     * @return String containing the relative link to the query.
     */
    public String getQueryLink(int currentDepth) {
        // Depth 2 gives "../../queries/query….html". Depth 0 or a negative depth gives
        // "queries/query….html".
        String upLink = "";
        for(int i=0;i<currentDepth;i++) {
            upLink+="../";
        }
        return upLink + "queries/" + getQueryPage();
    }


    /**
     * Get the handle for the sql text for this query.
     * @return The query's sql handle
     */
    public DMVHandle getSqlHandle() {
        return _sqlHandle;
    }

    /**
     * Get the sql text for the query.
     * @return The statement text
     */
    public String getSqlText() {
        return _sqlText;
    }

    public String getUpperCaseSQLText() {
        buildUpperCaseSQLText();
        return _upperCaseSQLText;
    }

    /**
     * Upper-casing is done once on first use, using the default locale. This is valid because
     * _sqlText is assigned only in the constructor.
     */
    private void buildUpperCaseSQLText() {
        if (_upperCaseSQLText == null) {
            _upperCaseSQLText = _sqlText.toUpperCase();
        }
    }


    /**
     * Add this query type result as one that describes the query.
     * @param qtr the query type result
     */
    void addQueryTypeResult(DMVQueryTypeResults qtr) {
        _queryTypeResults.add(qtr);
    }

    /**
     * @return Types of results this DMVQuery belongs to
     */
    Set<DMVQueryTypeResults> getQueryTypeResults() {
        return _queryTypeResults;
    }

    /**
     * Determine if the query has an index hint.
     * @return True if it's index hinted, false otherwise
     */
    public boolean hasIndexHint() {
        // Hints are parsed once and cached. The upper-case text must be built first because it may
        // still be null at this point.
        if (!_hintedIndexesBuilt) {
            buildUpperCaseSQLText();
            // Each entry is one comma-separated name from the upper-cased text between "INDEX(" and
            // the next ")". For example "WITH (INDEX(IX_A,IX_B))" adds the entries "IX_A" and "IX_B".
            fillTokens(_hintedIndexes, _upperCaseSQLText, "INDEX(", ")");
            _hintedIndexesBuilt = true;
        }
        return _hintedIndexes.size() > 0;
    }

    /**
     * Determine if the query has an index hint on the index given by indexName
     * @return True if an index hint exists
     */
    public boolean hasIndexHint(String indexName) {
        // hasIndexHint() runs first so the set is filled before the lookup.
        return hasIndexHint() && _hintedIndexes.contains(indexName);
    }

    // Given a string containing tokens (denoted by leftBound and rightBound) of the form
    // UPDLOCKINDEX(X,Y,Z)(A,B,C) then fill the set with all the tokens with the bounds removed.
    private void fillTokens(Set tokens, String input, String leftBound, String rightBound) {
        // Each pass cuts input to just after the consumed right bound, so the next indexOf looks
        // only at the rest. For example "INDEX(A) X INDEX(B)" yields {A, B}. A left bound with no
        // right bound after it ends the scan and adds nothing.
        for (int start = input.indexOf(leftBound); start != -1; start = input.indexOf(leftBound)) {
            start += leftBound.length();
            input = input.substring(start);
            int end = input.indexOf(rightBound);
            if (end != -1) {
                String token = input.substring(0, end);
                for (String name : token.split(",")) {
                    tokens.add(name.trim());
                }
                // Skipping end + 1 assumes rightBound is a single character, as in the ")" used
                // above.
                input = input.substring(end + 1);
            } else {
                break;
            }
        }
    }

    /**
     * Get the args for the query as give by SQL server.
     * @return Any arguments passed to it
     */
    public String getArgs() {
        return _args;
    }

    /**
     * Add a plan to this query.  Queries can have multiple plans associated with them.
     * @param plan The plan to add
     */
    public void addPlan(DMVPlan plan) {
        _plans.add(plan);
    }

    /**
     * Get a list of the plans associated with this query.
     * @return the list of our plans
     */
    public List<DMVPlan> getPlans() {
        return _plans;
    }

    /**
     * Has the query page been written?
     * @return return if the query has been written
     */
    public boolean isQueryPageWritten() {
        return _queryPageWritten;
    }

    /**
     * Set the query page written.
     */
    public void setQueryPageWritten() {
        _queryPageWritten = true;
    }

    /**
     * @return The fingerprint of the query text
     */
    public FP64 getFingerprint() {
        return _fingerprint;
    }


    //------------------------------------------------------------------------

    /**
     * Get the maximum statement subtree cost among the plans of this query.
     * @return The maximum statement subtree cost of the plans
     */
    public BigDecimal getMaxStmtSubTreeCost() {
        // Plans whose cost is null are skipped, because a null max is replaced by the next plan's
        // value. The result is null only when there are no plans or every plan's cost is null. For
        // example costs null, 2.5, 1.0 give 2.5.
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
     * Get all the unique reasons for flagging this query itself and its plans.
     * @return All the reasons for flagging
     */
    public Set<DMVReasonForFlagging> getAllReasonsForFlagging() {
        // The union is computed on the first call and then cached. Reasons added afterwards, to
        // this query or to its plans, do not appear in the result.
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
        // No reasons gives an empty string rather than "[]".
        if (reasonsForFlagging.size() == 0) {
            return "";
        }
        // The TreeSet removes duplicate abbreviations and sorts them, so the result reads like
        // "[A, B]" regardless of reason order.
        Set<String> abbreviations = new TreeSet<String>();
        for (DMVReasonForFlagging reason : reasonsForFlagging) {
            abbreviations.add(reason.getDisplayAbbreviation());
        }
        return abbreviations.toString();
    }

    /**
     * @param reasonForFlagging A reason for flagging the query.
     */
    public void addReasonForFlagging(DMVReasonForFlagging reasonForFlagging) {
        _reasonsForFlagging.add(reasonForFlagging);
    }


    //------------------------------------------------------------------------

    @Override
    public BigDecimal getStatementSubTreeCost() {
        // These overrides report the largest value among this query's plans, not a value of its
        // own.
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

    //------------------------------------------------------------------------

    /**
     * Get the last token before the given token.
     * @param token the given token
     * @return The token before the given token.  Returns null if none found.
     */
    public String getPrecedingToken(String token) {
        if (_sqlText == null) {
            return null;
        }
        int nextTokenIndex = _sqlText.indexOf(token);

        if (nextTokenIndex == -1) {
            return null;
        }
        int startToken = nextTokenIndex;
        // The scan walks back from the first occurrence of token to the nearest preceding space,
        // or to the start of the text. For example, in "SELECT x FROM dbo.T" the token "T" gives
        // "dbo.". A token that starts a word gives "".
        while (startToken > 0 && _sqlText.charAt(startToken - 1) != ' ') {
            startToken--;
        }
        if (startToken == -1) {
            return null;
        }
        return _sqlText.substring(startToken, nextTokenIndex);
    }

    //------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DMVQuery dmvQuery = (DMVQuery) o;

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

}
