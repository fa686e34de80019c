package com.elnovio.pl.domain.contact.config;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.AddressAutofillable;
import entity.Zone;

import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;

import typekey.Country;
import typekey.ZoneType;

/**
 * Match block. Each field's value must exist as a type key value or, for zone fields, should exist
 * in zone data.
 */
public class Match extends Fields {
  final static String NON_EXISTENT_TYPE_KEY_VALUE = "Field references non-existent type key value:";
  final static String BAD_FIELD_MATCH_VALUE
      = "Field match value does not exist in zone data: ";

  @Override
  public boolean validate(AddressConfig config) {
    // If base validation fails, no field values are checked.
    boolean valid = super.validate(config);

    for(Field f : nameToFieldMap.values()) {
      valid = valid && validateField(config, f);
    }
    return valid;
  }

  public boolean validateField(AddressConfig config, Field field) {
    // A field without a value fails without adding any error message.
    if(field.getValue() == null) {
      return false;
    }

    boolean valid = true;
    if(field.isTypeKey()) {
      final IQueryablePropertyInfo propertyInfo =
          AddressAutofillable.TYPE.get().getTypeInfo_Entity().getProperty(field.getName());
      ITypeList typeList = InternalMethods.asITypekeyPropInfoInternal((ITypekeyPropertyInfo) propertyInfo).getTypeList();

      if(typeList.getTypeKey(field.getValue()) == null) {
        config.getErrors().add(NON_EXISTENT_TYPE_KEY_VALUE + " name=" + field.getName() + ", value=" + field.getValue());
        valid = false;
      }
    } else {
      // Might not have any zone table entries for country or zone type.
      Country country = parent.getCountry();

      // then use the Zone finder to try to find this Zone.
      ZoneType zoneType = getFieldZoneType(field.getName());
      // Checked only when both country and zone type are known. A missing zone only adds a warning
      // and leaves the result valid.
      if(country !=null && zoneType != null &&
          Zone.finder.findZone(country, zoneType, field.getValue()) == null) {
        // This matchfield value does not exist in the system zone data.
        // Because the zone data need not be completely imported, the logging
        // entry will be WARNING level instead of failure.
        config.getWarnings().add(
            BAD_FIELD_MATCH_VALUE + "name=" + field.getName() + ", value="
              + field.getValue());
      }
    }
    return valid;
  }

  /**
   * Takes the zone type from the field of the same name in the owning address def's Fields.
   * Returns null when there are no such Fields or no field of that name.
   */
  public ZoneType getFieldZoneType(String fieldName) {
    if(parent.getFields()==null){
      return null;
    }
    if(parent.getFields().getField(fieldName)==null){
      return null;
    }
    return parent.getFields().getField(fieldName).getZoneType();
  }

}
