/*
 * Holds address definitions read from per-country XML files and answers lookups by country or by
 * matching an address's field values. init makes one shared instance and registers it with
 * PLDependencies. start loads the files only when a collection is missing, and stop clears both
 * collections so the next start reloads them. readConfig builds the collections from each
 * country's file, while setConfig fills them from one already-parsed AddressConfig. Both lookups
 * return null unless isValid holds.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.xml.parser.ConfigHandler;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.ExceptionHandlingConfigHandler;
import com.elnovio.modules.key.LocalizedSingleFileKey;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.contact.AddressConfiguration;
import com.elnovio.pl.domain.contact.AddressDefinition;
import com.elnovio.pl.domain.contact.config.AddressConfig;
import com.elnovio.pl.domain.contact.config.AddressDef;
import com.elnovio.pl.domain.contact.config.AutoFillFromFields;
import com.elnovio.pl.domain.contact.config.Field;
import com.elnovio.pl.domain.contact.config.Match;
import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.address.AddressFillable;
import gw.api.system.PLConfigParameters;
import gw.entity.TypeKey;
import gw.lang.reflect.ReflectUtil;
import gw.xml.parser2.BaseAbstractNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;

import typekey.Country;

/**
 * Implementation of {@link AddressConfiguration}.
 * Reads address definition data from XML config files
 * and provide them in a strongly-typed form.
 * 
 * @see AddressConfig
 * @see AddressDef
 */

public class AddressConfigurationImpl
    implements AddressConfiguration
{
  /**
   * Created on the first init call and reused by every later call.
   */
  private static AddressConfiguration instance = null;

  public static void init() {
    if (instance == null) {
      instance = new AddressConfigurationImpl();
    }

    // Runs on every init call, so the same instance is registered again each time.
    PLDependencies.setAddressConfiguration(instance);
  }

  private List<AddressDef> defList = null;
  private Map<Country, AddressDef> countryDefMap = null;
  /**
   * isValid also needs both collections to be non-null, so clearing them in stop makes lookups
   * return null even though this flag stays true.
   */
  private boolean valid = false;

  public static final Logger logger = PLLoggerCategory.GEODATA;

  AddressConfigurationImpl() { }

  /**
   * @param address Tests address against all definition predicates.
   * @return Returns the matching AddressDefinition with the lowest priority value;
   * null if address is null, the configuration is not valid or nothing matches.
   */
  @Override
  public AddressDefinition getAddressDefinition(AddressFillable address) {
    AddressDef result = null;

    if (isValid() && address != null) {
      // Every definition is tested, and each test reads the named properties from the address
      // reflectively.
      List<AddressDef> matches = defList.stream().filter(def -> isMatch(def, address)).collect(Collectors.toList());

      if (!matches.isEmpty()) {
        if (matches.size() > 1) {
          // Lowest priority value wins: if definitions with priorities 5 and 2 both match, the
          // sort puts 2 first and that one is returned. The sort is stable, so ties keep defList
          // order.
          Collections.sort(matches, (o1, o2) -> o1.getPriority().compareTo(o2.getPriority()));
        }
        result = matches.get(0);
      }
    }

    return result;
  }

  @Override
  public AddressDefinition getAddressDefinition(Country country) {
    AddressDef address = null;
    if (isValid() && country != null) {
      // After readConfig each country maps to the first definition in its own file; after
      // setConfig a later definition for the same country replaces an earlier one.
      address = countryDefMap.get(country);
    }
    return address;
  }

  @Override
  public void start() throws Exception {
    // Repeated start calls without a stop keep the data already loaded.
    if ((defList == null) || (countryDefMap == null)) {
      readConfig(PLConfigResourceKeys.ADDRESS_CONFIG_XSD.getFile());
    }
  }

  @Override
  public void stop() throws Exception {
    defList = null;
    countryDefMap = null;
  }

  /**
   * Reuses the existing collections after clearing them, or creates them if they are null.
   */
  void setConfig(AddressConfig config) {
    if (defList != null) {
      defList.clear();
    } else {
      defList = new ArrayList<AddressDef>();
    }

    if (countryDefMap != null) {
      countryDefMap.clear();
    } else {
      countryDefMap = new HashMap<Country, AddressDef>();
    }

    // Only a config that passes validation fills the collections; otherwise its errors are logged
    // and they stay empty.
    boolean validate = config.validate();
    if (validate) {
      for (AddressDef def : config.getAddressDefs()) {
        String name = def.getName();
        defList.add(def);
        Country country = def.getCountry();
        if (country != null) {
          // Definitions without a country can only be found through field matching.
          countryDefMap.put(country, def);
          PLLoggerCategory.CONFIG.info("Address defined for countries " + country.getCode());
        }
        PLLoggerCategory.CONFIG.info("Address defined for name " + name);
      }

      valid = true;

      ((ArrayList<?>) defList).trimToSize();
      Collections.unmodifiableMap(countryDefMap);
      Collections.unmodifiableList(defList);
    } else {
      // Config is not valid
      PLLoggerCategory.CONFIG.error("Error in AddressConfig:");
      config.getErrors().forEach(PLLoggerCategory.CONFIG::error);
    }
  }

  // Determines if the address matches the fields specified in the addressDef
  private boolean isMatch(AddressDef def, AddressFillable address) {
    assert def != null;
    assert address != null;
    Match match = def.getMatch();
    // Every listed field must match, so a match with no fields accepts any address.
    for (String fieldName : match.getFieldNames()) {
    	Field field = match.getField(fieldName);
    	Object fieldValue = ReflectUtil.getProperty(address, fieldName);
    	// Type-key properties are compared by code, and a null property fails. Other values must
    	// equal the configured value, so a null property also fails there.
    	if (field.isTypeKey()) {
    		TypeKey typeKey = (TypeKey) fieldValue;
    		if (typeKey == null || !field.getValue().equals(typeKey.getCode())){
    			return false;
    		}
    	} else {
    		if (!field.getValue().equals(fieldValue)) {
    			return false;
    		}
    	}
    }
    return true;
  }

  // Parses the per-country config file xml into Address config class.
  private void readConfig(File xsdFile) {

   // Fresh collections replace any earlier ones before the files are read.
   defList = new ArrayList<AddressDef>();
   countryDefMap = new HashMap<Country, AddressDef>();
    
    ConfigParser parser = new AddressConfigParser();
    LocalizedSingleFileKey addressConfigKey = PLConfigResourceKeys.ADDRESS_CONFIG_FILE;
    String defaultCountry = PLConfigParameters.DefaultCountryCode.getValue();

    try {
      for (Country country : Country.TYPE.get().getTypeKeys(false)) {
        File filesToParse;
        String countryCode = country.getCode();
        // The flag tells the lookup whether this country is the configured default country.
        filesToParse = addressConfigKey.getFileByCountry(countryCode, countryCode.equals(defaultCountry));
        // A country with no file is skipped without logging.
        if(filesToParse != null && filesToParse.exists()) {
          AddressConfig localConfig = (AddressConfig) parser.parse(filesToParse, xsdFile,
              AddressConfig.class.getPackage().getName(), null);
          if (!localConfig.validate()) 
          {   
            logger.error(localConfig.getErrors().toString());
            logger.error("Failed to validate address configuration in " + countryCode + "/address-config.xml.  You will not be able to use functionality that relies on address configuration for country code " + countryCode + ".");
            // A failed validation drops only this country and the loop continues.
            continue;
          }
          // Only the first definition in each file is used.
          defList.add(localConfig.getAddressDefs().get(0));
          countryDefMap.put(country, localConfig.getAddressDefs().get(0));
          PLLoggerCategory.CONFIG.info("Address config defined for country code " + countryCode);
        }
    }
    // Set after the loop even if no country file was loaded, so isValid can be true with empty
    // collections.
    valid = true;
    ((ArrayList<?>) defList).trimToSize();
    Collections.unmodifiableMap(countryDefMap);
    Collections.unmodifiableList(defList);
  } catch (Throwable e) {
      e.printStackTrace();
      logger.error("Failed to parse address configuration.  You will not be able to use functionality that relies on address configuration.", e);   
    }
  }
  
    @Override
  public boolean isValid() {
    // All three conditions must hold before either lookup returns anything.
    return ((countryDefMap != null) && (defList != null) && valid);
  }

  // Config parser that creates validator definitions and auto-fill elements.
  private static class AddressConfigParser extends ConfigParser {
    @Override
    protected ConfigHandler makeConfigHandler() {
      return new ExceptionHandlingConfigHandler(this, false, true);
    }

    @Override
    public BaseAbstractNode makeChildElement(String qName) {
      // Elements named ValidatorDef become ValidatorDef nodes, and AutoFillFromZone elements
      // become AutoFillFromFields. All other names go to the default parser handling.
      if (qName.equals(ValidatorDef.class.getSimpleName())) {
        return new ValidatorDef();
      }
      if (qName.equals("AutoFillFromZone")) {
        return new AutoFillFromFields();
      }
      return super.makeChildElement(qName);
    }
  }

}
