/*
 * Root node of the zone configuration, keeping one Zones per country code. validate runs each
 * country's checks into one error list and requires the default country to have zone types. It
 * logs every error and caches the outcome in _validated, which ZoneConfigurationImpl reads to
 * decide whether the config is usable.
 */
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.commons.xml.parser.ParentNode;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.parser.elements.elements.AbstractNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import typekey.Country;

public class ZoneConfig extends AbstractNode implements ParentNode
{
  private Map<String,Zones> zonesByCountry = new HashMap<String,Zones>();


  String _version;


  /**
   * Null means validate has not run yet; after that it holds the cached result.
   */
  Boolean _validated = null;

  public static final LoggerCategory _logger = new LoggerCategory(LoggerCategory.CONFIG, "geodata");


  public String getVersion() { return _version; }
  public void setVersion(String version) {_version = version;}

  public void addChild(Object obj)
  {
    if(!(obj instanceof Zones))
      throw new IllegalArgumentException("Child of ZoneConfig must be a Zones object");
    // A second Zones for a country code already present is rejected, so each code maps to exactly
    // one Zones.
    if(zonesByCountry.get(((Zones)obj).getCountryCode()) != null)
      throw new IllegalArgumentException("Cannot have two Country objects with the same name " + zonesByCountry.get(((Zones)obj).getCountryCode()));
    zonesByCountry.put(((Zones)obj).getCountryCode(), (Zones) obj);
  }

  public boolean validate()
  {
    // Later calls skip the checks and the logging and return the stored result.
    if(_validated == null)
    {
      List<String> errors = new ArrayList<String>();

      //We need to validate the zones at this point.
      for (Zones zones : zonesByCountry.values())
      {
        zones.validate(errors);
      }
      Zones zonesForDefaultCountry = zonesByCountry.get(PLDependencies.getCommonDependencies().getDefaultCountry().getCode());
      // An empty config fails here, since the lookup for the default country finds nothing.
      if(zonesForDefaultCountry == null || zonesForDefaultCountry.getAllZoneTypes().isEmpty())
        errors.add("There are no zones defined for the default country "+PLDependencies.getCommonDependencies().getDefaultCountry());

      for (String error : errors)
      {
        _logger.error("Zone config validation error: " + error);
      }
      // True only when no error was collected.
      _validated = errors.size() == 0;
    }


    return _validated;
  }

  public Zones getCountryZones(Country country)
  {
    return zonesByCountry.get(country.getCode());
  }
  public Collection<Zones> getZonesByCountry()
  {
    return zonesByCountry.values();
  }
  public Collection<String> getCountryCodes()
  {
    return Collections.unmodifiableSet(zonesByCountry.keySet());
  }

}
