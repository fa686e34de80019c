package com.elnovio.pl.domain.contact.config;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.domain.contact.AddressDefinition;
import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.AddressAutofillable;
import entity.Zone;

import gw.api.address.AddressFillable;
import gw.api.database.IQueryBeanResult;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.GWRunnable;
import gw.plugin.addressautocomplete.IAddressAutocompletePlugin;

import java.util.List;
import java.util.Set;

import typekey.Country;
import typekey.State;
import typekey.ZoneType;

public class AddressAutocompleteInternalUtil {
  public static final String ADDRESS_FILLABLE_EXTENSION_CLASSNAME = "gw.api.address.AddressFillableExtension";
  public static final String ADDRESS_AUTOFILLABLE_DELEGATE = "gw.api.address.AddressAutofillableDelegate";

  /**
   * utility method to get an address field for a zone
   */
  public static Object getAddressFieldValue(Zone zone, String addressFieldName, AddressFillable address) {
    return getAddressFieldValue(zone.getName(), addressFieldName, address);
  }

  /**
   * Map an address value to the correct gosu field type. This handles creating typekey values from p13n lookups
   *
   * @param value              the value to map
   * @param addressFieldName   the name of the address field the value is for
   * @param address            The address involved in the expression, or null if not known. If null, and the field is a state
   *                           then an exception will be thrown.
   * @return the value converted to the field's type, or null if no matching typekey was found
   */
  private static Object getAddressFieldValue(final String value, String addressFieldName, AddressFillable address) {
    // One-element holder, so the anonymous GWRunnable below can write the result back.
    final Object result[] = new Object[1];

    IType fieldType = ReflectUtil.findProperty(TypeSystem.getByFullName(ADDRESS_FILLABLE_EXTENSION_CLASSNAME), addressFieldName).getFeatureType();
    // A State field needs a country here, because country.getCode() is read without a null check.
    Country country = address == null ? null : address.getCountry();

    if (fieldType instanceof ITypeList) {
      ITypeList fieldTypeList = (ITypeList) fieldType;

      if (fieldTypeList.getRelativeName().equals("State")) {

        if (result[0] == null) {
          // Tries the country-prefixed code first. For example, with country code CA and value ON
          // it looks up CA_ON.
          result[0] = fieldTypeList.getTypeKey(country.getCode() + "_" + value);
        }

        // fall back to the code without the country prefix
        if (result[0] == null) {
          result[0] = fieldTypeList.getTypeKey(value);
        }

        // look for the field based on its _displayed_ value. This is important for the US, when
        // the code for the state is different than the displayed locale name
        final List<State> states = State.TYPE.get().getTypeKeysByCategory(country);
        try {
          GWLanguage[] locales = PLDependencies.getLanguages().getAllLocales();
          for (final GWLanguage language : locales) {
            // Each language runs in turn, and a later display-name match overwrites an earlier
            // one. Any display-name match also overrides a code match found above.
            MetadataDependencies.getCurrentLocaleProvider().runAsCurrentLanguage(language, new GWRunnable() {
              @Override
              public void run() throws Exception {
                for (State state : states) {
                  Object localizedDisplayName = state.getDisplayName();
                  if (localizedDisplayName.equals(value)) {
                    result[0] = state;
                    break;
                  }
                }
              }
            });
          }
        } catch (Exception e) {
          // this can't throw
        }
      }
    } else {
      // Non-typelist fields are returned as the raw value.
      result[0] = value;
    }
    return result[0];
  }

  /**
   * Evaluate the expression for a single address field type.
   */
  public static String evaluateExpression(IAddressAutocompletePlugin plugin, AddressFillable address, ZoneType fromZoneType) {
    // Returns null, without calling the plugin, unless every field behind the zone type is filled.
    if (!AddressAutocompleteInternalUtil.addressHasFieldsFilled(address, fromZoneType)) {
      return null;
    } else {
      return plugin.getZoneValue(address, fromZoneType);
    }
  }

  /**
   * If an address definition specifies "{{usstate}} {{uszip5}}", then this returns true only if all of the
   * specified fields are filled in.
   */
  public static boolean addressHasFieldsFilled(AddressFillable address, ZoneType fromZoneType) {
    Country country = address == null ? null : address.getCountry();
    // Precondition: the address is non-null and has a country.
    assert country != null;
    CountryZonesDefinition confDef = PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);
    if (confDef == null) {
      // A country without a zone definition never counts as filled.
      return false;
    }
    Set<String> fields = confDef.getAddressFieldsForZoneType(fromZoneType);
    if (fields.isEmpty()) {
      // A zone type with no contributing fields is treated as unfilled, not trivially filled.
      return false;
    }
    // check each field for the zone type
    for (String fieldName : fields) {
      // Fields are read reflectively by name, so the names in the definition must be properties of
      // the address.
      if (ReflectUtil.getProperty(address, fieldName) == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Get the possibly linked Zones. This returns targets for the from zone type.
   */
  public static IQueryBeanResult<Zone> getLinkedZones(IAddressAutocompletePlugin plugin, 
      AddressDefinition confDef, AddressFillable address, 
      ZoneType fromZoneType, String desiredAddressFieldName, String query) {
    ZoneType desiredZoneType = confDef.getZoneType(desiredAddressFieldName);

    final IQueryBeanResult<Zone> queryResult;

    // The name-only lookup is used only when several fields feed the zone type and some are blank.
    // With one field, an unfilled address makes evaluateExpression return null, and this method
    // then returns null.
    if (AddressAutocompleteInternalUtil.getNumAddressFields(address, fromZoneType) > 1 && !AddressAutocompleteInternalUtil.addressHasFieldsFilled(address, fromZoneType)) {
      // we can't evaluate the expression without all of its fields, so look the zones up by name only
      queryResult = getLinkedZonesByNameOnly(confDef, address, fromZoneType, desiredZoneType, query);
    } else {
      String zoneCode = AddressAutocompleteInternalUtil.evaluateExpression(plugin, address, fromZoneType);
      if (zoneCode == null || zoneCode.length() == 0) {
        // if the expression evaluates to null/empty string, there cannot be any linked zones for it.
        return null;
      }
      // The query runs on the zone code the plugin computed for the from zone type.
      queryResult = Zone.finder.findZones(
          confDef.getCountry(),
          fromZoneType,
          zoneCode,
          desiredZoneType,
          query);

    }
    // Callers must handle null as well as an empty query result.
    return queryResult;
  }

  /**
   * Get the total number of fields that could contribute to the defined zone type
   */
  public static int getNumAddressFields(AddressFillable address, ZoneType zoneType) {
    Country country = address == null ? null : address.getCountry();
    assert country != null;

    CountryZonesDefinition definition = PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);
    // Returns 0 when the country has no zone definition.
    return definition == null ? 0 : definition.getAddressFieldsForZoneType(zoneType).size();
  }

  /**
   * Get the possibly linked Zones, based on the name only (not the field values, eg zipcode, state code).
   * This returns targets for the from zone type.
   */
  public static IQueryBeanResult<Zone> getLinkedZonesByNameOnly(AddressDefinition confDef, AddressFillable address, ZoneType fromZoneType, ZoneType desiredZoneType, String query) {
    String fromZoneName = getAddressFieldValue(confDef, address, fromZoneType);
    // A blank source field gives null, not an empty result.
    if (fromZoneName == null) {
      return null;
    }

    return Zone.finder.findZonesByName(
        confDef.getCountry(),
        fromZoneType,
        fromZoneName,
        desiredZoneType,
        query);
  }

  /**
   * return the value of the address field. This returns the unlocalized name of a typekey, rather than the code
   *
   * @param confDef         Address definition configuration
   * @param address         Address that values come from
   * @param fromZoneType    zone type to return the value for
   * @return value of this zone within the provided address
   */
  private static String getAddressFieldValue(AddressDefinition confDef, AddressFillable address, ZoneType fromZoneType) {
    String value = null;
    String name = confDef.getAddressFieldName(fromZoneType);
    Object fromZone = ReflectUtil.getProperty(address, name);
    if (fromZone != null) {
      if (fromZone instanceof TypeKey) {
        // Type keys contribute their unlocalized name, not their code, because the lookup here is
        // by zone name.
        value = ((TypeKey) fromZone).getUnlocalizedName();
      } else if (fromZone instanceof String) {
        value = (String) fromZone;
      } else {
        value = fromZone.toString();
      }
    }
    return value;
  }

  /**
   * If the field is filled, then return the field code, otherwise look it up using the plugin.
   *
   * @param address    address fields
   * @param toZoneType zone type
   * @param uniqueOnly passed on to the plugin's zone lookup
   * @return address field value or the looked up zone code, or an empty string
   */
  public static String getOrLookupZoneCode(IAddressAutocompletePlugin plugin, AddressFillable address, ZoneType toZoneType, boolean uniqueOnly) {
    // If there is no address, or there is no country code, we can't do any lookups
    String code = null;
    Country country = address == null ? null : address.getCountry();
    if (country != null) {

      // the country zone is the address's own country
      if (ZoneType.TC_COUNTRY.get().equals(toZoneType)) {
        return country.getCode();
      }
      // Check the current value first, the value may just be the code
      code = AddressAutocompleteInternalUtil.evaluateExpression(plugin, address, toZoneType);

      // The plugin lookup runs only when the field values do not already give a code.
      if (code == null) {
        Zone z = plugin.lookupZone(address, toZoneType, uniqueOnly);
        if (z != null) {
          code = z.getCode();
        }
      }
    }
    // Never returns null. With no country or no match, the result is an empty string.
    if (code == null) {
      code = "";
    }
    return code;
  }

  /**
   * Return maybe a wrapper of the provided AddressFillable, depending on the value of AddressFillable
   */
  public static AddressFillable maybeDelegate(AddressFillable address) {
    // Only AddressAutofillable instances are wrapped. The delegate class is built by name through
    // reflection, and other addresses are returned unchanged.
    return address instanceof AddressAutofillable ?
        (AddressFillable) ReflectUtil.construct(ADDRESS_AUTOFILLABLE_DELEGATE, new Object[]{address}) :
        address;
  }
}
