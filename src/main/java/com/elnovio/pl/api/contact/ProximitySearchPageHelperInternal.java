/*
 * Gives other code two static entry points into ProximitySearchPageHelper. Each one fetches the
 * FriendAccess implementation from an accessor keyed by ProximitySearchPageHelper.class and passes
 * its arguments straight through in the order received.
 */
package com.elnovio.pl.api.contact;

import com.elnovio.pl.system.internal.FriendAccessor;
import com.elnovio.pl.system.service.search.CommonContactSearchCriteria;
import com.elnovio.pl.web.navigation.Location;

import gw.api.contact.ProximitySearchPageHelper;
import gw.api.database.IQueryBeanResult;

public final class ProximitySearchPageHelperInternal {

  private ProximitySearchPageHelperInternal() {
    // disallow construction
  }

  public static final FriendAccessor<FriendAccess> FRIEND_ACCESSOR =
    new FriendAccessor<FriendAccess>(ProximitySearchPageHelper.class);


  // friend access methods

  public static IQueryBeanResult checkProximitySearchForErrors(ProximitySearchPageHelper proximitySearchPageHelper, CommonContactSearchCriteria searchCriteria, IQueryBeanResult queryResult, Location location) {
    // Returns whatever result the implementation produces; this wrapper adds no checks or
    // fallbacks of its own.
    return FRIEND_ACCESSOR.access().checkProximitySearchForErrors(proximitySearchPageHelper, searchCriteria, queryResult, location);
  }

  /**
   * Takes location before searchCriteria, the reverse of checkProximitySearchForErrors. Because
   * the two types differ, swapping them fails to compile rather than passing wrong values
   * silently.
   */
  public static void copyAndGeocodeProximitySearchCenter(ProximitySearchPageHelper proximitySearchPageHelper, Location location, CommonContactSearchCriteria searchCriteria) {
    FRIEND_ACCESSOR.access().copyAndGeocodeProximitySearchCenter(proximitySearchPageHelper, location, searchCriteria);
  }


  // inner interfaces

  public interface FriendAccess {
    public IQueryBeanResult checkProximitySearchForErrors(ProximitySearchPageHelper proximitySearchPageHelper, CommonContactSearchCriteria searchCriteria, IQueryBeanResult queryResult, Location location);

    public void copyAndGeocodeProximitySearchCenter(ProximitySearchPageHelper proximitySearchPageHelper, Location location, CommonContactSearchCriteria searchCriteria);
  }

}
