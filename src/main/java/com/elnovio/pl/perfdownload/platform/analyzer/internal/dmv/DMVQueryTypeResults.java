/*
 * Defines a fixed set of query categories, each a singleton pairing an output file name and title
 * text with an isApplicable test that decides whether a DMVQuery belongs to it. Most tests inspect
 * the text from getUpperCaseSQLText, using a required leading keyword, a required fragment, a
 * regex, or a combination of these. Others ask the query whether it has an index hint, or scan its
 * plans' relop nodes for a physical operator. Callers test a query against every entry of
 * ALL_QUERY_TYPE_RESULTS, so one query can fall into several categories at once. No instance
 * changes its fields after construction.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import java.util.regex.Pattern;

/**
 * A class that represents the results for a kind of query such as deletes/inserts/selects/updates
 */
public abstract class DMVQueryTypeResults
{
  /**
   * DELETES, INSERTS, SELECTS and UPDATES are package-visible because NON_SELECTS_OR_DMLS defines
   * itself as matching none of these four.
   */
  static final DMVQueryTypeResults DELETES = new PrefixDMVQueryTypeResults( "TopDeletes.html", "Deletes", "DELETE" );
  static final DMVQueryTypeResults INSERTS = new PrefixDMVQueryTypeResults( "TopInserts.html", "Inserts", "INSERT" );
  private static final DMVQueryTypeResults INSERT_SELECTS
    = new PrefixAndContainsDMVQueryTypeResults( "TopInsertSelects.html", "Insert Selects", "INSERT", " SELECT " );
  static final DMVQueryTypeResults SELECTS
    = new PrefixDMVQueryTypeResults( "TopSelects.html", "Selects", "SELECT" );
  /**
   * The body is matched against the upper-cased text, whose runs of whitespace are collapsed to
   * single spaces, so it is written with single spaces.
   */
  private static final DMVQueryTypeResults MULTIROW_UPDATES
    = new PrefixAndContainsDMVQueryTypeResults( "TopMultirowUpdates.html", "Multirow Updates", "UPDATE", "= CASE WHEN" );
  /**
   * Unlike the other statement kinds, this one also matches text that does not start with UPDATE
   * but contains the word with a space on each side.
   */
  static final DMVQueryTypeResults UPDATES
    = new PrefixOrContainsDMVQueryTypeResults( "TopUpdates.html", "Updates", "UPDATE", " UPDATE " );
  private static final DMVQueryTypeResults UPDLOCK_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopUPDLOCKQueries.html", "UPDLOCK Queries", "SELECT", "UPDLOCK" );
  private static final DMVQueryTypeResults NON_SELECTS_OR_DMLS
    = new NonSelectsOrDMLDMVQueryTypeResults( "TopMiscStatements.html", "Misc Statements" );
  private static final DMVQueryTypeResults CONTAINS_SEARCHES
    = new PrefixAndContainsDMVQueryTypeResults("TopContainsSearches.html", "Queries with contains() Search", "SELECT", "CONTAINSSEARCH:");
  private static final DMVQueryTypeResults GROUP_BYS
    = new PrefixAndContainsDMVQueryTypeResults("TopGroupByQueries.html", "Queries with GROUP BY", "SELECT", " GROUP BY ");
  private static final DMVQueryTypeResults INTERSECTS
    = new PrefixAndContainsDMVQueryTypeResults("TopIntersects.html", "Queries With INTERSECT", "SELECT", " INTERSECT ");
  /**
   * There is no prefix test here, so the literal marker counts wherever it appears, in any kind of
   * statement.
   */
  private static final DMVQueryTypeResults ISNULLS
    = new ContainsDMVQueryTypeResults("TopIsNulls.html", "Queries With IS NULL Predicate", "ISNULL:");
  /**
   * The surrounding spaces keep this from matching inside longer words. "WHERE NAME LIKE 'A%'"
   * matches, but "UNLIKELY" does not.
   */
  private static final DMVQueryTypeResults LIKES
    = new PrefixAndContainsDMVQueryTypeResults("TopLikes.html", "Queries With LIKE", "SELECT", " LIKE ");
  private static final DMVQueryTypeResults TOPS
    = new PrefixAndContainsDMVQueryTypeResults("TopTops.html", "Queries With TOP", "SELECT", " TOP ");
  private static final DMVQueryTypeResults UNIONS
    = new PrefixAndContainsDMVQueryTypeResults("TopUnions.html", "Queries With UNION", "SELECT", " UNION ");
  public static final DMVQueryTypeResults ALL_EFF_DATED_VERSION_BEAN_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopAllEffDatedVersionBeanQueries.html", "All Effective Dated Bean Version Queries", "SELECT", " AVROOT." );
  public static final DMVQueryTypeResults ARRAY_LOAD_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopArrayLoadQueries.html", "Array Load Queries", "SELECT", " AROOT." );
  public static final DMVQueryTypeResults ARRAY_LOAD_MULTIPLE_PARENTS_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopArrayLoadMultipleParentsQueries.html", "Array Load (with Multiple Parent Ids)Queries", "SELECT", " AMROOT." );
  public static final DMVQueryTypeResults BEAN_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopBeanQueries.html", "Bean Queries", "SELECT", " BROOT." );
  public static final DMVQueryTypeResults EFF_DATED_ARRAY_LOAD_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopEffDatedArrayLoadQueries.html", "Effective Dated Array Load Queries", "SELECT", " FAROOT." );
  private static final DMVQueryTypeResults GOSU_API_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopGosuAPIQueries.html", "Gosu API Queries", "SELECT", " GROOT." );
  private static final DMVQueryTypeResults GOSU_FINDER_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopGosuFinderQueries.html", "Gosu Finder Queries", "SELECT", " RBROOT." );
  /**
   * The trailing space requires TOP as a separate word right after SELECT. "SELECT TOP 10 ..."
   * matches here and also in TOPS, because it contains " TOP ".
   */
  private static final DMVQueryTypeResults FIRST_CHUNK_QUERIES
    = new PrefixDMVQueryTypeResults( "TopFirstChunkQueries.html", "First Chunk Queries", "SELECT TOP ");
  public static final DMVQueryTypeResults LINK_CHAIN_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopLinkChainQueries.html", "Link Chain Queries", "SELECT", " LCROOT." );
  public static final DMVQueryTypeResults OTHER_EFF_DATED_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopOtherEffDatedQueries.html", "Other Effective Dated Queries", "SELECT", " QAROOT.BRANCHID =" );
  /**
   * With no leading space, this fragment matches any token ending in "QROOT.", not only one
   * preceded by a space.
   */
  private static final DMVQueryTypeResults ROW_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopRowQueries.html", "Row Queries", "SELECT", "QROOT." );
  private static final DMVQueryTypeResults SUBSEQUENT_CHUNK_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopSubsequentChunkQueries.html", "Subsequent Chunk Queries", "SELECT", " ROWNUMBER BETWEEN " );
  private static final DMVQueryTypeResults VIEW_BEAN_QUERIES
    = new PrefixAndContainsDMVQueryTypeResults( "TopViewBeanQueries.html", "View Bean Queries", "SELECT", " VBROOT." );

  /**
   * The pattern needs a dot, "ST", at least one word character, an optional single whitespace and
   * then "(". "G.STDISTANCE(" and "G.STX (" match, but "G.ST(" does not.
   */
  private static final DMVQueryTypeResults SPATIAL_QUERIES = new PrefixAndContainsRegexDMVQueryTypeResults( "SpatialQueries.html", "Spatial Queries", "SELECT", Pattern.compile( "\\.ST\\w+?\\s?\\(" ) );
  private static final DMVQueryTypeResults INDEX_HINTED_STATEMENTS = new IndexHintedDMVQueryTypeResults( "TopHintedQueries.html", "Queries With Index Hints" );
  private static final DMVQueryTypeResults QUERIES_WITH_EMBEDDED_COMMENTS = new ContainsDMVQueryTypeResults( "TopQueriesWithEmbeddedComments.html", "Queries with Embedded Comments", " /*" );
  /**
   * This entry and the next both look for "Stream Aggregate" nodes. This one also requires a group
   * by on the node, so its matches are a subset of the next entry's.
   */
  private static final DMVQueryTypeResults QUERIES_WITH_GROUPED_STREAM_AGGREGATES = new StreamAggregateWithGroupByDMVQueryTypeResults( "TopQueriesWithGroupedStreamAggregates.html", "Queries with Grouped Stream Aggregates" );
  private static final DMVQueryTypeResults QUERIES_WITH_STREAM_AGGREGATES = new PhysicalRelOpDMVQueryTypeResults( "TopQueriesWithStreamAggregates.html", "Queries with Stream Aggregates", "Stream Aggregate" );

  /**
   * Static fields initialise in textual order, so this array must stay below every instance it
   * lists. Otherwise the slots for later-declared fields would hold null.
   */
  public final static DMVQueryTypeResults[] ALL_QUERY_TYPE_RESULTS =
    new DMVQueryTypeResults[]{
      SELECTS,
      DELETES,
      INSERTS,
      INSERT_SELECTS,
      UPDATES,
      MULTIROW_UPDATES,
      UPDLOCK_QUERIES,
      NON_SELECTS_OR_DMLS,
      INDEX_HINTED_STATEMENTS,
      LIKES,
      INTERSECTS,
      UNIONS,
      TOPS,
      GROUP_BYS,
      BEAN_QUERIES,
      ARRAY_LOAD_QUERIES,
      ARRAY_LOAD_MULTIPLE_PARENTS_QUERIES,
      EFF_DATED_ARRAY_LOAD_QUERIES,
      VIEW_BEAN_QUERIES,
      GOSU_API_QUERIES,
      GOSU_FINDER_QUERIES,
      ROW_QUERIES,
      LINK_CHAIN_QUERIES,
      SPATIAL_QUERIES,
      FIRST_CHUNK_QUERIES,
      SUBSEQUENT_CHUNK_QUERIES,
      QUERIES_WITH_EMBEDDED_COMMENTS,
      ISNULLS,
      QUERIES_WITH_STREAM_AGGREGATES,
      QUERIES_WITH_GROUPED_STREAM_AGGREGATES,
      OTHER_EFF_DATED_QUERIES,
      ALL_EFF_DATED_VERSION_BEAN_QUERIES,
      CONTAINS_SEARCHES,
    };
  private final String _fileName;
  private final String _titleBody;

  protected DMVQueryTypeResults( String fileName, String titleBody )
  {
    _fileName = fileName;
    _titleBody = titleBody;
  }

  public String getFileName()
  {
    return _fileName;
  }

  public String getTitleBody()
  {
    return _titleBody;
  }

  /**
   * Equality is by identity, and equal objects are the same object, so hashing on the file name
   * stays consistent with equals.
   */
  @Override
  public int hashCode()
  {
    return _fileName.hashCode();
  }

  @Override
  public boolean equals( Object obj )
  {
    return this == obj;
  }

  /**
   * This default matches nothing. Every subclass here overrides it with its own test.
   */
  public boolean isApplicable( DMVQuery dmvQuery )
  {
    return false;
  }

  /**
   * Matches when the text returned by getUpperCaseSQLText begins with the prefix. The comparison
   * is case-sensitive, so prefixes are written in upper case.
   */
  private static class PrefixDMVQueryTypeResults extends DMVQueryTypeResults
  {
    private String _prefix;

    private PrefixDMVQueryTypeResults( String fileName, String titleBody, String prefix )
    {
      super( fileName, titleBody );
      _prefix = prefix;
    }

    @Override
    public boolean isApplicable( DMVQuery dmvQuery )
    {
      return dmvQuery.getUpperCaseSQLText().startsWith( _prefix );
    }
  }

  private static class ContainsDMVQueryTypeResults extends DMVQueryTypeResults
  {
    private String _body;

    private ContainsDMVQueryTypeResults( String fileName, String titleBody, String body )
    {
      super( fileName, titleBody );
      _body = body;
    }

    @Override
    public boolean isApplicable( DMVQuery dmvQuery )
    {
      // Matches the fragment anywhere in the text, including at position zero.
      return dmvQuery.getUpperCaseSQLText().contains( _body );
    }
  }

  private static class PrefixOrContainsDMVQueryTypeResults extends PrefixDMVQueryTypeResults
  {
    private String _body;

    private PrefixOrContainsDMVQueryTypeResults( String fileName, String titleBody, String prefix, String body )
    {
      super( fileName, titleBody, prefix );
      _body = body;
    }

    @Override
    public boolean isApplicable( DMVQuery dmvQuery )
    {
      // The prefix test runs first. The contains test is evaluated only when the text does not
      // start with the prefix.
      return super.isApplicable( dmvQuery ) || dmvQuery.getUpperCaseSQLText().contains( _body );
    }
  }

  private static class PrefixAndContainsDMVQueryTypeResults extends PrefixDMVQueryTypeResults
  {
    private String _body;

    private PrefixAndContainsDMVQueryTypeResults( String fileName, String titleBody, String prefix, String body )
    {
      super( fileName, titleBody, prefix );
      _body = body;
    }

    @Override
    public boolean isApplicable( DMVQuery dmvQuery )
    {
      // Both conditions must hold. Because of short-circuiting, the fragment search is skipped
      // when the prefix does not match.
      return super.isApplicable( dmvQuery ) && dmvQuery.getUpperCaseSQLText().contains( _body );
    }
  }

  private static class PrefixAndContainsRegexDMVQueryTypeResults extends PrefixDMVQueryTypeResults
  {
    private Pattern _bodyPattern;

    private PrefixAndContainsRegexDMVQueryTypeResults( String fileName, String titleBody, String prefix, Pattern bodyPattern )
    {
      super( fileName, titleBody, prefix );
      _bodyPattern = bodyPattern;
    }

    @Override
    public boolean isApplicable( DMVQuery dmvQuery )
    {
      // find() searches for the pattern anywhere in the text rather than requiring the whole text
      // to match.
      return super.isApplicable( dmvQuery ) && _bodyPattern.matcher( dmvQuery.getUpperCaseSQLText() ).find();
    }
  }

  private static class IndexHintedDMVQueryTypeResults extends DMVQueryTypeResults
  {
    private IndexHintedDMVQueryTypeResults( String fileName, String titleBody )
    {
      super( fileName, titleBody );
    }

    @Override
    public boolean isApplicable( DMVQuery dmvQuery )
    {
      // The decision rests entirely on the query object, not on its text.
      return dmvQuery.hasIndexHint();
    }
  }

  private static class NonSelectsOrDMLDMVQueryTypeResults extends DMVQueryTypeResults
  {
    private NonSelectsOrDMLDMVQueryTypeResults( String fileName, String titleBody )
    {
      super( fileName, titleBody );
    }

    @Override
    public boolean isApplicable( DMVQuery dmvQuery )
    {
      // Matches only when all four basic kinds reject the query. For example, "CREATE TABLE T"
      // starts with none of the four keywords and lacks " UPDATE ", so it lands here. The four
      // fields are read at call time, so declaration order does not matter for this test.
      return !DMVQueryTypeResults.DELETES.isApplicable( dmvQuery ) &&
             !DMVQueryTypeResults.INSERTS.isApplicable( dmvQuery ) &&
             !DMVQueryTypeResults.SELECTS.isApplicable( dmvQuery ) &&
             !DMVQueryTypeResults.UPDATES.isApplicable( dmvQuery );
    }
  }

  private static class PhysicalRelOpDMVQueryTypeResults extends DMVQueryTypeResults
  {
    private String _physicalRelOp;

    private PhysicalRelOpDMVQueryTypeResults( String fileName, String titleBody, String physicalRelOp )
    {
      super( fileName, titleBody );
      _physicalRelOp = physicalRelOp;
    }

    @Override
    public boolean isApplicable( DMVQuery dmvQuery )
    {
      // Checks every relop node of every plan and stops at the first node that passes both tests.
      // A query with no plans or no nodes is not applicable.
      for( DMVPlan plan : dmvQuery.getPlans() )
      {
        for( DMVPlanRelopNode relOp : plan.getPlanRelopNodes() )
        {
          // The operator name must equal the configured string exactly. Only then is the per-node
          // hook consulted, which lets subclasses add a condition on that node.
          if( relOp.getPhysicalOperator().equals( _physicalRelOp ) && isApplicable( dmvQuery, relOp ) )
          {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * This hook accepts any node whose operator already matched. Subclasses override it to narrow
     * the match.
     */
    protected boolean isApplicable( DMVQuery dmvQuery, DMVPlanRelopNode relOp )
    {
      return true;
    }
  }

  private static class StreamAggregateWithGroupByDMVQueryTypeResults extends PhysicalRelOpDMVQueryTypeResults
  {
    private StreamAggregateWithGroupByDMVQueryTypeResults( String fileName, String titleBody )
    {
      super( fileName, titleBody, "Stream Aggregate" );
    }

    @Override
    protected boolean isApplicable( DMVQuery dmvQuery, DMVPlanRelopNode relOp )
    {
      // The hook runs only for nodes whose physical operator equals "Stream Aggregate". The cast
      // therefore requires every such node to be a StreamAggregatePhysicalRelopNode, otherwise it
      // throws ClassCastException.
      DMVPlanRelopNode.StreamAggregatePhysicalRelopNode planNode = (DMVPlanRelopNode.StreamAggregatePhysicalRelopNode)relOp;
      return planNode.containsGroupBy();
    }
  }
}
