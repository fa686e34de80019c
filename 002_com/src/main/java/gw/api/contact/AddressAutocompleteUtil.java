package gw.api.contact;

import com.elnovio.pl.domain.contact.config.AddressAutocompleteInternalUtil;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.address.AddressFillable;
import gw.api.address.DefaultAddressAutocompletePlugin;
import gw.lang.PublishInGosu;
import entity.Zone;
import typekey.Country;
import typekey.State;
import typekey.ZoneType;
import gw.plugin.Plugins;
import gw.plugin.addressautocomplete.IAddressAutocompletePlugin;

import java.util.List;

import org.slf4j.Logger;

/**
 * Provides static helper methods for address autocomplete. Calls are delegated to the configured
 * address autocomplete plugin, or to the default plugin if none is enabled.
 */
@SuppressWarnings("UnusedDeclaration")
@PublishInGosu
public class AddressAutocompleteUtil {

  private static final Logger logger =  PLLoggerCategory.GEODATA_ADDRESS_AUTOFILL;

  /**
   * Auto-fill the given {@link AddressFillable}, always overriding fields that already have a value.
   *
   * @param address      the address to be filled
   * @param triggerField the field to trigger the auto-fill lookup
   */
  public static void autofillAddress(AddressFillable address, String triggerField) {
    // Defaults alwaysOverride to true, so fields that already hold a value are replaced.
    autofillAddress(address, triggerField, true);
  }

  /**
   * Auto-fill the given {@link AddressFillable}. Depending on the <code>alwaysOverride</code> value, it may
   * override fields currently having a value, else fill remaining empty fields.
   * {@link #autofillAddress(AddressFillable, String)} calls this with <code>alwaysOverride</code> set to
   * <code>true</code>.
   *
   * @param address        the address to be filled
   * @param triggerField   the field to trigger the auto-fill lookup
   * @param alwaysOverride the <code>alwaysOverride</code> switch
   */
  public static void autofillAddress(AddressFillable address, String triggerField, boolean alwaysOverride) {
    // Like every address-taking method here, the address passes through maybeDelegate before
    // reaching the plugin.
    getPlugin().autofillAddress(AddressAutocompleteInternalUtil.maybeDelegate(address), triggerField, alwaysOverride);
  }

  /**
   * Returns the value the plugin would auto-fill for the given field name, given the values of other fields.
   * This method does not set a new value for the field. Overriding is off for this variant.
   *
   * @param country       the country of the address
   * @param fieldName     a field for which we are requesting an auto-fill value
   * @param fieldNames    the names of the fields whose values are given
   * @param fieldValues   the values of the fields named in <code>fieldNames</code>
   * @return the requested value, which must be cast to the correct type
   */
  public static Object getAutofillValue(Country country, String fieldName, String[] fieldNames, Object[] fieldValues) {
    // This variant never overrides.
    return getAutofillValue(country, fieldName, fieldNames, fieldValues, false);
  }
  public static Object getAutofillValue(Country country, String fieldName, String[] fieldNames, Object[] fieldValues, boolean doOverride) {
    // A null triggerIndex means no field is marked as the one that changed.
    return getAutofillValue(country, fieldName, fieldNames, fieldValues, doOverride, null);
  }
  /**
   * Full form. The shorter overloads default doOverride to false and triggerIndex to null.
   */
  public static Object getAutofillValue(Country country, String fieldName, String[] fieldNames, Object[] fieldValues, boolean doOverride, Integer triggerIndex) {
    return getPlugin().getAutofillValue(country, fieldName, fieldNames, fieldValues, doOverride, triggerIndex);
  }

  /**
   * Returns the input mask to apply to the target address field.
   *
   * @param address        the address bean
   * @param targetFieldName the name or suffix of the field for which a pattern is requested
   *                         (e.g. "PostalCode", "PostalCodeInternational", etc.)
   * @return the input mask pattern to apply
   */
  public static String getInputMask(AddressFillable address, String targetFieldName) {
    return getPlugin().getInputMask(AddressAutocompleteInternalUtil.maybeDelegate(address), targetFieldName);
  }

  /**
   * Country-only variant, with no address passed through maybeDelegate.
   */
  public static String getInputMask(Country country, String targetFieldName) {
    return getPlugin().getInputMask(country, targetFieldName);
  }

  /**
   * Validates the target field value.
   *
   * @param address        the address bean
   * @param targetFieldName the name or suffix of the field to be validated
   * @return the appropriate error message key to be localized
   */
  public static String validate(AddressFillable address, String targetFieldName) {
    // The field name doubles as the label.
    return validate(address, targetFieldName, targetFieldName);
  }

  /**
   * Validates the target field value.
   *
   * @param address        the address bean
   * @param targetFieldName the name or suffix of the field to be validated
   * @param addressFieldLabel the label to use for the field to be validated
   * @return the appropriate error message key to be localized
   */
  public static String validate(AddressFillable address, String targetFieldName, String addressFieldLabel) {
    return getPlugin().validate(AddressAutocompleteInternalUtil.maybeDelegate(address), targetFieldName, addressFieldLabel);
  }

  /**
   * Verifies that the value of target field matches the defined format.
   *
   * @param address        the address bean
   * @param targetFieldName the name or suffix of the field to be validated
   * @return the error key if the input is not valid
   */
  public static String verifyFieldFormat(AddressFillable address, String targetFieldName) {
    // The field name fills both name arguments of the plugin call.
    return getPlugin().verifyFieldFormat(AddressAutocompleteInternalUtil.maybeDelegate(address), targetFieldName, targetFieldName);
  }

  /**
   * Verifies that the value of target field matches the defined format.
   *
   * @param country        the country whose format applies
   * @param targetField    name of the field to be validated
   * @param fieldValue     the value to be validated
   * @return the error key if the input is not valid
   */
  public static String verifyFieldFormat(Country country, String targetField, Object fieldValue) {
    // Country variant; the value is checked as given, with no address bean involved.
    return getPlugin().verifyFieldFormat(country, targetField, fieldValue);
  }

  /**
   * If the current field value is not valid according to the associated service, returns an appropriate message.
   *
   * @param address        the address bean
   * @param targetFieldName the name or suffix of the field to be validated
   * @return the error key if the input is not valid
   */
  public static String verifyFieldValue(AddressFillable address, String targetFieldName) {
    // The field name fills both name arguments, as in verifyFieldFormat.
    return getPlugin().verifyFieldValue(AddressAutocompleteInternalUtil.maybeDelegate(address), targetFieldName, targetFieldName);
  }


  /**
   * Determines whether integration with an auto-fill service is available.
   *
   * @return <code>true</code> if a service is available
   */
  public static boolean isAddressAutofillAvailable() {
    return getPlugin().isAddressAutofillAvailable();
  }

  /**
   * Get a list of states that would be appropriate to populate a picker for the given Country.
   *
   * @param country
   * @return a subset of the states typekey "State"
   */
  public static State[] getStates(Country country) {
    // The plugin decides which states to return for the country.
    return getPlugin().getStates(country);
  }

  public static String getOrLookupZoneCode(AddressFillable address, ZoneType zoneType) {
    // Defaults uniqueOnly to true.
    return getOrLookupZoneCode(address, zoneType, true);
  }

  public static String getOrLookupZoneCode(AddressFillable address, ZoneType zoneType, boolean uniqueOnly) {
    // Uses the configured plugin, or the default plugin if none is enabled.
    return AddressAutocompleteInternalUtil.getOrLookupZoneCode(getPlugin(), AddressAutocompleteInternalUtil.maybeDelegate(address), zoneType, uniqueOnly);
  }

  public static Zone lookupZone(AddressFillable address, ZoneType zt, boolean uniqueOnly) {
    // Like getOrLookupZoneCode, this goes through the configured plugin.
    return getPlugin().lookupZone(AddressAutocompleteInternalUtil.maybeDelegate(address), zt, uniqueOnly);
  }

  public static String getZoneValue(AddressFillable address, ZoneType zt) {
    return getPlugin().getZoneValue(AddressAutocompleteInternalUtil.maybeDelegate(address), zt);
  }

  /**
   * Retrieve a value associated with a particular Zone entity.
   *
   * @param zone input zone
   * @param propertyName one of the simple properties defined for a Zone
   * @param address the address the value is for
   * @return a value of type associated with that property
   */
  public static Object getAddressFieldValue(Zone zone, String propertyName, AddressFillable address) {
    // Handled entirely by the internal util. No plugin is consulted and the address is not passed
    // through maybeDelegate.
    return AddressAutocompleteInternalUtil.getAddressFieldValue(zone, propertyName, address);
  }

  /**
   * Returns a range of values for the given field name according to the calculation currently used by the integration
   * service.
   *
   * @param country          the country of the address
   * @param desiredFieldName the field whose value we are estimating
   * @param fieldNames       the field names containing values already entered by the user
   * @param fieldValues      the values for which we are calculating a range
   * @param triggerIndex     the index into <code>fieldValues</code> (not <code>fieldNames</code>) that has been most
   *                         recently changed by the user, or otherwise indicates which value caused the range
   *                         calculation to occur.
   * @return the range of values for the requested field name given the input data
   */
  public static Object[] getValueRange(Country country, String desiredFieldName, String[] fieldNames, Object[] fieldValues, Integer triggerIndex) {
    // triggerIndex indexes fieldValues, not fieldNames.
    return getPlugin().getValueRange(country, desiredFieldName, fieldNames, fieldValues, triggerIndex);
  }

  /**
   * Given a field name, a trigger field, an address, and an entered value for the trigger field,
   * return a range of values for the particular target field. This variant is appropriate to implement
   * Autocomplete style gui elements.
   *
   * @param targetFieldName desired field whose possible values are sought
   * @param triggerFieldName field whose currently-entered value has changed to cause this lookup
   * @param address (mostly) filled address
   * @param triggerValue the value of triggerFieldName
   * @param ofClass the type of the returned values
   * @return a list of possible values for the targetFieldName
   */
  public static <T> List<T> getValueRange(String targetFieldName, String triggerFieldName, AddressFillable address, Object triggerValue, Class<T> ofClass) {
    return getPlugin().getValueRange(targetFieldName, triggerFieldName, AddressAutocompleteInternalUtil.maybeDelegate(address), triggerValue, ofClass);
  }

  // =================================================================================================================
  // internal logic
  // =================================================================================================================

  private static IAddressAutocompletePlugin getPlugin() {
    // Resolved on every call without caching, so enabling or disabling the plugin affects the next
    // call.
    if (Plugins.isEnabled(IAddressAutocompletePlugin.class)) {
      return Plugins.get(IAddressAutocompletePlugin.class);
    }
    return DefaultAddressAutocompletePlugin.instance();
  }
}
