package gw.api.contact;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.ProximitySearchParameters;
import com.elnovio.pl.domain.contact.tl.GeocodeStatus;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.domain.geodata.proximitysearch.ProximitySearchQueryProcessor;
import com.elnovio.pl.domain.geodata.util.GeodataUtils;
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
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.List;

@PublishInGosu
public class ProximitySearchPageHelper implements PageHelper
{

  /**
   * One cache per helper instance. displayDirectionsColumns depends on whether it holds anything.
   */
  private DrivingDirectionsCache _drivingDirectionsCache = new DrivingDirectionsCache();


  @Scriptable(ScriptabilityModifier.ALL)
  public static final Boolean useMetricDistance()
  {
    return GeocodeUtils.useMetricDistance();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static final Boolean useGeocodeUIinAddressBook()
  {
    return PLConfigParameters.UseGeocodingInAddressBook.getValue().booleanValue();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static final Boolean useGeocodeUILocally()
  {
    return PLConfigParameters.UseGeocodingInPrimaryApp.getValue().booleanValue();
  }

  /**
   * @return The cache used for storing driving directions information.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public DrivingDirectionsCache getDrivingDirectionsCache()
  {
    return _drivingDirectionsCache;
  }

  /**
   * For a nearest-N proximity search, fail if no matches were found, and add an
   * informational message if fewer matches than requested were found.
   * @param csc  The contact search parameters
   * @param qp The results of the search
   * @param webLocation The current location
   * @return The given search results.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IQueryBeanResult checkProximitySearchForErrors(CommonContactSearchCriteria csc, IQueryBeanResult qp, Location webLocation)
  {
    // Only nearest-N searches are checked. Distance-based searches return their results unchanged,
    // even when empty.
    if (csc.isProximitySearch() && !csc.getProximitySearchParameters().isDistanceBasedSearch())
    {
      int numResults = qp.getCount();
      // No nearest match is reported to the user as an error rather than as an empty list.
      if (numResults == 0) {
        throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_NoNearest,
                                           csc.getProximitySearchParameters().getNumber(), GeodataUtils.getMaxRadiusString());
      }
      // E.g. 10 requested, 7 found: an info message is added and the 7 results are still returned.
      if (numResults < csc.getProximitySearchParameters().getNumber().intValue()) {
        webLocation.getWebMessageContext().addRequestScopeMessage(new WebMessage(webLocation.getScreen(), WebMessage.Severity.INFO,
            PLDisplayKeys.Java_AddressBook_Error_Geocode_FewerNearest.localize(csc.getProximitySearchParameters().getNumber(),
                new Integer(numResults), GeodataUtils.getMaxRadiusString())));
      }
    }
    return qp;
  }

  /**
   * Geocodes the search center if it differs from the saved one and stores the result
   * in the search parameters, then copies the saved geocode data back onto the search
   * center. Clears the saved search if this is not a proximity search or geocoding fails.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void copyAndGeocodeProximitySearchCenter(Location webLocation, CommonContactSearchCriteria csc)
  {
    ProximitySearchParameters psp = csc.getProximitySearchParameters();
    AddressBase psc = csc.getProximitySearchCenter();
    // A non-proximity search drops any saved geocode, so a later proximity search geocodes afresh.
    if (!csc.isProximitySearch()) {
      if (psp != null) clearSavedSearch(csc);
      return;
    }
    String lastAddress = psp.getSavedSearchCenter();
    String pscStr = psc.getStandardizedString().trim();

    // If this is a new search...
    if ((lastAddress == null) || (lastAddress != null && (!lastAddress.equalsIgnoreCase(pscStr))))
    {
      AddressBase corrected = null;
      try {
        corrected = psc.geocodeSynchronously();
        psp.setCorrectedSearchCenter(corrected.getDisplayName());
      } catch (UserDisplayableException e) {
         clearSavedSearch(csc);
         throw e;
      } catch (RuntimeException e) {
        // Other runtime failures are logged at info level and replaced with the generic
        // user-facing geocode error.
        PLLoggerCategory.GEODATA.info(PLDisplayKeys.Java_AddressBook_Error_Geocode_Generic.localize(), e);
        clearSavedSearch(csc);
        throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_Generic.localize());
      }
      // Checked only when assertions are enabled.
      assert !(GeocodeUtils.isNeverGeocodedStatus(psc.getGeocodeStatus()));

      // A geocoder-reported failure is treated like an exception: state is cleared and the user
      // sees a bad-center error.
      if (psc.isFailureGeocoding())
      { // If this is a failure from the geocoder
        clearSavedSearch(csc);
        throw new UserDisplayableException(PLDisplayKeys.Java_AddressBook_Error_Geocode_BadCenter.localize());
      }

      // Otherwise copy the geocode information to the Parameters.
      psp.setSavedSearchCenter(pscStr);
      psp.setHTMID(psc.getHTMID());
      psp.setLatitude(corrected.getLatitude());
      psp.setLongitude(corrected.getLongitude());
      psp.setGeocodeStatus(corrected.getGeocodeStatus());
    }
    // Runs for both new and repeated searches, so after this point the search center always
    // matches the stored parameters.
    psc.setHTMID(psp.getHTMID());
    psc.setLatitude(psp.getLatitude());
    psc.setLongitude(psp.getLongitude());
    psc.setGeocodeStatus(psp.getGeocodeStatus());
    // Added on every call, including repeated searches, to show the corrected center.
    webLocation.getWebMessageContext().addRequestScopeMessage(new WebMessage(webLocation.getScreen(), WebMessage.Severity.INFO, PLDisplayKeys.Java_AddressBook_Info_Geocode_RealCenter.localize(psp.getCorrectedSearchCenter())));
  }

  /**
   * Clear the saved search center and geocode data.
   *
   * @param csc  The search criteria to clear the search on
   */
  private void clearSavedSearch(CommonContactSearchCriteria csc)
  {
    ProximitySearchParameters psp = csc.getProximitySearchParameters();
    AddressBase psc = csc.getProximitySearchCenter();

    psp.setHTMID(null);
    psp.setLatitude(null);
    psp.setLongitude(null);
    // Status is reset to NONE rather than null, on both the parameters and the center.
    psp.setGeocodeStatus(GeocodeStatus.TC_NONE.get());
    psp.setCorrectedSearchCenter(null);
    psp.setSavedSearchCenter(null);

    psc.setHTMID(null);
    psc.setLatitude(null);
    psc.setLongitude(null);
    psc.setGeocodeStatus(GeocodeStatus.TC_NONE.get());
  }

  /**
   * Decide whether the driving directions columns should be shown: the search must be
   * a proximity search and there must be cached driving directions.
   * @param csc The search criteria to check.
   * @return True if the driving directions should be displayed.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public boolean displayDirectionsColumns(CommonContactSearchCriteria csc)
  {
    // A null criteria gives false.
    return ((csc != null) && csc.isProximitySearch() && !(_drivingDirectionsCache.isEmpty()));
  }


  /**
   * Creates a helper for building proximity search parameters in the bundle of the given bean.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public ProximitySearchParameterHelper paramsFor(com.elnovio.commons.entity.Bean bean)
  {
    return new ProximitySearchParameterHelper(bean);
  }


  @Scriptable(ScriptabilityModifier.UI)
  public ProximitySearchParameters[] proximitySearchParameterRange(int[] numbers, String[] unitOfDistanceTypeKeys,
    Boolean[] isDistanceBased, com.elnovio.commons.entity.Bean bean)
  {
    // The four inputs are parallel by index. The three arrays must be at least as long as numbers,
    // and isDistanceBased entries must be non-null.
    ProximitySearchParameters[] proximitySearchParameters = new ProximitySearchParameters[numbers.length];
    for (int i = 0; i < numbers.length; i++)
    {
      String unitOfDistanceTypeKey = unitOfDistanceTypeKeys[i];
      proximitySearchParameters[i] = getCachedProximitySearchParameters(numbers[i], unitOfDistanceTypeKey,
         isDistanceBased[i].booleanValue(), bean);
    }
    return proximitySearchParameters;
  }

  /**
   * Creates a new entity in the bean's bundle on every call; nothing is looked up or reused.
   */
  private ProximitySearchParameters getCachedProximitySearchParameters(int number, String unitOfDistanceTypeKey,
     boolean isDistanceBased, com.elnovio.commons.entity.Bean bean)
  {
    ProximitySearchParameters params = ProximitySearchParameters.TYPE.newInstance(bean.getBundle());
    params.setNumber(new Integer(number));
    // The unit code string is resolved to its type key here.
    params.setUnitOfDistance(UnitOfDistance.getTypeKey(unitOfDistanceTypeKey));
    params.setDistanceBasedSearch(isDistanceBased);
    return params;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean queryIsProximitySearch(IQueryBeanResult qp)
  {
    // Subclasses of ProximitySearchQueryProcessor also count.
    if (qp instanceof ProximitySearchQueryProcessor) return true;
    return false;
  }

  /**
   * Builder for a list of search options. addParams keeps the three lists in step, so index i
   * across them describes one option.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public class ProximitySearchParameterHelper
  {
    private Bean _bean;
    private List _numbers = new ArrayList();
    private List _distanceBased = new ArrayList();
    private List _typekeys = new ArrayList();


    @Scriptable(ScriptabilityModifier.ALL)
    public  ProximitySearchParameterHelper(Bean bean)
    {
      _bean = bean;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public ProximitySearchParameterHelper addMiles(int number)
    {
      return addParams(number, UnitOfDistance.TC_MILE.get().getCode(), Boolean.TRUE);
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public ProximitySearchParameterHelper addKilometers(int number)
    {
      return addParams(number, UnitOfDistance.TC_KILOMETER.get().getCode(), Boolean.TRUE);
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public ProximitySearchParameterHelper addClosest(int number)
    {
      // Nearest-N option in the default unit. The number is a result count, not a distance.
      return addParams(number, GeocodeUtils.getDefaultUnitOfDistance().getCode(), Boolean.FALSE);
    }

    private ProximitySearchParameterHelper addParams(int number, String unitOfDistanceTypeKeys, Boolean isDistanceBased)
    {
      _numbers.add(StaticInt.get(number));
      _typekeys.add(unitOfDistanceTypeKeys);
      _distanceBased.add(isDistanceBased);
      return this;
    }

    @Scriptable(ScriptabilityModifier.ALL)
    public ProximitySearchParameters[] range()
    {
      // Each call creates new entities in the bean's bundle. Two calls yield distinct objects.
      ProximitySearchParameters[] proximitySearchParameters = new ProximitySearchParameters[_numbers.size()];
      for (int i = 0; i < _numbers.size(); i++)
      {
        int number = ((Integer)(_numbers.get(i))).intValue();
        String unitOfDistanceTypeKey = (String)(_typekeys.get(i));
        boolean isDistanceBased = ((Boolean)(_distanceBased.get(i))).booleanValue();
        proximitySearchParameters[i] = getCachedProximitySearchParameters(number, unitOfDistanceTypeKey,
           isDistanceBased, _bean);
      }
      return proximitySearchParameters;
    }
  }

}
