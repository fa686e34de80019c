/*
 * Defines a fixed catalogue of reasons a SQL Server query or query plan can be flagged, each a
 * singleton nested subclass carrying display text, an optional link, a report file name and its
 * own test. Callers get the catalogue from two static arrays, one for whole queries and one for
 * single plans, and call isApplicable on each entry against a DMVQuery or DMVPlan. The base class
 * answers false for both overloads, so each reason only fires for the kind of object it overrides.
 * Most plan checks hand off to DMVPlan lookups of relational operator names, node warnings or
 * statement attributes. Equality is by identity, while hashing and ordering use the display
 * string.
 */
package com.elnovio.pl.system.database.dmv;

import com.elnovio.commons.collections.NameValuePair;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The constructor is private, so the nested subclasses below are the only instances; this is what
 * lets equals rely on identity and hashCode on the display string without breaking their contract.
 */
public class DMVReasonForFlagging implements Comparable {
  private final String _displayString;
  private final String _displayAbbreviation;
  private final String _displayExplanation;
  private final String _link;
  private final String _fileName;

  /**
   * Each reason is built once during class initialisation and shared; the instances hold only
   * final fields, so sharing them across callers needs no copying.
   */
  private static final DMVReasonForFlagging QUERY_WITH_MULTIPLE_DISTINCT_PLANS = new QueryWithMultipleDistinctPlans();

  private static final DMVReasonForFlagging QUERY_PLAN_WITH_BIT_MAP = new QueryPlanWithBitmap();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_HASH_MATCH = new QueryPlanWithHashMatch();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_IMPLICIT_CONVERSION = new QueryPlanWithImplicitConversion();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_KEY_LOOKUP = new QueryPlanWithKeyLookup();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_MEMORY_LIMIT_EXCEEDED_EARLY_OPTM_ABORT = new QueryPlanWithMemoryLimitExceededEarlyOptmAbort();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_MERGE_INTERVAL = new QueryPlanWithMergeInterval();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_MERGE_JOIN = new QueryPlanWithMergeJoin();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_NO_JOIN_PREDICATE_WARNING = new QueryPlanWithNoJoinPredicateWarning();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_PARALLELISM = new QueryPlanWithParallelism();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_POTENTIALLY_MISSING_STATISTICS = new QueryPlanWithPotentiallyMissingStatistics();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_POTENTIALLY_MISSING_INDEXES = new QueryPlanWithPotentiallyMissingIndexes();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_PLAN_GENERATION_NUM = new QueryWithPlanGenerationNumGreaterThan1();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_REVERSE_INDEX_SCAN = new QueryPlanWithReverseScan();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_SEGMENT = new QueryPlanWithSegment();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_SEQUENCE_PROJECT = new QueryPlanWithSequenceProject();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_SNAP_SHOT = new QueryPlanWithSnapShot();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_SORT_DISTINCT_SORT = new QueryPlanWithSortDistinctSort();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_TABLE_SPOOL = new QueryPlanWithTableSpool();
  private static final DMVReasonForFlagging QUERY_PLAN_WITH_TIME_OUT_EARLY_OPTM_ABORT = new QueryPlanWithTimeOutEarlyOptmAbort();

  /**
   * Reasons here override isApplicable(DMVQuery) and are meant to be run against a query as a
   * whole, looking across all of its plans.
   */
  private static final DMVReasonForFlagging[] REASONS_APPLICABLE_TO_QUERY = new DMVReasonForFlagging[]{
    QUERY_WITH_MULTIPLE_DISTINCT_PLANS
  };

  /**
   * Entries override isApplicable(DMVPlan); run against a DMVQuery they would take the base
   * overload and return false.
   */
  private static final DMVReasonForFlagging[] REASONS_APPLICABLE_TO_QUERY_PLAN = new DMVReasonForFlagging[]{
    QUERY_PLAN_WITH_BIT_MAP,
    QUERY_PLAN_WITH_HASH_MATCH,
    QUERY_PLAN_WITH_KEY_LOOKUP,
    QUERY_PLAN_WITH_MERGE_JOIN,
    QUERY_PLAN_WITH_PARALLELISM,
    QUERY_PLAN_WITH_REVERSE_INDEX_SCAN,
    QUERY_PLAN_WITH_SEGMENT,
    QUERY_PLAN_WITH_SEQUENCE_PROJECT,
    QUERY_PLAN_WITH_SORT_DISTINCT_SORT,
    QUERY_PLAN_WITH_MEMORY_LIMIT_EXCEEDED_EARLY_OPTM_ABORT,
    QUERY_PLAN_WITH_TIME_OUT_EARLY_OPTM_ABORT,
    QUERY_PLAN_WITH_SNAP_SHOT,
    QUERY_PLAN_WITH_TABLE_SPOOL,
    QUERY_PLAN_WITH_POTENTIALLY_MISSING_INDEXES,
    QUERY_PLAN_WITH_POTENTIALLY_MISSING_STATISTICS,
    QUERY_PLAN_WITH_NO_JOIN_PREDICATE_WARNING,
    QUERY_PLAN_WITH_PLAN_GENERATION_NUM,
    QUERY_PLAN_WITH_IMPLICIT_CONVERSION
  };

  /**
   * Returns the shared static array itself, so an element written through the result is seen by
   * every later caller.
   */
  public static DMVReasonForFlagging[] getReasonsForFlaggingQueries() {
    return REASONS_APPLICABLE_TO_QUERY;
  }

  /**
   * Also returns the shared static array rather than a fresh one, in the order listed above, which
   * callers may rely on for display order.
   */
  public static DMVReasonForFlagging[] getReasonsForFlaggingQueryPlans() {
    return REASONS_APPLICABLE_TO_QUERY_PLAN;
  }

  /**
   * @param displayString the String displayed to the user
   * @param displayAbbreviation a short abbreviation of the reason
   * @param displayExplanation display String explaining the reason for flagging
   * @param link URL for further information
   * @param fileName file name associated with this reason
   */
  private DMVReasonForFlagging(String displayString, String displayAbbreviation, String displayExplanation, String link, String fileName) {
    // Link and explanation are null for many reasons below, so callers of getLink and
    // getDisplayExplanation must handle null; the display string must be non-null or hashCode and
    // compareTo throw.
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
   * Default for reasons that do not look at whole queries; only the query-level subclass overrides
   * it.
   */
  public boolean isApplicable(DMVQuery dmvQuery) {
    return false;
  }

  /**
   * Default for reasons that do not look at single plans; the plan-level subclasses override it.
   */
  public boolean isApplicable(DMVPlan dmvPlan) {
    return false;
  }

  //--------------------------------------------------------------------------------
  //
  //                    The reasons for flagging a query
  //
  //--------------------------------------------------------------------------------
  private static class QueryWithMultipleDistinctPlans extends DMVReasonForFlagging {
    /**
     * Explanation text is set but the link is null, so no external reference is offered for this
     * reason.
     */
    private QueryWithMultipleDistinctPlans() {
      super("Query with Multiple Distinct Plans",
        "MultiplePlans",
        "Multiple distinct query plans found",
        null,
        "QueriesWithMultipleDistinctPlans.html");
    }

    /**
     * Flags the query when its plans carry more than one distinct plan hash; plans without a hash
     * handle are skipped rather than counted.
     */
    public boolean isApplicable(DMVQuery dmvQuery) {
      // Hashes are compared through their toString form, so two handle objects with the same text
      // count as one.
      Set<String> queryPlanHashes = new HashSet<String>();
      for (DMVPlan dmvPlan : dmvQuery.getPlans()) {
        DMVHandle qpHashHandle = dmvPlan.getQueryPlanHashHandle();
        // A plan with no hash handle adds nothing; if every plan lacks one the set stays empty and
        // the query is not flagged.
        if (qpHashHandle != null) {
          queryPlanHashes.add(qpHashHandle.toString());
        }
      }
      // Example: plan hashes A, A and B give the set {A, B} of size 2, so true; three plans all
      // with hash A give size 1, so false.
      return queryPlanHashes.size() > 1;
    }
  }

  //--------------------------------------------------------------------------------
  //
  //                    The reasons for flagging a query plan
  //
  //--------------------------------------------------------------------------------
  /**
   * Base class containing methods used when checking for logical or physical operators
   */
  private static abstract class QueryPlanWithRelopLogicalOrPhysicalOp extends DMVReasonForFlagging {
    /**
     * Subclasses use the helpers below to test the plan's operators by name; the helpers only
     * forward to DMVPlan, so the matching rules live there.
     */
    private QueryPlanWithRelopLogicalOrPhysicalOp(String displayString,
                                                  String displayAbbreviation,
                                                  String displayExplanation,
                                                  String link,
                                                  String fileName) {
      super(displayString, displayAbbreviation, displayExplanation, link, fileName);
    }

    /**
     * @return boolean for applicability of physical operator
     */
    boolean containsPhysicalOp(DMVPlan dmvPlan, String physicalOp) {
      return dmvPlan.containsPhysicalOp(physicalOp);
    }

    /**
     * @return boolean for applicability of logical operator
     */
    boolean containsLogicalOp(DMVPlan dmvPlan, String logicalOp) {
      return dmvPlan.containsLogicalOp(logicalOp);
    }

    /**
     * @return boolean for applicability of physical operator without associated logical operator
     */
    boolean containsPhysicalOpWithoutLogicalOp(DMVPlan dmvPlan, String physicalOp, String logicalOp) {
      return dmvPlan.containsPhysicalOpWithoutLogicalOp(physicalOp, logicalOp);
    }
  }

  /**
   * Base class containing methods used when checking for Index Seek Attributes associated with a value
   */
  private static abstract class QueryPlanWithIndexSeekAndAttributeAndValue extends DMVReasonForFlagging {
    /**
     * Generic constructor
     */
    private QueryPlanWithIndexSeekAndAttributeAndValue(String displayString,
                                                       String displayAbbreviation,
                                                       String displayExplanation,
                                                       String link,
                                                       String fileName) {
      super(displayString, displayAbbreviation, displayExplanation, link, fileName);
    }

    /**
     * @return true if an Index Seek node has the given attribute with the given value
     */
    boolean containsIndexSeekWithAttributeAndValue(DMVPlan dmvPlan, String attribute, String value) {
      // Stays false unless some Index Seek node carries the exact name and value pair; once set
      // true it is never reset.
      boolean result = false;
      Map<String, List<DMVPlanRelopNode>> planRelopNodesByPhysicalOperator = dmvPlan.getPlanRelopNodesByPhysicalOperator();
      // Walks the plan's nodes grouped by physical operator name, so only the group keys are
      // tested for the seek text.
      for (String physicalOperator : planRelopNodesByPhysicalOperator.keySet()) {
        // A substring test, so any operator name containing the text, such as one with a prefix
        // before "Index Seek", also counts.
        if (physicalOperator.indexOf("Index Seek") != -1) {
          for (DMVPlanRelopNode relopNode : planRelopNodesByPhysicalOperator.get(physicalOperator)) {
            for (NameValuePair pair : relopNode.getAttributesOfInterest()) {
              // Name and value must both match exactly and case-sensitively; for example
              // ScanDirection with value "reverse" would not match "REVERSE".
              if (pair.getName().equals(attribute) && pair.getValue().equals(value)) {
                // The break leaves only the attribute loop; later nodes and groups are still
                // visited, but the result can no longer change back.
                result = true;
                break;
              }
            }
          }
        }
      }
      return result;
    }
  }

  private static class QueryPlanWithKeyLookup extends QueryPlanWithIndexSeekAndAttributeAndValue {
    private QueryPlanWithKeyLookup() {
      super("Query Plan with Key Lookup",
        "KeyLookup",
        null,
        "http://technet.microsoft.com/en-us/library/bb326635.aspx",
        "QueryPlansWithKeyLookups.html");
    }

    /**
     * Flags a plan when any Index Seek node has a Lookup attribute whose value is the text "1".
     */
    public boolean isApplicable(DMVPlan dmvPlan) {
      return containsIndexSeekWithAttributeAndValue(dmvPlan, "Lookup", "1");
    }
  }

  private static class QueryPlanWithReverseScan extends QueryPlanWithIndexSeekAndAttributeAndValue {
    private QueryPlanWithReverseScan() {
      super("Query Plan with Reverse Scan",
        "ReverseScan",
        "Reverse index scan",
        null,
        "QueryPlansWithReverseIndexScan.html");
    }

    /**
     * Flags a plan when any Index Seek node scans in the REVERSE direction.
     */
    public boolean isApplicable(DMVPlan dmvPlan) {
      return containsIndexSeekWithAttributeAndValue(dmvPlan, "ScanDirection", "REVERSE");
    }
  }

  private static class QueryPlanWithParallelism extends QueryPlanWithRelopLogicalOrPhysicalOp {
    private QueryPlanWithParallelism() {
      super("Query Plan with Parallelism",
        "Parallelism",
        null,
        "http://technet.microsoft.com/en-us/library/ms191528.aspx",
        "QueryPlansWithParallelism.html");
    }

    /**
     * True when the plan has at least one node whose physical operator is Parallelism, as decided
     * by DMVPlan.
     */
    public boolean isApplicable(DMVPlan dmvPlan) {
      return containsPhysicalOp(dmvPlan, "Parallelism");
    }
  }

  private static class QueryPlanWithMergeJoin extends QueryPlanWithRelopLogicalOrPhysicalOp {
    private QueryPlanWithMergeJoin() {
      super("Query Plan with Merge Join",
        "MergeJoin",
        null,
        "http://technet.microsoft.com/en-us/library/ms189961.aspx",
        "QueryPlansWithMergeJoin.html");
    }

    public boolean isApplicable(DMVPlan dmvPlan) {
      // Same operator-presence test as the other simple subclasses, here for the Merge Join
      // physical operator.
      return containsPhysicalOp(dmvPlan, "Merge Join");
    }
  }

  private static class QueryPlanWithMergeInterval extends QueryPlanWithRelopLogicalOrPhysicalOp {
    private QueryPlanWithMergeInterval() {
      super("Query Plan with Merge Interval",
        "MergeInterval",
        null,
        "http://technet.microsoft.com/en-us/library/ms187840.aspx",
        "QueryPlansWithMergeInterval.html");
    }

    public boolean isApplicable(DMVPlan dmvPlan) {
      return containsPhysicalOp(dmvPlan, "Merge Interval");
    }
  }

  private static class QueryPlanWithBitmap extends QueryPlanWithRelopLogicalOrPhysicalOp {
    private QueryPlanWithBitmap() {
      super("Query Plan with Bit Map",
        "Bitmap",
        null,
        "http://technet.microsoft.com/en-us/library/ms190638.aspx",
        "QueryPlansWithBitMap.html");
    }

    public boolean isApplicable(DMVPlan dmvPlan) {
      return containsPhysicalOp(dmvPlan, "Bitmap");
    }
  }

  private static class QueryPlanWithHashMatch extends QueryPlanWithRelopLogicalOrPhysicalOp {
    private QueryPlanWithHashMatch() {
      super("Query Plan with Hash Match",
        "HashMatch",
        null,
        "http://technet.microsoft.com/en-us/library/ms189582.aspx",
        "QueryPlansWithHashMatch.html");
    }

    /**
     * Both checks must pass: a Hash Match that is not paired with Aggregate and one that is not
     * paired with Partial Aggregate; a plan failing either is not flagged.
     */
    public boolean isApplicable(DMVPlan dmvPlan) {
      return containsPhysicalOpWithoutLogicalOp(dmvPlan, "Hash Match", "Aggregate")
        && containsPhysicalOpWithoutLogicalOp(dmvPlan, "Hash Match", "Partial Aggregate");
    }
  }

  private static class QueryPlanWithSegment extends QueryPlanWithRelopLogicalOrPhysicalOp {
    private QueryPlanWithSegment() {
      super("Query Plan with Segment",
        "Segment",
        null,
        "http://technet.microsoft.com/en-us/library/ms180774.aspx",
        "QueryPlansWithSegment.html");
    }

    public boolean isApplicable(DMVPlan dmvPlan) {
      return containsPhysicalOp(dmvPlan, "Segment");
    }
  }

  private static class QueryPlanWithSequenceProject extends QueryPlanWithRelopLogicalOrPhysicalOp {
    private QueryPlanWithSequenceProject() {
      super("Query Plan with Sequence Project",
        "SequenceProject",
        null,
        "http://technet.microsoft.com/en-us/library/ms187041.aspx",
        "QueryPlansWithSequenceProject.html");
    }

    public boolean isApplicable(DMVPlan dmvPlan) {
      return containsPhysicalOp(dmvPlan, "Sequence Project");
    }
  }

  private static class QueryPlanWithSortDistinctSort extends QueryPlanWithRelopLogicalOrPhysicalOp {
    private QueryPlanWithSortDistinctSort() {
      super("Query Plan with Distinct Sort",
        "Distinct Sort",
        null,
        "http://technet.microsoft.com/en-us/library/ms177486.aspx",
        "QueryPlansWithDistinctSort.html");
    }

    public boolean isApplicable(DMVPlan dmvPlan) {
      // The two tests are separate calls, so a Sort node anywhere plus a Distinct Sort logical
      // operator anywhere is enough; they need not be on the same node.
      return containsPhysicalOp(dmvPlan, "Sort") && containsLogicalOp(dmvPlan, "Distinct Sort");
    }
  }

  private static class QueryPlanWithTableSpool extends QueryPlanWithRelopLogicalOrPhysicalOp {
    private QueryPlanWithTableSpool() {
      super("Query Plan with Table Spool",
        "TableSpool",
        null,
        "http://technet.microsoft.com/en-us/library/ms181032.aspx",
        "QueryPlansWithTableSpool.html");
    }

    public boolean isApplicable(DMVPlan dmvPlan) {
      return containsPhysicalOp(dmvPlan, "Table Spool");
    }
  }

  private static class QueryPlanWithPotentiallyMissingIndexes extends DMVReasonForFlagging {
    private QueryPlanWithPotentiallyMissingIndexes() {
      super("Query Plan with Potentially Missing Indexes",
        "PotentiallyMissingIndexes",
        null,
        null,
        "QueryPlansWithPotentiallyMissingIndexes.html");
    }

    public boolean isApplicable(DMVPlan dmvPlan) {
      // Relies entirely on DMVPlan's own missing-index flag; no node walk happens here.
      return dmvPlan.hasPotentiallyMissingIndexes();
    }
  }

  private static class QueryPlanWithPotentiallyMissingStatistics extends DMVReasonForFlagging {
    private QueryPlanWithPotentiallyMissingStatistics() {
      super("Query Plan with Potentially Missing Statistics",
        "PotentiallyMissingStatistics",
        null,
        null,
        "QueryPlanWithPotentiallyMissingStatistics.html");
    }

    /**
     * Flags the plan as soon as one node reports a ColumnsWithNoStatistics warning; a plan with no
     * nodes is not flagged.
     */
    public boolean isApplicable(DMVPlan dmvPlan) {
      boolean result = false;
      for (DMVPlanRelopNode relopNode : dmvPlan.getPlanRelopNodes()) {
        // Any non-null value under the key counts, whatever its contents; a key mapped to null is
        // treated as absent.
        if (relopNode.getWarnings().get("ColumnsWithNoStatistics") != null) {
          result = true;
          break;
        }
      }
      return result;
    }
  }

  private static class QueryPlanWithNoJoinPredicateWarning extends DMVReasonForFlagging {
    private QueryPlanWithNoJoinPredicateWarning() {
      super("Query Plan with No Join Predicate Warning",
        "NoJoinPredicateWarning",
        null,
        null,
        "QueryPlanWithNoJoinPredicateWarnings.html");
    }

    /**
     * Scans nodes in order and stops at the first one carrying a no-join-predicate warning; an
     * empty node list gives false.
     */
    public boolean isApplicable(DMVPlan dmvPlan) {
      boolean result = false;
      for (DMVPlanRelopNode relopNode : dmvPlan.getPlanRelopNodes()) {
        if (relopNode.isNoJoinPredicateWarning()) {
          result = true;
          break;
        }
      }
      return result;
    }
  }

  private static class QueryPlanWithSnapShot extends DMVReasonForFlagging {
    protected QueryPlanWithSnapShot() {
      super("Query Plan with Snapshot",
        "Snapshot",
        null,
        "http://technet.microsoft.com/en-us/library/ms175057.aspx",
        "QueryPlansWithSnapShot.html");
    }

    public boolean isApplicable(DMVPlan dmvPlan) {
      // Depends only on the plan's snapshot flag, with no node walk.
      return dmvPlan.isCreatesSnapshot();
    }
  }

  /**
   * Base class containing methods used when checking early aborts
   */
  private static abstract class QueryPlanWithEarlyOptmAbort extends DMVReasonForFlagging {
    /**
     * Statement attribute that holds the optimiser's early-abort reason for the plan.
     */
    private static final String KEY = "StatementOptmEarlyAbortReason";
    /**
     * The exact attribute value this subclass looks for; it doubles as the display explanation
     * passed to the parent.
     */
    private final String _reason;

    protected QueryPlanWithEarlyOptmAbort(String displayString,
                                          String displayAbbreviation,
                                          String reason) {
      // All early-abort reasons share one link and one report file, so they differ only in display
      // text and the reason value.
      super(displayString,
        displayAbbreviation,
        reason,
        "http://msdn.microsoft.com/en-us/library/ms189298.aspx",
        "QueryPlansWithEarlyOptimAbort.html");
      _reason = reason;
    }

    public boolean isApplicable(DMVPlan dmvPlan) {
      boolean result = false;
      // A missing key or null value means not applicable. A value that is not a String would throw
      // ClassCastException here.
      String value = dmvPlan.getStatementXXXAttributes().get(KEY);
      // Exact, case-sensitive match against this subclass's reason; for example a value of
      // "TimeOut" flags only the time-out subclass, not the memory-limit one.
      if (value != null && value.equals(_reason)) {
        result = true;
      }
      return result;
    }
  }

  private static class QueryPlanWithTimeOutEarlyOptmAbort extends QueryPlanWithEarlyOptmAbort {
    private QueryPlanWithTimeOutEarlyOptmAbort() {
      // Matches plans whose early-abort attribute is exactly "TimeOut".
      super("Query Plan with Time Out Early Optim Abort", "QPwTOEOA", "TimeOut");
    }
  }

  private static class QueryPlanWithMemoryLimitExceededEarlyOptmAbort extends QueryPlanWithEarlyOptmAbort {
    private QueryPlanWithMemoryLimitExceededEarlyOptmAbort() {
      // Matches plans whose early-abort attribute is exactly "MemoryLimitExceeded".
      super("Query Plan with Memory Limit Exceeded Early Optim Abort", "QPwMLEEOA", "MemoryLimitExceeded");
    }
  }

  private static class QueryPlanWithImplicitConversion extends DMVReasonForFlagging {
    private QueryPlanWithImplicitConversion() {
      super("Query with Implicit Conversion",
        "ImplicitConversion",
        "Plan with implicit conversion",
        null,
        "QueriesWithImplicitConversion.html");
    }

    /**
     * True as soon as any node reports an implicit conversion; later nodes are not checked.
     */
    public boolean isApplicable(DMVPlan dmvPlan) {
      boolean result = false;
      for (DMVPlanRelopNode relopNode : dmvPlan.getPlanRelopNodes()) {
        if (relopNode.hasImplicitConversion()) {
          result = true;
          break;
        }
      }
      return result;
    }
  }

  private static class QueryWithPlanGenerationNumGreaterThan1 extends DMVReasonForFlagging {
    private QueryWithPlanGenerationNumGreaterThan1() {
      super("Query with Plan Generation Num > 1",
        "PlanGenerationNum",
        "Plan with generation num > 1 found",
        null,
        "QueriesWithPlanGenerationNum.html");
    }

    public boolean isApplicable(DMVPlan dmvPlan) {
      // Strictly greater than 1: a plan with generation number 1 is not flagged, while 2 or more
      // is.
      return (dmvPlan.getPlanGenerationNum() > 1);
    }
  }

  /**
   * @return the hash code of the display string
   */
  public int hashCode() {
    // Consistent with equals because equal objects are the same instance; distinct reasons sharing
    // a display string would just share a bucket.
    return _displayString.hashCode();
  }

  /**
   * @return true only if obj is this same instance
   */
  public boolean equals(Object obj) {
    // Each reason exists once as a static singleton, so identity is enough to tell reasons apart.
    return this == obj;
  }

  /**
   * @return an int representing the sequencing of an object when compared to another object
   */
  public int compareTo(Object o) {
    // The cast throws ClassCastException for any other type, and a null argument throws
    // NullPointerException on the next line.
    DMVReasonForFlagging other = (DMVReasonForFlagging) o;
    // Orders reasons alphabetically by display string, e.g. "Query Plan with Bit Map" sorts before
    // "Query Plan with Hash Match"; two reasons with equal display strings would compare as 0
    // while staying unequal under equals.
    return _displayString.compareTo(other.getDisplayString());
  }
}
