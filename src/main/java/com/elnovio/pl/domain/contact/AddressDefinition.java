/*
 * Describes one country's address layout: its field names, per-field validators and autocomplete
 * trigger counts. It also maps address fields to zone types in both directions and lists which
 * fields autofill from which.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.metadata.datatype.ValidatorDef;

import java.util.List;

import typekey.Country;
import typekey.ZoneType;

public interface AddressDefinition {

  public String[] getFieldNames();

  public List<ZoneType> getAutoFillFromZoneTypes(String fieldName);

  public List<String> getFieldsThatAreAutofilledFromThisField(String fieldName);

  public ZoneType getZoneType(String fieldName);

  /**
   * The address field name corresponding to this zone type.
   */
  public String getAddressFieldName(ZoneType zoneType);

  public ValidatorDef getValidator(String fieldName);

  public Country getCountry();

  public boolean supportsAutofill();

  public int getAutocompleteTriggerChars(String fieldName);
}
