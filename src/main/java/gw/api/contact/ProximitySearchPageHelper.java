package gw.api.contact;

import com.elnovio.pl.api.contact.ProximitySearchPageHelperInternal;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.search.CommonContactSearchCriteria;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.widget.WebMessage;

import entity.Address;
import entity.ProximitySearchParameters;

import gw.api.database.IQueryBeanResult;
import gw.api.geocode.GeocodeUtils;
import gw.api.system.PLConfigParameters;
import gw.api.web.PageHelper;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.BundleProvider;

import java.util.ArrayList;
import java.util.List;

import pcf.api.Location;

import typekey.GeocodeStatus;
import typekey.UnitOfDistance;

/**
 * Page helper for proximity searches: geocodes the search center, reports result shortfalls
 * and builds the proximity search parameter choices.
 */
@PublishInGosu
@SuppressWarnings({"UnusedDeclaration"})
public class ProximitySearchPageHelper implements PageHelper {
  // Gives the internal class access to the private methods below.
  static {
    ProximitySearchPageHelperInternal.FRIEND_ACCESSOR.init(new ProximitySearchPageHelperInternal.FriendAccess() {
      public IQueryBeanResult checkProximitySearchForErrors(ProximitySearchPageHelper proximitySearchPageHelper, CommonContactSearchCriteria csc, IQueryBeanResult qp, com.elnovio.pl.web.navigation.Location webLocation) {
        return proximitySearchPageHelper.checkProximitySearchForErrors(csc, qp, webLocation);
      }

      public void copyAndGeocodeProximitySearchCenter(ProximitySearchPageHelper proximitySearchPageHelper, com.elnovio.pl.web.navigation.Location webLocation, CommonContactSearchCriteria csc) {
        proximitySearchPageHelper.copyAndGeocodeProximitySearchCenter(webLocation, csc);
      }
    });
  }

  public static Boolean useMetricDistance() {
    return GeocodeUtils.useMetricDistance();
  }

  public static Boolean useGeocodeUIinAddressBook() {
    // Use the PLConfigParms
    return PLConfigParameters.UseGeocodingInAddressBook.getValue();
  }

  public static Boolean useGeocodeUILocally() {
    return PLConfigParameters.UseGeocodingInPrimaryApp.getValue();
  }

  /**
   * State that is not managed by any entity; the cache lives as long as this helper,
   * so it persists across the requests made with it.
   */
  private DrivingDirectionsCache _drivingDirectionsCache = new DrivingDirectionsCache();

  public DrivingDirectionsCache getDrivingDirectionsCache() {
    return _drivingDirectionsCache;
  }

  // Returns the query result unchanged except for nearest-N proximity searches; only there are
  // empty results or too few results reported.
  private IQueryBeanResult checkProximitySearchForErrors(CommonContactSearchCriteria csc, IQueryBeanResult qp, Location webLocation) {
    if (!csc.isProximitySearch() || csc.getProximitySearchParameters().isDistanceBasedSearch()) {
      // If not doing a distance-based search, then:
      // - first, fail loudly if _zero_ items are found (so you don't get a blank screen),
      // - next, warn if you did get results, but fewer than the number requested.
      return qp;
    }
    int numResults = qp.getCount();
    // No results is an error, so the page shows a message instead of an empty list.
    if (numResults == 0) {
      // Name the number requested *and* the limiting distance.
      throw new UserDisplayableException(
          new DisplayKey("Java.AddressBook.Error.Geocode.NoNearest"),
          csc.getProximitySearchParameters().getNumber(),
          GeodataUtils.getMaxRadiusString());
    } else {
      // Fewer results than requested is only an INFO message; the results are still returned. For
      // example, 10 requested and 4 found shows 10, 4 and the radius.
      if (numResults < csc.getProximitySearchParameters().getNumber()) {
        // Name all three items - the number requested and found, *and* the limiting radius.
        com.elnovio.pl.web.navigation.Location internalLocation = PCFTypeUtil.getLocationWidget(webLocation);
        internalLocation.getWebMessageContext().addRequestScopeMessage(
            new WebMessage(internalLocation.getScreen(),
                WebMessage.Severity.INFO,
                gw.api.locale.DisplayKey.get("Java.AddressBook.Error.Geocode.FewerNearest",
                    csc.getProximitySearchParameters().getNumber(),
                    numResults,
                    GeodataUtils.getMaxRadiusString())
            )
        );
      }
    }
    return qp;
  }

  // Runs before a proximity search. It geocodes the center only when the address changed, and
  // otherwise reuses the saved geocode.
  private void copyAndGeocodeProximitySearchCenter(Location webLocation, CommonContactSearchCriteria csc) {
    ProximitySearchParameters psp = csc.getProximitySearchParameters();
    Address psc = csc.getProximitySearchCenter();
    // A non-proximity search must not carry a stale geocode forward. The null check is only needed
    // here; below, psp is assumed present.
    if (!csc.isProximitySearch()) {
      // Clear fields - we did not search using proximity but we have proximity search data which is wrong
      if (psp != null) {
        clearSavedSearch(csc);
      }
      return;
    }
    // The last address used for a proximity search, if any.
    String lastAddress = psp.getSavedSearchCenter();
    // The string representation of the caller's current search address.
    String pscStr = InternalMethods.asAddressInternal(psc).getStandardizedString().trim();
    // The comparison ignores case, so "1 Main St" and "1 MAIN ST" count as the same center and
    // skip a new geocode call.
    if (lastAddress == null ||
        lastAddress != null && !lastAddress.equalsIgnoreCase(pscStr)) {
      // The search center changed since the last search, so geocode it again.
      Address corrected;
      // Every failure path clears the saved search before throwing. That leaves the saved center
      // null, so the next call geocodes again.
      try {
        // Geocode, taking care to handle the exceptions, some of which are displayable to the user.
        corrected = psc.geocodeSynchronously();
        // This value is set before the failure check below. A failed geocode nulls it again
        // through clearSavedSearch.
        psp.setCorrectedSearchCenter(corrected.getDisplayName());
      } catch (UserDisplayableException e) {
        clearSavedSearch(csc);
        throw e;
      } catch (GeocodeUtils.GeocodePluginNotEnabledException e) {
        PLLoggerCategory.GEODATA.info(gw.api.locale.DisplayKey.get("Java.Geocode.Plugin.Not.Enabled"), e);
        clearSavedSearch(csc);
        throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Java.Geocode.Plugin.Not.Enabled"));
      } catch (GeocodeUtils.GeocodePluginNotStartedException e) {
        PLLoggerCategory.GEODATA.info(gw.api.locale.DisplayKey.get("Java.Geocode.Plugin.Not.Started"), e);
        clearSavedSearch(csc);
        throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Java.Geocode.Plugin.Not.Started"));
      } catch (RuntimeException e) {
        PLLoggerCategory.GEODATA.info(gw.api.locale.DisplayKey.get("Java.AddressBook.Error.Geocode.Generic"), e);
        clearSavedSearch(csc);
        throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Java.AddressBook.Error.Geocode.Generic"));
      }
      assert !GeocodeUtils.isNeverGeocodedStatus(psc.getGeocodeStatus());
      // A geocode that ran but failed also clears the saved search, and it ends the request with
      // an exception.
      if (psc.isFailureGeocoding()) {
        // Fail by throwing an exception, not by adding an error.
        clearSavedSearch(csc);
        throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Java.AddressBook.Error.Geocode.BadCenter"));
      } else {
        // Remember the geocoded center for later searches.
        psp.setSavedSearchCenter(pscStr);
        psp.setSpatialPoint(psc.getSpatialPoint());
        psp.setGeocodeStatus(corrected.getGeocodeStatus());
      }
    }
    // Restore the saved geocode on the center and show the corrected center on the screen.
    psc.setSpatialPoint(psp.getSpatialPoint());
    psc.setGeocodeStatus(psp.getGeocodeStatus());
    com.elnovio.pl.web.navigation.Location internalLocation = PCFTypeUtil.getLocationWidget(webLocation);
    internalLocation.getWebMessageContext().addRequestScopeMessage(
        new WebMessage(internalLocation.getScreen(),
            WebMessage.Severity.INFO,
            gw.api.locale.DisplayKey.get("Java.AddressBook.Info.Geocode.RealCenter", psp.getCorrectedSearchCenter())
        )
    );
  }

  // Resets the parameters and the center together, so neither keeps a geocode the other has
  // dropped.
  private void clearSavedSearch(CommonContactSearchCriteria csc) {
    ProximitySearchParameters psp = csc.getProximitySearchParameters();
    Address psc = csc.getProximitySearchCenter();
    psp.setSpatialPoint(null);
    psp.setGeocodeStatus(GeocodeStatus.TC_NONE.get());
    psp.setCorrectedSearchCenter(null);
    psp.setSavedSearchCenter(null);
    psc.setSpatialPoint(null);
    psc.setGeocodeStatus(GeocodeStatus.TC_NONE.get());
  }

  // Safe with a null criteria, which returns false.
  public boolean displayDirectionsColumns(CommonContactSearchCriteria csc) {
    return csc != null
        && csc.isProximitySearch()
        && !_drivingDirectionsCache.isEmpty();
  }

  public ProximitySearchParameterHelper paramsFor(BundleProvider bean) {
    return new ProximitySearchParameterHelper(bean);
  }

  // Each of unitOfDistanceTypeKeys and isDistanceBased must be at least as long as numbers. A null
  // isDistanceBased entry throws on unboxing.
  public ProximitySearchParameters[] proximitySearchParameterRange(int[] numbers, String[] unitOfDistanceTypeKeys, Boolean[] isDistanceBased, Bean bean) {
    final ProximitySearchParameters[] proximitySearchParameters = new ProximitySearchParameters[numbers.length];
    for (int i = 0; i < numbers.length; ++i) {
      String unitOfDistanceTypeKey = unitOfDistanceTypeKeys[i];
      proximitySearchParameters[i] = getCachedProximitySearchParameters(numbers[i], unitOfDistanceTypeKey, isDistanceBased[i], bean);
    }
    return proximitySearchParameters;
  }

  private ProximitySearchParameters getCachedProximitySearchParameters(int number,
                                                                       String unitOfDistanceTypeKey,
                                                                       boolean isDistanceBased,
                                                                       BundleProvider bean) {
    // Creates a new entity in the given bean's bundle on every call.
    ProximitySearchParameters params = new ProximitySearchParameters(bean.getBundle());
    params.setNumber(number);
    params.setUnitOfDistance(UnitOfDistance.getTypeKey(unitOfDistanceTypeKey));
    params.setDistanceBasedSearch(isDistanceBased);
    return params;
  }

  // Collects parameter choices in insertion order and builds them with range(). The three lists
  // stay the same length because only addParams appends to them.
  public class ProximitySearchParameterHelper {
    private BundleProvider _bean;
    private List<Integer> _numbers = new ArrayList();
    private List<Boolean> _distanceBased = new ArrayList();
    private List<String> _typekeys = new ArrayList();

    public ProximitySearchParameterHelper(BundleProvider bean) {
      _bean = bean;
    }

    public ProximitySearchParameterHelper addMiles(int number ) {
      return addParams(number, UnitOfDistance.TC_MILE.get().getCode(), true);
    }
    public ProximitySearchParameterHelper addKilometers(int number) {
      return addParams(number, UnitOfDistance.TC_KILOMETER.get().getCode(), true);
    }
    /**
     * A "closest N" choice is not distance-based and uses the default unit of distance.
     */
    public ProximitySearchParameterHelper addClosest(int number) {
      return addParams(number, GeocodeUtils.getDefaultUnitOfDistance().getCode(), false);
    }
    private ProximitySearchParameterHelper addParams(int number, String unitOfDistanceTypeKeys, Boolean distanceBased) {
      _numbers.add(number);
      _typekeys.add(unitOfDistanceTypeKeys);
      _distanceBased.add(distanceBased);
      return this;
    }

    /**
     * Each call creates new entities in the bundle of the bean passed to the constructor.
     */
    public ProximitySearchParameters[] range() {
      final ProximitySearchParameters[] proximitySearchParameters = new ProximitySearchParameters[_numbers.size()];
      for (int i = 0; i < _numbers.size(); ++i) {
        int number = _numbers.get(i);
        String unitOfDistanceTypeKey = _typekeys.get(i);
        boolean isDistanceBased = _distanceBased.get(i);
        proximitySearchParameters[i] = ProximitySearchPageHelper.this.getCachedProximitySearchParameters(number, unitOfDistanceTypeKey, isDistanceBased, _bean);
      }
      return proximitySearchParameters;
    }
  }
}
