/*
 * Supports contact searches by distance from, or closeness to, an address.
 * copyAndGeocodeProximitySearchCenter geocodes the center address only when its text differs from
 * the text saved on the ProximitySearchParameters. It stores the point and status there and copies
 * them back onto the center; any failure clears that saved state and surfaces as a
 * UserDisplayableException. checkProximitySearchForErrors then reports a closest-N query that
 * found none or fewer than N. paramsFor and proximitySearchParameterRange create fresh parameter
 * entities in a bean's bundle.
 */
package gw.api.contact;

import com.elnovio.pl.api.contact.ProximitySearchPageHelperInternal;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.search.CommonContactSearchCriteria;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.widget.WebMessage;

import gw.api.database.IQueryBeanResult;
import gw.api.geocode.GeocodeUtils;
import gw.api.system.PLConfigParameters;
import gw.api.web.PageHelper;
import gw.lang.PublishInGosu;
import entity.Address;
import entity.ProximitySearchParameters;
import typekey.GeocodeStatus;
import typekey.UnitOfDistance;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page helper for contact search views to display search criteria fields and results using
 * proximity search criteria.
 */
@PublishInGosu
public class ProximitySearchPageHelper implements PageHelper {
  /**
   * Cached driving directions for the search results.
   */
  private DrivingDirectionsCache _drivingDirectionsCache;

  static {
    // Gives ProximitySearchPageHelperInternal an object that forwards to the two private methods
    // below, so that class can call them while other callers cannot; it is registered once, when
    // this class is initialized.
    ProximitySearchPageHelperInternal.FRIEND_ACCESSOR.init(new ProximitySearchPageHelperInternal.FriendAccess() {
      public IQueryBeanResult checkProximitySearchForErrors(ProximitySearchPageHelper proximitySearchPageHelper, CommonContactSearchCriteria csc, IQueryBeanResult qp, Location webLocation) {
        return proximitySearchPageHelper.checkProximitySearchForErrors(csc, qp, webLocation);
      }

      public void copyAndGeocodeProximitySearchCenter(ProximitySearchPageHelper proximitySearchPageHelper, Location webLocation, CommonContactSearchCriteria csc) {
        proximitySearchPageHelper.copyAndGeocodeProximitySearchCenter(webLocation, csc);
      }
    });
  }

  /**
   * Each helper owns its own cache, which starts empty, so displayDirectionsColumns stays false
   * until something fills it.
   */
  public ProximitySearchPageHelper() {
    _drivingDirectionsCache = new DrivingDirectionsCache();
  }

  public static Boolean useMetricDistance() {
    return GeocodeUtils.useMetricDistance();
  }

  public static Boolean useGeocodeUIinAddressBook() {
    return PLConfigParameters.UseGeocodingInAddressBook.getValue();
  }

  public static Boolean useGeocodeUILocally() {
    return PLConfigParameters.UseGeocodingInPrimaryApp.getValue();
  }

  public DrivingDirectionsCache getDrivingDirectionsCache() {
    return _drivingDirectionsCache;
  }

  /**
   * Check a proximity search for empty results and whether a closest search came out correctly.
   */
  private IQueryBeanResult checkProximitySearchForErrors(CommonContactSearchCriteria csc, IQueryBeanResult qp, Location webLocation) {
    //
    // if closest search then check how many we got, and put up warning/error
    //
    if (csc.isProximitySearch() && !csc.getProximitySearchParameters().isDistanceBasedSearch()) {
      // Only a closest-N search reaches here; distance-based searches return qp unchecked. Example
      // with number 5: a count of 0 throws, a count of 3 adds an info message naming 5 and 3 and
      // still returns the results, and a count of 5 or more passes silently.
      int numResults = qp.getCount();
      if (numResults == 0) {
        // nothing found, report it as an error
        throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_NoNearest, csc.getProximitySearchParameters().getNumber(), GeodataUtils.getMaxRadiusString());
      } else if (numResults < csc.getProximitySearchParameters().getNumber().intValue()) {
        webLocation.getWebMessageContext().addRequestScopeMessage(
        	    new WebMessage(webLocation.getScreen(), WebMessage.Severity.INFO, PLDisplayKeys.Java_AddressBook_Error_Geocode_FewerNearest.localize(csc.getProximitySearchParameters().getNumber(), numResults, GeodataUtils.getMaxRadiusString())));
      }
    }
    return qp;
  }

  /**
   * The saved center text on the parameters acts as a cache key, so repeated searches with the
   * same address skip geocoding.
   */
  private void copyAndGeocodeProximitySearchCenter(Location webLocation, CommonContactSearchCriteria csc) {
    ProximitySearchParameters psp = csc.getProximitySearchParameters();
    Address psc = csc.getProximitySearchCenter();

    // A non-proximity search wipes any saved center so a later proximity search geocodes again.
    // Past this check psp and psc are dereferenced, so a proximity search needs both set.
    if (!csc.isProximitySearch()) {
      if (psp != null) {
        clearSavedSearch(csc);
      }
      return;
    }

    String lastAddress = psp.getSavedSearchCenter();
    // This trimmed standardized text is both what gets compared with the saved center and what
    // gets saved.
    String pscStr = InternalMethods.asAddressInternal(psc).getStandardizedString().trim();
    // Geocodes when nothing is saved or the text differs ignoring case; a saved 1 MAIN ST matches
    // a new 1 Main St, so the saved point is reused.
    if ((lastAddress == null) || (lastAddress != null && !lastAddress.equalsIgnoreCase(pscStr))) {
      // address has changed, geocode the PSC and store its spatial point on the PSP
      Address corrected;
      try {
        // Each catch below clears the saved search before throwing, so a failed geocode leaves no
        // stale point, status or text and the next call retries.
        corrected = psc.geocodeSynchronously();
        psp.setCorrectedSearchCenter(corrected.getDisplayName());
      }
      catch (UserDisplayableException e) {
        clearSavedSearch(csc);
        // Rethrown unchanged to keep its own message; the other cases are logged to GEODATA and
        // replaced by a localized message.
        throw e;
      }
      catch (GeocodeUtils.GeocodePluginNotEnabledException e) {
        PLLoggerCategory.GEODATA.info(PLDisplayKeys.Java_Geocode_Plugin_Not_Enabled.localize(), e);
        clearSavedSearch(csc);
        throw new UserDisplayableException(PLDisplayKeys.Java_Geocode_Plugin_Not_Enabled.localize());
      }
      catch (GeocodeUtils.GeocodePluginNotStartedException e) {
        PLLoggerCategory.GEODATA.info(PLDisplayKeys.Java_Geocode_Plugin_Not_Started.localize(), e);
        clearSavedSearch(csc);
        throw new UserDisplayableException(PLDisplayKeys.Java_Geocode_Plugin_Not_Started.localize());
      }
      catch (RuntimeException e) {
        PLLoggerCategory.GEODATA.info(PLDisplayKeys.Java_AddressBook_Error_Geocode_Generic.localize(), e);
        clearSavedSearch(csc);
        throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_Generic.localize());
      }

      assert !GeocodeUtils.isNeverGeocodedStatus(psc.getGeocodeStatus());

      // A geocode that returns but reports failure is handled like an exception: saved state
      // cleared, bad-center message thrown.
      if (psc.isFailureGeocoding()) {
        clearSavedSearch(csc);
        throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_BadCenter.localize());
      }
      // Saved only after success; the point comes from psc while the status comes from the
      // corrected address.
      psp.setSavedSearchCenter(pscStr);
      psp.setSpatialPoint(psc.getSpatialPoint());
      psp.setGeocodeStatus(corrected.getGeocodeStatus());
    }
    // copy the saved geocoded values from the PSP to the PSC
    psc.setSpatialPoint(psp.getSpatialPoint());
    psc.setGeocodeStatus(psp.getGeocodeStatus());
    // Runs on every proximity search, whether it geocoded now or reused saved values, and shows
    // the corrected center text from the last successful geocode.
    webLocation.getWebMessageContext().addRequestScopeMessage(
		    new WebMessage(webLocation.getScreen(), WebMessage.Severity.INFO, PLDisplayKeys.Java_AddressBook_Info_Geocode_RealCenter.localize(psp.getCorrectedSearchCenter())));
  }

  /**
   * Sets both objects to status NONE with no point and nulls both center texts; the null saved
   * text makes the next proximity search geocode again.
   */
  private void clearSavedSearch(CommonContactSearchCriteria csc) {
    ProximitySearchParameters psp = csc.getProximitySearchParameters();
    Address psc = csc.getProximitySearchCenter();
    psp.setSpatialPoint(null);
    psp.setGeocodeStatus( GeocodeStatus.TC_NONE.get() );
    psp.setCorrectedSearchCenter(null);
    psp.setSavedSearchCenter(null);
    psc.setSpatialPoint(null);
    psc.setGeocodeStatus( GeocodeStatus.TC_NONE.get() );
  }

  /**
   * Whether to show the directions related columns: only for a proximity search with cached
   * driving directions.
   */
  public boolean displayDirectionsColumns(CommonContactSearchCriteria csc) {
    return csc != null && csc.isProximitySearch() && !_drivingDirectionsCache.isEmpty();
  }

  /**
   * Returns a helper for building a range of proximity search parameters in the bundle of the given bean.
   */
  public ProximitySearchParameterHelper paramsFor(Bean bean) {
    return new ProximitySearchParameterHelper(bean);
  }

  /**
   * Non-static, so range() builds through the enclosing helper. addParams is the only writer of
   * the three parallel lists and keeps them equal in length. Example:
   * addMiles(5).addClosest(10).range() gives 5 miles distance-based, then 10 in the default unit,
   * not distance-based.
   */
  public class ProximitySearchParameterHelper {

    private Bean _bean;
    private List<Integer> _numbers = new ArrayList<Integer>();
    private List<Boolean> _distanceBased = new ArrayList<Boolean>();
    private List<String> _typekeys = new ArrayList<String>();

    public ProximitySearchParameterHelper(Bean bean) {
      _bean = bean;
    }

    public ProximitySearchParameterHelper addMiles(int number) {
      return addParams(number, UnitOfDistance.TC_MILE.get().getCode(), true);
    }

    public ProximitySearchParameterHelper addKilometers(int number) {
      return addParams(number, UnitOfDistance.TC_KILOMETER.get().getCode(), true);
    }

    public ProximitySearchParameterHelper addClosest(int number) {
      // The default unit is read when this is called, not when range() runs.
      return addParams(number, GeocodeUtils.getDefaultUnitOfDistance().getCode(), false);
    }

    private ProximitySearchParameterHelper addParams(int number, String unitOfDistanceTypeKeys, Boolean isDistanceBased) {
      _numbers.add(number);
      _typekeys.add(unitOfDistanceTypeKeys);
      _distanceBased.add(isDistanceBased);
      return this;
    }

    /**
     * Creates new entities on every call, so two calls give two separate sets; with no adds it
     * returns an empty array.
     */
    public ProximitySearchParameters[] range() {
      ProximitySearchParameters[] proximitySearchParameters = new ProximitySearchParameters[ _numbers.size() ];
      for (int i = 0; i < _numbers.size(); i++) {
        int number = _numbers.get(i);
        String unitOfDistanceTypeKey = _typekeys.get(i);
        boolean isDistanceBased = _distanceBased.get(i);
        proximitySearchParameters[i] = getCachedProximitySearchParameters(number, unitOfDistanceTypeKey, isDistanceBased, _bean);
      }
      return proximitySearchParameters;
    }
  }


  /**
   * numbers sets the loop length, so the other arrays must be at least as long; a null
   * isDistanceBased element throws on unboxing.
   */
  public ProximitySearchParameters[] proximitySearchParameterRange(int[] numbers, String[] unitOfDistanceTypeKeys, Boolean[] isDistanceBased, Bean bean) {
    ProximitySearchParameters[] proximitySearchParameters = new ProximitySearchParameters[ numbers.length ];
    for (int i = 0; i < numbers.length; i++) {
      String unitOfDistanceTypeKey = unitOfDistanceTypeKeys[i];
      proximitySearchParameters[i] = getCachedProximitySearchParameters(numbers[i], unitOfDistanceTypeKey, isDistanceBased[i], bean);
    }
    return proximitySearchParameters;
  }

  /**
   * Creates a new entity in the bean's bundle on every call; no earlier instance is reused.
   */
  private ProximitySearchParameters getCachedProximitySearchParameters(int number, String unitOfDistanceTypeKey, boolean isDistanceBased, Bean bean ) {
    ProximitySearchParameters params = ProximitySearchParameters.TYPE.newInstance(bean.getBundle());
    params.setNumber(number);
    params.setUnitOfDistance(UnitOfDistance.getTypeKey(unitOfDistanceTypeKey));
    params.setDistanceBasedSearch(isDistanceBased);
    return params;
  }
}
