package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.system.typelist.tl.Country;

import java.util.List;

/**
 * Describes one country's address fields: their zone types, autofill links, validators and
 * autocomplete thresholds.
 */
public interface AddressDefinition {
  public String [] getFieldNames();

  /**
   *
   * Returns a list of the zone types that will be autofilled from the specified addressFieldName
   *
   * <p>It is possible for more than one zone type to be returned for a single addressFieldName
   * <p>It is also possible for no zone types to be returned
   * @param addressFieldName
   * @return List of ZoneType
   */
  public List<ZoneType> getAutoFillFromZoneTypes(String addressFieldName);

  /**
   * The result may be empty, as a List with no entries.
   */
  public List<String> getFieldsThatAreAutofilledFromThisField(String addressFieldName);

  /**
   * Together with getAddressFieldName, this maps between a field name and a ZoneType in both
   * directions.
   */
  public ZoneType getZoneType(String s);

  public String getAddressFieldName(ZoneType zoneType);

  /**
   * Looked up by address field name, like the other per-field methods here.
   */
  public ValidatorDef getValidator(String addressFieldName);

  /**
   * Returns the country for this address definition
   * @return Country
   */
  public Country getCountry();

  /**
   * Returns whether autofill is supported
   * @return boolean
   */
  public boolean supportsAutofill();

  /**
   * Returns the number of characters that must be entered before the autocomplete
   * search will be initiated on this field.
   *
   * @param fieldName
   * @return autocomplete trigger length
   */
  public int getAutocompleteTriggerChars(String fieldName);



}
