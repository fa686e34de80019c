/*
 * Supplies the names of all registered Gosu servlet types and a matching set of list filters for
 * call histories. The filter array has one slot more than there are types. Index 0 accepts every
 * row and leaves queries unchanged, and each later slot keeps only the histories of one servlet
 * type. Each type filter works both in memory and by adding an equality restriction to a query.
 */
package gw.api.profiler;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.servlet.GosuServlet;

import entity.GosuServletCallHistory;

import gw.api.locale.DisplayKey;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GosuServletProfilerPageHelper extends ProfilerPageHelper {
  private GosuServletProfilerPageHelper() {
  }

  public static List<String> getAllServletTypeNames() {
    Stream<GosuServlet.Entry> allServlets = GosuServlet.getAllServlets();
    return allServlets.map( e -> e.getType().getName()).collect( Collectors.toList() );
  }

  public static QueryBasedQueryFilter[] getAllServletTypeNameFilters() {
    // For example, two servlet types A and B give an array of three: All, A, B, with the types in
    // the order the servlets stream returns them.
    QueryBasedQueryFilter[] filters = new QueryBasedQueryFilter[getAllServletTypeNames().size() + 1];
    filters[0] = new QueryBasedQueryFilter() {
      public Query filterQuery(Query query) {
        return query;
      }

      public boolean applyFilter(Object objectToFilter) {
        return true;
      }

      public String toString() {
        return DisplayKey.get("Java.ListView.Filter.All");
      }
    };
    int cnt = 1;
    for (final String servletType : getAllServletTypeNames()) {
      filters[cnt] = new QueryBasedQueryFilter() {
        public boolean applyFilter(Object objectToFilter) {
          GosuServletCallHistory history = (GosuServletCallHistory)objectToFilter;
          // equals is called on the filter's own type, so a history with a null servlet type is
          // simply rejected.
          return servletType.equals(history.getGosuServletType());
        }

        public Query filterQuery(Query query) {
          query.getPrimaryTableObject().getRestriction().compareEquals(
              GosuServletCallHistory.GOSUSERVLETTYPE_PROP.get(), servletType, true);
          return query;
        }
        
        // The servlet type name also serves as the filter's label.
        public String toString() {
          return servletType;
        }
      };
      cnt++;
    }
    return filters;
  }
}
