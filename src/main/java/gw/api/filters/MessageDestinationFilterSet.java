/*
 * Builds the filter options for message destinations: an "all" entry followed by one
 * MessageDestinationFilter per configured destination, in configuration order. A new array is
 * built on every call.
 */
package gw.api.filters;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.config.MessagingConfiguration;

import gw.api.util.CoreFilters;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public class MessageDestinationFilterSet implements IGosuClassObject {

  static {
    Bootstrap.init();
  }

  public QueryBasedQueryFilter[] getFilterOptions() {
    MessagingConfiguration metadata = PLDependencies.getMessagingConfiguration();
    DestinationConfig[] destinations = (metadata == null) ? null : metadata.getDestinations();

    // One slot per destination plus the leading "all" entry. Without a configuration, the array
    // holds only that entry.
    QueryBasedQueryFilter[] filters = new QueryBasedQueryFilter[((destinations == null) ? 0 : destinations.length) + 1];

    int i = 0;
    filters[i++] = CoreFilters.ALL;
    // e is the last destination index. j starts at -1 and is incremented before use, so indexes 0
    // through e are visited. For example, three destinations give e = 2 and j = 0, 1, 2.
    int e = ((destinations == null) ? -1 : destinations.length) - 1;
    int j = -1;
    if (destinations != null) {
      while (j != e) {
        ++j;
        final DestinationConfig destination = destinations[j];

        filters[i++] = new MessageDestinationFilter(destination);
      }
    }

    return filters;
  }


  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
