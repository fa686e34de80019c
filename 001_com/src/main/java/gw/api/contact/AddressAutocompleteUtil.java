package gw.api.contact;

import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.metadata.internal.fieldvalidators.FieldFormatException;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.contact.AddressDefinition;
import com.elnovio.pl.domain.geodata.zone.AddressAutofillEntity;
import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.config.AddressExpression;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.metadata.datatype.FieldValidatorImpl;
import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.typelist.tl.State;

import gw.api.admin.BaseAdminUtil;
import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.entity.TypeKey;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Address auto-complete contains utility functions for configuring automated filling of address fields (state,
 * city, zip)
 */
@PublishInGosu
public class AddressAutocompleteUtil {

  private static final LoggerCategory logger = new LoggerCategory(PLLoggerCategory.GEODATA, "AddressAutofill");

  /**
   * Auto-complete the address based on the triggering field.  This is used in the UI to fill state/city
   *
   * @param address      the address to auto-fill.
   * @param triggerField the name of the field to use as the trigger or "source" field
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static void autofillAddress(AddressAutofillable address, String triggerField) {
    if (address == null) {
      logger.debug("No address, returning.");
      return;
    }

    if (!isConfigValid()) {
      logger.warn("Configuration is not valid, returning.");
      return;
    }

    // The definition is looked up from the address, so a missing country is filled with the
    // default first.
    if (address.getCountry() == null) {
      logger.debug("Setting country to default country.");
      address.setCountry(BaseAdminUtil.getDefaultCountry());
    }

    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(address);

    if ((defn != null) && defn.supportsAutofill()) {
      ZoneType srcZoneType = defn.getZoneType(triggerField);
      Collection<String> fieldsFilledFromThisField = defn.getFieldsThatAreAutofilledFromThisField(triggerField);
      for (String fieldName : fieldsFilledFromThisField) {
        ZoneType desiredZoneType = defn.getZoneType(fieldName);
        // Fields with no zone type are left untouched.
        if (desiredZoneType == null) {
          logger.warn("The address field " + fieldName + " is not defined for address autofill, no autofill " +
              "available.");
          continue;
        }
        // The field's current value is passed so that, when several zones match, a value already
        // linked to the trigger zone is kept.
        AutofillResult result = getAutofillValueFromSource(defn, address, fieldName, address.getFieldValue(fieldName),
            srcZoneType, desiredZoneType);
        logger.debug("Setting " + fieldName + " to " + result.value);
        // When no zone answers, result.value is null, so the field is cleared.
        address.setFieldValue(fieldName, result.value);
      }
    } else {
      logger.debug("No definition or definition does not support autofill.");
      return;
    }
  }

  /**
   * Returns a set value for the field or a proposed value
   *
   * @param country             the country for which to retrieve the value
   * @param desiredFieldName    the name of the field (probably getting the default value)
   * @param addressFieldNames   the array of addresses fields currently sent to the screen
   * @param addressFieldValues  the array of addressFieldValues for the fields, the index is related to the index of the addressFieldNames
   * @return the value to set for the field or null if no value can be calculated
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static Object getAutofillValue(Country country, String desiredFieldName, String[] addressFieldNames,
                                         Object[] addressFieldValues) {
    // Keeps any value already on screen and has no trigger field.
    return getAutofillValue(country, desiredFieldName, addressFieldNames, addressFieldValues, false);
  }

  /**
   * Returns a set value for the field or a proposed value
   *
   * @param country          the country for which to retrieve the value
   * @param desiredFieldName the name of the field (probably getting the default value)
   * @param addressFieldNames   the array of addresses fields currently sent to the screen
   * @param addressFieldValues  the array of addressFieldValues for the fields, the index is related to the index of the addressFieldNames
   * @param alwaysOverride   indicates that any pre-existing value in the desiredFieldName should be ignored and replaced by the value defaulting process
   * @return the value to set for the field or null if no value can be calculated
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static Object getAutofillValue(Country country, String desiredFieldName, String[] addressFieldNames,
                                               Object[] addressFieldValues, boolean alwaysOverride) {
    // With no trigger field, every configured source zone type is tried in order.
    return getAutofillValue(country, desiredFieldName, addressFieldNames, addressFieldValues, alwaysOverride, null);
  }

  /**
   * Returns a set value for the field or a proposed value.
   *
   * @param country          the country for which to retrieve the value
   * @param desiredFieldName   the name of the field (probably getting the default value)
   * @param addressFieldNames   the array of addresses fields currently sent to the screen
   * @param addressFieldValues  the array of addressFieldValues for the fields, the index is related to the index of the addressFieldNames
   * @param alwaysOverride   indicates any present value in the desiredFieldName should be overridden
   * @param triggerIndex the index of the field that just changed
   * @return the value to set for the field or null if no value can be calculated
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static Object getAutofillValue(Country country, String desiredFieldName,
                                               String[] addressFieldNames, Object[] addressFieldValues,
                                               boolean alwaysOverride, Integer triggerIndex) {

    Object currentFieldValue = getCurrentValue(desiredFieldName, addressFieldNames, addressFieldValues);
    // validate the assumption that the configuration is completely loaded
    if (!isConfigValid()) {
      // The configuration check comes before the override check. With an incomplete configuration
      // the screen keeps its value, unless override is requested, in which case the field is
      // cleared.
      return alwaysOverride ? null : currentFieldValue;
    }

    // if currentFieldValue has a value and we don't want to override then
    // return the current value
    if (!alwaysOverride && currentFieldValue != null) {
      // special case for string (an empty string is treated like null)
      if (currentFieldValue instanceof String) {
        // Only a non-empty string short-circuits. An empty string falls through to autofill like
        // null, while any non-string value is kept as is.
        if (!StringUtils.isEmpty((String) currentFieldValue)) {
          return currentFieldValue;
        }
      } else {
        return currentFieldValue;
      }
    }
    String triggerFieldName = getTriggerField(addressFieldNames, triggerIndex);
    // if the triggerField and the desiredFieldName are the same then we want to show the user the current value. Simply leaving
    // the field intact accomplishes this.
    if (triggerFieldName != null && desiredFieldName.equals(triggerFieldName)) {
      return currentFieldValue;
    }

    AddressAutofillEntity tmpAddress = createTempAddress(country, desiredFieldName, addressFieldNames, addressFieldValues);

    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(tmpAddress);
    if ((defn != null) && defn.supportsAutofill()) {
      return getAutofillValueInternal(defn, tmpAddress, triggerFieldName, desiredFieldName, currentFieldValue);
    }
    // Same rule as an invalid configuration: override clears the field, otherwise the current
    // value stays.
    return alwaysOverride ? null : currentFieldValue;
  }

  /**
   * If autofill is enabled returns the inputmask for the desired field, otherwise it returns "".
   *
   * @param address          the address whose configuration is used to ascertain the inputmask
   * @param addressFieldName the name of the field for which we want to get the validator
   * @return the inputmask for the addressFieldName field using the address information
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static String getInputMask(AddressAutofillable address, String addressFieldName) {
    if (!isAddressAutofillAvailable()) {
      return "";
    }
    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(address);
    if (defn == null) {
      //if a country was set but no definition could be found return ""
      if ((address != null) && address.getCountry() != null) {
        return "";
      }
      defn = PLDependencies.getAddressConfiguration().getAddressDefinition(BaseAdminUtil.getDefaultCountry());
    }

    // "" is also returned when the field has no validator.
    return ((defn != null) && (defn.getValidator(addressFieldName) != null)) ? defn.getValidator(addressFieldName).getInputmask() : "";
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static String getInputMask(Country country, String addressFieldName) {
    if (!isAddressAutofillAvailable()) {
      return "";
    }
    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(country);
    if (defn == null) {
      //if a country was set but no definition could be found return ""
      if (country != null) {
        return "";
      }
      defn = PLDependencies.getAddressConfiguration().getAddressDefinition(BaseAdminUtil.getDefaultCountry());
    }

    return ((defn != null) && (defn.getValidator(addressFieldName) != null)) ? defn.getValidator(addressFieldName).getInputmask() : "";
  }

  /**
   * Does validation if autofill is enabled
   *
   * @param address          the address whose configuration is used to ascertain the inputmask
   * @param addressFieldName the name of the field for which we want to get the validator
   * @return a user-consumable message ready for the UI or null if no relevant message
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static String validate(AddressAutofillable address, String addressFieldName) {
    String msg = verifyFieldFormat(address, addressFieldName);
    if (msg != null) {
      return msg;
    }
    // Value checks run only after the format check passes, so at most one message is returned.
    return verifyFieldValue(address, addressFieldName);
  }

  /**
   * Does format validation if autofill is enabled. Uses the address to determine the appropriate validation.
   *
   * @param address          the address whose configuration is used to ascertain the inputmask
   * @param addressFieldName the name of the field for which we want to get the validator
   * @return a user-consumable message ready for the UI or null if no relevant message
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static String verifyFieldFormat(AddressAutofillable address, String addressFieldName) {
    if (!isAddressAutofillAvailable()) {
      return null;
    }
    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(address);
    if ((defn != null) && defn.supportsAutofill()) {
      ValidatorDef validator = defn.getValidator(addressFieldName);
      Object value = address.getFieldValue(addressFieldName);

      // Fields without a validator always pass the format check.
      if (validator != null) {
        FieldFormatException exception = FieldValidatorImpl.validateWithFormat(validator, addressFieldName, value);
        if (exception != null) {
          return PLDisplayKeys.Web_Address_AutoFill_AddressField_InvalidFormat.localize(addressFieldName, value,
              exception.getReason());
        }
      }
    } else {
      return null;
    }
    return null;

  }

  /**
   * Does format validation if autofill is enabled.  Uses the country and field to determine the appropriate validation.
   *
   * @param country          the country whose address configuration is used to ascertain the validator
   * @param addressFieldName the field name on the page for which we want to validate
   * @param addressFieldValue the value in the addressFieldName field
   * @return a user-consumable message ready for the UI or null if no relevant message
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static String verifyFieldFormat(Country country, String addressFieldName, Object addressFieldValue) {
    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(country);
    if ((defn != null) && defn.supportsAutofill()) {
      ValidatorDef validator = defn.getValidator(addressFieldName);

      if (validator != null) {
        FieldFormatException exception = FieldValidatorImpl.validateWithFormat(validator, addressFieldName, addressFieldValue);
        if (exception != null) {
          return PLDisplayKeys.Web_Address_AutoFill_AddressField_InvalidFormat.localize(addressFieldName, addressFieldValue, exception.getReason());
        }
      }
    } else {
      return null;
    }
    return null;
  }

  /**
   * Does validation if autofill is enabled
   *
   * @param address          the address whose configuration is used to ascertain the inputmask
   * @param addressFieldName the name of the field for which we want to get the validator
   * @return a user-consumable message ready for the UI or null if no relevant message
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static String verifyFieldValue(AddressAutofillable address, String addressFieldName) {
    boolean addrVerificationEnabled = PLConfigParameters.EnableAddressVerification.getValue();
    // Value checks need both the configuration switch and a valid address configuration. If either
    // is missing, no message is returned.
    if (addrVerificationEnabled && isAddressAutofillAvailable()) {
      AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(address);
      if ((defn != null) && defn.supportsAutofill()) {
        ZoneType zt = defn.getZoneType(addressFieldName);
        if (zt == null) {
          return null;
        }

        String zoneCode = evaluateExpression(address, zt);
        // The first linked zone type that fails the check ends the method with a warning, and
        // later ones are not checked.
        for (ZoneType linkedZoneType : defn.getAutoFillFromZoneTypes(addressFieldName)) {
          String linkedZoneCode = evaluateExpression(address, linkedZoneType);
          // Both codes null means neither side is filled yet, so this pair is not checked.
          if ((zoneCode == null) && (linkedZoneCode == null)) {
            continue;
          }

          if ((zoneCode != null) && (linkedZoneCode != null)) {
            if (!Zone.finder.hasLink(address.getCountry(), zt, zoneCode, linkedZoneType,
                linkedZoneCode)) {
              Object addressFieldValue = address.getFieldValue(addressFieldName);
              if (addressFieldValue == null) {
                return PLDisplayKeys.Web_Address_AutoFill_AddressField_Warning.localize(zt.getName(), "");
              } else {
                return PLDisplayKeys.Web_Address_AutoFill_AddressField_Warning.localize(zt.getName(), addressFieldValue);
              }
            }
          } else {
            // Exactly one of the two codes is set, which also raises the warning, with an empty
            // value in the message.
            return PLDisplayKeys.Web_Address_AutoFill_AddressField_Warning.localize(zt.getName(), "");
          }

        }
      } else {
        return null;
      }
    } else {
      return null;
    }
    return null;
  }

  /**
   * A quick check if address autofill is enabled.
   *
   * @return true if address autofill is enabled and is valid
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static boolean isAddressAutofillAvailable() {
    return ((PLDependencies.getAddressConfiguration() != null) && PLDependencies.getAddressConfiguration().isValid());
  }

  /**
   * Returns a list of States to populate a state list.
   *
   * @param country from which to accept states (default is to use default country)
   * @return the states in the given country's category, or all states if no country is available.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static State[] getStates(Country country) {
    if (country == null) {
      country = BaseAdminUtil.getDefaultCountry();
    }

    List<State> statesList = new ArrayList();

    List states = State.TYPE.get().getTypeKeys(true);
    for (Object o : states) {
      State state = (State) o;
      // If there is no default country either, every state is returned unfiltered.
      if ((country == null) || state.hasCategory(country)) {
        statesList.add(state);
      }
    }
    return statesList.toArray(new State[statesList.size()]);
  }

  /**
   * Gets the code of the associated zone (by calling lookupZone with uniqueOnly set) if one is found.  If no zone
   * exists it will return ""
   *
   * @param address  the represents our the address
   * @param zoneType zone type that will drive our search
   * @return the zoneCode of the found city or "" if none found.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static String getOrLookupZoneCode(AddressAutofillable address, ZoneType zoneType) {
    // Returns a linked zone only when it is the single match.
    return getOrLookupZoneCode(address, zoneType, true);
  }

  /**
   * Gets the code of the associated zone (by calling lookupZone) if one is found.  If no zone exists, or if
   * uniqueOnly is set and the zone is not unique, it will return "".
   *
   * @param uniqueOnly indicates that we only want the found city if it is unique.  "" will be returned for
   *                   non-unique cities
   * @param address    the represents our the address
   * @param zoneType   zone type that will drive our search
   * @return the zoneCode of the found city or "" if none found.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static String getOrLookupZoneCode(AddressAutofillable address, ZoneType zoneType, boolean uniqueOnly) {
    String zoneCode = null;

    if (address.getCountry() != null) {
      // If the zonetype provided is country then just return the Country Code.
      if (ZoneType.TC_COUNTRY.get().equals(zoneType)) {
        return (address.getCountry()).getCode();
      }
      zoneCode = evaluateExpression(address, zoneType);
      // The zone code from the address's own fields wins. A lookup through linked zones is only a
      // fallback.
      if (zoneCode == null) {
        Zone z = lookupZone(address, zoneType, uniqueOnly);
        if (z != null) {
          zoneCode = z.getCode();
        }
      }
    }
    // Callers get "" rather than null when there is no country, no expression value and no
    // matching linked zone.
    if (zoneCode == null) {
      zoneCode = "";
    }
    return zoneCode;

  }

  /**
   * Searches the linked zone types in order and returns the first zone of the given type linked to a zone found
   * from the address.
   *
   * @param address  the represents our the address
   * @param zt       zone type that will drive our search
   * @param uniqueOnly indicates that we only want the found city if it is unique.  null will be returned for
   *                   non-unique cities
   * @return the city found based on a query parameters established from other address fields.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Zone lookupZone(AddressAutofillable address, ZoneType zt, boolean uniqueOnly) {

    Country country = address.getCountry();
    if (country == null) {
      return null;
    }

    CountryZonesDefinition defn = PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);
    if (defn == null) {
      return null;
    }

    List<ZoneType> linkedZonesTypes = defn.getOrderedLinkedZoneTypes(zt);
    if (linkedZonesTypes == null) {
      return null;
    }

    // Linked zone types are tried in the configured order, and the first one that resolves wins.
    for (ZoneType lZoneType : linkedZonesTypes) {
      String lZoneValue = evaluateExpression(address, lZoneType);
      if (lZoneValue != null) {
        Zone z = Zone.finder.findZone(country, lZoneType, lZoneValue);
        if (z != null) {
          List<Zone> linkedZones = z.getLinkedZones(zt);
          if (linkedZones != null) {
            Iterator<Zone> i = linkedZones.iterator();
            // With uniqueOnly, a source whose zone links to several zones of the wanted type is
            // passed over and the next linked zone type is tried. Without uniqueOnly, the first
            // linked zone is returned.
            if (uniqueOnly && (linkedZones.size() == 1)) {
              return i.next();
            } else if (!uniqueOnly && (linkedZones.size() > 0)) {
              return i.next();
            }
          }
        }
      }
    }
    return null;
  }


  /**
   * Returns a value for a zone type expression in the country definition's AddressZoneValue
   * @param address the address
   * @param zt the zone type to search
   * @return null if no expression can be found otherwise the string value corresponding to the expression
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String getZoneValue(AddressAutofillable address, ZoneType zt) {
    Country country = address.getCountry();
    if (country == null) {
      return null;
    }

    CountryZonesDefinition definition = PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);
    if (definition == null) {
      return null;
    }

    AddressExpression expression = definition.getAddressZoneValueExpression(zt);
    if (expression == null) {
      logger.warn("Configuration error " + zt + " in " + address.getCountry() + " does not have an " +
          "AddressZoneValue");
      return null;
    }

    return expression.getValue(address);
  }

  /**
   * Gets the autofill value for the specified field using the zone type linked to the desired field as well
   * as the specific trigger zone type if it is available to pull from.  We first look to the triggerZone type then
   * to the other registered source fields that are populated for the address.
   *
   * @param defn             the defn that is driving the configuration
   * @param address          the address for which this function is looking to set defaults.
   * @param triggerFieldName the field to which we always prefer as our source
   * @param desiredFieldName the name of the field to which we wish to set a value
   * @param currentFieldValue the value currently in the field on the screen
   */
  static Object getAutofillValueInternal(AddressDefinition defn, AddressAutofillable address,
                                                   String triggerFieldName, String desiredFieldName,
                                                   Object currentFieldValue) {

    AutofillResult result;
    ZoneType desiredZoneType = defn.getZoneType(desiredFieldName);

    if (desiredZoneType == null) {
      logger.warn("The address field " + desiredFieldName + " is not defined for address autofill, no autofill " +
          "available.");
      return currentFieldValue;
    }

    // if we have a trigger zone then try to get the default value from that
    ZoneType triggerZoneType = null;
    if (triggerFieldName != null) {
      triggerZoneType = defn.getZoneType(triggerFieldName);
      if (triggerZoneType == null) {
        logger.warn("Address autofill configuration error.  trigger zone " + triggerFieldName + " is not a defined zone");
      } else {
        //trigger zones are not required but if set they are preferred
        result = getAutofillValueFromSource(defn, address, desiredFieldName, currentFieldValue, triggerZoneType, desiredZoneType);
        // The trigger field's zone is tried first. Only when it gives no answer are the other
        // configured source zone types tried.
        if (result.done) {
          return result.value;
        }
      }
    }
    for (ZoneType srcZoneType : defn.getAutoFillFromZoneTypes(desiredFieldName)) {
      // exclude the trigger zone we already looked
      if (!srcZoneType.equals(triggerZoneType)) {
        result = getAutofillValueFromSource(defn, address, desiredFieldName, currentFieldValue, srcZoneType, desiredZoneType);
        if (result.done) {
          return result.value;
        }
      }
    }
    if (logger.isDebugEnabled()) {
      logger.debug("On " + address + " for " + desiredFieldName + " getAutofillValueInternal " +
          "returning null");
    }

    // Returns null, not the current value, when every source fails. An undefined desired zone type
    // above is the only case that keeps the current value.
    return null;
  }

  /**
   * Outcome of trying one source zone type for one desired field.
   */
  private static final class AutofillResult {
    /**
     * done separates "this source gave an answer" from "try the next source". An answer may itself
     * be a null value, so value alone cannot signal it.
     */
    boolean done = false;
    Object value = null;

    AutofillResult() {
    }

    AutofillResult(boolean done, Object value) {
      this.value = value;
      this.done = done;
    }
  }

  /**
   * Tries one source zone type. It answers only when exactly one linked zone of the desired type
   * matches, or when several match and the current value is one of them.
   */
  private static AutofillResult getAutofillValueFromSource(AddressDefinition defn, AddressAutofillable address,
                                                           String desiredFieldName, Object currentFieldValue,
                                                           ZoneType srcZoneType, ZoneType desiredZoneType) {
    IQueryBeanResult<Zone> qp;
    Zone zone;
    if (logger.isDebugEnabled()) {
      logger.debug("On address " + address + " attempting to find a value for " + desiredFieldName + " using " +
          "zone " + srcZoneType);
    }

    qp = getLinkedZones(defn, address, srcZoneType, desiredFieldName, null);
    try {
      if (qp != null) {
        qp.setChunkingProcessor(new ResultSetChunkingProcessor(1));
        // getOnlyResult raises MultipleMatchesException when more than one linked zone matches.
        // That case is handled in the catch below rather than by picking one of them.
        zone = qp.getOnlyResult();
        // if nothing was found and the source zone spans several fields, search by the name from
        // the appropriate zone

        if (zone == null && getNumAddressFields(address, srcZoneType) > 1) {

          // Only source zones built from several address fields get this second search by name. A
          // single-field zone stops after the first search.
          qp = getLinkedZonesByNameOnly(defn, address, srcZoneType, desiredZoneType, null);
          zone = qp.getOnlyResult();
        }
        // A source that matches no zone reports done as false, so the caller falls through to the
        // next source zone type.
        return (zone == null) ? new AutofillResult() : new AutofillResult(true, getAddressFieldValue(zone, desiredFieldName));
      }
    } catch (MultipleMatchesException ignore) {
      if (logger.isDebugEnabled()) {
        logger.debug("There are multiple matches for " + desiredFieldName + " and current value is " + currentFieldValue);
      }
      // There are multiple zones found therefore we join with the current value of the desiredFieldName to help
      // filter the value.
      if (currentFieldValue != null) {
        String zoneCode = evaluateExpression(address, srcZoneType);
        if (!StringUtils.isEmpty(zoneCode)) {
          String currentFieldValueAsString = getAddressFieldValueAsString(currentFieldValue);
          if (Zone.finder.hasLink(defn.getCountry(), srcZoneType, zoneCode, desiredZoneType,
              currentFieldValueAsString)) {
            // if the value is linked to the zoneCode then we leave the value as a valid link
            return new AutofillResult(true, currentFieldValue);
          }
        }
      }
    }

    return new AutofillResult();
  }

  /**
   * Gets the zones of the desired field's zone type that are linked to the source zone of the address.  The source
   * zone is matched by name when its address fields are not all filled, otherwise by its zone code.
   *
   * @param defn             the current configuration definition
   * @param address          the address which represents the changes in its fields on the screen
   * @param srcZoneType      the zone type used for the address fields currently set on the screen
   * @param desiredFieldName the name of the field for which we wish to return values.
   * @return the linked zones, or null if the source zone cannot be determined
   */
  static IQueryBeanResult<Zone> getLinkedZones(AddressDefinition defn, AddressAutofillable address,
                                                                ZoneType srcZoneType, String desiredFieldName,
                                                                String partialAddressFieldValue) {
    IQueryBeanResult<Zone> qp;
    String zoneCode;
    ZoneType desiredZoneType = defn.getZoneType(desiredFieldName);
    // A source zone spanning several fields that are not all filled cannot produce a code, so it
    // is matched by name. Otherwise the code from the zone's expression is used, and an empty code
    // means no search at all (null).
    if (getNumAddressFields(address, srcZoneType) > 1 && !addressHasFieldsFilled(address, srcZoneType)) {
      // if the address is only matchable by name
      qp = getLinkedZonesByNameOnly(defn, address, srcZoneType, desiredZoneType, partialAddressFieldValue);
    } else {
      zoneCode = evaluateExpression(address, srcZoneType);
      if (zoneCode == null || zoneCode.length() == 0) {
        return null;
      }
      //code can be found we want the others just by code
      qp = Zone.finder.findZones(defn.getCountry(), srcZoneType, zoneCode, desiredZoneType, partialAddressFieldValue);
    }
    return qp;
  }

  /**
   * Matches the source zone by the text in its address field rather than by code. Returns null
   * when that field is empty.
   */
  private static IQueryBeanResult<Zone> getLinkedZonesByNameOnly(AddressDefinition defn, AddressAutofillable address,
                                                                 ZoneType srcZoneType, ZoneType desiredZoneType, String partialAddressFieldValue) {
    IQueryBeanResult<Zone> qp;
    // if the address is only matchable by name
    String srcZoneName = getAddressFieldValue(defn, address, srcZoneType);

    if (srcZoneName == null) {
      return null;
    }
    qp = Zone.finder.findZonesByName(defn.getCountry(), srcZoneType, srcZoneName, desiredZoneType, partialAddressFieldValue);
    return qp;
  }

  /**
   * Reads the text used to match a zone by name from the one field the definition maps to the zone
   * type. Returns null when that field is empty.
   */
  private static String getAddressFieldValue(AddressDefinition defn, AddressAutofillable address, ZoneType zoneType) {
    String zoneName = null;
    String srcAddressFieldName = defn.getAddressFieldName(zoneType);
    Object zone = address.getFieldValue(srcAddressFieldName);
    if (zone != null) {
      if (zone instanceof TypeKey) {
        // typekeys are matched by their unlocalized name
        zoneName = ((TypeKey) zone).getUnlocalizedName();
      } else if (zone instanceof String) {
        zoneName = (String) zone;
      } else {
        zoneName = zone.toString();
      }
    }
    return zoneName;
  }

  /**
   * Text form used to compare a screen value with zone links. Typekeys use their unlocalized name,
   * as in name matching.
   */
  private static String getAddressFieldValueAsString(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof TypeKey) {
      return ((TypeKey) value).getUnlocalizedName();
    } else {
      return value.toString();
    }
  }


  /**
   * Determine whether the appropriate address fields have been filled out such that the zone type selected contains
   * a value.
   *
   * @param address  the address whose address fields we are evaluating
   * @param zt       the zone type in question
   * @return true if ALL address fields associated with the zone type are set
   */
  private static boolean addressHasFieldsFilled(AddressAutofillable address, ZoneType zt) {
    Country country = address.getCountry();
    // The address must already have a country.
    assert (country != null);

    CountryZonesDefinition definition = PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);
    if (definition == null) {
      return false;
    }
    Set<String> fieldNames = definition.getAddressFieldsForZoneType(zt);
    // A zone type with no mapped address fields counts as unfilled, so evaluateExpression returns
    // null for it.
    if (fieldNames.isEmpty()) {
      return false;
    }
    for (String name : fieldNames) {
      if (address.getFieldValue(name) == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Number of address fields that make up a zone type in the address's country.
   */
  private static int getNumAddressFields(AddressAutofillable address, ZoneType zt) {
    Country country = address.getCountry();
    assert (country != null);
    CountryZonesDefinition definition = PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);
    if (definition == null) {
      // With no zone definition for the country the zone type counts as having no fields, so the
      // name-based path is never taken.
      return 0;
    }

    return definition.getAddressFieldsForZoneType(zt).size();
  }


  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static Object getAddressFieldValue(Zone zone, String fieldName) {
    return getAddressFieldValue(zone.getName(), fieldName);
  }

  private static Object getAddressFieldValue(String fieldValue, String fieldName) {
    IPropertyInfo info = AddressAutofillable.TYPE.get().getTypeInfo().getProperty(fieldName);
    if (info instanceof ITypekeyPropInfoInternal) {
      ITypekeyPropInfoInternal tkInfo = (ITypekeyPropInfoInternal) info;
      // For a typekey property the zone name is turned into the typekey with that code, so the
      // value fits the field's type. Other fields get the name as a string.
      return tkInfo.getTypeList().getTypeKey(fieldValue);
    } else {
      return fieldValue;
    }
  }


  /**
   * Returns the value of an address field corresponding to an expression for a given zone type
   * @param address the address
   * @param zt the zone type
   * @return null if no expression can be found or the field can't be filled otherwise the address code
   */
  static String evaluateExpression(AddressAutofillable address, ZoneType zt) {
    if (!addressHasFieldsFilled(address, zt)) {
      //if not all the fields are in place then we will not be able to make the link.
      return null;
    }
    // if ALL the fields are filled then we attempt to pursue this search.
    String zoneCode = getZoneValue(address, zt);
    return zoneCode;
  }


  /**
   * Autofill needs both the address and the zone configuration. isAddressAutofillAvailable checks
   * only the address configuration, which is all that masks and format checks use.
   */
  static boolean isConfigValid() {
    return ((PLDependencies.getAddressConfiguration() != null) && PLDependencies.getAddressConfiguration().isValid() && (PLDependencies.getZoneConfiguration() != null) && (PLDependencies.getZoneConfiguration().isValid()));
  }


  /**
   * Gets the range values associated with the trigger field.
   * The intent is that when some field changes (triggerField), then the range to which some other field
   * can be set is limited.  The results here therefore include the current value that is set. This
   * range will allow users to switch back to the previous value.
   *
   * @param country          the country whose configuration should be used
   * @param desiredFieldName the name of the desired address field
   * @param fieldNames       the names of the fields that we will use to build the address
   * @param fieldValues      the values of the fields
   * @param triggerIndex     the index into the fields that is the triggerField
   * @return the constrained set of values associated with the triggerField, or null if there
   * is an issue.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static Object[] getValueRange(Country country, String desiredFieldName, String[] fieldNames,
                                              Object[] fieldValues, Integer triggerIndex) {
    String triggerFieldName = getTriggerField(fieldNames, triggerIndex);

    // Without a trigger field there is nothing to constrain by, so null means no range.
    if (triggerFieldName == null) {
      return null;
    }

    AddressAutofillEntity tmpAddress = createTempAddress(country, desiredFieldName, fieldNames, fieldValues);

    if (!isConfigValid()) {
      return null;
    }
    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(tmpAddress);
    if (defn == null) {
      return null;
    }

    ZoneType srcZoneType = defn.getZoneType(triggerFieldName);
    if (srcZoneType == null) {
      return null;
    }

    // This is the same search autofill uses, so the offered range matches what autofill could
    // choose.
    IQueryBeanResult<Zone> results = getLinkedZones(defn, tmpAddress, srcZoneType,
        desiredFieldName, null);
    if (results == null) {
      return null;
    }

    ArrayList<Object> valueRange = new ArrayList<Object>();
    Iterator<Zone> i = results.iterator();
    while (i.hasNext()) {
      valueRange.add(getAddressFieldValue(i.next(), desiredFieldName));
    }

    Object currentValue = getCurrentValue(desiredFieldName, fieldNames, fieldValues);

    // The current value is added when the linked zones omit it, so the user can switch back to it.
    // For example, a range {A, B} with current value C gives {A, B, C}, while current value A
    // leaves {A, B} unchanged.
    if ((currentValue != null) && (!valueRange.contains(currentValue))) {
      valueRange.add(currentValue);
    }
    return valueRange.toArray(new Object[valueRange.size()]);
  }

  /**
   * Create a temporary version of the address
   *
   * @param country          the country whose configuration should be used
   * @param desiredFieldName the name of the desired address field
   * @param fieldNames       the names of the fields that we will use to build the address
   * @param fieldValues      values associated with the above fields
   * @return an address built from the above items
   */
  private static AddressAutofillEntity createTempAddress(Country country, String desiredFieldName,
                                                         String[] fieldNames, Object[] fieldValues) {
    // Names and values are paired by index, so arrays of different lengths are rejected before
    // anything is copied.
    if (fieldNames.length != fieldValues.length) {
      throw new IllegalArgumentException("Field names and values must be the same size array.");
    }
    // The address is placed in its own new bundle, so setting fields here never touches the
    // address shown on screen.
    AddressAutofillEntity address = AddressAutofillEntity.TYPE.newInstance(new EntityBundleImpl());
    for (int i = 0; i < fieldNames.length; i++) {
      // The field being computed is left off the temporary address, so its own value never narrows
      // the zone lookup. Names are compared ignoring case, as in getCurrentValue.
      if (!fieldNames[i].equalsIgnoreCase(desiredFieldName)) {
        address.setFieldValue(fieldNames[i], fieldValues[i]);
      }
    }

    // A country among the field values wins over the country argument. The default country is used
    // only when neither is given.
    if (address.getCountry() == null) {
      if (country != null) {
        address.setCountry(country);
      } else {
        address.setCountry(BaseAdminUtil.getDefaultCountry());
      }
    }
    return address;
  }

  private static String getTriggerField(String[] fieldNames, Integer triggerIndex) {
    String triggerFieldName = null;
    if (triggerIndex != null) {
      if ((triggerIndex >= 1) && (triggerIndex <= fieldNames.length)) {
        // triggerIndex is 1-based. With names {"State", "City"}, index 1 picks "State" and 2 picks
        // "City". An index of 0 or 3 throws IllegalArgumentException, and a null index means there
        // is no trigger field.
        triggerFieldName = fieldNames[triggerIndex - 1];
      } else {
        throw new IllegalArgumentException("Invalid trigger index " + triggerIndex + ", field size is " + fieldNames.length);
      }
    }
    return triggerFieldName;
  }

  private static Object getCurrentValue(String desiredFieldName, String[] fieldNames, Object[] fieldValues) {
    // get the value of the field that is currently set on the screen
    Object currentFieldValue = null;
    for (int i = 0; i < fieldNames.length; i++) {
      // Matching ignores case and stops at the first hit. A name that is absent yields null, which
      // callers treat as no current value.
      if (desiredFieldName.equalsIgnoreCase(fieldNames[i])) {
        currentFieldValue = fieldValues[i];
        break;
      }
    }
    return currentFieldValue;
  }
}
