/*
 * Sorts captured Oracle queries into named report pages. Each constant pairs an HTML file name, a
 * page header, an h3 heading and an optional flag abbreviation with a predicate over a query.
 * Callers use isApplicableForAWR or isApplicableForASH, which first require the query to be
 * present in that source and then call the overridable isApplicableCore. Subclasses match on SQL
 * text, aggregated row statistics, AWR plan row sources, other_xml contents, SQL Monitor captures
 * or cluster node counts. Filters overlap freely, and two arrays fix which filters each report
 * kind walks and in what order.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryPlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleClusterQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXML;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXMLType;

import gw.pl.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

/**
 * Defines the various query result sets - query type based filters
 */
public abstract class AWRQueryTypeResults {
  /**
   * Identity of the filter: equals and hashCode use only this value, so it must be non-null and
   * distinct for each constant. Every constant below passes a different literal, from index.html
   * for ALL_QUERIES through to the cluster pages.
   */
  private String _fileName;

  /**
   * The page header and the h3 heading are kept as separate values. They hold the same text for
   * every constant except MULTIPLE_CHILD_CURSOR_QUERIES, whose header adds "(or had)".
   */
  private String _htmlHeader;

  private String _h3String;

  /**
   * Short tag carried with the filter. Many constants pass null here, for example ALL_QUERIES,
   * most SQL text filters, COUNT_STOPKEY_QUERIES and all the cluster filters, so anything reading
   * it must handle a missing abbreviation.
   */
  private String _flaggedAbbreviation;

  /**
   * SimpleBodyFilteredAWRQueryTypeResults takes its arguments in this order: file name, header, h3
   * text, body substring, flag abbreviation and key flag. The leading blank in " AVROOT." means
   * the alias must follow a space, so text where AVROOT. appears only directly after another
   * letter is not caught.
   */
  public static final AWRQueryTypeResults ALL_EFFDATED_BEAN_VERSION_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "effdatedbeanversionqueries.html", "All eff dated bean version queries", "All eff dated bean version queries",
      " AVROOT.", null, true);
  /**
   * Uses the base predicate, which accepts everything. Every query present in the chosen source
   * therefore lands on index.html, and UnfilteredAWRQueryTypeResults also reports itself as a key
   * type.
   */
  public static final AWRQueryTypeResults ALL_QUERIES = new UnfilteredAWRQueryTypeResults("index.html", "All queries",
      "All queries");
  /**
   * Because " AROOT." needs a blank before it, text whose only occurrence is inside " FAROOT."
   * does not match here. That text is counted by EFFDATED_ARRAY_LOAD_QUERIES instead.
   */
  public static final AWRQueryTypeResults ARRAY_LOAD_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "arrayloadqueries.html", "All array load queries", "All array load queries", " AROOT.", null, true);
  public static final AWRQueryTypeResults ARRAY_LOAD_MULTIPLE_PARENTS_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "arrayloadmultipleparentqueries.html", "All array load (with multiple parent ids) queries",
      "All array load (with multiple parent ids) queries", " AMROOT.", null, true);
  /**
   * The leading blank matters. "VBROOT." and "RBROOT." both contain "BROOT." preceded by a letter,
   * so view bean and gosu finder texts do not also land here unless they contain " BROOT." as
   * well.
   */
  public static final AWRQueryTypeResults BEAN_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults("beanqueries.html",
      "All bean queries", "All bean queries", " BROOT.", null, true);
  /**
   * This is a substring test, so "CONTAINSSEARCH:" may appear anywhere in the text. It is not a
   * key type and is tagged "CONTAINS".
   */
  public static final AWRQueryTypeResults CONTAINS_SEARCHES = new SimpleBodyFilteredAWRQueryTypeResults(
      "containssearches.html", "All queries with a contains() search", "All queries with a contains() search",
      "CONTAINSSEARCH:", "CONTAINS", false);
  /**
   * PrefixFilteredAWRQueryTypeResults requires "DELETE" at position 0. A statement text that
   * begins with a blank or a comment is therefore not counted, even though a body filter would
   * find the keyword.
   */
  public static final AWRQueryTypeResults DELETES = new PrefixFilteredAWRQueryTypeResults("deletes.html", "All DELETEs",
      "All DELETEs", "DELETE", null, true);
  public static final AWRQueryTypeResults EFFDATED_ARRAY_LOAD_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "effdatedarrayloadqueries.html", "All eff dated array load queries", "All eff dated array load queries",
      " FAROOT.", null, true);
  /**
   * The body filter begins with a comment opener, so it matches queries whose text carries that
   * marker comment anywhere. The flag tag is "EIL".
   */
  public static final AWRQueryTypeResults EMPTY_IN_LISTS = new SimpleBodyFilteredAWRQueryTypeResults("emptyinlists.html",
      "All queries where query generator called with empty IN List",
      "All queries where query generator called with empty IN List", "/* EMPTY IN LIST", "EIL", false);
  /**
   * Spacing must match exactly. The substring is "1 = 0", so text written as "1=0" does not match.
   */
  public static final AWRQueryTypeResults FALSE_PREDICATE_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "falsepredicatequeries.html", "All queries with a false (1 = 0) predicate",
      "All queries with a false (1 = 0) predicate", "1 = 0", "FP", false);
  /**
   * The argument order differs from the body filters: file name, header, h3 text, flag
   * abbreviation (null) and key flag (false). The substrings it tests are fixed inside
   * FirstChunkAWRQueryTypeResults.
   */
  public static final AWRQueryTypeResults FIRST_CHUNK_QUERIES = new FirstChunkAWRQueryTypeResults("firstchunks.html",
      "All first chunk queries", "All first chunk queries", null, false);
  /**
   * The blanks on both sides of " FOR UPDATE " require the phrase to stand as separate words. This
   * filter is a key type.
   */
  public static final AWRQueryTypeResults FOR_UPDATE_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "forupdates.html", "All FOR UPDATE queries", "All FOR UPDATE queries", " FOR UPDATE ", null, true);
  /**
   * "RBROOT." has no leading blank, so it matches wherever that sequence appears, including
   * directly after another character.
   */
  public static final AWRQueryTypeResults GOSU_FINDER_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "gosufinderqueries.html", "All gosu finder queries", "All gosu finder queries", "RBROOT.", null, true);
  public static final AWRQueryTypeResults GOSU_QUERY_API = new SimpleBodyFilteredAWRQueryTypeResults(
      "gosuapiqueries.html", "All gosu API queries", "All gosu API queries", "GROOT.", null, true);
  /**
   * The text must start with "SELECT" and also contain " GROUP BY ".
   * PrefixAndSimpleBodyFilteredAWRQueryTypeResults always passes false as the key flag, so its
   * last argument is the flag abbreviation, here null.
   */
  public static final AWRQueryTypeResults GROUP_BY_QUERIES = new PrefixAndSimpleBodyFilteredAWRQueryTypeResults(
      "groupbyqueries.html", "All queries with GROUP BY", "All queries with GROUP BY", "SELECT", " GROUP BY ", null);
  /**
   * The blank on both sides means a hint opener written hard against a keyword, with no space
   * before it, is not counted.
   */
  public static final AWRQueryTypeResults HINTED_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "hintedqueries.html", "All queries with hints", "All queries with hints", " /*+ ", null, false);
  /**
   * Any text starting with "INSERT" matches, so every row on the INSERT_VALUES and INSERT_SELECTS
   * pages also appears here.
   */
  public static final AWRQueryTypeResults INSERTS = new PrefixFilteredAWRQueryTypeResults("inserts.html", "All INSERTs",
      "All INSERTs", "INSERT", null, true);
  /**
   * The text must start with "INSERT" and contain " VALUES" somewhere after the prefix. The check
   * is only a substring search, so where " VALUES" occurs beyond that is not checked.
   */
  public static final AWRQueryTypeResults INSERT_VALUES = new PrefixAndSimpleBodyFilteredAWRQueryTypeResults(
      "insertvalues.html", "All INSERT VALUEs", "All INSERT VALUEs", "INSERT", " VALUES", null);
  /**
   * The text must start with "INSERT" and contain " SELECT " with blanks on both sides. A text can
   * satisfy both this filter and INSERT_VALUES.
   */
  public static final AWRQueryTypeResults INSERT_SELECTS = new PrefixAndSimpleBodyFilteredAWRQueryTypeResults(
      "insertselects.html", "All INSERT/SELECTs", "All INSERT/SELECTs", "INSERT", " SELECT ", null);
  /**
   * "ISNULL:" with a trailing colon is the marker searched for. This filter is not a key type and
   * has no flag abbreviation.
   */
  public static final AWRQueryTypeResults ISNULLS = new SimpleBodyFilteredAWRQueryTypeResults("isnulls.html",
      "All queries with IS NULL", "All queries with IS NULL", "ISNULL:", null, false);
  /**
   * The blanks around " INTERSECT " keep it from matching inside a longer word. The flag tag is
   * "INTERSECT".
   */
  public static final AWRQueryTypeResults INTERSECTS = new SimpleBodyFilteredAWRQueryTypeResults("intersects.html",
      "All INTERSECTs", "All INTERSECTs", " INTERSECT ", "INTERSECT", false);
  public static final AWRQueryTypeResults KEY_LOAD_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "keyloadqueries.html", "All key load queries", "All key load queries", " KEYTABLE:", null, true);
  public static final AWRQueryTypeResults LIKE_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults("likes.html",
      "All queries with LIKE", "All queries with LIKE", " LIKE ", null, false);
  public static final AWRQueryTypeResults LINK_CHAIN_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "linkchainqueries.html", "All link chain queries", "All link chain queries", " LCROOT.", null, true);
  /**
   * The text must start with "UPDATE" and contain " SET ID = ID " with exactly that spacing. The
   * flag tag is "MRUL". These rows also satisfy UPDATES.
   */
  public static final AWRQueryTypeResults MULTIROW_UPDATE_LOCKS = new PrefixAndSimpleBodyFilteredAWRQueryTypeResults(
      "multirowupdatelocks.html", "All multirow UPDATE locks", "All multirow UPDATE locks", "UPDATE",
      " SET ID = ID ", "MRUL");
  /**
   * The body substring has two blanks on each side of CASE, so single-spaced "= CASE WHEN" text
   * does not match.
   */
  public static final AWRQueryTypeResults MULTIROW_UPDATES = new PrefixAndSimpleBodyFilteredAWRQueryTypeResults(
      "multirowupdates.html", "All multirow UPDATEs", "All multirow UPDATEs", "UPDATE", "=  CASE  WHEN", "MRU");
  public static final AWRQueryTypeResults OTHER_EFFDATED_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "othereffdatedqueries.html", "All other eff dated queries", "All other eff dated queries", " QROOT.BRANCHID = ",
      null, true);
  /**
   * "QROOT." has no leading blank, so any text matching OTHER_EFFDATED_QUERIES (" QROOT.BRANCHID =
   * ") also matches here. Unlike that filter, this one is not a key type.
   */
  public static final AWRQueryTypeResults QUERY_GENERATOR_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "querygeneratorqueries.html", "All query generator queries", "All query generator queries", "QROOT.", null,
      false);
  /**
   * Works as the counterpart of FIRST_CHUNK_QUERIES. Any text containing "OFFSET ? ROWS" lands
   * here, while the first-chunk filter requires FETCH NEXT without that substring, so the two
   * pages never share a query. This filter is a key type.
   */
  public static final AWRQueryTypeResults SUBSEQUENT_CHUNK_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "subsequentchunks.html", "All subsequent chunk queries", "All subsequent chunk queries", "OFFSET ? ROWS", null,
      true);
  /**
   * Every text starting with "UPDATE" matches, including both multirow UPDATE pages.
   */
  public static final AWRQueryTypeResults UPDATES = new PrefixFilteredAWRQueryTypeResults("updates.html", "All UPDATEs",
      "All UPDATEs", "UPDATE", null, true);
  public static final AWRQueryTypeResults VIEW_BEAN_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "viewbeanqueries.html", "All view bean queries", "All view bean queries", "VBROOT.", null, true);
  /**
   * " SDO_" needs a blank before it. This filter is listed in ALL_INSTANCE_QUERY_TYPE_RESULTS but
   * not in ALL_CLUSTER_QUERY_TYPE_RESULTS.
   */
  public static final AWRQueryTypeResults SPATIAL_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults(
      "spatialqueries.html", "All spatial queries", "All spatial queries", " SDO_", null, false);

// Queries based on Statistics
  public static final AWRQueryTypeResults LESS_THAN_1_ROW_QUERIES = new LessThan1RowsPerExecutionAWRQueryTypeResults(
      "lessthan1rows.html", "All queries returning greater than 0 and less than 1 row per execution",
      "All queries returning greater than 0 and less than 1 row per execution", "0_1RQ");

  /**
   * Statistics filters take only file name, header, h3 text and flag. Their tests read the
   * aggregated AWR resource usage rather than the SQL text.
   */
  public static final AWRQueryTypeResults ZERO_ROW_QUERIES = new ZeroRowsPerExecutionAWRQueryTypeResults(
      "zerorows.html", "All queries returning 0 rows per execution", "All queries returning 0 rows per execution",
      "0RQ");

  /**
   * Counts hard parse events on instance queries only. The cluster overload in
   * HardParseAWRQueryTypeResults always answers false.
   */
  public static final AWRQueryTypeResults HARD_PARSE_QUERIES = new HardParseAWRQueryTypeResults("hardparse.html",
      "All queries with hard parse wait events", "All queries with hard parse wait events", "HP");

  /**
   * Plan filters take the file name, header, h3 text, an operation string and a flag. They test
   * the AWR plans captured in the interval and report QUERY_PLAN_CATEGORY. A cluster query matches
   * when any of its instance queries matches, through the inherited cluster overload.
   */
  public static final AWRQueryTypeResults BITMAP_CONVERSION_QUERIES = new PlanOperationAWRQueryTypeResults("bitmapConversionQueries.html",
                                                                                                           "All queries whose plan includes a bitmap conversion",
                                                                                                           "All queries whose plan includes a bitmap conversion",
                                                                                                           "BITMAP CONVERSION",
                                                                                                           "BC");
  /**
   * The arguments are the operation, the exact options value and the flag. A COUNT row source
   * matches only if its options equal "STOPKEY", ignoring case. A COUNT with other options or with
   * null options is skipped.
   */
  public static final AWRQueryTypeResults COUNT_STOPKEY_QUERIES = new PlanOperationAndExactOptionsAWRQueryTypeResults("countStopKeyQueries.html",
                                                                                                           "All queries whose plan includes a count stopkey",
                                                                                                           "All queries whose plan includes a count stopkey",
                                                                                                           "COUNT",
                                                                                                           "STOPKEY",
                                                                                                           null);
  /**
   * Looks for any row source with the operation "HASH JOIN" through hasRowSource. No options are
   * checked. The flag tag is "HJ".
   */
  public static final AWRQueryTypeResults HASH_JOIN_QUERIES = new PlanOperationAWRQueryTypeResults("hashJoinQueries.html",
      "All queries whose plan includes a hash join", "All queries whose plan includes a hash join", "HASH JOIN",
      "HJ");
  /**
   * Looks for a HASH row source whose options equal "UNIQUE", ignoring case. A HASH row source
   * with any other options value is skipped. The flag abbreviation is null.
   */
  public static final AWRQueryTypeResults HASH_UNIQUE_QUERIES = new PlanOperationAndExactOptionsAWRQueryTypeResults("hashUniqueQueries.html",
                                                                                                           "All queries whose plan includes a hash unique",
                                                                                                           "All queries whose plan includes a hash unique",
                                                                                                           "HASH",
                                                                                                           "UNIQUE",
                                                                                                           null);
  /**
   * Matches INDEX row sources whose options are exactly "FAST FULL SCAN", ignoring case.
   */
  public static final AWRQueryTypeResults INDEX_FAST_FULL_SCAN_QUERIES = new PlanOperationAndExactOptionsAWRQueryTypeResults("indexFastFullScanQueries.html",
                                                                                                            "All queries whose plan includes an index fast full scan",
                                                                                                            "All queries whose plan includes an index fast full scan",
                                                                                                            "INDEX",
                                                                                                            "FAST FULL SCAN",
                                                                                                            "IFFS");
  /**
   * Uses a case-sensitive prefix test on options. "FULL SCAN" and "FULL SCAN DESCENDING" both
   * match. "FAST FULL SCAN" does not start with "FULL SCAN", so IFFS and IFS rows stay separate.
   */
  public static final AWRQueryTypeResults INDEX_FULL_SCAN_QUERIES = new PlanOperationAndPrefixOptionsAWRQueryTypeResults("indexFullScanQueries.html",
                                                                                                                  "All queries whose plan includes an index full scan",
                                                                                                                  "All queries whose plan includes an index full scan",
                                                                                                                  "INDEX",
                                                                                                                  "FULL SCAN",
                                                                                                                  "IFS");
  /**
   * Matches a VIEW row source whose object name starts with the lower-case prefix "index$_join$".
   * The startsWith comparison is case-sensitive, so an upper-case object name would not match.
   */
  public static final AWRQueryTypeResults INDEX_JOIN_VIEW_QUERIES = new PlanOperationAndObjectNamePrefixAWRQueryTypeResults("indexJoinViews.html",
                                                                                                                          "All queries whose plan includes an index join view",
                                                                                                                          "All queries whose plan includes an index join view",
                                                                                                                          "VIEW",
                                                                                                                          "index$_join$",
                                                                                                                          "IJV");

  /**
   * Because the test is an exact match, "RANGE SCAN DESCENDING" matches but a plain ascending
   * "RANGE SCAN" does not.
   */
  public static final AWRQueryTypeResults INDEX_RANGE_SCAN_DESCENDING_QUERIES = new PlanOperationAndExactOptionsAWRQueryTypeResults("indexRangeScanDescendingQueries.html",
                                                                                                            "All queries whose plan includes an index range scan descending",
                                                                                                            "All queries whose plan includes an index range scan descending",
                                                                                                            "INDEX",
                                                                                                            "RANGE SCAN DESCENDING",
                                                                                                            "IRSD");
  /**
   * Matches INDEX row sources whose options are exactly "SKIP SCAN". The flag tag is "ISS".
   */
  public static final AWRQueryTypeResults INDEX_SKIP_SCAN_QUERIES = new PlanOperationAndExactOptionsAWRQueryTypeResults("indexSkipScanQueries.html",
                                                                                                                          "All queries whose plan includes an index skip scan",
                                                                                                                          "All queries whose plan includes an index skip scan",
                                                                                                                          "INDEX",
                                                                                                                          "SKIP SCAN",
                                                                                                                          "ISS");
  /**
   * Looks for the operation "MERGE JOIN" with no options check.
   */
  public static final AWRQueryTypeResults MERGE_JOIN_QUERIES = new PlanOperationAWRQueryTypeResults("mergeJoinQueries.html",
                                                                                                                     "All queries whose plan includes a merge join",
                                                                                                                     "All queries whose plan includes a merge join",
                                                                                                                     "MERGE JOIN",
                                                                                                                     "MJ");
  /**
   * Narrows MERGE JOIN row sources to those whose options equal "SEMI", ignoring case.
   */
  public static final AWRQueryTypeResults MERGE_JOIN_SEMI_QUERIES = new PlanOperationAndExactOptionsAWRQueryTypeResults("mergeJoinSemiQueries.html",
                                                                                                                  "All queries whose plan includes a merge join semi",
                                                                                                                  "All queries whose plan includes a merge join semi",
                                                                                                                  "MERGE JOIN",
                                                                                                                  "SEMI",
                                                                                                                  "MJ");
  /**
   * A plan counts as parallel when it contains a "PX COORDINATOR" row source. The flag tag is
   * "PX".
   */
  public static final AWRQueryTypeResults PARALLEL_QUERIES = new PlanOperationAWRQueryTypeResults("parallelQueries.html",
                                                                                                   "All queries whose plan includes parallelism",
                                                                                                   "All queries whose plan includes parallelism",
                                                                                                   "PX COORDINATOR",
                                                                                                   "PX");
  /**
   * Matches PARTITION RANGE row sources whose options are exactly "ALL". Other partition range
   * options are skipped.
   */
  public static final AWRQueryTypeResults PARTITION_RANGE_ALL_QUERIES = new PlanOperationAndExactOptionsAWRQueryTypeResults("partitionRangeAllQueries.html",
                                                                                                                  "All queries whose plan includes a parition range all",
                                                                                                                  "All queries whose plan includes a parition range all",
                                                                                                                  "PARTITION RANGE",
                                                                                                                  "ALL",
                                                                                                                  "PRA");
  /**
   * Matches SORT row sources whose options are exactly "AGGREGATE". The flag abbreviation is null.
   */
  public static final AWRQueryTypeResults SORT_AGGREGATE_QUERIES = new PlanOperationAndExactOptionsAWRQueryTypeResults("sortAggregateQueries.html",
                                                                                                                  "All queries whose plan includes a sort aggregate",
                                                                                                                  "All queries whose plan includes a sort aggregate",
                                                                                                                  "SORT",
                                                                                                                  "AGGREGATE",
                                                                                                                  null);
  /**
   * Looks for the operation "STATISTICS COLLECTOR". Its flag abbreviation, "STATS COLLECT",
   * contains a blank.
   */
  public static final AWRQueryTypeResults STATISTICS_COLLECTOR_QUERIES = new PlanOperationAWRQueryTypeResults("statisticsCollectorQueries.html",
                                                                                                     "All queries whose plan includes a statistics collector node",
                                                                                                     "All queries whose plan includes a statistics collector node",
                                                                                                     "STATISTICS COLLECTOR",
                                                                                                     "STATS COLLECT");
  /**
   * Matches TABLE ACCESS row sources whose options are exactly "BY INDEX ROWID". The flag
   * abbreviation is null.
   */
  public static final AWRQueryTypeResults TABLE_ACCESS_BY_INDEX_ROWID_QUERIES = new PlanOperationAndExactOptionsAWRQueryTypeResults("tableAccessByIndexRowIDQueries.html",
                                                                                                                  "All queries whose plan includes a table access by index rowid",
                                                                                                                  "All queries whose plan includes a table access by index rowid",
                                                                                                                  "TABLE ACCESS",
                                                                                                                  "BY INDEX ROWID",
                                                                                                                  null);

  /**
   * Matches TABLE ACCESS row sources whose options are exactly "FULL". Options such as "BY INDEX
   * ROWID" fall to the previous constant instead.
   */
  public static final AWRQueryTypeResults TABLE_ACCESS_FULL_QUERIES = new PlanOperationAndExactOptionsAWRQueryTypeResults("tableAccessFullQueries.html",
                                                                                                                "All queries whose plan includes a table access full",
                                                                                                                "All queries whose plan includes a table access full",
                                                                                                                "TABLE ACCESS",
                                                                                                                "FULL",
                                                                                                                "TAF");

  /**
   * The operation string uses a hyphen, "UNION-ALL". The flag abbreviation is null.
   */
  public static final AWRQueryTypeResults UNION_ALL_QUERIES = new PlanOperationAWRQueryTypeResults("unions.html",
           "All UNIONs",
           "All UNIONs",
           "UNION-ALL",
           null);

  /**
   * Uses a separate operation string, "UNION ALL PUSHED PREDICATE", with a null flag abbreviation.
   */
  public static final AWRQueryTypeResults UNION_ALL_PUSHED_PREDICATE_QUERIES = new PlanOperationAWRQueryTypeResults("unionpushedpredicates.html",
      "All UNION ALL PUSHED PREDICATEs",
      "All UNION ALL PUSHED PREDICATEs",
      "UNION ALL PUSHED PREDICATE",
      null);

  /**
   * Matches when the query has any historic AWR plans. The interval plans are not consulted for
   * this filter.
   */
  public static final AWRQueryTypeResults HISTORIC_PLANS_QUERIES = new HistoricPlansAWRQueryTypeResults("historicPlansQueries.html",
      "All queries which have historic query plans",
      "All queries which have historic query plans",
      "HIST");

  /**
   * Matches when more than one AWR plan falls within the interval for the same query.
   */
  public static final AWRQueryTypeResults MULTIPLE_PLANS_IN_INTERVAL_QUERIES = new MultiplePlansInIntervalAWRQueryTypeResults("multiplePlansQueries.html",
      "All queries which have multiple query plans in the interval",
      "All queries which have multiple query plans in the interval",
      "MULTIPLEPLANS");

  /**
   * The h3 text omits the "(or had)" found in the header. The predicate accepts either several
   * full row source plans or a non-empty child cursor reasons string.
   */
  public static final AWRQueryTypeResults MULTIPLE_CHILD_CURSOR_QUERIES = new MultipleChildCursorsAWRQueryTypeResults("multipleChildCursorQueries.html",
      "All queries which have (or had) multiple child cursors in the v$ tables",
      "All queries which have multiple child cursors in the v$ tables",
      "CHILD");

  /**
   * Matches when other_xml from either v$ or AWR reports materialized view use. The flag
   * abbreviation is null.
   */
  public static final AWRQueryTypeResults MATERIALIZED_VIEW_QUERIES = new MaterializedViewAWRQueryTypeResults("materializedViewQueries.html",
      "All queries which were rewritten due to a materialized view",
      "All queries which were rewritten due to a materialized view",
      null);

  public static final AWRQueryTypeResults MV_REFRESH_STATEMENTS = new SimpleBodyFilteredAWRQueryTypeResults("mvrefresh.html",
       "All Materialized view refresh statements",
       "All Materialized view refresh statements",
       "/* MV_REFRESH",
       null,
       false);

  /**
   * Matches when either other_xml source carries optimizer parameter settings. The flag
   * abbreviation is null.
   */
  public static final AWRQueryTypeResults OPT_PARAM_QUERIES = new OptParamAWRQueryTypeResults("optParamQueries.html",
      "All queries which have optimizer settings altered on session",
      "All queries which have optimizer settings altered on session",
      null);

  /**
   * Scans both v$ and AWR other_xml entries for outline use. The flag abbreviation is null.
   */
  public static final AWRQueryTypeResults OUTLINE_QUERIES = new OutlineAWRQueryTypeResults("outlineQueries.html",
      "All queries which have a plan that uses an outline",
      "All queries which have a plan that uses an outline",
      null);

  /**
   * Matches when other_xml from v$ or AWR marks an adaptive plan.
   */
  public static final AWRQueryTypeResults ADAPTIVE_PLAN_QUERIES = new AdaptivePlanAWRQueryTypeResults("adaptivePlanQueries.html",
      "All queries which have an adaptive plan",
      "All queries which have an adaptive plan",
      "ADAPTIVE PLAN");

  /**
   * Matches when any v$ or AWR other_xml entry reports cardinality feedback.
   */
  public static final AWRQueryTypeResults CARDINALITY_FEEDBACK_QUERIES = new CardinalityFeedbackAWRQueryTypeResults("cardinalityFeedbackQueries.html",
      "All queries which have a plan that used cardinality feedback",
      "All queries which have a plan that used cardinality feedback",
      "CARD");

  /**
   * Matches when either other_xml source records dynamic sampling.
   */
  public static final AWRQueryTypeResults DYNAMIC_SAMPLING_QUERIES = new DynamicSamplingAWRQueryTypeResults("dynamicSamplingQueries.html",
      "All queries which have a plan that includes dynamic sampling",
      "All queries which have a plan that includes dynamic sampling",
      "DYNAMIC_SAMPLING");

  /**
   * Matches when either other_xml source carries swap join input hints.
   */
  public static final AWRQueryTypeResults SWAP_JOIN_INPUTS_QUERIES = new SwapJoinInputsAWRQueryTypeResults("swapJoinInputsQueries.html",
      "All queries which have a plan that includes swap join inputs",
      "All queries which have a plan that includes swap join inputs",
      "S_J_INPUT");

  /**
   * Matches when the query has at least one execution captured by SQL Monitor in memory.
   */
  public static final AWRQueryTypeResults SQL_MONITOR_IN_MEMORY_CAPTURED_QUERIES = new SQLMonitorInMemoryCapturedAWRQueryTypeResults("sqlmonitorinmemorycapturedqueries.html",
      "All queries with an execution captured by in memory SQL Monitor",
      "All queries with an execution captured by in memory SQL Monitor",
      "SQLMONITOR_INMEMORY");

  /**
   * Matches when the query has at least one SQL Monitor execution persisted to disk.
   */
  public static final AWRQueryTypeResults SQL_MONITOR_ON_DISK_CAPTURED_QUERIES = new SQLMonitorOnDiskCapturedAWRQueryTypeResults("sqlmonitorondiskcapturedqueries.html",
      "All queries with an execution persisted to disk by SQL Monitor",
      "All queries with an execution persisted to disk by SQL Monitor",
      "SQLMONITOR_ONDISK");

  /**
   * Backed by UsedSQLPlanDirectivesAWRQueryTypeResults. The companion constant below uses the
   * valid directives test instead.
   */
  public static final AWRQueryTypeResults SQL_PLAN_DIRECTIVES_USED_QUERIES = new UsedSQLPlanDirectivesAWRQueryTypeResults("usedSQLPlanDirectivesQueries.html",
      "All queries where SQL Plan Directives were used",
      "All queries where SQL Plan Directives were used",
      "SPD_USED");


  /**
   * The "considered" page is built from ValidSQLPlanDirectivesAWRQueryTypeResults, meaning
   * other_xml entries with valid SQL plan directives.
   */
  public static final AWRQueryTypeResults SQL_PLAN_DIRECTIVES_CONSIDERED_QUERIES = new ValidSQLPlanDirectivesAWRQueryTypeResults("consideredSQLPlanDirectivesQueries.html",
      "All queries where SQL Plan Directives were considered",
      "All queries where SQL Plan Directives were considered",
      "SPD_CONSIDERED");

  //Queries based on cluster information

  public static final AWRQueryTypeResults EXECUTED_ON_ALL_NODES_IN_CLUSTER_QUERIES = new ExecutedOnAllNodesInClusterAWRQueryTypeResults("executedOnAllNodes.html",
      "All queries executed on all nodes within the cluster",
      "All queries executed on all nodes within the cluster",
      null);

  /**
   * This is the exact complement of EXECUTED_ON_ALL_NODES_IN_CLUSTER_QUERIES for cluster queries.
   * Both return false for single-instance queries.
   */
  public static final AWRQueryTypeResults NOT_EXECUTED_ON_ALL_NODES_IN_CLUSTER_QUERIES = new NotExecutedOnAllNodesInClusterAWRQueryTypeResults("notExecutedOnAllNodes.html",
      "All queries not executed on all nodes within the cluster",
      "All queries not executed on all nodes within the cluster",
      null);

  /**
   * Matches when exactly one instance query exists. On a three-node cluster such a query also
   * lands on the not-all-nodes page. On a one-node cluster it lands on the all-nodes page instead.
   */
  public static final AWRQueryTypeResults EXECUTED_ON_SINGLE_NODE_IN_CLUSTER_QUERIES = new ExecutedOnSingleNodeInClusterAWRQueryTypeResults("executedOnSingleNode.html",
      "All queries executed on a single node within the cluster",
      "All queries executed on a single node within the cluster",
      null);

  /**
   * Delegates entirely to the cluster query's own comparison of AWR plans across instances.
   */
  public static final AWRQueryTypeResults QUERY_PLANS_DIFFER_BETWEEN_NODES_IN_CLUSTER_QUERIES = new QueryPlansDifferBetweenNodesInClusterAWRQueryTypeResults("queryPlansDifferBetweenNodes.html",
      "All queries whose plans differ between nodes within the cluster",
      "All queries whose plans differ between nodes within the cluster",
      null);

  /**
   * Static initializers run in textual order, so this array must stay below every constant it
   * lists; moving it above one would store null entries. The listed order is the order the filters
   * are walked. This list includes SPATIAL_QUERIES and none of the four cluster-node filters.
   */
  public static final AWRQueryTypeResults[] ALL_INSTANCE_QUERY_TYPE_RESULTS = new AWRQueryTypeResults[]{
      ALL_QUERIES, BEAN_QUERIES, QUERY_GENERATOR_QUERIES, GOSU_FINDER_QUERIES, GOSU_QUERY_API, VIEW_BEAN_QUERIES,
      ARRAY_LOAD_QUERIES, ARRAY_LOAD_MULTIPLE_PARENTS_QUERIES, EFFDATED_ARRAY_LOAD_QUERIES, KEY_LOAD_QUERIES,
      LINK_CHAIN_QUERIES, LIKE_QUERIES, GROUP_BY_QUERIES, HINTED_QUERIES, FIRST_CHUNK_QUERIES,
      SUBSEQUENT_CHUNK_QUERIES, EMPTY_IN_LISTS, FALSE_PREDICATE_QUERIES, CONTAINS_SEARCHES, DELETES, INSERTS,
      INSERT_VALUES, INSERT_SELECTS, UPDATES, MULTIROW_UPDATE_LOCKS, MULTIROW_UPDATES, MV_REFRESH_STATEMENTS, FOR_UPDATE_QUERIES,
      ALL_EFFDATED_BEAN_VERSION_QUERIES, OTHER_EFFDATED_QUERIES, ZERO_ROW_QUERIES, LESS_THAN_1_ROW_QUERIES,
      HARD_PARSE_QUERIES, HASH_JOIN_QUERIES, MERGE_JOIN_QUERIES, MERGE_JOIN_SEMI_QUERIES, PARALLEL_QUERIES,
      BITMAP_CONVERSION_QUERIES, STATISTICS_COLLECTOR_QUERIES, COUNT_STOPKEY_QUERIES, SORT_AGGREGATE_QUERIES,
      INDEX_FAST_FULL_SCAN_QUERIES, INDEX_FULL_SCAN_QUERIES, INDEX_JOIN_VIEW_QUERIES,
      INDEX_SKIP_SCAN_QUERIES, INDEX_RANGE_SCAN_DESCENDING_QUERIES, INTERSECTS,
      ISNULLS, TABLE_ACCESS_BY_INDEX_ROWID_QUERIES, TABLE_ACCESS_FULL_QUERIES, PARTITION_RANGE_ALL_QUERIES,
      UNION_ALL_QUERIES, UNION_ALL_PUSHED_PREDICATE_QUERIES, HASH_UNIQUE_QUERIES, HISTORIC_PLANS_QUERIES,
      MULTIPLE_PLANS_IN_INTERVAL_QUERIES, MULTIPLE_CHILD_CURSOR_QUERIES, MATERIALIZED_VIEW_QUERIES,
      SPATIAL_QUERIES, OPT_PARAM_QUERIES, OUTLINE_QUERIES, CARDINALITY_FEEDBACK_QUERIES, SWAP_JOIN_INPUTS_QUERIES,
      DYNAMIC_SAMPLING_QUERIES, ADAPTIVE_PLAN_QUERIES, SQL_MONITOR_IN_MEMORY_CAPTURED_QUERIES, SQL_MONITOR_ON_DISK_CAPTURED_QUERIES,
      SQL_PLAN_DIRECTIVES_CONSIDERED_QUERIES, SQL_PLAN_DIRECTIVES_USED_QUERIES};

  /**
   * Holds the same filters as the instance list, with FOR_UPDATE_QUERIES and MV_REFRESH_STATEMENTS
   * in swapped order, without SPATIAL_QUERIES, and with the four cluster-node filters appended.
   * HARD_PARSE_QUERIES is listed here, but it never matches a cluster query.
   */
  public static final AWRQueryTypeResults[] ALL_CLUSTER_QUERY_TYPE_RESULTS = new AWRQueryTypeResults[]{
      ALL_QUERIES, BEAN_QUERIES, QUERY_GENERATOR_QUERIES, GOSU_FINDER_QUERIES, GOSU_QUERY_API, VIEW_BEAN_QUERIES,
      ARRAY_LOAD_QUERIES, ARRAY_LOAD_MULTIPLE_PARENTS_QUERIES, EFFDATED_ARRAY_LOAD_QUERIES, KEY_LOAD_QUERIES,
      LINK_CHAIN_QUERIES, LIKE_QUERIES, GROUP_BY_QUERIES, HINTED_QUERIES, FIRST_CHUNK_QUERIES,
      SUBSEQUENT_CHUNK_QUERIES, EMPTY_IN_LISTS, FALSE_PREDICATE_QUERIES, CONTAINS_SEARCHES, DELETES, INSERTS,
      INSERT_VALUES, INSERT_SELECTS, UPDATES, MULTIROW_UPDATE_LOCKS, MULTIROW_UPDATES, FOR_UPDATE_QUERIES,  MV_REFRESH_STATEMENTS,
      ALL_EFFDATED_BEAN_VERSION_QUERIES, OTHER_EFFDATED_QUERIES, ZERO_ROW_QUERIES, LESS_THAN_1_ROW_QUERIES,
      HARD_PARSE_QUERIES, HASH_JOIN_QUERIES, MERGE_JOIN_QUERIES, MERGE_JOIN_SEMI_QUERIES, PARALLEL_QUERIES,
      BITMAP_CONVERSION_QUERIES, STATISTICS_COLLECTOR_QUERIES, COUNT_STOPKEY_QUERIES, SORT_AGGREGATE_QUERIES,
      INDEX_FAST_FULL_SCAN_QUERIES, INDEX_FULL_SCAN_QUERIES, INDEX_JOIN_VIEW_QUERIES,
      INDEX_SKIP_SCAN_QUERIES, INDEX_RANGE_SCAN_DESCENDING_QUERIES, INTERSECTS,
      ISNULLS, TABLE_ACCESS_BY_INDEX_ROWID_QUERIES, TABLE_ACCESS_FULL_QUERIES, PARTITION_RANGE_ALL_QUERIES,
      UNION_ALL_QUERIES, UNION_ALL_PUSHED_PREDICATE_QUERIES, HASH_UNIQUE_QUERIES, HISTORIC_PLANS_QUERIES,
      MULTIPLE_PLANS_IN_INTERVAL_QUERIES, MULTIPLE_CHILD_CURSOR_QUERIES, MATERIALIZED_VIEW_QUERIES,
      OPT_PARAM_QUERIES, OUTLINE_QUERIES, CARDINALITY_FEEDBACK_QUERIES, SWAP_JOIN_INPUTS_QUERIES,
      DYNAMIC_SAMPLING_QUERIES, ADAPTIVE_PLAN_QUERIES, SQL_MONITOR_IN_MEMORY_CAPTURED_QUERIES, SQL_MONITOR_ON_DISK_CAPTURED_QUERIES,
      SQL_PLAN_DIRECTIVES_CONSIDERED_QUERIES, SQL_PLAN_DIRECTIVES_USED_QUERIES, EXECUTED_ON_ALL_NODES_IN_CLUSTER_QUERIES,
      NOT_EXECUTED_ON_ALL_NODES_IN_CLUSTER_QUERIES, EXECUTED_ON_SINGLE_NODE_IN_CLUSTER_QUERIES, QUERY_PLANS_DIFFER_BETWEEN_NODES_IN_CLUSTER_QUERIES};

  /**
   * Private, so only the classes nested in this file can extend the base. The set of filters is
   * therefore closed to the constants declared here.
   */
  private AWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
    _fileName = fileName;
    _htmlHeader = htmlHeader;
    _h3String = h3String;
    _flaggedAbbreviation = flaggedAbbreviation;
  }

  public String getFileName() {
    return _fileName;
  }

  public String getHtmlHeader() {
    return _htmlHeader;
  }

  public String getH3String() {
    return _h3String;
  }

  public String getFlaggedAbbreviation() {
    return _flaggedAbbreviation;
  }

  /**
   * Returns true if the query type result set is one of the key QTR query types
   * @return - true if the query type result set is a key QTR query type
   */
  public boolean isKeyQTR() {
    // Default for filters without a key flag of their own: the statistics, plan, other_xml, SQL
    // Monitor and cluster filters all answer false. Only the body, first-chunk and prefix filters
    // return their stored flag, and Unfiltered always answers true.
    return false;
  }

  public boolean isApplicableForAWR(AWRContext context, OracleQuery oracleQuery) {
    // The presence check runs first and && short-circuits, so isApplicableCore is never evaluated
    // for a query absent from AWR.
    return oracleQuery.isFoundInAWR() && isApplicableCore(context, oracleQuery);
  }

  boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
    // The base predicate accepts every query. Unfiltered relies on it directly, and the cluster
    // overload calls this overload per instance, where virtual dispatch reaches a subclass's
    // override.
    return true;
  }

  public boolean isApplicableForASH(AWRContext context, OracleQuery oracleQuery) {
    // Uses the same predicate as the AWR check but gates on ASH presence. Plan and other_xml
    // filters still read AWR plans and other_xml through the query, so the ASH gate only decides
    // whether the query is considered at all.
    return oracleQuery.isFoundInASH() && isApplicableCore(context, oracleQuery);
  }

  public boolean isApplicableForAWR(AWRContext context, OracleClusterQuery oracleClusterQuery) {
    // The cluster-level AWR gate applies only to the cluster query as a whole, not to each
    // instance.
    return oracleClusterQuery.isFoundInAWR() && isApplicableCore(context, oracleClusterQuery);
  }

  boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery) {
    // Default cluster rule: return true as soon as one instance query passes the instance-level
    // test, and false for an empty instance list. Each instance's own AWR or ASH presence is not
    // rechecked. For example, with two instances where only one has a HASH JOIN in its interval
    // plans, HASH_JOIN_QUERIES still matches the cluster query.
    for (OracleQuery query : oracleClusterQuery.getInstanceQueries()) {
      if (isApplicableCore(context, query)) {
        return true;
      }
    }
    return false;
  }

  public boolean isApplicableForASH(AWRContext context, OracleClusterQuery oracleClusterQuery) {
    // Same gate on ASH presence for cluster queries, then the same core predicate.
    return oracleClusterQuery.isFoundInASH() && isApplicableCore(context, oracleClusterQuery);
  }

  public InstrumentationCategory getInstrumentationCategory() {
    // Default category for text and statistics filters. The plan, historic, child cursor,
    // other_xml and SQL Monitor filters override it with QUERY_PLAN_CATEGORY.
    return InstrumentationCategory.QUERY_TYPE_CATEGORY;
  }

  public int hashCode() {
    // Hashes only the file name, consistent with equals, so filters can serve as keys in hash sets
    // and maps.
    return _fileName.hashCode();
  }

  public boolean equals(Object obj) {
    // Equality uses the file name alone. Because every constant has a distinct file name, each
    // constant equals only itself; a new constant reusing a name would collide with an existing
    // one in sets and maps.
    final AWRQueryTypeResults other = (AWRQueryTypeResults) obj;
    return _fileName.equals(other.getFileName());
  }

  //-------------------------------------------------------------------

  private static class HardParseAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults {
    public HardParseAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Matches any query with one or more hard parse events. A count of zero excludes the query.
      return oracleQuery.getNumHardParseEvents() > 0;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery) {
      // Overrides the any-instance default with false, so cluster queries never reach the hard
      // parse page even though HARD_PARSE_QUERIES sits in the cluster list.
      return false;
    }
  }

  /**
   * This abstract layer adds no behaviour. Every filter except Unfiltered extends it.
   */
  private static abstract class FilteredAWRQueryTypeResults extends AWRQueryTypeResults {
    public FilteredAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }
  }

  private static class SimpleBodyFilteredAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    /**
     * Substring that may appear anywhere in the text. String.contains is case-sensitive, and every
     * literal passed in is upper case.
     */
    private String _bodyFilter;

    /**
     * Per-constant answer returned by isKeyQTR.
     */
    private boolean _keyQTR;

    public SimpleBodyFilteredAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String bodyFilter,
        String flaggedAbbreviation, boolean keyQTR) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
      _bodyFilter = bodyFilter;
      _keyQTR = keyQTR;
    }

    public boolean isKeyQTR() {
      return _keyQTR;
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Searches the text from getUpperCaseQueryText with no position requirement. For example, "
      // FOR UPDATE " matches whether it appears at the middle or the end of the statement.
      return oracleQuery.getUpperCaseQueryText().contains(_bodyFilter);
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery) {
      // Tests the cluster query's own text rather than looping over instances, so the any-instance
      // default is not used for text filters.
      return oracleClusterQuery.getUpperCaseQueryText().contains(_bodyFilter);
    }
  };

  //-------------------------------------------------------------------

  private static class FirstChunkAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    /**
     * Same string as SUBSEQUENT_CHUNK_QUERIES uses as its body filter, which keeps the two chunk
     * pages disjoint.
     */
    private static final String OFFSET_STRING = "OFFSET ? ROWS";

    private static final String FETCH_NEXT_STRING = "FETCH NEXT ? ROWS ONLY";

    private boolean _keyQTR;

    public FirstChunkAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String flaggedAbbreviation, boolean keyQTR) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
      _keyQTR = keyQTR;
    }

    public boolean isKeyQTR() {
      return _keyQTR;
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // A query matches when it contains FETCH NEXT but no OFFSET. For example, "SELECT ... FETCH
      // NEXT ? ROWS ONLY" matches, while "... OFFSET ? ROWS FETCH NEXT ? ROWS ONLY" fails here and
      // lands on the subsequent-chunk page instead.
      return oracleQuery.getUpperCaseQueryText().contains(FETCH_NEXT_STRING)
          && !oracleQuery.getUpperCaseQueryText().contains(OFFSET_STRING);
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery) {
      // Applies the same two-substring test to the cluster query's text.
      return oracleClusterQuery.getUpperCaseQueryText().contains(FETCH_NEXT_STRING)
          && !oracleClusterQuery.getUpperCaseQueryText().contains(OFFSET_STRING);
    }
  }
  ;

  //-------------------------------------------------------------------

  private static class PrefixFilteredAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    /**
     * Literal that must begin the text at index 0.
     */
    private String _prefixFilter;

    private boolean _keyQTR;

    private PrefixFilteredAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String prefixFilter,
        String flaggedAbbreviation, boolean keyQTR) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
      _prefixFilter = prefixFilter;
      _keyQTR = keyQTR;
    }

    public boolean isKeyQTR() {
      return _keyQTR;
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // indexOf equal to 0 means the text starts with the prefix. For example, "UPDATE T SET ..."
      // gives 0 and matches, while " UPDATE T ..." with a leading blank gives 1 and fails.
      return oracleQuery.getUpperCaseQueryText().indexOf(_prefixFilter) == 0;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery) {
      // Applies the prefix test to the cluster query's own text.
      return oracleClusterQuery.getUpperCaseQueryText().indexOf(_prefixFilter) == 0;
    }

    protected String getPrefixFilter() {
      // Exposed so the prefix-and-body subclass can repeat the prefix test, since the field is
      // private.
      return _prefixFilter;
    }
  }
  ;

  //-----------------------------------------------------------------

  private static class PrefixAndSimpleBodyFilteredAWRQueryTypeResults extends PrefixFilteredAWRQueryTypeResults {
    /**
     * Second literal that must appear somewhere after the prefix.
     */
    private String _bodyFilter;

    public PrefixAndSimpleBodyFilteredAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String prefixFilter, String bodyFilter, String flaggedAbbreviation) {
      // The key flag is always false for prefix-and-body filters.
      super(fileName, htmlHeader, h3String, prefixFilter, flaggedAbbreviation, false);
      _bodyFilter = bodyFilter;
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Requires the prefix at index 0 and the first occurrence of the body filter at index 2 or
      // later; an absent body gives -1 and fails. Every body literal used starts with a blank or
      // "=", while index 1 of the text is a letter of the prefix, so in practice the test just
      // demands the body be present.
      return oracleQuery.getUpperCaseQueryText().indexOf(getPrefixFilter()) == 0
          && oracleQuery.getUpperCaseQueryText().indexOf(_bodyFilter) > 1;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery) {
      // Applies the same combined prefix and body test to the cluster query's text.
      return oracleClusterQuery.getUpperCaseQueryText().indexOf(getPrefixFilter()) == 0
          && oracleClusterQuery.getUpperCaseQueryText().indexOf(_bodyFilter) > 1;
    }
  }
  ;

  //-------------------------------------------------------------------

  private static abstract class StatisticsFilteredAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    public StatisticsFilteredAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }
  }
  ;

  //-------------------------------------------------------------------
  private static class ZeroRowsPerExecutionAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults {
    public ZeroRowsPerExecutionAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // A query without aggregated AWR resource usage cannot be judged and is excluded.
      if (oracleQuery.getAWRAggregatedQueryResourceUsage() == null) {
        return false;
      }
      // Zero total rows over the interval implies zero rows per execution, so the total is tested
      // directly.
      return BigDecimalUtil.isZero(oracleQuery.getAWRAggregatedQueryResourceUsage().getNumRowsProcessed());
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery) {
      // Uses the cluster's own aggregated usage rather than the any-instance loop, and also
      // excludes the query when that usage is missing.
      if (oracleClusterQuery.getAggregatedAWRResourceUsage() == null) {
        return false;
      }
      return BigDecimalUtil.isZero(oracleClusterQuery.getAggregatedAWRResourceUsage().getNumRowsProcessed());
    }
  }

  private static class LessThan1RowsPerExecutionAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults {
    public LessThan1RowsPerExecutionAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Requires rows per execution below one while the total is above zero. For example, 3 rows
      // over 10 executions gives 0.3 and matches. 0 rows is excluded and left to ZERO_ROW_QUERIES.
      // 10 rows over 10 executions gives exactly 1 and fails.
      if (oracleQuery.getAWRAggregatedQueryResourceUsage() == null) {
        return false;
      }
      final AWRQueryResourceUsage resourceUsage = oracleQuery.getAWRAggregatedQueryResourceUsage();
      BigDecimal rowsProcessed = resourceUsage.getNumRowsProcessedPerExecution();
      // BigDecimal.compareTo returns -1 only when the value is less than one, so both equal and
      // greater values are rejected.
      if (rowsProcessed.compareTo(BigDecimal.ONE) != -1) {
        return false;
      }
      return !resourceUsage.getNumRowsProcessed().equals(BigDecimal.ZERO);
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery) {
      // Same rule for cluster queries, based on the cluster's aggregated usage and its
      // per-execution rows.
      if (oracleClusterQuery.getAggregatedAWRResourceUsage() == null) {
        return false;
      }
      final AWRQueryResourceUsage resourceUsage = oracleClusterQuery.getAggregatedAWRResourceUsage();
      BigDecimal rowsProcessed = resourceUsage.getNumRowsProcessedPerExecution();
      if (rowsProcessed.compareTo(BigDecimal.ONE) != -1) {
        return false;
      }
      return !BigDecimalUtil.isZero(resourceUsage.getNumRowsProcessed());
    }
  }

  private static class ExecutedOnAllNodesInClusterAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults {

    public ExecutedOnAllNodesInClusterAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Instance queries never match, so this page only makes sense for cluster reports.
      return false;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery) {
      // Compares the number of instances in the cluster with the number of instance queries. For
      // example, 3 instances and 3 instance queries match, while 3 instances and 2 instance
      // queries fall to the not-all-nodes page.
      return oracleClusterQuery.getCluster().getAllOracleInstances().size() ==
          oracleClusterQuery.getInstanceQueries().size();
    }
  }

  private static class NotExecutedOnAllNodesInClusterAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults {
    public NotExecutedOnAllNodesInClusterAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      return false;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery) {
      // Exact negation of the all-nodes test, so each cluster query lands on exactly one of the
      // two pages.
      return oracleClusterQuery.getCluster().getAllOracleInstances().size() !=
          oracleClusterQuery.getInstanceQueries().size();
    }
  }

  private static class ExecutedOnSingleNodeInClusterAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults {
    public ExecutedOnSingleNodeInClusterAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      return false;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery) {
      // Matches when the query was recorded on exactly one instance, whatever the cluster size.
      return oracleClusterQuery.getInstanceQueries().size() == 1;
    }
  }

  private static class QueryPlansDifferBetweenNodesInClusterAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults {
    public QueryPlansDifferBetweenNodesInClusterAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      return false;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery) {
      // The cluster query itself decides whether its AWR plans differ between instances. No
      // per-instance loop is used.
      return oracleClusterQuery.awrQueryPlansDifferBetweenInstances();
    }
  }



  //-------------------------------------------------------------------

  private static class PlanOperationAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    /**
     * Row source operation name handed to hasRowSource and to findMatchingRowSources in the
     * subclasses.
     */
    private String _operation;

    public PlanOperationAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String operation,
        String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
      _operation = operation;
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Only plans from the interval are examined, not historic plans. An empty collection returns
      // false.
      Collection<AWRQueryPlan> awrQueryPlans = oracleQuery.getAWRQueryPlansFromInterval();
      for (AWRQueryPlan awrQueryPlan : awrQueryPlans) {
        if (awrQueryPlan.hasRowSource(getOperation())) {
          return true;
        }
      }
      return false;
    }

    /**
     * Public so the subclasses, whose fields are private, can reuse the operation name.
     */
    public String getOperation() {
      return _operation;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      // Every plan filter, including the three subclasses below, reports QUERY_PLAN_CATEGORY.
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }

  //-------------------------------------------------------------------

  private static class PlanOperationAndExactOptionsAWRQueryTypeResults extends PlanOperationAWRQueryTypeResults {
    /**
     * Options value that must match the row source's options exactly, ignoring case.
     */
    private String _options;

    public PlanOperationAndExactOptionsAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String operation, String options, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, operation, flaggedAbbreviation);
      _options = options;
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // For each interval plan, collects the row sources with the operation and returns on the
      // first one whose options equal the stored value. For example, COUNT with options "stopkey"
      // matches "STOPKEY", while a COUNT with null options is skipped.
      Collection<AWRQueryPlan> awrQueryPlans = oracleQuery.getAWRQueryPlansFromInterval();
      for (AWRQueryPlan awrQueryPlan : awrQueryPlans) {
        List<AWRRowSource> matchingRowSources = awrQueryPlan.findMatchingRowSources(getOperation());
        for (AWRRowSource rowSource : matchingRowSources) {
          if (rowSource.getOptions() != null && rowSource.getOptions().equalsIgnoreCase(_options)) {
            return true;
          }
        }
      }
      return false;
    }
  }

  //-------------------------------------------------------------------

  private static class PlanOperationAndPrefixOptionsAWRQueryTypeResults extends PlanOperationAWRQueryTypeResults {
    /**
     * Options prefix, compared with case-sensitive startsWith.
     */
    private String _options;

    public PlanOperationAndPrefixOptionsAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String operation, String options, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, operation, flaggedAbbreviation);
      _options = options;
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Same walk as the exact-options filter but with a prefix test. For example, INDEX with
      // options "FULL SCAN DESCENDING" matches "FULL SCAN", while "FAST FULL SCAN" does not.
      Collection<AWRQueryPlan> awrQueryPlans = oracleQuery.getAWRQueryPlansFromInterval();
      for (AWRQueryPlan awrQueryPlan : awrQueryPlans) {
        List<AWRRowSource> matchingRowSources = awrQueryPlan.findMatchingRowSources(getOperation());
        for (AWRRowSource rowSource : matchingRowSources) {
          if (rowSource.getOptions() != null && rowSource.getOptions().startsWith(_options)) {
            return true;
          }
        }
      }
      return false;
    }
  }

  //-------------------------------------------------------------------

  private static class PlanOperationAndObjectNamePrefixAWRQueryTypeResults extends PlanOperationAWRQueryTypeResults {
    /**
     * Prefix the row source's object name must start with. The comparison is case-sensitive.
     */
    private String _objectNamePrefix;

    private PlanOperationAndObjectNamePrefixAWRQueryTypeResults(String fileName, String htmlHeader, String h3String,
        String operation, String objectNamePrefix, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, operation, flaggedAbbreviation);
      _objectNamePrefix = objectNamePrefix;
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Walks the interval plans' row sources for the operation and returns on the first one with
      // a non-null object name that starts with the prefix.
      Collection<AWRQueryPlan> awrQueryPlans = oracleQuery.getAWRQueryPlansFromInterval();
      for (AWRQueryPlan awrQueryPlan : awrQueryPlans) {
        List<AWRRowSource> matchingRowSources = awrQueryPlan.findMatchingRowSources(getOperation());
        for (AWRRowSource rowSource : matchingRowSources) {
          if (rowSource.getObjectName() != null && rowSource.getObjectName().startsWith(_objectNamePrefix)) {
            return true;
          }
        }
      }
      return false;
    }
  }

  //-------------------------------------------------------------------

  private static class MultiplePlansInIntervalAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    public MultiplePlansInIntervalAWRQueryTypeResults(String fileName, String htmlHeader,
        String h3String, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Requires two or more interval plans for the same query; exactly one plan does not match.
      // For a cluster query, at least one instance must have several plans itself. Two instances
      // with one differing plan each belong to the plans-differ filter instead.
      return oracleQuery.getAWRQueryPlansFromInterval().size() > 1;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;


  //-------------------------------------------------------------------

  private static class MultipleChildCursorsAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    public MultipleChildCursorsAWRQueryTypeResults(String fileName, String htmlHeader,
        String h3String, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Matches on either condition: more than one full row source plan, or a non-empty child
      // cursor reasons string. A single plan with no recorded reasons does not match.
      return oracleQuery.getFullRowSourcePlans().size() > 1 || oracleQuery.getReasonsForChildCursorsAsDisplayString().length() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;
  //-------------------------------------------------------------------

  private static class HistoricPlansAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    public HistoricPlansAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Any historic AWR plan is enough; an empty collection excludes the query.
      return oracleQuery.getHistoricAWRQueryPlans().size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;

  //-------------------------------------------------------------------

  private static class OptParamAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    public OptParamAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // The v$ other_xml is checked first, and || short-circuits, so the AWR other_xml is read
      // only when no v$ entry carries optimizer parameter settings.
      return oracleQuery.getOtherXMLWithOptParamSettings(OtherXMLType.OTHER_XML_V$).size() > 0 ||
          oracleQuery.getOtherXMLWithOptParamSettings(OtherXMLType.OTHER_XML_AWR).size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;

  //-------------------------------------------------------------------

  private static class SwapJoinInputsAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    public SwapJoinInputsAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Same two-source check for swap join input hints: v$ first, then AWR.
      return oracleQuery.getOtherXMLWithSwapJoinInputHints(OtherXMLType.OTHER_XML_V$).size() > 0 ||
          oracleQuery.getOtherXMLWithSwapJoinInputHints(OtherXMLType.OTHER_XML_AWR).size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;

  //-------------------------------------------------------------------

  private static class DynamicSamplingAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    public DynamicSamplingAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Matches when either the v$ or the AWR other_xml list for dynamic sampling is non-empty.
      return oracleQuery.getOtherXMLWithDynamicSampling(OtherXMLType.OTHER_XML_V$).size() > 0 ||
          oracleQuery.getOtherXMLWithDynamicSampling(OtherXMLType.OTHER_XML_AWR).size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;

  //-------------------------------------------------------------------

  private static class AdaptivePlanAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    public AdaptivePlanAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Matches when either the v$ or the AWR other_xml list marks an adaptive plan.
      return oracleQuery.getOtherXMLWithAdaptivePlan(OtherXMLType.OTHER_XML_V$).size() > 0 ||
          oracleQuery.getOtherXMLWithAdaptivePlan(OtherXMLType.OTHER_XML_AWR).size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;

//-------------------------------------------------------------------

  private static class ValidSQLPlanDirectivesAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    public ValidSQLPlanDirectivesAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Matches when either source lists valid SQL plan directives. This feeds the "considered"
      // page.
      return oracleQuery.getOtherXMLWithValidSQLPlanDirectives(OtherXMLType.OTHER_XML_V$).size() > 0 ||
          oracleQuery.getOtherXMLWithValidSQLPlanDirectives(OtherXMLType.OTHER_XML_AWR).size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;

  //-------------------------------------------------------------------

  private static class UsedSQLPlanDirectivesAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    public UsedSQLPlanDirectivesAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Matches when either source lists SQL plan directives that were used.
      return oracleQuery.getOtherXMLWithUsedSQLPlanDirectives(OtherXMLType.OTHER_XML_V$).size() > 0 ||
          oracleQuery.getOtherXMLWithUsedSQLPlanDirectives(OtherXMLType.OTHER_XML_AWR).size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;

  //-------------------------------------------------------------------

  private static class MaterializedViewAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    public MaterializedViewAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Matches when either the v$ or the AWR other_xml reports materialized view use.
      return oracleQuery.getOtherXMLWithMaterializedViews(OtherXMLType.OTHER_XML_V$).size() > 0 ||
          oracleQuery.getOtherXMLWithMaterializedViews(OtherXMLType.OTHER_XML_AWR).size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;

  //-------------------------------------------------------------------

  private static class OutlineAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
      public OutlineAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
        super(fileName, htmlHeader, h3String, flaggedAbbreviation);
      }

      boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
        // Returns on the first v$ entry that uses an outline.
        List<OtherXML> otherXMLs =  oracleQuery.getOtherXML(OtherXMLType.OTHER_XML_V$);
        for (OtherXML otherXML : otherXMLs) {
          if (otherXML.usesOutline()) {
            return true;
          }
        }
        // Reaches the AWR entries only when no v$ entry used an outline. The local list is reused
        // for the second pass.
        otherXMLs =  oracleQuery.getOtherXML(OtherXMLType.OTHER_XML_AWR);
        for (OtherXML otherXML : otherXMLs) {
          if (otherXML.usesOutline()) {
            return true;
          }
        }
        return false;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;

  private static class CardinalityFeedbackAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
      public CardinalityFeedbackAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
        super(fileName, htmlHeader, h3String, flaggedAbbreviation);
      }

      boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
        // Same two-pass search as the outline filter, but testing for cardinality feedback, v$
        // first.
        List<OtherXML> otherXMLs =  oracleQuery.getOtherXML(OtherXMLType.OTHER_XML_V$);
        for (OtherXML otherXML : otherXMLs) {
          if (otherXML.usesCardinalityFeedback()) {
            return true;
          }
        }
        // Reached only when no v$ entry reported cardinality feedback.
        otherXMLs =  oracleQuery.getOtherXML(OtherXMLType.OTHER_XML_AWR);
        for (OtherXML otherXML : otherXMLs) {
          if (otherXML.usesCardinalityFeedback()) {
            return true;
          }
        }
        return false;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;

  //-------------------------------------------------------------------

  private static class SQLMonitorInMemoryCapturedAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
      public SQLMonitorInMemoryCapturedAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
        super(fileName, htmlHeader, h3String, flaggedAbbreviation);
      }

      boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
        // Matches when at least one execution was captured by SQL Monitor in memory.
        return oracleQuery.getSQLMonitorInMemoryCapturedExecutions().size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;

//-------------------------------------------------------------------

  private static class SQLMonitorOnDiskCapturedAWRQueryTypeResults extends FilteredAWRQueryTypeResults {
    public SQLMonitorOnDiskCapturedAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation) {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery) {
      // Matches when at least one SQL Monitor execution was persisted to disk.
      return oracleQuery.getSQLMonitorOnDiskCapturedExecutions().size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory() {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }
  ;

  //-------------------------------------------------------------------

  private static class UnfilteredAWRQueryTypeResults extends AWRQueryTypeResults {
    private UnfilteredAWRQueryTypeResults(String fileName, String htmlHeader, String h3String) {
      // Passes null as the flag abbreviation and keeps the base predicate, which accepts every
      // query.
      super(fileName, htmlHeader, h3String, null);
    }

    public boolean isKeyQTR() {
      // Always reports itself as a key type.
      return true;
    }
  }
}
