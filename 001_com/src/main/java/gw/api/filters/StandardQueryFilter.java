package gw.api.filters;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.GroupingQuery;
import com.elnovio.pl.system.database.impl.IntersectQuery;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.UnionAllQuery;
import com.elnovio.pl.system.database.impl.UnionQuery;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.util.ArgCheck;

import gw.api.database.IQuery;
import gw.api.database.IQueryBuilder;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * A \emph{QueryFilter} implementation for those views that are backed by a \emph{Query} object.
 * The \emph{QueryFilter} is an Interface that only declares one method -- \emph{addRestrictionsToQuery}.
 * In the constructor you define a class that implements \emph{QueryFilter} and implement
 * \emph{addRestrictionsToQuery} with your filter logic.
 *<p>
 * You can apply simple filters to your query. Here is the code to add a filter to the
 * <b>Username</b> columnKey in the <i>Users</i> view:
 * <pre>
 *  <code>
 *   AllUsersView.addFilter ( new StandardQueryFilter( ["* Kid's Users", <br>
 *     // Implementing the QueryFilter interface <br>
 *     new StandardQueryFilter.QueryFilter() {<br>
 *       // Implement the required method of this interface <br>
 *       public void addRestrictionsToQuery( IQueryBuilder queryBuilder ) {<br>
 *       // Here is where you really apply the filter to query object <br>
 *         notLikeIgnoreCaseSubstring( User#UserName, "kid" );<br>
 *	   } <br>
 *  };</code>           
 * </pre>
 * This filter excludes all users that contain the word <b>kid</b> in their username.
 * Notice that the word <b>kid</b> is not case-sensitive.
 * <p>
 * You can construct much more elaborate filters by including and/or adding multiple constraints.
 * Here is a filtering one of the columns for today's date.
 * </p>
 * <pre>
 *  <code><font color="#004000">AllUsersView</font><font color="#606060">.</font><font color="#004000">addFilter </font><font color="#606060">( new </font><font color="#000000">StandardQueryFilter</font><font color="#606060">(<br> </font><font color="#700000">"* Has created Exception "</font><font color="#606060">, <br>//interface implementation <br>new </font><font color="#000000">StandardQueryFilter.QueryFilter</font><font color="#606060">() { <br>//implement the method of this interface <br>public void </font><font color="#004000">addRestrictionsToQuery</font><font color="#606060">( I</font><font color="#000000">QueryBuilder</font> qb ) { <br>qb.join( User#<font color="#004000">Exceptions </font><font color="#606060">); <br>qb.compare( </font><font color="#000000">Exception</font><font color="#606060">#</font><font color="#005000">ThrowA </font><font color="#606060">, </font><font color="#000000">Equals </font><font color="#606060">, </font><font color="#000000">Exception</font><font color="#606060">#</font><font color="#004000">ThrowB </font><font color="#606060">);<br>} <br>} <br>) <br>);</font></font>
 * </code>
 * </pre>
 */
@PublishInGosu
public class StandardQueryFilter implements QueryBasedQueryFilter {

  /**
   * Used only as the display text returned by toString.
   */
  private final String _name;
  private final QueryFilter _queryFilter;

  @Scriptable
  public StandardQueryFilter(String name, QueryFilter queryFilter) {
    ArgCheck.nonNull(queryFilter, "queryFilter");
    _name = name;
    _queryFilter = queryFilter;
  }

  /**
   * This filter only rewrites queries, so applying it to individual beans always throws.
   */
  public boolean applyFilter(Object obj) {
    throw new IllegalStateException("Query-based filter incorrectly applied to non-query-based listview");
  }

  public Query filterQuery(Query query) {
    if (_queryFilter == null)
      throw new IllegalStateException("Bean-based filter incorrectly applied to non-bean-based listview");
    else
      return filterQueryImpl(query);
  }

  /**
   * Recurses through grouping queries and rebuilds the same grouping with both sides filtered, so
   * every leaf query gets the restrictions. E.g. Union(A, Intersect(B, C)) becomes Union(A',
   * Intersect(B', C')).
   */
  private Query filterQueryImpl(Query query) {
    if (query instanceof GroupingQuery) {
      GroupingQuery gq = (GroupingQuery) query;
      Query lhs = filterQueryImpl(gq.getLhs());
      Query rhs = filterQueryImpl(gq.getRhs());

      // Only these three grouping kinds are rebuilt; any other GroupingQuery subclass throws.
      if (gq instanceof IntersectQuery)
        return new IntersectQuery(lhs, rhs);
      else if (gq instanceof UnionQuery)
        return new UnionQuery(lhs, rhs);
      else if (gq instanceof UnionAllQuery)
        return new UnionAllQuery(lhs, rhs);
      else
        throw new IllegalStateException("Unknown grouping query type: " + query.getClass());
    } else if (query instanceof QueryImpl) {
      // Wraps the raw query so the callback can add restrictions through IQueryBuilder; the cast
      // throws if the wrapper does not implement it.
      IQuery newQuery = gw.api.database.Query.fromRawQuery(query);
      _queryFilter.addRestrictionsToQuery((IQueryBuilder) newQuery);
      // Callers must use the returned query rather than the one they passed in.
      return newQuery.getRawQuery();
    }
    else
      throw new IllegalStateException("Unknown query type: " + query.getClass());
  }

  public String toString() {
    return _name;
  }

  public interface QueryFilter {
    public void addRestrictionsToQuery(IQueryBuilder queryBuilder);
  }
}
