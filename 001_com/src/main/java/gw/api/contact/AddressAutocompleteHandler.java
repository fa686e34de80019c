package gw.api.contact;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.contact.AddressDefinition;
import com.elnovio.pl.domain.geodata.zone.AddressAutofillEntity;
import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.autocomplete.AutocompleteHandler;
import com.elnovio.pl.web.autocomplete.AutocompleteResult;

import gw.api.admin.BaseAdminUtil;
import gw.api.admin.ZoneAutocompleteHandler;
import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Suggests values for one address field, using the other address fields as search context.
 * moreResultsExist reports on the most recent getSuggestions call only.
 */
public class AddressAutocompleteHandler implements AutocompleteHandler {
  private boolean moreResults = true;
  private String addressFieldName;
  private boolean waitForKeyPress = true;

  private AddressAutofillEntity address = null;
  private String[] additionalArgsNames = null;
  private static final LoggerCategory logger = new LoggerCategory("AddressAutocompleteHandler");

  public AddressAutocompleteHandler(String addressFieldName, String additionalArgsNames,boolean waitForKeyPress) {
    // Split drops empty tokens, so "city,,state" gives two names and shifts their positions. A
    // null string gives null, and the later length check then fails inside getSuggestions' catch.
    this(addressFieldName, StringUtils.split(additionalArgsNames, ","), waitForKeyPress);
  }

  public AddressAutocompleteHandler(String addressFieldName, String[] additionalArgsNames,boolean waitForKeyPress) {
    this.waitForKeyPress = waitForKeyPress;
    this.addressFieldName = addressFieldName;
    // This one bean is refilled on every lookup and is never recreated.
    address = AddressAutofillEntity.TYPE.newInstance(new EntityBundleImpl());
    this.additionalArgsNames = additionalArgsNames;
  }

  @Override
  public AutocompleteResult[] getSuggestions(String textSoFar, Object... additionalArgs) {
    try {
      // construct an address that can be used to do the autofill search of the database
      AddressAutofillEntity address = fillAddress(additionalArgs);

      if (address == null) {
        moreResults = false;
        return new AutocompleteResult[0];
      }

      AddressDefinition definition = PLDependencies.getAddressConfiguration().getAddressDefinition(address);

      // This can happen if we're at an earlier field on the address form, that doesn't
      // have enough information to determine the address definition - the country for example
      if (definition == null) {
        moreResults = false;
        return new AutocompleteResult[0];
      }

      // Reports more results so the client keeps asking as the user types.
      if (!enoughCharacters(textSoFar, definition)) {
        moreResults = true;
        return new AutocompleteResult[0];
      }

      // get the zone type corresponding to the data we want to fill in.
      ZoneType desiredZoneType = definition.getZoneType(addressFieldName);
      if (desiredZoneType == null) {
        moreResults = false;
        return new AutocompleteResult[0];
      }

      // A blank string is searched as an empty prefix. A null textSoFar is not converted here.
      if (StringUtils.isWhitespace(textSoFar)) {
        textSoFar = "";
      }
      // do autofill of the desired zone
      List<String> autcompleteValues = new ArrayList<>();
      moreResults = getAutocompleteValues(addressFieldName, address, SUGGESTION_LIMIT, autcompleteValues, textSoFar);
      if (!autcompleteValues.isEmpty()) {
        AutocompleteResult[] resultsArray = new AutocompleteResult[autcompleteValues.size()];
        for (int i = 0; i < resultsArray.length; i++) {
          resultsArray[i] = new AutocompleteResult(autcompleteValues.get(i), autcompleteValues.get(i), true);
        }
        return resultsArray;
      } else if (!zoneCodeExists(addressFieldName, address)) {
        // we have no results and no parent zone code,
        // so do the full zone autocomplete using the zone service
        ZoneAutocompleteHandler handler = new ZoneAutocompleteHandler(address.getCountry());
        AutocompleteResult[] resultsArray = handler.getSuggestions(textSoFar, desiredZoneType, Boolean.TRUE);
        // The zone service decides whether more results exist.
        moreResults = handler.moreResultsExist();
        return resultsArray;
      } else {
        // A parent zone code exists but nothing matched, so an unfiltered zone search is not
        // tried.
        moreResults = false;
        return new AutocompleteResult[0];
      }
    } catch (Exception e) {
      // Any failure, including an argument-count mismatch from fillAddress, gives an empty result
      // instead of propagating.
      logger.warn("Exception while calculating address autocomplete suggestions", e);
      moreResults = false;
      return new AutocompleteResult[0];
    }
  }

  @Override
  public boolean moreResultsExist() {
    return moreResults;
  }

  @Override
  public boolean waitForKeypress() {
    return waitForKeyPress;
  }

  private boolean enoughCharacters(String textSoFar, AddressDefinition defn) {
    int numTriggerChars = defn.getAutocompleteTriggerChars(addressFieldName);
    // Null text is enough only when the trigger count is 0. With a trigger of 2, "a" is not enough
    // and "ab" is.
    return (textSoFar == null && numTriggerChars == 0) || (textSoFar != null && textSoFar.length() >= numTriggerChars);
  }

  /**
   * Determines if the address hierarchy above what is being autocompleted has a zone code
   * e.g. if we are looking for a county and the hierarchy has a state or city
   *
   * @param addressFieldName THe address field we are doing autocomplete for
   * @param address          The address to check
   * @return true if any of the zones we can autofill from has a code, or if autofill is not configured
   */
  private boolean zoneCodeExists(String addressFieldName, AddressAutofillable address) {
    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(address);
    // Returning true here makes getSuggestions return nothing instead of falling back to the zone
    // service.
    if (defn == null || !defn.supportsAutofill()) {
      // not configured for any fill so return true
      return true;
    }

    // get a list of the zone types we may be able to use to do the autofill from
    List<ZoneType> autoFillZoneTypes = defn.getAutoFillFromZoneTypes(addressFieldName);

    for (ZoneType srcZoneType : autoFillZoneTypes) {
      String zoneCode = AddressAutocompleteUtil.evaluateExpression(address, srcZoneType);
      // The first source zone type with a non-empty code decides the result.
      if (zoneCode != null && zoneCode.length() > 0) {
        return true;
      }
    }
    return false;
  }


  /**
   * Construct a Address autofillable using the names and values provided.
   *
   * @param additionalArgs The values to construct the address
   * @return The address
   */
  private AddressAutofillEntity fillAddress(Object... additionalArgs) {

    int i = 0;
    // Names and values are matched by position, so their counts must be equal.
    if (additionalArgsNames.length != additionalArgs.length) {
      throw new IllegalArgumentException("There is a misconfiguration in the address autocomplete " +
          "handler for the address field '" + addressFieldName + "'.  Expecting " + additionalArgsNames.length +
          " arguments but got " + additionalArgs.length + " arguments.  Check your creation of the address" +
          " autocomplete handler against the autocompleteArgIds configured in the page");
    }
    for (String fieldName : additionalArgsNames) {
      // The field being autocompleted is skipped, so its current value does not narrow the search.
      if (!fieldName.equalsIgnoreCase(addressFieldName)) {
        // The bean is reused, so a field set by an earlier call keeps its value unless this call
        // sets it again.
        address.setFieldValue(fieldName, additionalArgs[i]);
      }
      i++;
    }
    // Always have a country even if not set by the arguments passed in
    if (address.getCountry() == null) {
      address.setCountry(BaseAdminUtil.getDefaultCountry());
    }
    return address;
  }

  /**
   * Uses values from an address to find suggested autocomplete values for a specified address field.
   * Results are retrieved from the database and should reflect values that were used within the address autofill setup.
   *
   * @param addressFieldName        The address field we're requesting autocompletion of
   * @param address                 The address to generate autocomplete values from
   * @param limit                   The max number of values that can be returned
   * @param autocompleteValues      The autocompleted values based on the partialAddressFieldValue
   * @param partialAddressFieldValue the partial value of the address field so far
   * @return true if there are more results beyond the search limit; false otherwise
   */
  private boolean getAutocompleteValues(String addressFieldName, AddressAutofillable address, int limit, List<String> autocompleteValues, String partialAddressFieldValue) {
      // get the definition for the address fill object
      AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(address);
      if (defn == null || !defn.supportsAutofill()) {
        // not configured for any fill so return
        return false;
      }
      // get a list of the zone types we might be able to use to do the fill
      List<ZoneType> autoFillZoneTypes = defn.getAutoFillFromZoneTypes(addressFieldName);

      // Source zone types are tried in configured order. The first one that yields any name wins,
      // and later types are not queried.
      for (ZoneType srcZoneType : autoFillZoneTypes) {
        boolean moreResults = getLinkedZones(defn, address, srcZoneType, addressFieldName, limit, autocompleteValues, partialAddressFieldValue);
        if (!autocompleteValues.isEmpty()) {
          return moreResults;
        }
      }
      return false;
    }

  /**
   * Finds the names of zones linked to the address for the desired address field.
   *
   * @param defn                      The address definition for the address
   * @param address                   The address
   * @param srcZoneType               The zone type we're auto-filling from
   * @param desiredAddressFieldName   The address field we want to get the values of
   * @param limit                     The search limit, or -1 for no limit
   * @param linkedZoneNames           The list that is filled with the names of the linked zones
   * @param partialAddressFieldValue  the partial value of the address field
   * @return                          true if there are more results beyond the search limit; false otherwise
   */
  private boolean getLinkedZones(AddressDefinition defn, AddressAutofillable address, ZoneType srcZoneType, String desiredAddressFieldName, int limit, List<String> linkedZoneNames, String partialAddressFieldValue) {

    IQueryBeanResult qp = AddressAutocompleteUtil.getLinkedZones(defn, address, srcZoneType, desiredAddressFieldName, partialAddressFieldValue);
    if (qp == null) {
      return false;
    }
    // The limit passed in is -1 for no limit.
    qp.setChunkingProcessor(new ResultSetChunkingProcessor(limit));

    boolean moreResults = false;
    Zone currentZone;
    Iterator i = qp.iterator();
    while (i.hasNext()) {
      currentZone = (Zone) i.next();
      linkedZoneNames.add(currentZone.getName());

      // With a limit of 10, the loop stops after the tenth name. More results are reported only if
      // an eleventh row exists. The list starts empty here because the caller stops at the first
      // match.
      if (limit != -1 && (linkedZoneNames.size() == limit)) {
        // limit reached; note whether more results exist
        if (i.hasNext()) {
          moreResults = true;
        }
        break;
      }
    }
    return moreResults;
  }
}
