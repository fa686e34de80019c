/*
 * Loads address definitions from an XML configuration file and picks the definition that applies
 * to an address or to a country. init creates one shared instance and registers it with
 * PLDependencies. start reads the file, checked against its XSD, or falls back to an empty
 * configuration; stop discards the configuration. Both lookups return null until start has
 * produced a valid configuration. An address matches a definition only when every field in its
 * Match equals the address's value, with ties going to the lowest priority. A country matches only
 * definitions whose Match holds a single Country field.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.xml.parser.ConfigErrorContext;
import com.elnovio.commons.xml.parser.ConfigHandler;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.ExceptionHandlingConfigHandler;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.contact.AddressConfiguration;
import com.elnovio.pl.domain.contact.AddressDefinition;
import com.elnovio.pl.domain.contact.config.AddressConfig;
import com.elnovio.pl.domain.contact.config.AddressDef;
import com.elnovio.pl.domain.contact.config.AutoFillFromFields;
import com.elnovio.pl.domain.contact.config.Field;
import com.elnovio.pl.domain.contact.config.Match;
import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.metadata.datatype.ValidatorDef;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.entity.TypeKey;
import gw.xml.parser2.BaseAbstractNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressConfigurationImpl implements AddressConfiguration {
  /**
   * Created once by init and reused on later calls.
   */
  private static AddressConfiguration instance = null;
  /**
   * Null before start, after stop, and after a parse failure in readConfig.
   */
  private AddressConfig config = null;
  public static final LoggerCategory logger = new LoggerCategory(LoggerCategory.CONFIG,
      "geodata");

  private AddressConfigurationImpl() {
  }

  /**
   * Calling init again keeps the same instance but registers it with PLDependencies again.
   */
  public static void init() {
    if (instance == null) {
      instance = new AddressConfigurationImpl();
    }
    PLDependencies.setAddressConfiguration(instance);
  }

  public AddressDefinition getAddressDefinition(AddressAutofillable address) {
    // Null when no configuration is loaded or it failed validation.
    if (!isValid()) {
      return null;
    }
    List<AddressDef> matches = new ArrayList<AddressDef>();
    if (address != null) {
      for (AddressDef def : config.getAddressDefs()) {
        if (isMatch(def, address)) {
          matches.add(def);
        }
      }
      if (!matches.isEmpty()) {
        // Example: definitions with priorities 3 and 1 both match, the ascending sort puts
        // priority 1 first, and that one is returned. The sort is stable, so equal priorities keep
        // file order.
        if (matches.size() > 1) {// if two or more match rules apply, apply the one with the lowest priority
          Collections.sort(matches, new Comparator<AddressDef>() {
            public int compare(AddressDef o1, AddressDef o2) {
              return o1.getPriority().compareTo(o2.getPriority());
            }
          });
        }
        return matches.get(0);
      }
    }
    return null;
  }

  /**
   * Takes the first matching definition in configuration order, without the priority ordering used
   * for addresses.
   */
  public AddressDefinition getAddressDefinition(Country country) {
    if (!isValid()) {
      return null;
    }
    List<AddressDef> matches = new ArrayList<AddressDef>();
    if (country != null) {
      for (AddressDef def : config.getAddressDefs()) {
        if (isMatch(def, country)) {
          matches.add(def);
        }
      }
      if (!matches.isEmpty()) {
        return matches.get(0);
      }
    }
    return null;
  }

  ////////////////////////////////////////////////////////////
  // lifecycle methods
  ////////////////////////////////////////////////////////////

  public void start() throws Exception {
    // A no-op while a configuration is loaded; after stop, or after a parse failure left config
    // null, the next start reads the file again.
    if (config == null) {
      File configXMLFile = PLConfigResourceKeys.ADDRESS_CONFIG_FILE.getFile();
      PLLoggerCategory.CONFIG.info("Loading address config from " + configXMLFile);
      if (configXMLFile.exists()) {
        config = readConfig(configXMLFile, PLConfigResourceKeys.ADDRESS_CONFIG_XSD.getFile());
      } else {
        // The result of validate is ignored here; isValid reports it later.
        config = createEmptyConfig();// use default config
        config.validate();
      }
    }
  }

  public void stop() throws Exception {
    config = null;
  }

  ////////////////////////////////////////////////////////////
  // private methods
  ////////////////////////////////////////////////////////////

  private boolean isMatch(AddressDef def, Country country) {
    assert def != null;
    assert country != null;
    Match match = def.getMatch();
    // A Match with more than one field, such as Country plus another field, never matches here
    // even if its Country value agrees. The comparison ignores case.
    if (match.getFieldNames().size() == 1) {// only one tag <Field name="Country">
      Field field = match.getField("Country");
      if (field != null) {
        if (field.getValue().equalsIgnoreCase(country.getCode())) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isMatch(AddressDef def, AddressAutofillable address) {
    assert def != null;
    assert address != null;
    Match match = def.getMatch();
    // Every field must agree. A Match with no fields makes every address match.
    for (String fieldName : match.getFieldNames()) {
      Field field = match.getField(fieldName);
      // Type-key fields compare by code. A null value on the address means no match.
      if (field.isTypeKey()) {
        TypeKey typeKey = (TypeKey) address.getFieldValue(fieldName);
        if (typeKey == null || !field.getValue().equals(typeKey.getCode())) {
          return false;
        }
      } else {
        // Other fields compare the configured string with the address value using case-sensitive
        // equals.
        if (!field.getValue().equals(address.getFieldValue(fieldName))) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * creates the default address configuration
   */
  private AddressConfig createEmptyConfig() {
    return new AddressConfig();
  }

  private static class AddressConfigParser extends ConfigParser {

    protected ConfigHandler makeConfigHandler() {
      return new ExceptionHandlingConfigHandler(this, false, true);
    }

    public BaseAbstractNode makeChildElement(String qName) {
      // Maps the ValidatorDef element to its class; names not handled here go to the base parser.
      if (qName.equals("ValidatorDef")) {
        return new ValidatorDef();
      }
      // The element name AutoFillFromZone is also accepted and read as AutoFillFromFields.
      if (qName.equals("AutoFillFromZone")) {
        return new AutoFillFromFields();
      }
      return super.makeChildElement(qName);
    }
  }

  private AddressConfig readConfig(File configXMLFile, File xsdFile) {
    // Stays null if parsing throws. A configuration that parses but fails validation is still
    // returned, and isValid then reports false.
    AddressConfig config = null;
    ConfigParser parser = new AddressConfigParser();
    try {
      config = (AddressConfig) parser.parse(configXMLFile, xsdFile,
          AddressConfig.class.getPackage().getName(), (ConfigErrorContext) null);
      if (!config.validate()) {
        logger.error(config.getErrors());
        logger.error("Failed to validate address configuration.  You will not be able to use functionality that relies on address configuration.");
      } else {
        // Builds one log entry per definition with its name and country code, or "undef" when it
        // has no country.
        List<String> countryCodes = new ArrayList<String>();
        for (AddressDef def : config.getAddressDefs()) {
          Country country = def.getCountry();
          countryCodes.add("'" + def.getName() + "'" +
              " country=" + (country == null ? "undef" : country.getCode()));
        }
        PLLoggerCategory.CONFIG.info("Address defined for countries " + countryCodes);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      logger.error("Failed to parse address configuration.  You will not be able to use functionality that relies on address configuration.", e);
    }
    return config;
  }

  public boolean isValid() {
    // Requires both a loaded configuration and one that passed validation.
    return (config != null && config.isValid());
  }
}
