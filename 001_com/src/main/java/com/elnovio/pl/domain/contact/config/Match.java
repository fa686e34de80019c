/*
 * Validates the match fields of an address configuration. Every field in nameToFieldMap must have
 * a value. A typekey field's value must be a key in the typelist of the AddressAutofillable
 * property with the same name. Any other field's value is looked up as a zone for the parent's
 * country and for the zone type that the parent's fields give that name. A bad typekey value adds
 * an error and fails validation, while a missing zone adds only a warning.
 */
package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.entity.ITypeList;
import gw.lang.reflect.IPropertyInfo;

public class Match
    extends Fields
{
  @Override
  public boolean validate(AddressConfig config)
  {
    boolean valid = super.validate(config);

    for(Field f : nameToFieldMap.values())
    {
      // The && short-circuits, so once a field is invalid the later fields are not checked and add
      // no errors or warnings.
      valid = valid && validateField(config, f);
    }

    return valid;
  }

  public boolean validateField(AddressConfig config, Field field)
  {
    String fieldValue = field.getValue();
    if(fieldValue == null)
    {
      // field should be present.  It's in the Match Fields list.
      return false;
    }

    boolean blnValid = true;
    if(field.isTypeKey())
    {
      // Check if value is actually in the typelist
      IPropertyInfo propInfo =
          AddressAutofillable.TYPE.get().getTypeInfo().getProperty(field.getName());
      ITypeList typeList = ((ITypekeyPropInfoInternal) propInfo).getTypeList();

      if(typeList.getTypeKey(fieldValue) == null)
      {
        String msg = NON_EXISTENT_TYPE_KEY_VALUE + " " + "name=" + field.getName() + ", value=" + field.getValue();
        config.getErrors().add(msg);

        blnValid = false;
      }
    }
    else
    {
      // Check if zone exists
      Country country = parent.getCountry();
      ZoneType zoneType = getFieldZoneType(field.getName());

      // The zone lookup runs only when both a country and a zone type are known; if either is
      // null, the value is accepted with no message.
      if( country != null && zoneType != null &&
          Zone.finder.findZone(country, zoneType, field.getValue()) == null)
      {
        String msg = BAD_FIELD_MATCH_VALUE + "name=" + field.getName() + ", value=" + field.getValue();
        config.getWarnings().add(msg);

        // Warning and still valid
      }
    }

    return blnValid;
  }

  public ZoneType getFieldZoneType(String fieldName)
  {
    // Returns null when the parent has no fields, or has none with this name, which makes
    // validateField skip the zone lookup.
    if (parent.getFields() == null) {
      return null;
    }
    else {

      if(parent.getFields().getField(fieldName) == null)
      {
        return null;
      }
      else
      {
        return parent.getFields().getField(fieldName).getZoneType();
      }
    }
  }

  static final String NON_EXISTENT_TYPE_KEY_VALUE = "Field references non-existent type key value:";
  static final String BAD_FIELD_MATCH_VALUE = "Field match value does not exist in zone data: ";
}
