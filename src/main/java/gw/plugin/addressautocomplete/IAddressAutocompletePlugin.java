package gw.plugin.addressautocomplete;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Zone;

import gw.api.address.AddressFillable;
import gw.api.contact.AutocompleteHandler;

import java.util.List;

import typekey.Country;
import typekey.State;
import typekey.ZoneType;

/**
 * Plugin that fills in, checks and suggests the fields of an address from what is already filled
 * in, using the zones of its country. DefaultAddressAutocompletePlugin is the default one.
 */
public interface IAddressAutocompletePlugin extends InternalPlugin {
  public void autofillAddress(AddressFillable address, String triggerField, boolean alwaysOverride);

  public Object getAutofillValue(Country country, String fieldName, String[] fieldNames, Object[] fieldValues, boolean doOverride, Integer triggerIndex);

  public String getInputMask(AddressFillable address, String addressFieldName);

  public String getInputMask(Country country, String addressFieldName);

  /**
   * @return an error message, or null if the field is valid
   */
  public String validate(AddressFillable address, String addressFieldName, String addressFieldLabel);

  public String verifyFieldFormat(AddressFillable address, String addressFieldName, String addressLabel);

  public String verifyFieldFormat(Country country, String addressFieldName, Object addressFieldValue);

  public String verifyFieldValue(AddressFillable address, String addressFieldName, String addressFieldLabel);

  public boolean isAddressAutofillAvailable();

  public State[] getStates(Country country);

  public Zone lookupZone(AddressFillable address, ZoneType zt, boolean uniqueOnly);

  public String getZoneValue(AddressFillable address, ZoneType zt);

  public Object[] getValueRange(Country country, String desiredFieldName, String[] fieldNames, Object[] fieldValues, Integer triggerIndex);

  public <T> List<T> getValueRange(String desiredFieldName, String triggerFieldName, AddressFillable addr, Object currentValue, Class<T> ofClass);

  public AutocompleteHandler createAutocompleteHandler(String addressFieldName, String[] additionalArgsNames, boolean waitForKeyPress);
}
