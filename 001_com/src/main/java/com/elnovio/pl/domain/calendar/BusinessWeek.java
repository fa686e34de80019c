/*
 * Declares the business-week entity contract on top of its generated stub interface and publishes
 * it to Gosu, with a scriptability modifier on each method. Validation methods cover the name, the
 * business-day demarcation, each weekday's start and end times, and a rule that only one business
 * week applies to all. Zone membership can be reached in several forms: a List, a single String,
 * an array of zone codes, a check on one country, zone type and code, and BusinessWeekZone rows
 * for one ZoneType.
 */
package com.elnovio.pl.domain.calendar;

import com.elnovio.pl.domain.calendar.gen.BusinessWeekStubI;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.admin.ZoneSearchCriteria;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu
public interface BusinessWeek extends BusinessWeekStubI
{
  @Scriptable( ScriptabilityModifier.HIDDEN )
  public void safeDelete();

  @Scriptable( ScriptabilityModifier.ALL )
  public String validateName();

  @Scriptable( ScriptabilityModifier.ALL )
  public String validateBusinessDayDemarcation();

  /**
   * There is one validator per weekday, Sunday through Saturday, and each returns a String. Keep
   * all seven in step when the rule for one day changes.
   */
  @Scriptable( ScriptabilityModifier.ALL )
  public String validateSundayStartAndEndTimes();
  @Scriptable( ScriptabilityModifier.ALL )
  public String validateMondayStartAndEndTimes();
  @Scriptable( ScriptabilityModifier.ALL )
  public String validateTuesdayStartAndEndTimes();
  @Scriptable( ScriptabilityModifier.ALL )
  public String validateWednesdayStartAndEndTimes();
  @Scriptable( ScriptabilityModifier.ALL )
  public String validateThursdayStartAndEndTimes();
  @Scriptable( ScriptabilityModifier.ALL )
  public String validateFridayStartAndEndTimes();
  @Scriptable( ScriptabilityModifier.ALL )
  public String validateSaturdayStartAndEndTimes();
  @Scriptable( ScriptabilityModifier.ALL )
  public String validateOnlyOneBusinessWeekAppliesToAll();

  @Scriptable( ScriptabilityModifier.ALL )
  public List getZoneList();
  @Scriptable( ScriptabilityModifier.ALL )
  public String getZones();
  @Scriptable( ScriptabilityModifier.ALL )
  public void setZones( String zones );
  @Scriptable( ScriptabilityModifier.UI )
  public ZoneSearchCriteria getFilterCriteria();
  @Scriptable( ScriptabilityModifier.UI )
  public void setFilterCriteria( ZoneSearchCriteria filterCriteria );
  @Scriptable( ScriptabilityModifier.UI )
  public void setZoneCodes( String[] zoneCodes );
  @Scriptable( ScriptabilityModifier.ALL )
  public String[] getZoneCodes();
  /**
   * A zone matches only when all three parts are given together: country, zone type and zone code.
   */
  @Scriptable( ScriptabilityModifier.ALL )
  public boolean containsZone( Country country, ZoneType zoneType, String zoneCode );
  @Scriptable( ScriptabilityModifier.ALL )
  public void removeNullZones();


  /**
   * These are two forms of the same lookup by ZoneType: an array, and an IQueryBeanResult over
   * BusinessWeekZone rows. Change them together so they return the same rows.
   */
  @Scriptable( ScriptabilityModifier.UI )
  public BusinessWeekZone[] getBusinessWeekZones( ZoneType zoneType );
  @Scriptable( ScriptabilityModifier.UI )
  public IQueryBeanResult<BusinessWeekZone> getBusinessWeekZonesQuery( ZoneType zoneType );
}
