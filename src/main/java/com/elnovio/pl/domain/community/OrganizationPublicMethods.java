package com.elnovio.pl.domain.community;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;
import com.elnovio.pl.system.database.Query;

import entity.User;
import entity.Zone;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

import java.util.List;

import typekey.Country;
import typekey.ZoneType;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface OrganizationPublicMethods
{
  public boolean isSafeToDelete();

  /**
   * @return an IQueryBeanResult the users of this organization
   */
  public IQueryBeanResult<User> getAllUsers();

  /**
   * This is only used to set both internal name and root group name on Master Admin Organization.
   * @param name The name to use for both the organization and root group names.
   */
  public void setNameAndRootGroupName(String name);

  /**
   * The zones come in two forms, a single string here and a String array in the pair below.
   */
  public String getZonesString();

  public void setZonesString(String inZonesString);

  String[] getZonesArray();

  void setZonesArray(String[] zoneNames);

  /**
   * Finds zones of one zone type for the given codes; the result is an array, not a query.
   */
  public Zone[] findZones(ZoneType zoneType, String[] zoneCodes);
  
  public String[] getZoneRange(ZoneType zoneType);
  
  public Query findVisibleZoneIds();
  
  public Query findVisibleZones(ZoneType zoneType);
  
  public boolean isZoneVisible(Country country, ZoneType zoneType, String zoneCode);
  
  public String[] findVisibleZoneCodes(ZoneType zoneType, Zone zone);
  
  public boolean hasZone( String zoneCode );

  public List<Country> getCountries();

  /**
   * Marked OverridesAccessor, so the master admin flag is set through this method instead of the
   * entity's own setter.
   */
  @OverridesAccessor
  public void setMasterAdmin(Boolean masterAdmin);
}
