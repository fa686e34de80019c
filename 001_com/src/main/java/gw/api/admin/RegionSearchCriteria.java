/*
 * Serializable search criteria for regions, made of a name, a zone code and a zone type, each set
 * by its own accessor. performSearch validates the combination and then passes this object itself
 * to the region finder, which reads the fields.
 */
package gw.api.admin;

import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public class RegionSearchCriteria implements Serializable {

  private String _regionName;
  private String _zoneCode;
  private ZoneType _zoneType;
  
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean validate() {
	//Are any restrictions needed?
    return true;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getRegionName() {
    return _regionName;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setRegionName(String regionName) {
    _regionName = regionName;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getZoneCode() {
    return _zoneCode;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setZoneCode(String zoneCode) {
    _zoneCode = zoneCode;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public ZoneType getZoneType() {
    return _zoneType;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setZoneType(ZoneType zoneType) {
    _zoneType = zoneType;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult performSearch() {
    if (!validate()) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Search_Error_RequiredNotPresent);
    }
    // A zone code needs a zone type, but a type alone is allowed. Example: code set with type null
    // is rejected; type set with code null searches by type only.
    if (_zoneType == null && _zoneCode != null) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Admin_Regions_Search_SpecifyZoneCodeAndType);
    }
    return PLDependencies.getRegionFinder().findByCriteria(this);
  }
}
