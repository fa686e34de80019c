/*
 * Loads, checks and serves the zone configuration as a single instance that init registers with
 * PLDependencies. start reads the zone XML file against its schema, or builds an empty config if
 * the file is missing. It then compares the configured countries with those loaded in the
 * database. Every query method except isValid first calls checkLoaded, which throws unless a
 * config exists and its validation passed. stop drops the config and the cached country list, so
 * the next start reloads from disk.
 */
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.commons.xml.parser.ConfigErrorContext;
import com.elnovio.commons.xml.parser.ConfigHandler;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.commons.xml.parser.ExceptionHandlingConfigHandler;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import typekey.Country;
import typekey.ZoneType;

public class ZoneConfigurationImpl implements ZoneConfiguration, Startable
{
  public static final LoggerCategory _logger = new LoggerCategory(LoggerCategory.CONFIG, "geodata");


  private ZoneConfig _config = null;
  private static ZoneConfigurationImpl _instance = null;
  /**
   * Built on first request by getAllCountriesThatHaveZonesDefined and reset by stop.
   */
  private List<Country> countriesWithZones = null;


  private ZoneConfigurationImpl(){}

  public void start()
  {

    //If first time running this then we will load up the configuration file and verify it.
    if(_config == null)
    {
      // Nothing is reloaded while a config is held, but a null config from a failed parse is read
      // again on the next start.
      File configXMLFile = PLConfigResourceKeys.ZONE_CONFIG_FILE.getFile();
      PLLoggerCategory.CONFIG.info("Loading zone config from "+configXMLFile);
      // A missing file gives an empty config whose validation fails the default country check, so
      // isValid returns false and the query methods throw.
      if(configXMLFile.exists())
      _config = readConfig(configXMLFile, PLConfigResourceKeys.ZONE_CONFIG_XSD.getFile());
      else
      _config = createEmptyConfig();

      // readConfig returns null when parsing throws, and then the database comparison is skipped.
      if(_config != null)
        checkZonesLoaded(_config.getCountryCodes());
    }


  }

  private void checkZonesLoaded(Collection<String> countryCodes)
  {
    // The config tool skips the database comparison entirely.
    if(InitTab.getInstance().isConfigToolMain()) return;
    // The set is copied because entries are removed below and ZoneConfig.getCountryCodes returns
    // an unmodifiable set. Example: with config {US, CA} and database {US, FR}, FR is warned as
    // missing from the config, and CA is left and warned as not loaded.
    countryCodes = new HashSet<String>(countryCodes);
    PLLoggerCategory.CONFIG.info("Zone config defined countries "+countryCodes);
    try
    {
      Set<Country> loadedCountries = entity.Zone.finder.findLoadedCountries();
      if(PLLoggerCategory.CONFIG.isDebugEnabled())
      {
        Set<String> loadedCountryCodes = new HashSet<String>();
        for(Country c : loadedCountries)
        {
          loadedCountryCodes.add(c.getCode());
        }
        PLLoggerCategory.CONFIG.debug("Zone config loaded countries "+loadedCountryCodes );
      }
      for(Country country : loadedCountries)
      {
        if(!countryCodes.remove(country.getCode()))
        {
          PLLoggerCategory.CONFIG.warn("Zone for Country '"+country+"' defined in database but not in config");
        }
      }
      if(!countryCodes.isEmpty())
      {
        PLLoggerCategory.CONFIG.warn("The following country codes are configured zones but have not been loaded: " + countryCodes);
      }
    }
    catch (Exception e)
    {
      // Any failure in the check, such as a database error, is only logged, so startup continues.
      PLLoggerCategory.CONFIG.warn("Caught exception trying to check if zones where loaded.", e);
    }
  }

  public void stop() throws Exception
  {
    _config = null;
    countriesWithZones = null;
  }


  public static void init()
  {


    // Repeated init calls reuse the same instance but register it again.
    if(_instance == null)
    {
      _instance = new ZoneConfigurationImpl();

    }

    PLDependencies.setZoneConfiguration(_instance);
  }


  /**
   * Gets the zone types, ordered by their region match orders.
   *
   * @param country  country object for which to get zone types
   * @return list of typelist keys
   */
  public List<ZoneType> getZoneTypesOrderedByRegionOrder(Country country)
  {
    // The assertion runs only with assertions enabled; otherwise a null country fails when its
    // code is read in getCountryZones. A country without zones gets an empty list rather than
    // null.
    assert (country != null);
    checkLoaded();
    if(_config.getCountryZones(country) == null)
      return Collections.emptyList();
    return _config.getCountryZones(country).getZoneTypesOrderedByRegionOrder();
  }

  public List<Country> getAllCountriesThatHaveZonesDefined()
  {
    checkLoaded();
    // The list is built once from the config and reused until stop clears it.
    if(countriesWithZones == null)
    {
      countriesWithZones = new ArrayList<Country>();
      for (Zones zones : _config.getZonesByCountry())
      {
        countriesWithZones.add(zones.getCountry());
      }
    }
    return countriesWithZones;
  }

  public CountryZonesDefinition getCountryZonesDefinition(Country country)
  {
    checkLoaded();
    // A null country returns null only after the loaded check, so an unusable config still throws
    // first.
    return country == null ? null : _config.getCountryZones(country);
  }


  public Collection<? extends CountryZonesDefinition> getCountryZonesDefinitions()
  {
    checkLoaded();
    return _config.getZonesByCountry();
  }

  /**
   * The null checks keep the Boolean from being unboxed when no config exists or validation never
   * ran.
   */
  public boolean isValid() { return _config != null && _config._validated != null && _config._validated;}

  /**
   * Gets the zone types, ordered by their granularity.
   *  @param country  country object for which to get zone types
   * @return list of typelist keys
   */
  public List<ZoneType> getZoneTypesOrderedByGranularity(Country country) {
    assert (country != null);
    checkLoaded();
    if(_config.getCountryZones(country) == null)
      return Collections.emptyList();
    return _config.getCountryZones(country).getZoneTypesOrderedByGranularity();
  }

  private void checkLoaded()
  {
    // A parse failure and a validation failure both end here, since either leaves isValid false.
    if(!isValid()){
      throw new IllegalStateException("Zone configuration was not properly loaded.  Please check the logs for further details.");
    }
  }

  /**
   * Parse the xml file and load and verify the configuration
   *
   * @param configXMLFile
   * @param xsdFile
   * @return Config, or null if parsing failed
   */
  public static ZoneConfig readConfig(File configXMLFile, File xsdFile)
  {
    ZoneConfig config = null;

    //validate the config file against the schema definition
    ConfigParser parser = new ZoneConfigParser();
    try
    {
      // The package name of this class is passed to the parser along with the schema file.
      config = (ZoneConfig) parser.parse(configXMLFile, xsdFile, ZoneConfigurationImpl.class.getPackage().getName(), (ConfigErrorContext) null);
      // A config that parses but fails validation is still returned, so start keeps it and isValid
      // reports false.
      if (!config.validate())
        _logger.error("Failed to validate zone configuration.  You will not be able to use functionality that relies on zone configuration.");
    }
    catch (Throwable e)
    {
      // Any Throwable, including parse and cast errors, is printed and logged, and the method
      // returns null.
      e.printStackTrace();
      _logger.error("Failed to parse zone configuration.  You will not be able to use functionality that relies on zone configuration.", e);
    }

    return config;
  }
  private ZoneConfig createEmptyConfig()
  {
    ZoneConfig config = new ZoneConfig();
    // Validating at once sets _validated, so isValid gives a definite false for the empty config.
    config.validate();
    return config;
  }
  /**
   * Custom parser that uses an ExceptionHandlingConfigHandler.
   */
  private static class ZoneConfigParser extends ConfigParser
  {
    protected ConfigHandler makeConfigHandler()
    {
      return new ExceptionHandlingConfigHandler(this, false, true);
    }
  }

  @Override
  public ZoneType getOrgZoneTypeForCountry(final Country country) {
    CountryZonesDefinition definition = getCountryZonesDefinition(country);
    // A country without zones yields null instead of calling getOrgZoneType.
    return definition == null ? null : definition.getOrgZoneType();
  }
}
