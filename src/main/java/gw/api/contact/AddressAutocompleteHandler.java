/*
 * Suggests values for one address field by copying the other field values from the page into a
 * private address entity and looking up that address's definition. It then lists names of zones
 * linked to the address fields that the definition marks as autofill sources. When nothing is
 * found and no source field holds a zone code, it falls back to a zone autocomplete handler. The
 * moreResults field is shared state: each getSuggestions call overwrites it, so moreResultsExist
 * reports on the most recent call only.
 */
package gw.api.contact;

import com.elnovio.pl.domain.contact.AddressDefinition;
import com.elnovio.pl.domain.contact.config.AddressAutocompleteInternalUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.AddressAutofillEntity;
import entity.Zone;

import gw.api.address.AddressFillable;
import gw.api.address.DefaultAddressAutocompletePlugin;
import gw.api.admin.BaseAdminUtil;
import gw.api.admin.ZoneAutocompleteHandler;
import gw.api.database.IQueryBeanResult;
import gw.lang.reflect.ReflectUtil;
import gw.plugin.Plugins;
import gw.plugin.addressautocomplete.IAddressAutocompletePlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

import typekey.ZoneType;

public class AddressAutocompleteHandler extends AbstractAutoCompleteHandler {
  /**
   * Updated by every getSuggestions path, including the empty and exception paths, and read back
   * by moreResultsExist.
   */
  private boolean moreResults = true;
  private final String addressFieldName;
  private boolean waitForKeyPress = true;
  private AddressFillable address = null;
  private final String[] additionalArgsNames;
  private static final Logger logger = PLLoggerCategory.ADDRESS_AUTOCOMPLETE_HANDLER;

  /**
   * Splits a comma-separated list of argument names, so "city,state" gives two names that must
   * match additionalArgs by position.
   */
  public AddressAutocompleteHandler(String addressFieldName, String additionalArgsNames, boolean waitForKeyPress) {
    this(addressFieldName, StringUtils.split(additionalArgsNames, ","), waitForKeyPress);
  }

  public AddressAutocompleteHandler(String addressFieldName, String[] additionalArgsNames, boolean waitForKeyPress) {
    this.waitForKeyPress = waitForKeyPress;
    this.addressFieldName = addressFieldName;
    // A single autofill entity in its own bundle, reused across calls. Only the named fields are
    // overwritten each time, so other fields keep earlier values.
    address = new AddressAutofillEntity(new EntityBundleImpl());
    this.additionalArgsNames = additionalArgsNames;
  }

  public static AutocompleteHandler createHandler(String addressFieldName, String additionalArgsNames, boolean waitForKeyPress) {
    return createHandler(addressFieldName, StringUtils.split(additionalArgsNames, ","), waitForKeyPress);
  }

  public static AutocompleteHandler createHandler(String addressFieldName, String[] additionalArgsNames, boolean waitForKeyPress) {
    // Returns null when the autocomplete plugin is disabled, so callers must handle a missing
    // handler.
    if (Plugins.isEnabled(IAddressAutocompletePlugin.class)) {
      IAddressAutocompletePlugin plugin = Plugins.get(IAddressAutocompletePlugin.class);
      return plugin.createAutocompleteHandler(addressFieldName, additionalArgsNames, waitForKeyPress);
    } else {
      return null;
    }
  }

  @Override
  public AutocompleteResult[] getSuggestions(String textSoFar, int caretPos, Object... additionalArgs) {
    // Stays null on the exception path and when the zone fallback is skipped; it is replaced by an
    // empty array before returning.
    AutocompleteResult[] resultsArray = null;

    try {
      AddressFillable address = fillAddress(additionalArgs);
      if (address == null) {
        moreResults = false;
        return new AutocompleteResult[0];
      }

      AddressDefinition definition = PLDependencies.getAddressConfiguration().getAddressDefinition(address);
      if (definition == null) {
        moreResults = false;
        return new AutocompleteResult[0];
      }

      //not enough characters typed yet to trigger autocomplete
      if (!enoughCharacters(textSoFar, definition)) {
        // Unlike the other early exits, this reports more results, since typing further may reach
        // the trigger count.
        moreResults = true;
        return new AutocompleteResult[0];
      }

      ZoneType desiredZoneType = definition.getZoneType(addressFieldName);
      if (desiredZoneType == null) {
        //desiredField was not found
        moreResults = false;
        return new AutocompleteResult[0];
      }

      // Whitespace-only text, including "", becomes an empty prefix. A null text is not whitespace
      // by this check, so it stays null.
      if (StringUtils.isWhitespace(textSoFar)) {
        textSoFar = "";
      }

      List<String> autocompleteValues = new ArrayList<String>();
      // True only if the linked-zone query had more rows than the limit allowed.
      moreResults = getAutocompleteValues(this.addressFieldName, address, SUGGESTION_LIMIT, autocompleteValues, textSoFar);

      //if there are no values found and the zone code doesn't already exist, try for zone lookups
      if (autocompleteValues.isEmpty()) {
        // If a source field already holds a zone code, the result is empty and moreResults keeps
        // the value from the linked-zone lookup.
        if (!zoneCodeExists(this.addressFieldName, address)) {
          ZoneAutocompleteHandler handler = new ZoneAutocompleteHandler(address.getCountry());
          resultsArray = handler.getSuggestions(textSoFar, caretPos, desiredZoneType, Boolean.TRUE);
          moreResults = handler.moreResultsExist();
        }
      } else {
        resultsArray = new AutocompleteResult[autocompleteValues.size()];

        for (int i = 0; i < resultsArray.length; i++) {
          // Each zone name serves as both the inserted and the displayed text, and is marked
          // terminal.
          resultsArray[i] = new AutocompleteResult(autocompleteValues.get(i), autocompleteValues.get(i), true);
        }
      }
    } catch (Exception e) {
      // This also catches the argument-count mismatch thrown by fillAddress, so a misconfigured
      // page logs a warning and gets no suggestions.
      logger.warn("Exception while calculating address autocomplete suggestions", e);
      moreResults = false;
    }
    resultsArray = resultsArray != null ? resultsArray : new AutocompleteResult[0];
    return resultsArray;
  }

  @Override
  public boolean moreResultsExist() {
    return moreResults;
  }

  @Override
  public boolean waitForKeypress() {
    return waitForKeyPress;
  }

  private boolean enoughCharacters(String textSoFar, final AddressDefinition defn) {
    int numTriggerChars = defn.getAutocompleteTriggerChars(this.addressFieldName);
    // A null text passes only when no trigger characters are required. With a trigger count of 3,
    // "Sa" fails and "San" passes.
    return (textSoFar == null && numTriggerChars == 0) || (textSoFar != null && textSoFar.length() >= numTriggerChars);
  }

  private boolean zoneCodeExists(String addressFieldName, AddressFillable address) {
    // The definition is looked up on the possibly delegated address. Having no definition or no
    // autofill support counts as an existing code, which suppresses the zone fallback.
    address = AddressAutocompleteInternalUtil.maybeDelegate(address);
    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(address);
    if (defn == null || !defn.supportsAutofill()) {
      return true;
    }
    List<ZoneType> autoFillZoneTypes = defn.getAutoFillFromZoneTypes(addressFieldName);
    for (ZoneType srcZoneType : autoFillZoneTypes) {
      // The first source zone type whose expression yields a non-empty code ends the search with
      // true.
      String zoneCode = AddressAutocompleteInternalUtil.evaluateExpression(DefaultAddressAutocompletePlugin.instance(), address, srcZoneType);
      if (zoneCode != null && zoneCode.length() > 0) {
        return true;
      }
    }
    return false;
  }

  private AddressFillable fillAddress(Object... additionalArgs) {
    int i = 0;

    // Argument names and values must pair one to one. With names "city,state" and a single value,
    // this throws.
    if (additionalArgsNames.length != additionalArgs.length) {
      throw new IllegalArgumentException("There is a misconfiguration in the address autocomplete handler for the address field '" + addressFieldName + "'.  " +
          "Expecting " + additionalArgsNames.length + " arguments but got " + additionalArgs.length + " arguments.  " +
          "Check your creation of the address autocomplete handler against the autocompleteArgIds configured in the page");
    }

    for (String fieldName : additionalArgsNames) {
      // The field being autocompleted is skipped, since its text comes from textSoFar. The match
      // ignores case, and i still advances so later values stay aligned with their names.
      if (!fieldName.equalsIgnoreCase(addressFieldName)) {
        ReflectUtil.setProperty(address, fieldName, additionalArgs[i]);
      }
      i++;
    }

    // With no country given, the default country is used, so the definition lookup always has a
    // country to work with.
    if (address.getCountry() == null) {
      address.setCountry(BaseAdminUtil.getDefaultCountry());
    }

    return address;
  }

  /**
   * Source zone types are tried in configured order, and the first one that yields any names wins.
   * The list is therefore empty each time getLinkedZones is entered.
   */
  private boolean getAutocompleteValues(String addressFieldName, AddressFillable address, int limit, List<String> autocompleteValues, String partialAddressFieldValue) {
    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(address);

    //if there was no definition or autofill was unsupported, bail
    if (defn == null || !defn.supportsAutofill()) {
      return false;
    }

    List<ZoneType> autoFillZoneTypes = defn.getAutoFillFromZoneTypes(addressFieldName);

    for (ZoneType srcZoneType : autoFillZoneTypes) {
      boolean moreResults = getLinkedZones(defn, address, srcZoneType, addressFieldName, limit, autocompleteValues, partialAddressFieldValue);
      if (!autocompleteValues.isEmpty()) return moreResults;
    }

    return false;
  }

  private boolean getLinkedZones(AddressDefinition defn, AddressFillable address, ZoneType srcZoneType, String desiredAddressFieldName, int limit,
        List<String> linkedZoneNames, String partialAddressFieldValue) {
    IQueryBeanResult qp = AddressAutocompleteInternalUtil.getLinkedZones(DefaultAddressAutocompletePlugin.instance(), defn,
        AddressAutocompleteInternalUtil.maybeDelegate(address),
        srcZoneType, desiredAddressFieldName, partialAddressFieldValue);
    if (qp == null) {
      return false;
    }

    // The query reads its rows in chunks sized by the limit.
    InternalMethods.asIQueryResultInternal(qp).setChunkingProcessor(new ResultSetChunkingProcessor(limit));

    boolean moreResults = false;
    Iterator i = qp.iterator();

    while (i.hasNext()) {
      //grab next Zone
      linkedZoneNames.add(((Zone) i.next()).getName());

      // A limit of -1 means no cap. With a limit of 10 and an 11th row present, ten names are kept
      // and moreResults becomes true. With exactly ten rows it stays false.
      if ((limit != -1) && (linkedZoneNames.size() == limit)) {
        if (i.hasNext()) {
          moreResults = true;
        }
        break;
      }
    }
    return moreResults;
  }
}
