/*
 * Wraps a caller-supplied restriction callback as a named query filter. Builder queries are
 * restricted in place. Other queries are unwrapped to their raw form and rebuilt recursively, so
 * every leaf of an intersect or union tree receives the restrictions. The result is then wrapped
 * again as a new query. Applying the filter to in-memory objects is rejected.
 */
package gw.api.filters;

import com.elnovio.pl.system.database.impl.GroupingQuery;
import com.elnovio.pl.system.database.impl.IntersectQuery;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.UnionAllQuery;
import com.elnovio.pl.system.database.impl.UnionQuery;

import gw.api.database.IQuery;
import gw.api.database.IQueryBuilder;
import gw.api.database.Query;
import gw.lang.PublishInGosu;
import gw.pl.util.ArgCheck;

import java.util.function.Supplier;

/**
 * A filter that can be applied to queries on DB type objects.
 * <p/>
 * For filters that apply to lists of objects in memory, see {@link StandardBeanFilter}.
 * <p/>
 * Applying this filter to a list that is not query-based throws an {@link IllegalStateException}.
 */
@PublishInGosu
public class StandardQueryFilter implements IQueryFilter, IBeanFilter {

  /**
   * Evaluated on every toString call, so the label can differ between calls.
   */
  private final Supplier<String> _displayNameSupplier;
  private final QueryFilter _queryFilter;

  public StandardQueryFilter(String name, QueryFilter queryFilter) {
    this(() -> name, queryFilter);
  }

  public StandardQueryFilter(Supplier<String> displayNameSupplier, QueryFilter queryFilter) {
    ArgCheck.nonNull(displayNameSupplier, "displayNameSupplier");
    ArgCheck.nonNull(queryFilter, "queryFilter");

    _displayNameSupplier = displayNameSupplier;
    _queryFilter = queryFilter;
  }

  @Override
  public boolean applyFilter(Object obj) {
    // Always throws, so lists of in-memory objects are unsupported unless a subclass overrides
    // this method.
    throw new IllegalStateException("Query-based filter incorrectly applied to non-query-based listview");
  }

  @Override
  public IQuery filterQuery(IQuery query) {
    if (_queryFilter == null) {
      throw new IllegalStateException("Bean-based filter incorrectly applied to non-bean-based listview");
    }

    // Builder queries accept restrictions directly, so they are modified and the same object is
    // returned.
    if (query instanceof IQueryBuilder) {
      _queryFilter.addRestrictionsToQuery((IQueryBuilder) query);

      return query;
    } else {
      // Other queries are filtered on their raw form, so the caller receives a new wrapper rather
      // than its argument.
      com.elnovio.pl.system.database.Query pQuery = query.getRawQuery();
      com.elnovio.pl.system.database.Query newPQuery = filterQueryImpl(pQuery);
      return Query.fromRawQuery(newPQuery);
    }
  }

  private com.elnovio.pl.system.database.Query filterQueryImpl(com.elnovio.pl.system.database.Query query) {
    // Grouping queries are rebuilt with each side filtered first. For example, a union of A and B
    // becomes a union of filtered A and filtered B, and nested groupings recurse the same way.
    if (query instanceof GroupingQuery) {
      GroupingQuery gq = (GroupingQuery) query;
      com.elnovio.pl.system.database.Query lhs = filterQueryImpl(gq.getLhs());
      com.elnovio.pl.system.database.Query rhs = filterQueryImpl(gq.getRhs());
      if (gq instanceof IntersectQuery) {
        return new IntersectQuery(lhs, rhs);
      } else if (gq instanceof UnionQuery) {
        return new UnionQuery(lhs, rhs);
      } else if (gq instanceof UnionAllQuery) {
        return new UnionAllQuery(lhs, rhs);
      } else {
        // Grouping kinds other than these three are rejected rather than rebuilt with a different
        // set operation.
        throw new IllegalStateException("Unknown grouping query type: " + query.getClass());
      }
    } else if (query instanceof QueryImpl) {
      // Leaf queries are wrapped so the callback can add restrictions through the builder
      // interface, then unwrapped again for the enclosing grouping.
      IQuery newQuery = Query.fromRawQuery(query);
      _queryFilter.addRestrictionsToQuery((IQueryBuilder) newQuery);
      return newQuery.getRawQuery();
    } else {
      throw new IllegalStateException("Unknown query type: " + query.getClass());
    }
  }

  @Override
  public String toString() {
    return _displayNameSupplier.get();
  }

  /**
   * Callback that receives a query builder and adds its restrictions to it.
   */
  public interface QueryFilter {
    void addRestrictionsToQuery(IQueryBuilder query);
  }
}
