/*
 * Offers static address operations (autofill, input masks, validation, zone lookup and value
 * ranges) by forwarding each call to whichever address autocomplete plugin getPlugin picks at that
 * moment. Shorter overloads fill in default arguments and funnel into the fullest overload, so
 * each operation has a single place where the plugin is actually called. Overloads keyed by
 * Country instead of an address skip the delegation step and hand the country straight to the
 * plugin. No state is held between calls apart from the logger.
 */
package gw.api.contact;

import com.elnovio.pl.domain.contact.config.AddressAutocompleteInternalUtil;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Zone;

import gw.api.address.AddressFillable;
import gw.api.address.DefaultAddressAutocompletePlugin;
import gw.lang.PublishInGosu;
import gw.plugin.Plugins;
import gw.plugin.addressautocomplete.IAddressAutocompletePlugin;

import java.util.List;

import org.slf4j.Logger;

import typekey.Country;
import typekey.State;
import typekey.ZoneType;

/**
 * Static facade over the address autocomplete plugin. Address arguments go through maybeDelegate
 * before reaching the plugin.
 */
@PublishInGosu
public class AddressAutocompleteUtil {
  private static final Logger logger = PLLoggerCategory.GEODATA_ADDRESS_AUTOFILL;

  /**
   * Override defaults to true.
   */
  public static void autofillAddress(AddressFillable address, String triggerField) {
    autofillAddress(address, triggerField, true);
  }
  
   /**
    * alwaysOverride is forwarded unchanged, so what overriding means is left entirely to the
    * plugin.
    */
   public static void autofillAddress(AddressFillable address, String triggerField,boolean alwaysOverride) {
    getPlugin().autofillAddress(AddressAutocompleteInternalUtil.maybeDelegate(address), triggerField, alwaysOverride);
  }

  /**
   * Defaults to no override and no trigger index.
   */
  public static Object getAutofillValue(Country country, String fieldName, String[] fieldNames, Object[] fieldValues) {
    return getAutofillValue(country, fieldName, fieldNames, fieldValues, false);
  }

  /**
   * Passes null as the trigger index, so callers of the shorter forms never name a triggering
   * field.
   */
  public static Object getAutofillValue(Country country, String fieldName, String[] fieldNames, Object[] fieldValues, boolean doOverride) {
    return getAutofillValue(country, fieldName, fieldNames, fieldValues, doOverride, null);
  }

  /**
   * All three getAutofillValue overloads end here, and fieldNames and fieldValues are passed
   * together so the plugin can read them as matching pairs. No address object is involved, so
   * nothing goes through maybeDelegate.
   */
  public static Object getAutofillValue(Country country, String fieldName, String[] fieldNames, Object[] fieldValues, boolean doOverride, Integer triggerIndex) {
    return getPlugin().getAutofillValue(country, fieldName, fieldNames, fieldValues, doOverride, triggerIndex);
  }

  public static String getInputMask(AddressFillable address, String addressFieldName) {
    return getPlugin().getInputMask(AddressAutocompleteInternalUtil.maybeDelegate(address), addressFieldName);
  }

  public static String getInputMask(Country country, String addressFieldName) {
    return getPlugin().getInputMask(country, addressFieldName);
  }

  /**
   * The field name doubles as the label.
   */
  public static String  validate(AddressFillable address, String addressFieldName) {
    return validate( address,  addressFieldName,  addressFieldName);
  }
  
  public static String validate(AddressFillable address, String addressFieldName, String addressFieldLabel) {
    // Both validate overloads end here, and only this one lets a label differ from the field name.
    return getPlugin().validate(AddressAutocompleteInternalUtil.maybeDelegate(address), addressFieldName, addressFieldLabel);
  }


  /**
   * The field name is also passed as the label.
   */
  public static String verifyFieldFormat(AddressFillable address, String addressFieldName) {
    // There is no overload with a separate label, so the field name is always sent twice.
    return getPlugin().verifyFieldFormat(AddressAutocompleteInternalUtil.maybeDelegate(address), addressFieldName, addressFieldName);
  }

  public static String verifyFieldFormat(Country country, String addressFieldName, Object addressFieldValue) {
    return getPlugin().verifyFieldFormat(country, addressFieldName, addressFieldValue);
  }

  public static String verifyFieldValue(AddressFillable address, String addressFieldName) {
    // Sends the field name twice, in the same way as the two-argument verifyFieldFormat.
    return getPlugin().verifyFieldValue(AddressAutocompleteInternalUtil.maybeDelegate(address), addressFieldName, addressFieldName);
  }

  public static boolean isAddressAutofillAvailable() {
    return getPlugin().isAddressAutofillAvailable();
  }

  public static State[] getStates(Country country) {
    return getPlugin().getStates(country);
  }

  /**
   * Defaults to unique matches only.
   */
  public static String getOrLookupZoneCode(AddressFillable address, ZoneType zoneType) {
    // Passes uniqueOnly as true.
    return getOrLookupZoneCode(address, zoneType, true);
  }

  /**
   * Uses the configured plugin, or the default plugin if none is enabled.
   */
  public static String getOrLookupZoneCode(AddressFillable address, ZoneType zoneType, boolean uniqueOnly) {
    // Unlike the other methods, this calls the internal utility and passes it the chosen plugin,
    // rather than calling the plugin directly.
    return AddressAutocompleteInternalUtil.getOrLookupZoneCode(getPlugin(),
          AddressAutocompleteInternalUtil.maybeDelegate(address), zoneType, uniqueOnly);
  }

  /**
   * Unlike getOrLookupZoneCode, there is no overload that supplies uniqueOnly, so callers must
   * always choose it.
   */
  public static Zone lookupZone(AddressFillable address, ZoneType zt, boolean uniqueOnly) {
    return getPlugin().lookupZone(AddressAutocompleteInternalUtil.maybeDelegate(address), zt, uniqueOnly);
  }

  public static String getZoneValue(AddressFillable address, ZoneType zt) {
    return getPlugin().getZoneValue(AddressAutocompleteInternalUtil.maybeDelegate(address), zt);
  }

  /**
   * Bypasses both the plugin and maybeDelegate.
   */
  public static Object getAddressFieldValue(Zone zone, String fieldName, AddressFillable address) {
    return AddressAutocompleteInternalUtil.getAddressFieldValue(zone, fieldName, address);
  }

  /**
   * Describes the address as a country plus parallel name and value arrays rather than an address
   * object. The triggerIndex argument is passed through as given, null included.
   */
  public static Object[] getValueRange(Country country, String desiredFieldName, String[] fieldNames, Object[] fieldValues, Integer triggerIndex) {
    return getPlugin().getValueRange(country, desiredFieldName, fieldNames, fieldValues, triggerIndex);
  }

  /**
   * ofClass sets the element type of the returned list. The address still goes through
   * maybeDelegate, unlike the array-based overload.
   */
  public static <T> List<T> getValueRange(String desiredFieldName, String triggerFieldName, AddressFillable address, Object currentValue, Class<T> ofClass) {
    return getPlugin().getValueRange(desiredFieldName, triggerFieldName, AddressAutocompleteInternalUtil.maybeDelegate(address), currentValue, ofClass);
  }

  /**
   * Falls back to the default plugin when none is enabled, so this never yields null, unlike
   * AddressAutocompleteHandler.createHandler.
   */
  private static IAddressAutocompletePlugin getPlugin() {
    // The enabled check runs on every call, so each facade method picks its plugin fresh rather
    // than reusing an earlier choice.
    if (Plugins.isEnabled(IAddressAutocompletePlugin.class)) {
      return Plugins.get(IAddressAutocompletePlugin.class);
    } else {
      return DefaultAddressAutocompletePlugin.instance();
    }
  }
}
