/*
 * Holds the region name, zone code and zone type for a region search and runs that search by
 * passing itself to the region finder. performSearch first calls validate, which always passes
 * here, and then rejects a zone code that comes without a zone type.
 */
package gw.api.admin;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

import java.io.Serializable;

import typekey.ZoneType;

/**
 * JavaBean for searching for Regions.
 */
@PublishInGosu
public class RegionSearchCriteria implements Serializable {
  private String _regionName;
  private String _zoneCode;
  private ZoneType _zoneType;

  public boolean validate() {
    return true;
  }

  public String getRegionName() {
    return _regionName;
  }

  public void setRegionName(String regionName) {
    _regionName = regionName;
  }

  public String getZoneCode() {
    return _zoneCode;
  }

  public void setZoneCode(String zoneCode) {
    _zoneCode = zoneCode;
  }

  public ZoneType getZoneType() {
    return _zoneType;
  }

  public void setZoneType(ZoneType zoneType) {
    _zoneType = zoneType;
  }

  public IQueryBeanResult performSearch() {
    if (!validate())
      throw new UserDisplayableException(new DisplayKey("Java.Search.Error.RequiredNotPresent"));

    // Only a null zone code skips this check; an empty string still counts as given and needs a
    // zone type. A zone type without a code is allowed.
    if (_zoneType == null && _zoneCode != null) {
      // We have a zone code, but no zone type specified
      throw new UserDisplayableException(
          new DisplayKey("Java.Admin.Regions.Search.SpecifyZoneCodeAndType"));
    }
    return PLDependencies.getRegionFinder().findByCriteria(this);
  }

}
