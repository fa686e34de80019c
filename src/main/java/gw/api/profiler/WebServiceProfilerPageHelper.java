/*
 * Supplies page data for web service profiling. It gives the sorted names of the web service types
 * that resolve to Gosu classes and pass the servlet's error check. It also passes through
 * operation names and builds list filters over SoapCallHistory. getServiceNameFilters puts an
 * "all" filter first, then one filter per service name, and each filter can either restrict a
 * database query or test a loaded row.
 */
package gw.api.profiler;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;

import entity.SoapCallHistory;

import gw.api.locale.DisplayKey;
import gw.api.webservice.WebServiceDiscoveryAPIHelper;
import gw.internal.xml.ws.server.WebservicesServletBase;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebServiceProfilerPageHelper extends ProfilerPageHelper {
  /**
   * Private constructor, because only static members are meant to be used.
   */
  private WebServiceProfilerPageHelper() {
  }

  public static List<String> getAllServiceNames() {
    List<String> allWSDLsAsString = new ArrayList<>();

    String[] webservices = WebservicesServletBase.getAllWebserviceTypesStatic();
    for (String name : webservices) {
      IType type = TypeSystem.getByFullNameIfValid(name);
      // Names that don't resolve to a Gosu class are skipped, and so are services whose error
      // check returns a non-null result.
      if (type instanceof IGosuClass) {
        if (WebservicesServletBase.checkWebServiceForErrors(type) == null) {
          allWSDLsAsString.add(type.getName());
        }
      }
    }
    Collections.sort(allWSDLsAsString);
    return allWSDLsAsString;
  }

  public static List<String> getAllOperationNames(String serviceName) {
    return WebServiceDiscoveryAPIHelper.getAllOperationNames(serviceName);
  }

  public static QueryBasedQueryFilter[] getServiceNameFilters() {
    // The array is sized for the service names plus the leading "all" entry; getAllServiceNames is
    // called again below, so it must return the same number of names both times.
    QueryBasedQueryFilter[] filters = new QueryBasedQueryFilter[getAllServiceNames().size() + 1];

    filters[0] = new QueryBasedQueryFilter() {
      public Query filterQuery(Query query) { return query; }
      public boolean applyFilter(Object obj) { return true; }
      public String toString() { return DisplayKey.get("Java.ListView.Filter.All"); }
    };
    int i = 1;
    for (final String serviceName : getAllServiceNames()) {
      filters[i++] = new QueryBasedQueryFilter() {
        public boolean applyFilter(Object obj) {
          SoapCallHistory history = (SoapCallHistory) obj;
          return serviceName.equals(history.getServiceName());
        }

        public Query filterQuery(Query query) {
          // Adds an equality restriction on the service name so the database does the filtering;
          // applyFilter makes the same comparison in memory.
          query.getPrimaryTableObject().getRestriction().compareEquals(SoapCallHistory.SERVICENAME_PROP.get(), serviceName, true);
          return query;
        }

        public String toString() { return serviceName; }
      };
    }

    return filters;
  }
}
