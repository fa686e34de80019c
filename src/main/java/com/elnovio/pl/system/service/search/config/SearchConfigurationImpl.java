package com.elnovio.pl.system.service.search.config;

import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;

import gw.entity.IEntityType;

import java.io.File;

/**
 * Search configuration service, registered with the dependency registry by init because the
 * constructor is private. start loads the configuration file, checking it against its schema, and
 * uses an empty configuration when the file does not exist. stop clears the configuration again.
 * Lookups delegate to the loaded SearchConfig, so they need start to have run and stop not yet to
 * have been called.
 */
public class SearchConfigurationImpl implements SearchConfiguration, Startable
{
  private SearchConfig _config;

  private SearchConfigurationImpl()
  {
    _config = null;
  }

  public static void init()
  {
    PLDependencies.setSearchConfiguration(new SearchConfigurationImpl());
  }

  public void start() throws Exception
  {
    File configXMLFile = PLConfigResourceKeys.SEARCH_CONFIG_FILE.getFile();
    if (configXMLFile.exists())
    {
      // Any validation error turns into an IllegalStateException, so start fails instead of
      // running with a partial configuration.
      _config = readConfig(configXMLFile, PLConfigResourceKeys.SEARCH_CONFIG_XSD.getFile());
    }
    else
    {
      _config = createEmptyConfig();
    }
  }

  public void stop() throws Exception
  {
    _config = null;
  }

  public CriteriaDef findCriteriaDef(IEntityType criteriaType, IEntityType targetType) throws IllegalArgumentException
  {
    // _config is null before start and after stop.
    CriteriaDef criteriaDef = _config.findCriteriaDef(criteriaType, targetType);
    if (criteriaDef == null)
    {
      throw new IllegalArgumentException("No CriteriaDef with entity " + criteriaType.getRelativeName() + " and target entity " + targetType.getRelativeName() + " found in search configuration");
    }
    return criteriaDef;
  }

  public boolean hasCriteriaDef(IEntityType criteriaType, IEntityType targetType)
  {
    return _config.findCriteriaDef(criteriaType, targetType) != null;
  }

  private SearchConfig readConfig(File configXMLFile, File xsdFile)
  {
    ConfigParser parser = new ConfigParser();
    // The parser is given the XSD file and this class's package name.
    SearchConfig config = (SearchConfig) parser.parse(configXMLFile, xsdFile, getClass().getPackage().getName(), null);
    if (!config.validate())
    {
      throw new IllegalStateException("Cannot initialize search configuration");
    }
    return config;
  }

  private SearchConfig createEmptyConfig()
  {
    SearchConfig config = new SearchConfig();
    // Validating the empty configuration lets its lookups pass the validation guard;
    // hasCriteriaDef then returns false and findCriteriaDef throws for every pair.
    config.validate();
    return config;
  }
}
