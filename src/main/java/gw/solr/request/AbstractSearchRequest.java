package gw.solr.request;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.ArrayList;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

/**
 * Base class for search requests. generateQuery builds the query, the filter and the sort fields
 * from the request's criteria; the getters render what it built.
 *
 * @param <T> the type of the search results
 */
public abstract class AbstractSearchRequest<T> implements IGosuClassObject {

  protected ISolrQueryElement _query;
  protected ISolrQueryElement _filter;
  /**
   * Solr sort clauses in order, each "field asc" or "field desc".
   */
  protected final List<String> _sortFields = new ArrayList<String>();
  protected String _groupField;
  protected int _groupLimit = 1;

  static {
    Bootstrap.init();
  }

  /**
   * Builds _query, _filter and _sortFields from the request's criteria.
   */
  public abstract void generateQuery();

  /**
   * @param regenerate if true, generateQuery runs first
   * @return the query string, or null if there is no query
   */
  public String getQueryString(boolean regenerate) {
    if (regenerate) {
      generateQuery();
    }
    return _query == null ? null : _query.toString(new StringBuilder()).toString();
  }

  /**
   * @param regenerate if true, generateQuery runs first
   * @return the filter query string, or null if there is no filter
   */
  public String getQueryFilter(boolean regenerate) {
    if (regenerate) {
      generateQuery();
    }
    return _filter == null ? null : _filter.toString(new StringBuilder()).toString();
  }

  /**
   * @param regenerate if true, generateQuery runs first
   * @return the sort clauses joined by commas, or null if there are none
   */
  public String getSortString(boolean regenerate) {
    if (regenerate) {
      generateQuery();
    }
    return _sortFields.isEmpty() ? null : String.join(",", _sortFields);
  }

  /**
   * @return the field results are grouped on, or null for no grouping
   */
  public String getGroupField() {
    return _groupField;
  }

  /**
   * @return the number of results returned for each group
   */
  public int getGroupLimit() {
    return _groupLimit;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

}
