/*
 * Defines a fixed catalogue of reasons a monitored query or one of its execution plans can be
 * flagged, each a singleton subclass that pairs display text and a report file name with one
 * applicability test. Callers fetch one of the two arrays and call the matching isApplicable
 * overload. Query reasons override the DMVQuery overload, and plan reasons override the DMVPlan
 * overload. The overload a subclass does not override falls back to the base version and returns
 * false. Several plan tests share helpers from abstract intermediate classes that search the
 * plan's relational operator nodes by physical operator, logical operator or attribute pairs.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.QueryHandle;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DMVReasonForFlagging implements Comparable<DMVReasonForFlagging> {

    /**
     * Multiplier for the 100X checks; the 10X checks use BigDecimal.TEN, so both bands compare
     * exact decimals without any rounding.
     */
    private static final BigDecimal DECIMAL_100 = new BigDecimal(100);

    /**
     * Each reason is created once during class initialisation and is never rebuilt, so equals can
     * rely on object identity.
     */
    private static final DMVReasonForFlagging QUERY_WITH_0_ROWS_PER_EXECUTION = new QueryWith0RowsReturnedPerExecution();
    private static final DMVReasonForFlagging QUERY_WITH_GREATER_THAN_500_BIND_VARIABLES = new QueryGreaterThan500BindVariables();
    private static final DMVReasonForFlagging QUERY_WITH_LESS_THAN_1_ROW_PER_EXECUTION = new QueryWithLessThan1RowReturnedPerExecution();
    private static final DMVReasonForFlagging QUERY_WITH_MULTIPLE_DISTINCT_PLANS = new QueryWithMultipleDistinctPlans();

    /**
     * Plan-level reasons; only those listed in REASONS_APPLICABLE_TO_QUERY_PLAN are reached
     * through getReasonsForFlaggingQueryPlans.
     */
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_BIT_MAP = new QueryPlanWithBitmap();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_CLUSTERED_INDEX_SCAN = new QueryPlanWithClusteredIndexScan();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_ESTIMATE_OFF_BY_10X_TO_99X = new QueryWhereRowsProcessedOffBy10XTo99X();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_ESTIMATE_OFF_BY_100X_OR_OVER = new QueryWhereRowsProcessedOffBy100XOrOver();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_HASH_MATCH = new QueryPlanWithHashMatch();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_IMPLICIT_CONVERSION = new QueryPlanWithImplicitConversion();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_KEY_LOOKUP = new QueryPlanWithKeyLookup();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_MEMORY_LIMIT_EXCEEDED_EARLY_OPTM_ABORT = new QueryPlanWithMemoryLimitExceededEarlyOptmAbort();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_MERGE_INTERVAL = new QueryPlanWithMergeInterval();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_MERGE_JOIN = new QueryPlanWithMergeJoin();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_NESTED_LOOPS_WITH_UNORDERED_PREFETCH = new QueryPlanWithNestedLoopWithUnorderedPrefetch();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_NO_JOIN_PREDICATE_WARNING = new QueryPlanWithNoJoinPredicateWarning();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_NONCLUSTERED_INDEX_SCAN = new QueryPlanWithNonclusteredIndexScan();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_PARALLELISM = new QueryPlanWithParallelism();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_PLAN_GENERATION_NUM = new QueryWithPlanGenerationNumGreaterThan1();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_POTENTIALLY_MISSING_INDEXES = new QueryPlanWithPotentiallyMissingIndexes();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_POTENTIALLY_MISSING_STATISTICS = new QueryPlanWithPotentiallyMissingStatistics();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_REVERSE_INDEX_SCAN = new QueryPlanWithReverseScan();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_SEGMENT = new QueryPlanWithSegment();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_SEQUENCE_PROJECT = new QueryPlanWithSequenceProject();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_SNAP_SHOT = new QueryPlanWithSnapShot();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_SORT_DISTINCT_SORT = new QueryPlanWithSortDistinctSort();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_TABLE_SPOOL = new QueryPlanWithTableSpool();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_TIME_OUT_EARLY_OPTM_ABORT = new QueryPlanWithTimeOutEarlyOptmAbort();
    private static final DMVReasonForFlagging QUERY_PLAN_WITH_UNORDERED_CLUSTERED_INDEX_SCAN = new QueryPlanWithUnorderedClusteredIndexScan();

    /**
     * Reasons evaluated against a whole DMVQuery; every entry overrides isApplicable(DMVQuery),
     * and the array order is the order callers see them in.
     */
    private static final DMVReasonForFlagging[] REASONS_APPLICABLE_TO_QUERY = new DMVReasonForFlagging[]{
            QUERY_WITH_MULTIPLE_DISTINCT_PLANS,
            QUERY_WITH_0_ROWS_PER_EXECUTION,
            QUERY_WITH_LESS_THAN_1_ROW_PER_EXECUTION,
            QUERY_WITH_GREATER_THAN_500_BIND_VARIABLES
    };

    /**
     * Reasons evaluated against a single DMVPlan; every entry overrides isApplicable(DMVPlan) or
     * inherits such an override.
     */
    private static final DMVReasonForFlagging[] REASONS_APPLICABLE_TO_QUERY_PLAN = new DMVReasonForFlagging[]{
            QUERY_PLAN_WITH_BIT_MAP,
            QUERY_PLAN_WITH_HASH_MATCH,
            QUERY_PLAN_WITH_KEY_LOOKUP,
            QUERY_PLAN_WITH_MERGE_JOIN,
            QUERY_PLAN_WITH_NESTED_LOOPS_WITH_UNORDERED_PREFETCH,
            QUERY_PLAN_WITH_NONCLUSTERED_INDEX_SCAN,
            QUERY_PLAN_WITH_PARALLELISM,
            QUERY_PLAN_WITH_REVERSE_INDEX_SCAN,
            QUERY_PLAN_WITH_SEGMENT,
            QUERY_PLAN_WITH_SEQUENCE_PROJECT,
            QUERY_PLAN_WITH_SORT_DISTINCT_SORT,
            QUERY_PLAN_WITH_UNORDERED_CLUSTERED_INDEX_SCAN,
            QUERY_PLAN_WITH_MEMORY_LIMIT_EXCEEDED_EARLY_OPTM_ABORT,
            QUERY_PLAN_WITH_TIME_OUT_EARLY_OPTM_ABORT,
            QUERY_PLAN_WITH_SNAP_SHOT,
            QUERY_PLAN_WITH_TABLE_SPOOL,
            QUERY_PLAN_WITH_POTENTIALLY_MISSING_INDEXES,
            QUERY_PLAN_WITH_POTENTIALLY_MISSING_STATISTICS,
            QUERY_PLAN_WITH_NO_JOIN_PREDICATE_WARNING,
            QUERY_PLAN_WITH_PLAN_GENERATION_NUM,
            QUERY_PLAN_WITH_IMPLICIT_CONVERSION,
            QUERY_PLAN_WITH_ESTIMATE_OFF_BY_100X_OR_OVER,
            QUERY_PLAN_WITH_ESTIMATE_OFF_BY_10X_TO_99X
    };

    /**
     * Returns the static array itself, pairing with isApplicable(DMVQuery).
     */
    public static DMVReasonForFlagging[] getReasonsForFlaggingQueries() {
        return REASONS_APPLICABLE_TO_QUERY;
    }

    /**
     * Returns the static array itself, pairing with isApplicable(DMVPlan).
     */
    public static DMVReasonForFlagging[] getReasonsForFlaggingQueryPlans() {
        return REASONS_APPLICABLE_TO_QUERY_PLAN;
    }


    /**
     * Display text and report metadata fixed at construction; explanation and link are null for
     * several reasons, so consumers must accept null for those two.
     */
    private final String _displayString;
    private final String _displayAbbreviation;
    private final String _displayExplanation;
    private final String _link;
    private final String _fileName;

    /**
     * Private, so only the nested subclasses in this class can create reasons, which keeps the set
     * of instances closed to the fields above.
     */
    private DMVReasonForFlagging(String displayString, String displayAbbreviation, String displayExplanation, String link, String fileName) {
        _displayString = displayString;
        _displayAbbreviation = displayAbbreviation;
        _displayExplanation = displayExplanation;
        _link = link;
        _fileName = fileName;
    }

    public String getDisplayString() {
        return _displayString;
    }

    public String getDisplayAbbreviation() {
        return _displayAbbreviation;
    }

    public String getDisplayExplanation() {
        return _displayExplanation;
    }

    public String getLink() {
        return _link;
    }

    public String getFileName() {
        return _fileName;
    }

    /**
     * Default for reasons that do not test queries; a plan-level reason passed a DMVQuery
     * therefore reports false rather than failing.
     */
    public boolean isApplicable(DMVQuery dmvQuery) {
        return false;
    }

    /**
     * Default for reasons that do not test plans; query-level reasons keep this, so checking them
     * against a plan always yields false.
     */
    public boolean isApplicable(DMVPlan dmvPlan) {
        return false;
    }

    /**
     * Hashes on the display string; since equals is identity, two equal objects are the same
     * instance and so always share this hash.
     */
    @Override
    public int hashCode() {
        return _displayString.hashCode();
    }

    /**
     * Identity comparison is enough because every reason is a static singleton created above.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    /**
     * Orders reasons alphabetically by display string, using String.compareTo, which is
     * case-sensitive; two reasons with the same display string would compare as 0 even though
     * equals says they differ.
     */
    @Override
    public int compareTo(DMVReasonForFlagging o) {
        return _displayString.compareTo(o.getDisplayString());
    }

    /**
     * Flags a plan when any relational operator node reports an implicit conversion, stopping at
     * the first such node.
     */
    private static class QueryPlanWithImplicitConversion extends DMVReasonForFlagging {

        private QueryPlanWithImplicitConversion() {
            super("Query with Implicit Conversion", "ImplicitConversion", "Plan with implicit conversion", null, "QueriesWithImplicitConversion.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            // An empty node list skips the loop and the plan is not flagged.
            for (DMVPlanRelopNode relopNode : dmvPlan.getPlanRelopNodes()) {
                if (relopNode.hasImplicitConversion()) {
                    return true;
                }
            }
            return false;
        }

    } // QueryPlanWithImplicitConversion


    /**
     * Flags plans whose generation number is above 1; for example 2 is flagged and 1 is not.
     */
    private static class QueryWithPlanGenerationNumGreaterThan1 extends DMVReasonForFlagging {
        private QueryWithPlanGenerationNumGreaterThan1() {
            super("Query with Plan Generation Num > 1", "PlanGenerationNum", "Plan with generation num > 1 found", null, "QueriesWithPlanGenerationNum.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return dmvPlan.getPlanGenerationNum() > 1;
        }
    } // QueryWithPlanGenerationNumGreaterThan1


    /**
     * Flags a query whose plans carry more than one distinct query plan hash.
     */
    private static class QueryWithMultipleDistinctPlans extends DMVReasonForFlagging {

        private QueryWithMultipleDistinctPlans() {
            super("Query with Multiple Distinct Plans", "MultiplePlans", "Multiple distinct query plans found", null, "QueriesWithMultipleDistinctPlans.html");
        }

        @Override
        public boolean isApplicable(DMVQuery dmvQuery) {
            // Hash handles are compared through their toString form, so two handles with the same
            // text count once.
            Set<String> queryPlanHashes = new HashSet<String>();
            for (DMVPlan dmvPlan : dmvQuery.getPlans()) {
                QueryHandle qpHashHandle = dmvPlan.getQueryPlanHashHandle();
                // Plans without a hash handle are ignored; for example hashes A and null give a
                // set of one, so the query is not flagged.
                if (qpHashHandle != null) {
                    queryPlanHashes.add(qpHashHandle.toString());
                }
            }
            // For example plans with hashes A, A and B give the set {A, B} of size 2, so the query
            // is flagged.
            return queryPlanHashes.size() > 1;
        }
    } // QueryWithMultipleDistinctPlans

    /**
     * Flags a query whose total row count over all executions is exactly zero.
     */
    private static class QueryWith0RowsReturnedPerExecution extends DMVReasonForFlagging {

        private QueryWith0RowsReturnedPerExecution() {
            super("Query with 0 Rows Returned", "0Rows", "Query with 0 Rows Returned for all Executions", null, "QueriesWith0RowsReturned.html");
        }

        @Override
        public boolean isApplicable(DMVQuery dmvQuery) {
            return dmvQuery.getTotalRows() == 0;
        }
    } // QueryWith0RowsReturnedPerExecution


    private static class QueryWithLessThan1RowReturnedPerExecution extends DMVReasonForFlagging {

        private QueryWithLessThan1RowReturnedPerExecution() {
            super("Query with Less Than 1 Row Returned", "LessThan1Row", "Query with Less Than 1 Row Returned per Executions", null, "QueriesWithLessThan1RowReturned.html");
        }

        /**
         * Uses the average rows per execution, open at both ends: 0.5 is flagged, while 0 and
         * exactly 1 are not. Queries with zero rows on average are left out of this reason.
         */
        @Override
        public boolean isApplicable(DMVQuery dmvQuery) {
            // Don't flag queries that return 0 rows on average.
            return dmvQuery.getAvgRows().compareTo(BigDecimal.ZERO) > 0 &&
                    dmvQuery.getAvgRows().compareTo(BigDecimal.ONE) < 0;
        }
    } // QueryWithLessThan1RowReturnedPerExecution


    /**
     * Flags queries whose bind variable count is strictly above 500: 501 is flagged, 500 is not.
     */
    private static class QueryGreaterThan500BindVariables extends DMVReasonForFlagging {

        private QueryGreaterThan500BindVariables() {
            super("Query with Greater Than 500 Bind Variables", "MoreThan500BindVariables", "Query with Greater Than 500 Bind Variables", null, "QueriesWithGreaterThan500BindVariables.html");
        }

        @Override
        public boolean isApplicable(DMVQuery dmvQuery) {
            return dmvQuery.getNumBindVariables() > 500;
        }
    } // QueryGreaterThan500BindVariables

    /**
     * Base for reasons that only need to know whether a plan contains a given physical and/or
     * logical operator; each helper delegates straight to the matching DMVPlan lookup.
     */
    private static abstract class QueryPlanWithRelopLogicalOrPhysicalOp extends DMVReasonForFlagging {

        private QueryPlanWithRelopLogicalOrPhysicalOp(String displayString, String displayAbbreviation, String displayExplanation, String link, String fileName) {
            super(displayString, displayAbbreviation, displayExplanation, link, fileName);
        }

        boolean containsPhysicalOp(DMVPlan dmvPlan, String physicalOp) {
            return dmvPlan.containsPhysicalOp(physicalOp);
        }

        boolean containsLogicalOp(DMVPlan dmvPlan, String logicalOp) {
            return dmvPlan.containsLogicalOp(logicalOp);
        }

        /**
         * Passes both operator names to DMVPlan in one call, so how the physical and logical names
         * relate is decided there, not here.
         */
        boolean containsPhysicalOpWithoutLogicalOp(DMVPlan dmvPlan, String physicalOp, String logicalOp) {
            return dmvPlan.containsPhysicalOpWithoutLogicalOp(physicalOp, logicalOp);
        }

    } //QueryPlanWithRelopLogicalOrPhysicalOp


    /**
     * Base for reasons that look for an attribute name and value on the plan's index seek nodes.
     */
    private static abstract class QueryPlanWithIndexSeekAndAttributeAndValue extends DMVReasonForFlagging {

        private QueryPlanWithIndexSeekAndAttributeAndValue(String displayString, String displayAbbreviation, String displayExplanation, String link, String fileName) {
            super(displayString, displayAbbreviation, displayExplanation, link, fileName);
        }

        /**
         * Walks the plan's nodes grouped by physical operator name and returns true on the first
         * node whose attributes contain the exact name and value pair.
         */
        boolean containsIndexSeekWithAttributeAndValue(DMVPlan dmvPlan, String attribute, String value) {
            Map<String, List<DMVPlanRelopNode>> planRelopNodesByPhysicalOperator = dmvPlan.getPlanRelopNodesByPhysicalOperator();
            for (String physicalOperator : planRelopNodesByPhysicalOperator.keySet()) {
                // A substring match, so every operator name that contains "Index Seek" is
                // searched, not only one exact key.
                if (physicalOperator.contains("Index Seek")) {
                    for (DMVPlanRelopNode relopNode : planRelopNodesByPhysicalOperator.get(physicalOperator)) {
                        // Both the name and the value must match exactly with String.equals; for
                        // example a value of "0" does not match "1".
                        for (Pair<String, String> pair : relopNode.getAttributesOfInterest()) {
                            if (pair.getFirst().equals(attribute) && pair.getSecond().equals(value)) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

    } //QueryPlanWithIndexSeekAndAttributeAndValue


    /**
     * Flags a plan when an index seek node carries the Lookup attribute with value "1".
     */
    private static class QueryPlanWithKeyLookup extends QueryPlanWithIndexSeekAndAttributeAndValue {

        private QueryPlanWithKeyLookup() {
            super("Query Plan with Key Lookup", "KeyLookup", null, "http://technet.microsoft.com/en-us/library/bb326635.aspx", "QueryPlansWithKeyLookups.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return containsIndexSeekWithAttributeAndValue(dmvPlan, "Lookup", "1");
        }
    } // QueryPlanWithKeyLookup


    /**
     * Flags a plan when an index seek node carries ScanDirection with value REVERSE.
     */
    private static class QueryPlanWithReverseScan extends QueryPlanWithIndexSeekAndAttributeAndValue {

        private QueryPlanWithReverseScan() {
            super("Query Plan with Reverse Scan", "ReverseScan", "Reverse index scan", null, "QueryPlansWithReverseIndexScan.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return containsIndexSeekWithAttributeAndValue(dmvPlan, "ScanDirection", "REVERSE");
        }
    } // QueryPlanWithReverseScan


    /**
     * Flags any plan containing a Parallelism physical operator.
     */
    private static class QueryPlanWithParallelism extends QueryPlanWithRelopLogicalOrPhysicalOp {

        private QueryPlanWithParallelism() {
            super("Query Plan with Parallelism", "Parallelism", null, "http://technet.microsoft.com/en-us/library/ms191528.aspx", "QueryPlansWithParallelism.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return containsPhysicalOp(dmvPlan, "Parallelism");
        }
    } // QueryPlanWithParallelism


    /**
     * Flags any plan containing a Merge Join physical operator.
     */
    private static class QueryPlanWithMergeJoin extends QueryPlanWithRelopLogicalOrPhysicalOp {

        private QueryPlanWithMergeJoin() {
            super("Query Plan with Merge Join", "MergeJoin", null, "http://technet.microsoft.com/en-us/library/ms189961.aspx", "QueryPlansWithMergeJoin.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return containsPhysicalOp(dmvPlan, "Merge Join");
        }
    } // QueryPlanWithMergeJoin


    /**
     * Flags any plan containing a Merge Interval physical operator.
     */
    private static class QueryPlanWithMergeInterval extends QueryPlanWithRelopLogicalOrPhysicalOp {

        private QueryPlanWithMergeInterval() {
            super("Query Plan with Merge Interval", "MergeInterval", null, "http://technet.microsoft.com/en-us/library/ms187840.aspx", "QueryPlansWithMergeInterval.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return containsPhysicalOp(dmvPlan, "Merge Interval");
        }
    } // QueryPlanWithMergeInterval


    /**
     * Flags any plan containing a Bitmap physical operator.
     */
    private static class QueryPlanWithBitmap extends QueryPlanWithRelopLogicalOrPhysicalOp {

        private QueryPlanWithBitmap() {
            super("Query Plan with Bit Map", "Bitmap", null, "http://technet.microsoft.com/en-us/library/ms190638.aspx", "QueryPlansWithBitMap.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return containsPhysicalOp(dmvPlan, "Bitmap");
        }
    } // QueryPlanWithBitmap


    /**
     * Tests the Hash Match physical operator against three logical operators through separate
     * calls.
     */
    private static class QueryPlanWithHashMatch extends QueryPlanWithRelopLogicalOrPhysicalOp {

        private QueryPlanWithHashMatch() {
            super("Query Plan with Hash Match", "HashMatch", null, "http://technet.microsoft.com/en-us/library/ms189582.aspx", "QueryPlansWithHashMatch.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            // The result is true only when each of the three calls returns true; a false from any
            // one of them clears the flag.
            return containsPhysicalOpWithoutLogicalOp(dmvPlan, "Hash Match", "Aggregate") &&
                    containsPhysicalOpWithoutLogicalOp(dmvPlan, "Hash Match", "Flow Distinct") &&
                    containsPhysicalOpWithoutLogicalOp(dmvPlan, "Hash Match", "Partial Aggregate");
        }
    } // QueryPlanWithHashMatch


    /**
     * Flags any plan containing a Segment physical operator.
     */
    private static class QueryPlanWithSegment extends QueryPlanWithRelopLogicalOrPhysicalOp {

        private QueryPlanWithSegment() {
            super("Query Plan with Segment", "Segment", null, "http://technet.microsoft.com/en-us/library/ms180774.aspx", "QueryPlansWithSegment.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return containsPhysicalOp(dmvPlan, "Segment");
        }
    } // QueryPlanWithSegment


    /**
     * Flags any plan containing a Sequence Project physical operator.
     */
    private static class QueryPlanWithSequenceProject extends QueryPlanWithRelopLogicalOrPhysicalOp {

        private QueryPlanWithSequenceProject() {
            super("Query Plan with Sequence Project", "SequenceProject", null, "http://technet.microsoft.com/en-us/library/ms187041.aspx", "QueryPlansWithSequenceProject.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return containsPhysicalOp(dmvPlan, "Sequence Project");
        }
    } // QueryPlanWithSequenceProject


    /**
     * Flags plans that contain both a Sort physical operator and a Distinct Sort logical operator.
     */
    private static class QueryPlanWithSortDistinctSort extends QueryPlanWithRelopLogicalOrPhysicalOp {

        private QueryPlanWithSortDistinctSort() {
            super("Query Plan with Distinct Sort", "Distinct Sort", null, "http://technet.microsoft.com/en-us/library/ms177486.aspx", "QueryPlansWithDistinctSort.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            // Two separate lookups on the whole plan, so as far as this check goes the two
            // operators need not come from the same node.
            return containsPhysicalOp(dmvPlan, "Sort") && containsLogicalOp(dmvPlan, "Distinct Sort");
        }
    } // QueryPlanWithSortDistinctSort


    /**
     * Flags any plan containing a Table Spool physical operator.
     */
    private static class QueryPlanWithTableSpool extends QueryPlanWithRelopLogicalOrPhysicalOp {

        private QueryPlanWithTableSpool() {
            super("Query Plan with Table Spool", "TableSpool", null, "http://technet.microsoft.com/en-us/library/ms181032.aspx", "QueryPlansWithTableSpool.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return containsPhysicalOp(dmvPlan, "Table Spool");
        }
    } // QueryPlanWithTableSpool

    /**
     * Flags any plan containing a Clustered Index Scan physical operator.
     */
    private static class QueryPlanWithClusteredIndexScan extends QueryPlanWithRelopLogicalOrPhysicalOp {

        private QueryPlanWithClusteredIndexScan() {
            super("Query Plan with Clustered Index Scan", "ClusteredIndexScan", null, "http://technet.microsoft.com/en-us/library/ms175184.aspx", "QueryPlansWithClusteredIndexScan.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return containsPhysicalOp(dmvPlan, "Clustered Index Scan");
        }
    } // QueryPlanWithClusteredIndexScan


    /**
     * Flags a plan that has clustered index scans, none of which is marked Ordered with value "1".
     */
    private static class QueryPlanWithUnorderedClusteredIndexScan extends QueryPlanWithRelopLogicalOrPhysicalOp {

        private QueryPlanWithUnorderedClusteredIndexScan() {
            super("Query Plan with Unordered Clustered Index Scan", "UnorderedClusteredIndexScan", null, "http://technet.microsoft.com/en-us/library/ms175184.aspx", "QueryPlansWithUnorderedClusteredIndexScan.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            // An exact key lookup, unlike the substring match used by the seek helpers, so only
            // nodes filed under exactly this operator name are checked.
            List<DMVPlanRelopNode> scanNodes = dmvPlan.getPlanRelopNodesByPhysicalOperator().get("Clustered Index Scan");
            // A plan with no clustered index scan at all is not flagged; an empty list under the
            // key skips the loop below and is flagged.
            if (scanNodes == null) {
                return false;
            }

            // Return true only if none of the nodes are ordered.
            for (DMVPlanRelopNode scanNode : scanNodes) {
                List<Pair<String, String>> attributesOfInterest = scanNode.getAttributesOfInterest();
                for (Pair<String, String> attribute : attributesOfInterest) {
                    if (attribute.getFirst().equals("Ordered") && attribute.getSecond().equals("1")) {
                        return false; // found an ordered scan
                    }
                }
            }

            // For example two scans, one with Ordered=1, return false at the first match; two
            // scans with Ordered=0 or no Ordered attribute reach here and return true.
            return true; // didn't find any ordered scans
        }
    } // QueryPlanWithUnorderedClusteredIndexScan


    /**
     * Flags any plan for which DMVPlan reports an Index Scan physical operator.
     */
    private static class QueryPlanWithNonclusteredIndexScan extends QueryPlanWithRelopLogicalOrPhysicalOp {

        private QueryPlanWithNonclusteredIndexScan() {
            super("Query Plan with Nonclustered Index Scan", "NonclusteredIndexScan", null, "http://technet.microsoft.com/en-us/library/ms178038.aspx", "QueryPlansWithNonclusteredIndexScan.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return containsPhysicalOp(dmvPlan, "Index Scan");
        }
    } // QueryPlanWithNonclusteredIndexScan


    /**
     * Base for reasons that look for an attribute name and value on nested loops nodes, searched
     * the same way as the index seek helper.
     */
    private static abstract class QueryPlanWithNestedLoopsAndAttributeAndValue extends DMVReasonForFlagging {

        private QueryPlanWithNestedLoopsAndAttributeAndValue(String displayString, String displayAbbreviation, String displayExplanation, String link, String fileName) {
            super(displayString, displayAbbreviation, displayExplanation, link, fileName);
        }

        /**
         * Returns true on the first node, under any operator name containing "Nested Loops", whose
         * attributes hold the exact name and value pair.
         */
        boolean containsNestedLoopsWithAttributeAndValue(DMVPlan dmvPlan, String attribute, String value) {
            Map<String, List<DMVPlanRelopNode>> planRelopNodesByPhysicalOperator = dmvPlan.getPlanRelopNodesByPhysicalOperator();
            for (String physicalOperator : planRelopNodesByPhysicalOperator.keySet()) {
                if (physicalOperator.contains("Nested Loops")) {
                    for (DMVPlanRelopNode relopNode : planRelopNodesByPhysicalOperator.get(physicalOperator)) {
                        for (Pair<String, String> pair : relopNode.getAttributesOfInterest()) {
                            if (pair.getFirst().equals(attribute) && pair.getSecond().equals(value)) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    } // QueryPlanWithNestedLoopsAndAttributeAndValue


    /**
     * Flags a plan with a nested loops node whose WithUnorderedPrefetch attribute is "1".
     */
    private static class QueryPlanWithNestedLoopWithUnorderedPrefetch extends QueryPlanWithNestedLoopsAndAttributeAndValue {

        private QueryPlanWithNestedLoopWithUnorderedPrefetch() {
            super("Query Plan with Nested Loops and Unordered Prefetch", "NestedLoopsWithUnorderedPrefetch", null, "http://technet.microsoft.com/en-us/library/ms187871.aspx", "QueryPlansWithNestedLoopsWithUnorderedPrefetch.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return containsNestedLoopsWithAttributeAndValue(dmvPlan, "WithUnorderedPrefetch", "1");
        }
    } // QueryPlanWithNestedLoopWithUnorderedPrefetch


    /**
     * Flags plans that DMVPlan reports as having potentially missing indexes; the decision is made
     * entirely there.
     */
    private static class QueryPlanWithPotentiallyMissingIndexes extends DMVReasonForFlagging {

        private QueryPlanWithPotentiallyMissingIndexes() {
            super("Query Plan with Potentially Missing Indexes", "PotentiallyMissingIndexes", null, null, "QueryPlansWithPotentiallyMissingIndexes.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return dmvPlan.hasPotentiallyMissingIndexes();
        }
    } // QueryPlanWithPotentiallyMissingIndexes


    /**
     * Flags a plan when any node has a ColumnsWithNoStatistics warning.
     */
    private static class QueryPlanWithPotentiallyMissingStatistics extends DMVReasonForFlagging {

        private QueryPlanWithPotentiallyMissingStatistics() {
            super("Query Plan with Potentially Missing Statistics", "PotentiallyMissingStatistics", null, null, "QueryPlanWithPotentiallyMissingStatistics.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            for (DMVPlanRelopNode relopNode : dmvPlan.getPlanRelopNodes()) {
                // Only a non-null value under this key counts; a node whose warnings lack the key
                // is passed over.
                if (relopNode.getWarnings().get("ColumnsWithNoStatistics") != null) {
                    return true;
                }
            }
            return false;
        }
    } // QueryPlanWithPotentiallyMissingStatistics


    /**
     * Flags a plan as soon as any node reports a no-join-predicate warning.
     */
    private static class QueryPlanWithNoJoinPredicateWarning extends DMVReasonForFlagging {

        private QueryPlanWithNoJoinPredicateWarning() {
            super("Query Plan with No Join Predicate Warning", "NoJoinPredicateWarning", null, null, "QueryPlanWithNoJoinPredicateWarnings.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            for (DMVPlanRelopNode relopNode : dmvPlan.getPlanRelopNodes()) {
                if (relopNode.isNoJoinPredicateWarning()) {
                    return true;
                }
            }
            return false;
        }
    } // QueryPlanWithNoJoinPredicateWarning


    /**
     * Flags plans that DMVPlan reports as creating a snapshot.
     */
    private static class QueryPlanWithSnapShot extends DMVReasonForFlagging {

        protected QueryPlanWithSnapShot() {
            super("Query Plan with Snapshot", "Snapshot", null, "http://technet.microsoft.com/en-us/library/ms175057.aspx", "QueryPlansWithSnapShot.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            return dmvPlan.isCreatesSnapshot();
        }
    } // QueryPlanWithSnapShot


    /**
     * Base for reasons that match the plan's early optimisation abort reason against one fixed
     * string.
     */
    private static abstract class QueryPlanWithEarlyOptmAbort extends DMVReasonForFlagging {

        /**
         * Statement attribute name whose value holds the abort reason.
         */
        private static final String KEY = "StatementOptmEarlyAbortReason";
        private final String _reason;

        /**
         * The reason string is used both as the displayed explanation and as the value to match,
         * so the text shown is the exact value that triggered the flag.
         */
        protected QueryPlanWithEarlyOptmAbort(String displayString, String displayAbbreviation, String reason) {
            super(displayString, displayAbbreviation, reason, "http://msdn.microsoft.com/en-us/library/ms189298.aspx", "QueryPlansWithEarlyOptimAbort.html");
            _reason = reason;
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            // A missing attribute yields null and the plan is not flagged; any value other than
            // the exact reason, compared case-sensitively, is not flagged either.
            String value = dmvPlan.getStatementAttributes().get(KEY);
            return value != null && value.equals(_reason);
        }
    } // QueryPlanWithEarlyOptmAbort


    /**
     * Matches plans whose abort reason attribute is exactly TimeOut.
     */
    private static class QueryPlanWithTimeOutEarlyOptmAbort extends QueryPlanWithEarlyOptmAbort {

        private QueryPlanWithTimeOutEarlyOptmAbort() {
            super("Query Plan with Time Out Early Optim Abort", "QPwTOEOA", "TimeOut");
        }

    } // QueryPlanWithTimeOutEarlyOptmAbort


    /**
     * Matches plans whose abort reason attribute is exactly MemoryLimitExceeded.
     */
    private static class QueryPlanWithMemoryLimitExceededEarlyOptmAbort extends QueryPlanWithEarlyOptmAbort {

        private QueryPlanWithMemoryLimitExceededEarlyOptmAbort() {
            super("Query Plan with Memory Limit Exceeded Early Optim Abort", "QPwMLEEOA", "MemoryLimitExceeded");
        }

    } // QueryPlanWithMemoryLimitExceededEarlyOptmAbort


    /**
     * Flags plans whose actual rows, taken from the trimmed mean, differ from the estimate by a
     * factor of at least 10 and below 100, in either direction.
     */
    private static class QueryWhereRowsProcessedOffBy10XTo99X extends DMVReasonForFlagging {

        private QueryWhereRowsProcessedOffBy10XTo99X() {
            super("Query with Plan Where Rows Processed Differed From Estimate by 10-99X", "RowsProcessed10-99X", "Plan where rows processed differed from estimate by 10-99X found", null, "QueryWhereRowsProcessedOffBy3XTo5X.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            // Compares the trimmed mean of actual rows against the optimiser estimate as exact
            // decimals.
            BigDecimal rowsProcessed = dmvPlan.getTrimmedMeanRows();
            BigDecimal estimate = dmvPlan.getEstimatedRowCount();

            // For example estimate 2 and rows 8 are both at most 10, so the plan is not flagged
            // however large the ratio is.
            if (rowsProcessed.compareTo(BigDecimal.TEN) <= 0 &&
                    estimate.compareTo(BigDecimal.TEN) <= 0) { // Don't flag larger differences between small values.
                return false;
            }

            // Rows above the estimate: estimate 5 and rows 60 give 60 >= 50 and 60 < 500, so the
            // plan is flagged. Estimate 2 and rows 200 fail since 200 is not below 200, leaving
            // that case to the 100X reason.
            if (rowsProcessed.compareTo(estimate.multiply(BigDecimal.TEN)) >= 0 &&
                    rowsProcessed.compareTo(estimate.multiply(DECIMAL_100)) < 0) {
                return true;
            }

            // The mirror case, with the estimate above the rows: rows 3 and estimate 40 give 40 >=
            // 30 and 40 < 300, so the plan is flagged.
            if (estimate.compareTo(rowsProcessed.multiply(BigDecimal.TEN)) >= 0 &&
                    estimate.compareTo(rowsProcessed.multiply(DECIMAL_100)) < 0) {
                return true;
            }

            return false;
        }
    } // QueryWhereRowsProcessedOffBy10XTo99X


    /**
     * Flags plans whose actual rows differ from the estimate by a factor of 100 or more in either
     * direction, starting where the 10-99X band stops.
     */
    private static class QueryWhereRowsProcessedOffBy100XOrOver extends DMVReasonForFlagging {

        private QueryWhereRowsProcessedOffBy100XOrOver() {
            super("Query with Plan Where Rows Processed Differed From Estimate by 100X or Over", "RowsProcessedBy100XOrOver", "Plan where rows processed differed from estimate by 100X or over found", null, "QueryWhereRowsProcessedOffBy100XOrOver.html");
        }

        @Override
        public boolean isApplicable(DMVPlan dmvPlan) {
            BigDecimal rowsProcessed = dmvPlan.getTrimmedMeanRows();
            BigDecimal estimate = dmvPlan.getEstimatedRowCount();

            // For example rows 90 and estimate 1 are both at most 100, so the plan is not flagged.
            if (rowsProcessed.compareTo(DECIMAL_100) <= 0 &&
                    estimate.compareTo(DECIMAL_100) <= 0) {
                return false; // Don't flag larger differences between small values.
            }

            // Rows at least 100 times the estimate; estimate 2 and rows 200 match exactly at the
            // boundary. A zero estimate with rows above 100 always matches here, because any rows
            // value is at least 0.
            if (rowsProcessed.compareTo(estimate.multiply(DECIMAL_100)) >= 0) {
                return true;
            }

            // The mirror case: rows 2 and estimate 500 give 500 >= 200, so the plan is flagged.
            if (estimate.compareTo(rowsProcessed.multiply(DECIMAL_100)) >= 0) {
                return true;
            }

            return false;
        }
    } // QueryWhereRowsProcessedOffBy100XOrOver
}
