/*
 * Defines a fixed set of query categories for the AWR reports, each a shared static instance
 * holding its output file name, page header, h3 heading and an optional flag abbreviation. Callers
 * test a query against a category through isApplicableForAWR or isApplicableForASH. These first
 * require the query to have been found in that source, then delegate to isApplicableCore, the
 * filtering hook that the nested subclasses override. Subclasses decide by substring tests on the
 * upper-cased query text, by row-count statistics, by comparing cluster node counts, or by
 * scanning query plans and other-XML data. Two arrays list which categories apply to
 * single-instance queries and which to cluster-wide queries. Equality between categories rests on
 * the file name alone.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryPlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleClusterQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXML;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXMLType;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

// A category of queries in the AWR reports; each category is written to its own HTML file.
public abstract class AWRQueryTypeResults {

  /**
   * Matches every query found in the source being checked, because the unfiltered subclass keeps
   * the default isApplicableCore that returns true; it has no flagged abbreviation.
   */
  public static final AWRQueryTypeResults ALL_QUERIES = new UnfilteredAWRQueryTypeResults("index.html", "All queries", "All queries");
  /**
   * Body filters are matched as raw substrings of the upper-cased text. The leading space in "
   * BROOT." keeps this category from matching text that contains only "RBROOT." or "VBROOT.",
   * which have their own categories below.
   */
  public static final AWRQueryTypeResults BEAN_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults("beanqueries.html", "All bean queries", "All bean queries", " BROOT.", null);
  /**
   * Prefix categories require the text to start with the keyword at index 0, so any character
   * before it, such as a space, prevents a match. The prefix has no trailing space, so any text
   * beginning with DELETE qualifies.
   */
  public static final AWRQueryTypeResults DELETES = new PrefixFilteredAWRQueryTypeResults("deletes.html", "All DELETEs", "All DELETEs", "DELETE", null);
  public static final AWRQueryTypeResults EMPTY_IN_LISTS = new SimpleBodyFilteredAWRQueryTypeResults("emptyinlists.html", "All queries where query generator called with empty IN List", "All queries where query generator called with empty IN List", "-- EMPTY IN LIST", "EIL");
  /**
   * Matches the literal "1 = 0" with single spaces only, so the same predicate written with other
   * spacing is not caught.
   */
  public static final AWRQueryTypeResults FALSE_PREDICATE_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults("falsepredicatequeries.html", "All queries with a false (1 = 0) predicate", "All queries with a false (1 = 0) predicate", "1 = 0", "FP");
  /**
   * The two chunk filters tell first and later pages apart by the row-number comparison they
   * contain: "ROWNUM <=" here and "ROWNUM_ >" for subsequent chunks.
   */
  public static final AWRQueryTypeResults FIRST_CHUNK_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults("firstchunks.html", "All first chunk queries", "All first chunk queries", ") WHERE ROWNUM <=", null);
  public static final AWRQueryTypeResults FOR_UPDATE_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults("forupdates.html", "All FOR UPDATE queries", "All FOR UPDATE queries", " FOR UPDATE ", null);
  public static final AWRQueryTypeResults GOSU_FINDER_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults("gosufinderqueries.html", "All gosu finder queries", "All gosu finder queries", "RBROOT.", null);
  public static final AWRQueryTypeResults GOSU_QUERY_API = new SimpleBodyFilteredAWRQueryTypeResults("gosuapiqueries.html", "All gosu API queries", "All gosu API queries", "GROOT.", null);
  /**
   * Combined categories need both the prefix at index 0 and the body filter at index 2 or later.
   * For example, SELECT A, COUNT(*) FROM T GROUP BY A starts with SELECT and has " GROUP BY " well
   * past index 1, so it matches.
   */
  public static final AWRQueryTypeResults GROUP_BY_QUERIES = new PrefixAndSimpleBodyFilteredAWRQueryTypeResults("groupbyqueries.html", "All queries with GROUP BY", "All queries with GROUP BY", "SELECT", " GROUP BY ", null);
  public static final AWRQueryTypeResults INSERTS = new PrefixFilteredAWRQueryTypeResults("inserts.html", "All INSERTs", "All INSERTs", "INSERT", null);
  public static final AWRQueryTypeResults INSERT_VALUES = new PrefixAndSimpleBodyFilteredAWRQueryTypeResults("insertvalues.html", "All INSERT VALUEs", "All INSERT VALUEs", "INSERT", " VALUES", null);
  public static final AWRQueryTypeResults INSERT_SELECTS = new PrefixAndSimpleBodyFilteredAWRQueryTypeResults("insertselects.html", "All INSERT/SELECTs", "All INSERT/SELECTs", "INSERT", " SELECT ", null);
  public static final AWRQueryTypeResults INTERSECTS = new SimpleBodyFilteredAWRQueryTypeResults("intersects.html", "All INTERSECTs", "All INTERSECTs", "INTERSECT", "INTERSECT");
  public static final AWRQueryTypeResults LIKE_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults("likes.html", "All queries with LIKE", "All queries with LIKE", " LIKE ", null);
  /**
   * Body filters are compared exactly, including spacing: this one needs " SET ID = ID " with
   * single spaces, and MULTIROW_UPDATES needs two spaces on each side of CASE.
   */
  public static final AWRQueryTypeResults MULTIROW_UPDATE_LOCKS = new PrefixAndSimpleBodyFilteredAWRQueryTypeResults("multirowupdatelocks.html", "All multirow UPDATE locks", "All multirow UPDATE locks", "UPDATE", " SET ID = ID ", "MRUL");
  public static final AWRQueryTypeResults MULTIROW_UPDATES = new PrefixAndSimpleBodyFilteredAWRQueryTypeResults("multirowupdates.html", "All multirow UPDATEs", "All multirow UPDATEs", "UPDATE", "=  CASE  WHEN", "MRU");
  public static final AWRQueryTypeResults QUERY_GENERATOR_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults("querygeneratorqueries.html", "All query generator queries", "All query generator queries", "QROOT.", null);
  public static final AWRQueryTypeResults SUBSEQUENT_CHUNK_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults("subsequentchunks.html", "All subsequent chunk queries", "All subsequent chunk queries", ") WHERE ROWNUM_ >", null);
  public static final AWRQueryTypeResults UPDATES = new PrefixFilteredAWRQueryTypeResults("updates.html", "All UPDATEs", "All UPDATEs", "UPDATE", null);
  public static final AWRQueryTypeResults VIEW_BEAN_QUERIES = new SimpleBodyFilteredAWRQueryTypeResults("viewbeanqueries.html", "All view bean queries", "All view bean queries", "VBROOT.", null);
  /**
   * The statistics categories read AWR resource usage rather than text. A query whose total rows
   * processed equals zero is excluded here and accepted by ZERO_ROW_QUERIES, so the two categories
   * never overlap.
   */
  public static final AWRQueryTypeResults LESS_THAN_1_ROW_QUERIES = new LessThan1RowsPerExecutionAWRQueryTypeResults("lessthan1rows.html", "All queries returning greater than 0 and less than 1 row per execution", "All queries returning greater than 0 and less than 1 row per execution", "0_1RQ");
  public static final AWRQueryTypeResults ZERO_ROW_QUERIES = new ZeroRowsPerExecutionAWRQueryTypeResults("zerorows.html", "All queries returning 0 rows per execution", "All queries returning 0 rows per execution", "0RQ");

  /**
   * Plan categories look only at the query's plans from the interval. When only an operation is
   * given, any row source with that operation qualifies; the operation-and-options variant also
   * passes the option text, as with COUNT plus STOPKEY.
   */
  public static final AWRQueryTypeResults BITMAP_CONVERSION_QUERIES = new PlanOperationAWRQueryTypeResults("bitmapConversionQueries.html", "All queries whose plan includes a bitmap conversion", "All queries whose plan includes a bitmap conversion", "BITMAP CONVERSION", "BC");
  public static final AWRQueryTypeResults COUNT_STOPKEY_QUERIES = new PlanOperationAndOptionsAWRQueryTypeResults("countStopKeyQueries.html", "All queries whose plan includes a count stopkey", "All queries whose plan includes a count stopkey", "COUNT", "STOPKEY", null);
  public static final AWRQueryTypeResults HASH_JOIN_QUERIES = new PlanOperationAWRQueryTypeResults("hashJoinQueries.html", "All queries whose plan includes a hash join", "All queries whose plan includes a hash join", "HASH JOIN", "HJ");
  public static final AWRQueryTypeResults HASH_UNIQUE_QUERIES = new PlanOperationAndOptionsAWRQueryTypeResults("hashUniqueQueries.html", "All queries whose plan includes a hash unique", "All queries whose plan includes a hash unique", "HASH", "UNIQUE", null);
  public static final AWRQueryTypeResults INDEX_FAST_FULL_SCAN_QUERIES = new PlanOperationAndOptionsAWRQueryTypeResults("indexFastFullScanQueries.html", "All queries whose plan includes an index fast full scan", "All queries whose plan includes an index fast full scan", "INDEX", "FAST FULL SCAN", "IFFS");
  public static final AWRQueryTypeResults INDEX_FULL_SCAN_QUERIES = new PlanOperationAndOptionsAWRQueryTypeResults("indexFullScanQueries.html", "All queries whose plan includes an index full scan", "All queries whose plan includes an index full scan", "INDEX", "FULL SCAN", "IFS");
  public static final AWRQueryTypeResults INDEX_SKIP_SCAN_QUERIES = new PlanOperationAndOptionsAWRQueryTypeResults("indexSkipScanQueries.html", "All queries whose plan includes an index skip scan", "All queries whose plan includes an index skip scan", "INDEX", "SKIP SCAN", "ISS");
  public static final AWRQueryTypeResults MERGE_JOIN_QUERIES = new PlanOperationAWRQueryTypeResults("mergeJoinQueries.html", "All queries whose plan includes a merge join", "All queries whose plan includes a merge join", "MERGE JOIN", "MJ");
  public static final AWRQueryTypeResults MERGE_JOIN_SEMI_QUERIES = new PlanOperationAndOptionsAWRQueryTypeResults("mergeJoinSemiQueries.html", "All queries whose plan includes a merge join semi", "All queries whose plan includes a merge join semi", "MERGE JOIN", "SEMI", null);
  public static final AWRQueryTypeResults PARALLEL_QUERIES = new PlanOperationAWRQueryTypeResults("parallelQueries.html", "All queries whose plan includes parallelism", "All queries whose plan includes parallelism", "PX COORDINATOR", null);
  public static final AWRQueryTypeResults SORT_AGGREGATE_QUERIES = new PlanOperationAndOptionsAWRQueryTypeResults("sortAggregateQueries.html", "All queries whose plan includes a sort aggregate", "All queries whose plan includes a sort aggregate", "SORT", "AGGREGATE", null);
  public static final AWRQueryTypeResults TABLE_ACCESS_BY_INDEX_ROWID_QUERIES = new PlanOperationAndOptionsAWRQueryTypeResults("tableAccessByIndexRowIDQueries.html", "All queries whose plan includes a table access by index rowid", "All queries whose plan includes a table access by index rowid", "TABLE ACCESS", "BY INDEX ROWID", null);
  public static final AWRQueryTypeResults TABLE_ACCESS_FULL_QUERIES = new PlanOperationAndOptionsAWRQueryTypeResults("tableAccessFullQueries.html", "All queries whose plan includes a table access full", "All queries whose plan includes a table access full", "TABLE ACCESS", "FULL", "TAF");
  public static final AWRQueryTypeResults UNION_ALL_QUERIES = new PlanOperationAWRQueryTypeResults("unions.html", "All UNIONs", "All UNIONs", "UNION-ALL", null);
  public static final AWRQueryTypeResults UNION_ALL_PUSHED_PREDICATE_QUERIES = new PlanOperationAWRQueryTypeResults("unionpushedpredicates.html", "All UNION ALL PUSHED PREDICATEs", "All UNION ALL PUSHED PREDICATEs", "UNION ALL PUSHED PREDICATE", null);

  /**
   * These categories inspect historic plans, child cursors and other-XML data rather than the
   * text. Like the plan categories, they override only the single-instance overload of
   * isApplicableCore.
   */
  public static final AWRQueryTypeResults HISTORIC_PLANS_QUERIES = new HistoricPlansAWRQueryTypeResults("historicPlansQueries.html", "All queries which have historic query plans", "All queries which have historic query plans", null);
  /**
   * Unlike most categories, the header and h3 text differ here; only the header also covers
   * cursors the query had before.
   */
  public static final AWRQueryTypeResults MULTIPLE_CHILD_CURSOR_QUERIES = new MultipleChildCursorsAWRQueryTypeResults("multipleChildCursorQueries.html", "All queries which have (or had) multiple child cursors in the v$ tables", "All queries which have multiple child cursors in the v$ tables", null);
  public static final AWRQueryTypeResults MULTIPLE_PLANS_IN_INTERVAL_QUERIES = new MultiplePlansInIntervalAWRQueryTypeResults("multiplePlansQueries.html", "All queries which have multiple query plans in the interval", "All queries which have multiple query plans in the interval", null);
  public static final AWRQueryTypeResults MATERIALIZED_VIEW_QUERIES = new MaterializedViewAWRQueryTypeResults("materializedViewQueries.html", "All queries which were rewritten due to a materialized view", "All queries which were rewritten due to a materialized view", null);
  public static final AWRQueryTypeResults MV_REFRESH_STATEMENTS = new SimpleBodyFilteredAWRQueryTypeResults("mvrefresh.html", "All Materialized view refresh statements", "All Materialized view refresh statements", "/* MV_REFRESH", null);
  public static final AWRQueryTypeResults OPT_PARAM_QUERIES = new OptParamAWRQueryTypeResults("optParamQueries.html", "All queries which have optimizer settings altered on session", "All queries which have optimizer settings altered on session", null);
  public static final AWRQueryTypeResults OUTLINE_QUERIES = new OutlineAWRQueryTypeResults("outlineQueries.html", "All queries which have a plan that uses an outline", "All queries which have a plan that uses an outline", null);


  /**
   * Cluster categories return false for every single-instance query. They judge only cluster-wide
   * queries, by the number of instance queries compared with the cluster's instance count.
   */
  public static final AWRQueryTypeResults EXECUTED_ON_ALL_NODES_IN_CLUSTER_QUERIES = new ExecutedOnAllNodesInClusterAWRQueryTypeResults("executedOnAllNodes.html", "All queries executed on all nodes within the cluster", "All queries executed on all nodes within the cluster", null);
  public static final AWRQueryTypeResults NOT_EXECUTED_ON_ALL_NODES_IN_CLUSTER_QUERIES = new NotExecutedOnAllNodesInClusterAWRQueryTypeResults("notExecutedOnAllNodes.html", "All queries not executed on all nodes within the cluster", "All queries not executed on all nodes within the cluster", null);
  public static final AWRQueryTypeResults EXECUTED_ON_SINGLE_NODE_IN_CLUSTER_QUERIES = new ExecutedOnSingleNodeInClusterAWRQueryTypeResults("executedOnSingleNode.html", "All queries executed on a single node within the cluster", "All queries executed on a single node within the cluster", null);
  public static final AWRQueryTypeResults QUERY_PLANS_DIFFER_BETWEEN_NODES_IN_CLUSTER_QUERIES = new QueryPlansDifferBetweenNodesInClusterAWRQueryTypeResults("queryPlansDifferBetweenNodes.html", "All queries whose plans differ between nodes within the cluster", "All queries whose plans differ between nodes within the cluster", null);

  /**
   * Categories offered for single-instance queries; the four cluster categories are left out,
   * since their single-instance check always returns false. Both arrays must stay below the
   * constants they list, because static fields are initialized in textual order and an array
   * placed earlier would capture nulls.
   */
  public static final AWRQueryTypeResults[] ALL_INSTANCE_QUERY_TYPE_RESULTS =
  {
    ALL_QUERIES,
    BEAN_QUERIES,
    QUERY_GENERATOR_QUERIES,
    GOSU_FINDER_QUERIES,
    GOSU_QUERY_API,
    VIEW_BEAN_QUERIES,
    LIKE_QUERIES,
    GROUP_BY_QUERIES,
    FIRST_CHUNK_QUERIES,
    SUBSEQUENT_CHUNK_QUERIES,
    EMPTY_IN_LISTS,
    FALSE_PREDICATE_QUERIES,
    DELETES,
    INSERTS,
    INSERT_VALUES,
    INSERT_SELECTS,
    UPDATES,
    MULTIROW_UPDATE_LOCKS,
    MULTIROW_UPDATES,
    MV_REFRESH_STATEMENTS,
    ZERO_ROW_QUERIES,
    LESS_THAN_1_ROW_QUERIES,
    HASH_JOIN_QUERIES,
    MERGE_JOIN_QUERIES,
    MERGE_JOIN_SEMI_QUERIES,
    PARALLEL_QUERIES,
    BITMAP_CONVERSION_QUERIES,
    COUNT_STOPKEY_QUERIES,
    SORT_AGGREGATE_QUERIES,
    INDEX_FAST_FULL_SCAN_QUERIES,
    INDEX_FULL_SCAN_QUERIES,
    INDEX_SKIP_SCAN_QUERIES,
    TABLE_ACCESS_BY_INDEX_ROWID_QUERIES,
    TABLE_ACCESS_FULL_QUERIES,
    UNION_ALL_QUERIES,
    UNION_ALL_PUSHED_PREDICATE_QUERIES,
    HASH_UNIQUE_QUERIES,
    HISTORIC_PLANS_QUERIES,
    MULTIPLE_PLANS_IN_INTERVAL_QUERIES,
    MULTIPLE_CHILD_CURSOR_QUERIES,
    MATERIALIZED_VIEW_QUERIES,
    OPT_PARAM_QUERIES,
    OUTLINE_QUERIES
  };

  /**
   * Categories offered for cluster-wide queries. Each entry either overrides the cluster overload
   * of isApplicableCore or is ALL_QUERIES, which matches every query. The plan-based and other-XML
   * categories, whose cluster overload keeps the default true, do not appear here.
   */
  public static final AWRQueryTypeResults[] ALL_CLUSTER_QUERY_TYPE_RESULTS =
  {
    ALL_QUERIES,
    BEAN_QUERIES,
    QUERY_GENERATOR_QUERIES,
    GOSU_FINDER_QUERIES,
    GOSU_QUERY_API,
    VIEW_BEAN_QUERIES,
    LIKE_QUERIES,
    GROUP_BY_QUERIES,
    FIRST_CHUNK_QUERIES,
    SUBSEQUENT_CHUNK_QUERIES,
    EMPTY_IN_LISTS,
    FALSE_PREDICATE_QUERIES,
    DELETES,
    INSERTS,
    INSERT_VALUES,
    INSERT_SELECTS,
    UPDATES,
    MULTIROW_UPDATE_LOCKS,
    MULTIROW_UPDATES,
    MV_REFRESH_STATEMENTS,
    ZERO_ROW_QUERIES,
    LESS_THAN_1_ROW_QUERIES,
    EXECUTED_ON_ALL_NODES_IN_CLUSTER_QUERIES,
    NOT_EXECUTED_ON_ALL_NODES_IN_CLUSTER_QUERIES,
    EXECUTED_ON_SINGLE_NODE_IN_CLUSTER_QUERIES,
    QUERY_PLANS_DIFFER_BETWEEN_NODES_IN_CLUSTER_QUERIES
  };

  /**
   * Name of the HTML file this category is written to. It is also the sole key for equals and
   * hashCode, so every category needs a distinct, non-null file name.
   */
  private String _fileName;
  private String _htmlHeader;
  private String _h3String;
  /**
   * Short tag for the category. Many constants pass null here, so callers of
   * getFlaggedAbbreviation must allow for a null result.
   */
  private String _flaggedAbbreviation;

  /**
   * The constructor is private, so only classes nested here can extend it, which fixes the set of
   * category kinds to those declared in this class.
   */
  private AWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
  {
    _fileName = fileName;
    _htmlHeader = htmlHeader;
    _h3String = h3String;
    _flaggedAbbreviation = flaggedAbbreviation;
  }

  public String getFileName()
  {
    return _fileName;
  }

  public String getHtmlHeader()
  {
    return _htmlHeader;
  }

  public String getH3String()
  {
    return _h3String;
  }

  public String getFlaggedAbbreviation()
  {
    return _flaggedAbbreviation;
  }

  /**
   * Checks the AWR-found flag first, and the && short-circuits, so isApplicableCore is never
   * called for a query absent from AWR.
   */
  boolean isApplicableForAWR(AWRContext context, OracleQuery oracleQuery)
  {
    return oracleQuery.isFoundInAWR() && isApplicableCore(context, oracleQuery);
  }

  /**
   * Default hook for single-instance queries. The cluster-only subclasses override it to return
   * false, and the unfiltered one leaves it returning true.
   */
  boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
  {
    // Cheap to override if a blanket false should be returned
    return true;
  }

  /**
   * Same shape as the AWR check, but gated on the ASH flag. isApplicableCore is never told which
   * source is being checked, so only these two flags let a category treat AWR and ASH differently.
   */
  boolean isApplicableForASH(AWRContext context, OracleQuery oracleQuery)
  {
    return oracleQuery.isFoundInASH() && isApplicableCore(context, oracleQuery);
  }

  /**
   * Cluster-wide counterpart of the check above. Java picks the OracleClusterQuery overload of
   * isApplicableCore here from the argument's declared type.
   */
  public boolean isApplicableForAWR(AWRContext context, OracleClusterQuery oracleClusterQuery)
  {
    return oracleClusterQuery.isFoundInAWR() && isApplicableCore(context, oracleClusterQuery);
  }

  /**
   * Default for cluster-wide queries. A subclass that overrides only the single-instance overload,
   * as the plan-based ones do, still accepts every cluster query through this default.
   */
  boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery)
  {
    // Cheap to override if a blanket false should be returned
    return true;
  }

  public boolean isApplicableForASH(AWRContext context, OracleClusterQuery oracleClusterQuery)
  {
    return oracleClusterQuery.isFoundInASH() && isApplicableCore(context, oracleClusterQuery);
  }

  /**
   * Text and statistics categories report the query-type category. The plan and other-XML
   * subclasses override this to report the query-plan category instead.
   */
  public InstrumentationCategory getInstrumentationCategory()
  {
    return InstrumentationCategory.QUERY_TYPE_CATEGORY;
  }

  /**
   * Hashes only the file name, which keeps it consistent with equals below.
   */
  public int hashCode()
  {
    return _fileName.hashCode();
  }

  /**
   * Two categories are equal when their file names match, regardless of subclass or their other
   * fields.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof AWRQueryTypeResults))
    {
      return false;
    }
    AWRQueryTypeResults other = (AWRQueryTypeResults) obj;
    return _fileName.equals(other.getFileName());
  }

  /**
   * Common base for every category that narrows the set of queries; it adds no behaviour and only
   * groups the filter kinds under one type.
   */
  private static abstract class FilteredAWRQueryTypeResults extends AWRQueryTypeResults
  {
    public FilteredAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }
  }

  /**
   * Matches when the body filter occurs anywhere in the upper-cased query text. Both overloads are
   * overridden, so the filter applies to single-instance and cluster queries alike.
   */
  private static class SimpleBodyFilteredAWRQueryTypeResults extends FilteredAWRQueryTypeResults
  {
    private String _bodyFilter;

    public SimpleBodyFilteredAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String bodyFilter, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
      _bodyFilter = bodyFilter;
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      // indexOf returns -1 only when the filter is absent, so a match at the very start of the
      // text still counts.
      return oracleQuery.getUpperCaseQueryText().indexOf(_bodyFilter) != -1;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery)
    {
      return oracleClusterQuery.getUpperCaseQueryText().indexOf(_bodyFilter) != -1;
    }
  }

  /**
   * Matches only text that begins with the prefix. indexOf scans the whole string, so a prefix
   * found only later returns a positive index and is rejected.
   */
  private static class PrefixFilteredAWRQueryTypeResults extends FilteredAWRQueryTypeResults
  {
    private String _prefixFilter;

    private PrefixFilteredAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String prefixFilter, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
      _prefixFilter = prefixFilter;
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      return oracleQuery.getUpperCaseQueryText().indexOf(_prefixFilter) == 0;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery)
    {
      return oracleClusterQuery.getUpperCaseQueryText().indexOf(_prefixFilter) == 0;
    }

    protected String getPrefixFilter()
    {
      return _prefixFilter;
    }
  }

  /**
   * Adds a body filter on top of the prefix test, reading the parent's private prefix through
   * getPrefixFilter.
   */
  private static class PrefixAndSimpleBodyFilteredAWRQueryTypeResults extends PrefixFilteredAWRQueryTypeResults
  {
    private String _bodyFilter;

    public PrefixAndSimpleBodyFilteredAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String prefixFilter, String bodyFilter, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, prefixFilter, flaggedAbbreviation);
      _bodyFilter = bodyFilter;
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      // The body must start at index 2 or later. For INSERT INTO T VALUES (1), " VALUES" sits at
      // index 13, so it matches. indexOf reports only the first occurrence, so a body filter found
      // only at index 0 or 1 is rejected.
      return oracleQuery.getUpperCaseQueryText().indexOf(getPrefixFilter()) == 0 && oracleQuery.getUpperCaseQueryText().indexOf(_bodyFilter) > 1;
    }
    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery)
    {
      return oracleClusterQuery.getUpperCaseQueryText().indexOf(getPrefixFilter()) == 0 && oracleClusterQuery.getUpperCaseQueryText().indexOf(_bodyFilter) > 1;
    }
  }

  // Could filter on things like latency
  private static abstract class StatisticsFilteredAWRQueryTypeResults extends FilteredAWRQueryTypeResults
  {
    public StatisticsFilteredAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }
  }

  /**
   * Matches when the total rows processed in the AWR usage is zero. A query with no usage data is
   * excluded rather than treated as zero.
   */
  private static class ZeroRowsPerExecutionAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults
  {
    public ZeroRowsPerExecutionAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      if (oracleQuery.getAwrQueryResourceUsage() == null)
      {
        return false;
      }
      // BigDecimal.equals compares scale as well as value, so the stored total must be a zero with
      // the same scale as BigDecimal.ZERO to pass.
      return oracleQuery.getAwrQueryResourceUsage().getNumRowsProcessed().equals(BigDecimal.ZERO);
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery)
    {
      if (oracleClusterQuery.getAggregatedAWRResourceUsage() == null)
      {
        return false;
      }
      // Cluster queries are judged on their aggregated usage rather than on any single instance's
      // figures.
      return oracleClusterQuery.getAggregatedAWRResourceUsage().getNumRowsProcessed().equals(BigDecimal.ZERO);
    }
  }

  /**
   * Matches queries whose rows per execution lie above zero and below one. The per-execution
   * figure sets the upper bound, and the total sets the lower bound.
   */
  private static class LessThan1RowsPerExecutionAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults
  {
    public LessThan1RowsPerExecutionAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      if (oracleQuery.getAwrQueryResourceUsage() == null)
      {
        return false;
      }
      AWRQueryResourceUsage resourceUsage = oracleQuery.getAwrQueryResourceUsage();
      BigDecimal rowsProcessed = resourceUsage.getNumRowsProcessedPerExecution();
      // BigDecimal.compareTo returns -1 only for values below one, so anything from one upward
      // exits here. A per-execution value of 0.5 continues, while 1.0 compares equal to one and is
      // rejected.
      if (rowsProcessed.compareTo(BigDecimal.ONE) != -1)
      {
        return false;
      }
      // The lower bound uses the total, not the per-execution value, so even a tiny per-execution
      // figure counts as long as some rows were processed. A zero total is left to
      // ZERO_ROW_QUERIES.
      return !resourceUsage.getNumRowsProcessed().equals(BigDecimal.ZERO);
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery)
    {
      if (oracleClusterQuery.getAggregatedAWRResourceUsage() == null)
      {
        return false;
      }
      AWRQueryResourceUsage resourceUsage = oracleClusterQuery.getAggregatedAWRResourceUsage();
      BigDecimal rowsProcessed = resourceUsage.getNumRowsProcessedPerExecution();
      if (rowsProcessed.compareTo(BigDecimal.ONE) != -1)
      {
        return false;
      }
      return !resourceUsage.getNumRowsProcessed().equals(BigDecimal.ZERO);
    }
  }

  /**
   * Cluster-only category: true when the number of instance queries equals the number of instances
   * in the cluster.
   */
  private static class ExecutedOnAllNodesInClusterAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults
  {
    public ExecutedOnAllNodesInClusterAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      return false;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery)
    {
      // With 3 instances and the query recorded on all 3, this is true; with 2 of 3, the query
      // falls to the not-all-nodes category instead.
      return oracleClusterQuery.getCluster().getAllOracleInstances().size() == oracleClusterQuery.getInstanceQueries().size();
    }
  }

  /**
   * Exact complement of the all-nodes test, with the same found-in gate, so each cluster query
   * that passes the gate lands in exactly one of the two categories.
   */
  private static class NotExecutedOnAllNodesInClusterAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults
  {
    public NotExecutedOnAllNodesInClusterAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      return false;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery)
    {
      return oracleClusterQuery.getCluster().getAllOracleInstances().size() != oracleClusterQuery.getInstanceQueries().size();
    }
  }

  /**
   * True when exactly one instance query exists. On a one-instance cluster, the same query also
   * satisfies the all-nodes category, since 1 equals 1.
   */
  private static class ExecutedOnSingleNodeInClusterAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults
  {
    public ExecutedOnSingleNodeInClusterAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      return false;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery)
    {
      return oracleClusterQuery.getInstanceQueries().size() == 1;
    }
  }

  /**
   * Delegates wholly to the cluster query's own comparison of its per-instance AWR plans.
   */
  private static class QueryPlansDifferBetweenNodesInClusterAWRQueryTypeResults extends StatisticsFilteredAWRQueryTypeResults
  {
    public QueryPlansDifferBetweenNodesInClusterAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      return false;
    }

    boolean isApplicableCore(AWRContext context, OracleClusterQuery oracleClusterQuery)
    {
      return oracleClusterQuery.awrQueryPlansDifferBetweenInstances();
    }
  }

  /**
   * Matches a single-instance query when any of its interval plans has a row source with the given
   * operation. Only that overload is overridden, so cluster queries fall through to the default
   * true.
   */
  private static class PlanOperationAWRQueryTypeResults extends FilteredAWRQueryTypeResults
  {
    private String _operation;

    public PlanOperationAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String operation, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
      _operation = operation;
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      // Stops at the first plan that contains the operation. An empty collection yields false, so
      // a query with no interval plans never matches.
      Collection<AWRQueryPlan> awrQueryPlans = oracleQuery.getAWRQueryPlansFromInterval();
      for (AWRQueryPlan awrQueryPlan : awrQueryPlans)
      {
        if (awrQueryPlan.hasRowSource(getOperation()))
        {
          return true;
        }
      }
      return false;
    }

    public String getOperation()
    {
      return _operation;
    }

    public InstrumentationCategory getInstrumentationCategory()
    {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }

  // Like PlanOperationAWRQueryTypeResults, but also matches the plan options.
  private static class PlanOperationAndOptionsAWRQueryTypeResults extends PlanOperationAWRQueryTypeResults
  {
    private String _options;

    public PlanOperationAndOptionsAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String operation, String options, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, operation, flaggedAbbreviation);
      _options = options;
    }

    /**
     * Overrides the parent's loop instead of calling it, because the operation-only test would
     * accept a row source with the operation whatever its options.
     */
    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      Collection<AWRQueryPlan> awrQueryPlans = oracleQuery.getAWRQueryPlansFromInterval();
      for (AWRQueryPlan awrQueryPlan : awrQueryPlans)
      {
        // Both operation and options go to one hasRowSource call. How a plan row satisfies the
        // pair is decided inside AWRQueryPlan.
        if (awrQueryPlan.hasRowSource(getOperation(), _options))
        {
          return true;
        }

      }
      return false;
    }
  }

  /**
   * True only when the interval holds two or more plans for the query. A single plan or none
   * leaves it out.
   */
  private static class MultiplePlansInIntervalAWRQueryTypeResults extends FilteredAWRQueryTypeResults
  {
    public MultiplePlansInIntervalAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      return oracleQuery.getAWRQueryPlansFromInterval().size() > 1;
    }

    public InstrumentationCategory getInstrumentationCategory()
    {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }

  private static class MultipleChildCursorsAWRQueryTypeResults extends FilteredAWRQueryTypeResults
  {
    public MultipleChildCursorsAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      // Either condition suffices, so a query with a single full row source plan still matches
      // when any child-cursor reason text is present.
      return oracleQuery.getFullRowSourcePlans().size() > 1 || oracleQuery.getReasonsForChildCursorsAsDisplayString().length() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory()
    {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }

  private static class HistoricPlansAWRQueryTypeResults extends FilteredAWRQueryTypeResults
  {
    public HistoricPlansAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      // Any historic plan qualifies; an empty collection excludes the query.
      return oracleQuery.getHistoricAWRQueryPlans().size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory()
    {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }

  private static class OptParamAWRQueryTypeResults extends FilteredAWRQueryTypeResults
  {
    public OptParamAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      // Checks the V$ data first. Because || short-circuits, the AWR data is consulted only when
      // the V$ list is empty.
      return oracleQuery.getOtherXMLWithOptParamSettings(OtherXMLType.OTHER_XML_V$).size() > 0 ||
             oracleQuery.getOtherXMLWithOptParamSettings(OtherXMLType.OTHER_XML_AWR).size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory()
    {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }

  private static class MaterializedViewAWRQueryTypeResults extends FilteredAWRQueryTypeResults
  {
    public MaterializedViewAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      // Same two-source pattern as the optimizer-parameter check, here using the materialized-view
      // lookup, with V$ checked before AWR.
      return oracleQuery.getOtherXMLWithMaterializedViews(OtherXMLType.OTHER_XML_V$).size() > 0 ||
             oracleQuery.getOtherXMLWithMaterializedViews(OtherXMLType.OTHER_XML_AWR).size() > 0;
    }

    public InstrumentationCategory getInstrumentationCategory()
    {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }

  private static class OutlineAWRQueryTypeResults extends FilteredAWRQueryTypeResults
  {
    public OutlineAWRQueryTypeResults(String fileName, String htmlHeader, String h3String, String flaggedAbbreviation)
    {
      super(fileName, htmlHeader, h3String, flaggedAbbreviation);
    }

    boolean isApplicableCore(AWRContext context, OracleQuery oracleQuery)
    {
      // Scans the V$ other-XML first and returns on the first entry that uses an outline. The AWR
      // list is read only if no V$ entry did.
      List<OtherXML> otherXMLs = oracleQuery.getOtherXML(OtherXMLType.OTHER_XML_V$);
      for (OtherXML otherXML : otherXMLs)
      {
        if (otherXML.usesOutline())
        {
          return true;
        }
      }
      otherXMLs = oracleQuery.getOtherXML(OtherXMLType.OTHER_XML_AWR);
      for (OtherXML otherXML : otherXMLs)
      {
        if (otherXML.usesOutline())
        {
          return true;
        }
      }
      return false;
    }

    public InstrumentationCategory getInstrumentationCategory()
    {
      return InstrumentationCategory.QUERY_PLAN_CATEGORY;
    }
  }

  /**
   * Keeps both default isApplicableCore overloads, so only the found-in flags decide. ALL_QUERIES
   * is built from it.
   */
  private static class UnfilteredAWRQueryTypeResults extends AWRQueryTypeResults
  {
    /**
     * Takes no abbreviation and always passes null for it.
     */
    private UnfilteredAWRQueryTypeResults(String fileName, String htmlHeader, String h3String)
    {
      super(fileName, htmlHeader, h3String, null);
    }
  }
}
