/*
 * Fills, validates and lists candidate values for address fields using the configured address and
 * zone definitions, in which each field maps to a zone type and zones are linked to one another.
 * Autofill starts from a trigger field. For each dependent field it searches the zones linked to
 * the trigger's zone first, then the field's other source zone types, and accepts a value only
 * when exactly one zone matches. Callers that hold only arrays of field names and values get a
 * temporary address built from them, so both autofill entry points end in
 * getAutofillValueInternal. Format checks use the definition's validator, falling back to the
 * country's field validators, while value checks compare zone links.
 */
package gw.api.address;

import com.elnovio.commons.metadata.internal.fieldvalidators.FieldFormatException;
import com.elnovio.pl.domain.contact.AddressDefinition;
import com.elnovio.pl.domain.contact.config.AddressAutocompleteInternalUtil;
import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.domain.geodata.zone.config.AddressExpression;
import com.elnovio.pl.metadata.datatype.FieldValidatorImpl;
import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorsLoader;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.AddressAutofillEntity;
import entity.Zone;

import gw.api.admin.BaseAdminUtil;
import gw.api.contact.AddressAutocompleteHandler;
import gw.api.contact.AutocompleteHandler;
import gw.api.database.IQueryBeanResult;
import gw.api.database.MultipleMatchesException;
import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.entity.TypeKey;
import gw.lang.PublishInGosu;
import gw.lang.reflect.ReflectUtil;
import gw.plugin.addressautocomplete.IAddressAutocompletePlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

import typekey.Country;
import typekey.State;
import typekey.ZoneType;

@PublishInGosu
public class DefaultAddressAutocompletePlugin implements IAddressAutocompletePlugin {

  private static final Logger logger = PLLoggerCategory.GEODATA_ADDRESS_AUTOFILL;
  /**
   * Shared instance. Every constructor call replaces it, and instance() creates one only when none
   * exists yet.
   */
  private static DefaultAddressAutocompletePlugin instance;

  @Deprecated
  public DefaultAddressAutocompletePlugin() {
    instance = this;
  }
  
  public static DefaultAddressAutocompletePlugin instance() {
    if (instance == null) {
      instance = new DefaultAddressAutocompletePlugin();
    }
    return instance;
  }

  @Override
  public void autofillAddress(AddressFillable address, String triggerField, boolean alwaysOverride) {
    if (address == null) {
      logger.debug("No address, returning.");
      return;
    }

    if (!isConfigValid()) {
      logger.warn("Configuration is not valid, returning.");
      return;
    }
 
    if (address.getCountry() == null) {
      logger.debug("Setting country to default country.");
      address.setCountry(BaseAdminUtil.getDefaultCountry());
    }

    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(address);
    if (defn != null && defn.supportsAutofill()) {

      for (String fieldName : defn.getFieldsThatAreAutofilledFromThisField(triggerField)) {

        ZoneType desiredZoneType = defn.getZoneType(fieldName);
        // A field without a zone type is skipped, so the remaining fields are still filled.
        if (desiredZoneType == null) {
          logger.warn("The address field " + fieldName + " is not defined for address autofill, no autofill available.");
          continue;
        }
        Object currentValue = ReflectUtil.getProperty(address, fieldName);

        // Keep an already set value unless overriding is requested.
        if (!alwaysOverride && currentValue != null) {
          continue;
        }

        Object result = getAutofillValueInternal(defn, address, triggerField, fieldName, currentValue);
        // Sets the property only when the value changes. With alwaysOverride a null result clears
        // a value that was set, because equals(null) is false.
        if ((currentValue != null && !currentValue.equals(result)) ||
            (currentValue == null && result != null)) {
          if (logger.isDebugEnabled()) {
            logger.debug("Setting " + fieldName + " to " + result);
          }
          ReflectUtil.setProperty(address, fieldName, result);
        }

      }
    } else {
      logger.debug("No definition or definition does not support autofill.");
    }
  }

  @Override
  public Object getAutofillValue(Country country, String fieldName, String[] fieldNames, Object[] fieldValues, boolean doOverride, Integer triggerIndex) {
    // Without a valid configuration no autofill is possible, so the current value (or null when
    // overriding) is passed back.
    Object currentFieldValue = getCurrentValue(fieldName, fieldNames, fieldValues);
    if (!isConfigValid()) {
      return doOverride ? null : currentFieldValue;
    }

    // If I'm not overriding then I only care about empty values.  If the currentFieldValue has a value then
    // I can return it right now.
    if (!doOverride && currentFieldValue != null) {
      // Any non-string value counts as set, while an empty string counts as unset and falls
      // through to autofill.
      if (!(currentFieldValue instanceof String)) {
        return currentFieldValue;
      }
      if (!StringUtils.isEmpty((String) currentFieldValue)) {
        return currentFieldValue;
      }
    }

    // A field is never autofilled from itself: when it is the trigger, its current value is kept.
    String triggerFieldName = getTriggerField(fieldNames, triggerIndex);
    if (triggerFieldName != null && fieldName.equals(triggerFieldName)) {
      return currentFieldValue;
    }

    // The field being computed is left out of the temporary address, so the lookups see only the
    // other fields.
    AddressFillable tmpAddress = createTempAddress(country, fieldName, fieldNames, fieldValues);
    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(tmpAddress);

    if (defn != null && defn.supportsAutofill()) {
      return getAutofillValueInternal(defn, tmpAddress, triggerFieldName, fieldName, currentFieldValue);
    }
    // Without an autofill-capable definition the same fallback applies as for an invalid
    // configuration.
    return doOverride ? null : currentFieldValue;
  }

  @Override
  public String getInputMask(AddressFillable address, String addressFieldName) {
    AddressDefinition defn = null;
    
    if (isAddressAutofillAvailable()) {
      defn = PLDependencies.getAddressConfiguration().getAddressDefinition(address);
      
      if (defn == null) {
        defn = PLDependencies.getAddressConfiguration().getAddressDefinition(BaseAdminUtil.getDefaultCountry());
      }
    }
    
    ValidatorDef validator = null;
    
    if (defn != null) {
      validator = defn.getValidator(addressFieldName);
    }
    
    if (validator == null && address != null) {
      validator = getValidatorDef(address.getCountry(), addressFieldName);
    }
    
    String inputMask = validator != null ? validator.getInputmask() : null;    
    return inputMask == null ? "" : inputMask;
  }

  @Override
  public String getInputMask(Country country, String addressFieldName) {     
    ValidatorDef validator = null; 
    
    if (isAddressAutofillAvailable()) {
      AddressDefinition defn;
      
      if (country == null) {
        defn = PLDependencies.getAddressConfiguration().getAddressDefinition(BaseAdminUtil.getDefaultCountry());   
      } else {
        defn = PLDependencies.getAddressConfiguration().getAddressDefinition(country);
      }
      
      if (defn != null) {
        validator = defn.getValidator(addressFieldName);
      }
    }
    
    if (validator == null) {
      validator = getValidatorDef(country, addressFieldName);
    }
    
    String inputMask = validator != null ? validator.getInputmask() : null;    
    return inputMask == null ? "" : inputMask;
  }

  @Override
  public String validate(AddressFillable address, String addressFieldName, String addressFieldLabel) {
    String msg = verifyFieldFormat(address, addressFieldName, addressFieldLabel);
    
    if (msg != null) {
      return msg;
    }
    
    return verifyFieldValue(address, addressFieldName, addressFieldLabel);
  }

  /**
   * Looks up a country-level validator by field name, used whenever the address definition
   * supplies none.
   */
  private ValidatorDef getValidatorDef(Country country, String fieldName) {
    return FieldValidatorsLoader.getInstance().getFieldValidatorForCountry(country).getValidatorDefByName(fieldName);
  }  
  
  @Override
  public String verifyFieldFormat(AddressFillable address, String addressFieldName, String addressLabel) {
    ValidatorDef validator = null;
    
    if (isAddressAutofillAvailable()) {
      AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(address);
      
      if (defn != null && defn.supportsAutofill()) {
        validator = defn.getValidator(addressFieldName);
      }
    }
    
    if (validator == null) {
      Country country = address != null ? address.getCountry() : null;      
      validator = getValidatorDef(country, addressFieldName);
    }

    if (validator != null && address != null) {
      Object value = ReflectUtil.getProperty(address, addressFieldName);
      FieldFormatException exception = FieldValidatorImpl.validateWithFormat(validator, addressLabel, value);
    
      if (exception != null) {
        return DisplayKey.get("Web.Address.AutoFill.AddressField.InvalidFormat", value, exception.getReason());
      }
    }

    return null;
  }

  @Override
  public String verifyFieldFormat(Country country, String addressFieldName, Object addressFieldValue) {

    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(country);
    if (defn != null && defn.supportsAutofill()) {
      ValidatorDef validator = defn.getValidator(addressFieldName);
      if (validator != null) {
        FieldFormatException exception = FieldValidatorImpl.validateWithFormat(validator, addressFieldName, addressFieldValue);
        if (exception != null) {
          return DisplayKey.get("Web.Address.AutoFill.AddressField.InvalidFormat", addressFieldValue, exception.getReason());
        }
      }
    } else {
      return null;
    }
    return null;
  }

  @Override
  public String verifyFieldValue(AddressFillable address, String addressFieldName, String addressFieldLabel) {
    boolean addrVerificationEnabled = PLConfigParameters.EnableAddressVerification.getValue();
    if (!addrVerificationEnabled || !isAddressAutofillAvailable() || address == null) {
      return null;
    }

    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(address);
    if (defn == null || !defn.supportsAutofill()) {
      return null;
    }

    ZoneType zt = defn.getZoneType(addressFieldName);
    if (zt == null) {
      return null;
    }
    String zoneCode = AddressAutocompleteInternalUtil.evaluateExpression(this, address, zt);

    // A warning is returned when only one of the two codes is present or the two zones are not linked
    for (ZoneType linkedZoneType : defn.getAutoFillFromZoneTypes(addressFieldName)) {
      String linkedZoneCode = AddressAutocompleteInternalUtil.evaluateExpression(this, address, linkedZoneType);
      // With both codes absent there is nothing to compare for this source zone type.
      if (zoneCode == null && linkedZoneCode == null) {
        continue;
      }
      if (zoneCode == null || linkedZoneCode == null) {
        return DisplayKey.get("Web.Address.AutoFill.AddressField.Warning", zt.getName(), "");
      }
      Country country = address != null ? address.getCountry() : null;
      // The first unlinked pair ends the check. The warning shows the field's current value, or an
      // empty string when that value is null.
      if (!Zone.finder.hasLink(country, zt, zoneCode, linkedZoneType, linkedZoneCode)) {
        Object addressFieldValue = ReflectUtil.getProperty(address, addressFieldName);
        if (addressFieldValue == null) {
          return DisplayKey.get("Web.Address.AutoFill.AddressField.Warning", zt.getName(), "");
        }
        return DisplayKey.get("Web.Address.AutoFill.AddressField.Warning", zt.getName(), addressFieldValue);
      }
    }
    return null;
  }

  @Override
  public boolean isAddressAutofillAvailable() {
    return (PLDependencies.getAddressConfiguration() != null && PLDependencies.getAddressConfiguration().isValid());
  }

  @Override
  public State[] getStates(Country country) {
    if( country == null ) {
      country = BaseAdminUtil.getDefaultCountry();
    }

    List<State> statesList = new ArrayList();

    List states = State.TYPE.get().getTypeKeys(true);

    for (Object o : states) {
      State state = (State) o;

      // skip the states that are not in supplied country
      if( country != null && ! state.hasCategory(country) ) {
        continue;
      }

      statesList.add(state);
    }

    return statesList.toArray(new State[statesList.size()]);
  }

  @Override
  public Zone lookupZone(AddressFillable address, ZoneType zt, boolean uniqueOnly) {
    // Walks the zone types linked to zt in order, finds the zone for each from the address and returns
    // the first zone of type zt linked to it.
    // With uniqueOnly a zone is only returned when exactly one such linked zone exists.
    // Returns null when nothing is found.

    Country country = address != null ? address.getCountry() : null;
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
    for( ZoneType lZoneType : linkedZonesTypes) {

      String lZoneValue = AddressAutocompleteInternalUtil.evaluateExpression(this, address, lZoneType);
      if(lZoneValue != null) {
        Zone z = Zone.finder.findZone(country, lZoneType, lZoneValue);

        if(z!=null) {
          List<Zone> linkedZones = InternalMethods.asZoneInternal(z).getLinkedZones(zt);
          if(linkedZones != null) {
            Iterator<Zone> i = linkedZones.iterator();
            // With uniqueOnly and several linked zones this source gives no answer, and the loop
            // moves on to the next linked zone type.
            if (uniqueOnly && linkedZones.size()==1)
              return i.next();
            if (!uniqueOnly && linkedZones.size()>0)
              return i.next();
          }
        }
      }
    }
    return null;
  }

  @Override
  public String getZoneValue(AddressFillable address, ZoneType zt) {
    Country country = address != null ? address.getCountry() : null;
    if (country == null ) {
      return null;
    }
    CountryZonesDefinition definition = PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);
    if (definition == null) {
      return null;
    }
    AddressExpression expression = definition.getAddressZoneValueExpression(zt);
    if (expression == null) {
      logger.warn("Configuration error " + zt + " in " + country +" does not have an AddressZoneValue");
      return null;
    }
    return expression.getValue(address);

  }

  /**
   * Tries the trigger field's zone type first, then every other source zone type of the field in
   * configured order, and returns the first value marked done. An undefined target zone type keeps
   * currentFieldValue. When no source determines a value, however, the result is null rather than
   * the current value.
   */
  Object getAutofillValueInternal(AddressDefinition defn, AddressFillable address, String triggerFieldName, String fieldName, Object currentFieldValue) {
    ZoneType desiredZoneType = defn.getZoneType(fieldName);
    if (desiredZoneType == null) {
      logger.warn("The address field " + fieldName + " is not defined for address autofill, no autofill available.");
      return currentFieldValue;
    }
    ZoneType triggerZoneType = null;
    if (triggerFieldName != null) {
      triggerZoneType = defn.getZoneType(triggerFieldName);
      if (triggerZoneType == null) {
        logger.warn("Address autofill configuration error.  trigger zone " + triggerFieldName + " is not a defined zone");
      } else {
        AutofillResult result = getAutofillValueFromSource(defn, address, fieldName, currentFieldValue, triggerZoneType, desiredZoneType);
        if (result.done) {
          return result.value;
        }
      }
    }
    for (ZoneType srcZoneType : defn.getAutoFillFromZoneTypes(fieldName)) {
      // Skips the trigger's zone type, already tried above. When the trigger zone type is
      // undefined, triggerZoneType is null and nothing is skipped.
      if (!srcZoneType.equals(triggerZoneType)) {
        AutofillResult result = getAutofillValueFromSource(defn, address, fieldName, currentFieldValue, srcZoneType, desiredZoneType);
        if (result.done) {
          return result.value;
        }
      }
    }
    if (logger.isDebugEnabled()) {
      logger.debug("On " + address + " for " + fieldName + " getAutofillValueInternal returning null");
    }
    return null;
  }

  @Override
  public Object[] getValueRange(Country country, String desiredFieldName, String[] fieldNames, Object[] fieldValues, Integer triggerIndex) {

    String triggerFieldName = getTriggerField(fieldNames, triggerIndex);
    if (triggerFieldName == null) {
      return null;
    }

    AddressFillable tmpAddress = createTempAddress(country, desiredFieldName, fieldNames, fieldValues);

    Object currentValue = getCurrentValue(desiredFieldName, fieldNames, fieldValues);

    List<Object> valRange = getValueRange(desiredFieldName, triggerFieldName, tmpAddress, currentValue, Object.class);

    if (valRange == null) {
        return null;
    }
    return valRange.toArray(new Object[valRange.size()]);
  }

  /**
   * The returned list may contain duplicates, since different zones can map to the same field value.
   * The current value is appended if it is not already in the list.
   */
  @Override
  public <T> List<T> getValueRange(String desiredFieldName, String triggerFieldName, AddressFillable addr, Object currentValue, Class<T> ofClass) {

    // Null means there is no definition, the trigger has no zone type, or there is no linked-zone
    // query, while an empty list means the query found no zones. The casts to T are unchecked, so
    // ofClass fixes only the static type.
    AddressDefinition defn = PLDependencies.getAddressConfiguration().getAddressDefinition(addr);
    if (defn == null) {
      return null;
    }
    ZoneType srcZoneType = defn.getZoneType(triggerFieldName);
    if (srcZoneType == null) {
      return null;
    }

    IQueryBeanResult<Zone> results = AddressAutocompleteInternalUtil.getLinkedZones(this, defn, addr, srcZoneType, desiredFieldName, null);
    if (results == null) {
      return null;
    }

    ArrayList<T> valueRange = new ArrayList<T>();
    for (Zone zone : results) {
      valueRange.add((T) AddressAutocompleteInternalUtil.getAddressFieldValue(zone, desiredFieldName, addr));
    }

    if (currentValue != null && !valueRange.contains(currentValue)) {
     valueRange.add((T) currentValue);
    }

    return valueRange;
  }

  @Override
  public AutocompleteHandler createAutocompleteHandler(String addressFieldName, String[] additionalArgsNames, boolean waitForKeyPress) {
    return new AddressAutocompleteHandler(addressFieldName, additionalArgsNames, waitForKeyPress);
  }

  /**
   * Pairs a value with whether it was determined, so a determined value may itself be null. The
   * no-argument form means the caller should keep searching.
   */
  private static final class AutofillResult {

    boolean done = false;
    Object value = null;

    AutofillResult() {
    }

    AutofillResult(boolean done, Object value) {
      this.value = value;
      this.done = done;
    }
  }

  // Looks up a value for fieldName from the zones linked to srcZoneType.  The result is marked done
  // when a value was determined; otherwise the caller may try other source zone types.
  private AutofillResult getAutofillValueFromSource(AddressDefinition defn, AddressFillable address, String fieldName, Object currentFieldValue, ZoneType srcZoneType, ZoneType desiredZoneType) {

    if (logger.isDebugEnabled()) {
      logger.debug("On address " + address + " attempting to find a value for " + fieldName + " using zone " + srcZoneType);
    }

    IQueryBeanResult<Zone> qp = AddressAutocompleteInternalUtil.getLinkedZones(this, defn, address, srcZoneType, fieldName, null);
    try {
      if (qp != null) {
        // Only a unique match is of interest, so fetching 2 rows is enough to tell that the result is not unique.
        InternalMethods.asIQueryResultInternal(qp).setChunkingProcessor(new ResultSetChunkingProcessor(2));

        // getAtMostOneRow throws MultipleMatchesException when more than one zone matches, and the
        // catch below handles that case.
        Zone zone = qp.getAtMostOneRow();

        if (zone == null) {
          // If the source zone type takes more than one address field, retry the search comparing
          // the linked zones by name only.
          if (AddressAutocompleteInternalUtil.getNumAddressFields(address, srcZoneType) > 1) {
            qp = AddressAutocompleteInternalUtil.getLinkedZonesByNameOnly(defn, address, srcZoneType, desiredZoneType, null);
            zone = qp.getAtMostOneRow();
          }
        }
        return zone == null ? new AutofillResult() : new AutofillResult(true, AddressAutocompleteInternalUtil.getAddressFieldValue(zone, fieldName, address));
      }
    } catch (MultipleMatchesException ignore) {
      if (logger.isDebugEnabled()) {
          logger.debug("There are multiple matches for " + fieldName + " and current value is " + currentFieldValue);
      }
      if (currentFieldValue == null) {
        return new AutofillResult();
      }
      String zoneCode = AddressAutocompleteInternalUtil.evaluateExpression(this, address, srcZoneType);
      if(!StringUtils.isEmpty(zoneCode)) {
        // TypeKey values are compared by unlocalized name, all other values by toString.
        String currentFieldValueAsString = getAddressFieldValueAsString(currentFieldValue);
        if (Zone.finder.hasLink(defn.getCountry(), srcZoneType, zoneCode, desiredZoneType, currentFieldValueAsString)) {
          return new AutofillResult(true, currentFieldValue);
        }
        return new AutofillResult();
      }
    }
    return new AutofillResult();
  }

  private static String getAddressFieldValueAsString(Object value) {
    if( value == null ) {
      return null;
    }
    if( value instanceof TypeKey ) {
      return ((TypeKey) value).getUnlocalizedName();
    }
    return value.toString();
  }

  /**
   * Requires both the address and zone configurations to be present and valid. It gates autofill,
   * whereas the format and value checks only use isAddressAutofillAvailable.
   */
  static boolean isConfigValid() {
    return PLDependencies.getAddressConfiguration() != null &&
           PLDependencies.getAddressConfiguration().isValid() &&
           PLDependencies.getZoneConfiguration() != null &&
           PLDependencies.getZoneConfiguration().isValid();
  }

  /**
   * Builds an unsaved address in a fresh bundle, wrapped in a delegate constructed by class name,
   * and copies every given field except desiredFieldName, compared ignoring case. The country is
   * taken from the fields, then from the argument, then from the default. Arrays of different
   * lengths throw IllegalArgumentException.
   */
  private static AddressFillable createTempAddress(Country country, String desiredFieldName, String[] fieldNames, Object[] fieldValues) {
    if (fieldNames.length != fieldValues.length) {
      throw new IllegalArgumentException("Field names and values must be the same size array.");
    }
    AddressAutofillEntity addressEntity = new AddressAutofillEntity(new EntityBundleImpl());
    AddressFillable address = (AddressFillable)ReflectUtil.construct("gw.api.address.AddressAutofillableDelegate", new Object[] { addressEntity });
    for (int i = 0; i < fieldNames.length; i++) {
      if (!fieldNames[i].equalsIgnoreCase(desiredFieldName)) {
        ReflectUtil.setProperty(address, fieldNames[i], fieldValues[i]);
      }
    }

    if (address.getCountry() == null) {
      if (country != null) {
        address.setCountry(country);
      } else {
        address.setCountry(BaseAdminUtil.getDefaultCountry());
      }
    }
    return address;
  }

  /**
   * triggerIndex is 1-based. With three field names, 1 to 3 are valid and 3 returns fieldNames[2],
   * while 0 or 4 throws IllegalArgumentException.
   */
  private static String getTriggerField(String[] fieldNames, Integer triggerIndex) {
    if (triggerIndex != null) {
      if (triggerIndex < 1 || triggerIndex > fieldNames.length) {
        throw new IllegalArgumentException("Invalid trigger index " + triggerIndex + ", field size is " + fieldNames.length);
      }
      return fieldNames[triggerIndex-1];
    }
    return null;
  }

  /**
   * Returns the value paired with the first name equal to desiredFieldName ignoring case, or null
   * when no name matches.
   */
  private static Object getCurrentValue(String desiredFieldName, String[] fieldNames, Object[] fieldValues) {
    Object currentFieldValue = null;
    for (int i = 0; i < fieldNames.length; i++) {
      if (desiredFieldName.equalsIgnoreCase(fieldNames[i])) {
        currentFieldValue = fieldValues[i];
        break;
      }
    }
    return currentFieldValue;
  }
}
