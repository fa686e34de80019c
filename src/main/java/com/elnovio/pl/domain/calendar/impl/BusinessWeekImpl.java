package com.elnovio.pl.domain.calendar.impl;

import com.google.common.base.Objects;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.system.calendar.BusinessCalendar;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.DateTimeUtil;

import entity.BusinessWeek;
import entity.BusinessWeekZone;
import entity.Zone;

import gw.api.admin.ZoneSearchCriteria;
import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import typekey.Country;
import typekey.ZoneType;

/**
 * Acts for its owning BusinessWeek entity, covering zone membership, the applies-to-all-zones flag
 * and the validators. Each validator returns a display message on failure and null when valid.
 */
public class BusinessWeekImpl extends AbstractVersionableBeanProxy implements BusinessWeekInternalMethods
{
  public BusinessWeekImpl( BusinessWeek owner )
  {
    super( owner );
  }

  @Override
  protected BusinessWeek getOwner()
  {
    return (BusinessWeek) super.getOwner();
  }

  /**
   * the zone string delimiter
   */
  private static final String ZONE_DELIMITER = ",";

  /**
   * the filter criteria to apply to get/set zone
   */
  private ZoneSearchCriteria _filterCriteria = new ZoneSearchCriteria();

  /**
   * the map used to read and write the zone codes of this business week
   */
  private BusinessWeekMap map = new BusinessWeekMap( getOwner()  );


    /**
     * Adding any zone clears the applies-to-all-zones flag, so a week never keeps both the flag
     * and explicit zones through this path.
     */
    public void addToBusinessWeekZones( BusinessWeekZone element )
  {
    // first add this element (a business week zone) to its array
    InternalMethods.asBusinessWeekInternal( getOwner() ).addArrayElement( BusinessWeek.BUSINESSWEEKZONES_PROP.get(), element );
    // set the business week's "applies to all zones" flag to false if it is currently set to true and a BusinessWeekZone is added
    if( getOwner().isAppliesToAllZones() ) {
        getOwner().setAppliesToAllZones( false );
    }
  }

  /**
   * Setting true removes every business week zone. Setting false leaves the current zones in
   * place.
   */
  public void setAppliesToAllZones( Boolean value) {
      // first set the appliesToAllZones value for this object
      getOwner().setFieldValue( BusinessWeek.APPLIESTOALLZONES_PROP.get(), value );
      // check to see if the value being set is the true value
      if( value  ) {
        // if it is, remove all the business week zone objects for this business week
        for( BusinessWeekZone businessWeekZone : getOwner().getBusinessWeekZones() ) {
          getOwner().removeFromBusinessWeekZones( businessWeekZone );
        }
      }
    }

    /**
     * Return all zone keys of this business week in string array,
     * each serialised in expected format not dependent on internal entity key structure.
     * Array will be sorted in order of zone key ascending.
     */
    public String[] getZonesArray() {
        // Each code is serialised together with its country and zone type, so equal codes in
        // different countries or types stay distinct.
        BusinessWeekZone[] businessWeekZones = getOwner().getBusinessWeekZones();
        String[] zoneStrings = new String[businessWeekZones.length];
        for( int i = 0; i < businessWeekZones.length; i++ ){
            BusinessWeekZone businessWeekZone = businessWeekZones[i];
            zoneStrings[i] =
                    ZoneKey.serialize( businessWeekZone.getCode(), businessWeekZone.getCountry().getCode(), businessWeekZone.getZoneType().getCode() );
        }
        // Natural String order is case-sensitive, unlike the case-insensitive order of
        // getZoneList.
        Arrays.sort( zoneStrings );
        return zoneStrings;
    }

  public void safeDelete()
  {
    // insure the bundle really deletes the object
    getOwner().getBundle().delete( getOwner() );
  }

  public String validateName()
  {
    // check duplicate name
    Query query = new QueryImpl<BusinessWeek>( BusinessWeek.TYPE.get() );
    TableObject tableObject = query.getPrimaryTableObject();
    // Excluding the week's own ID lets a saved week keep its name. Null is returned when no other
    // week has the same name.
    tableObject.getRestriction().compareEquals( BusinessWeek.NAME_PROP.get(), getOwner().getName(), true );
    tableObject.getRestriction().compare( BusinessWeek.ID_PROP.get(), Relop.NE_RELOP, getOwner().getID(), true );
    if( !query.getProcessor().isEmpty() ) {
      return DisplayKey.get( "Java.Admin.BusinessWeek.DuplicateName", getOwner().getName() );
    }

    return null;
  }

  public String validateBusinessDayDemarcation()
  {
    // business day demarcation must not fall within the business hours of any business day
    Date dayDemarcation = getOwner().getBusinessDayDemarcation();
    BusinessCalendar bc = PLDependencies.getBusinessCalendar();
    // A demarcation is rejected only when it compares after a business day's start and before its
    // end. Days that are not business days, or that lack either time, are not checked. Days are
    // tested Sunday to Saturday and only the first clash is reported.
    if (getOwner().isSundayBusinessDay() && getOwner().getSundayBusinessStart() != null && getOwner().getSundayBusinessEnd() != null &&
        bc.compareTimeOfDay(dayDemarcation, getOwner().getSundayBusinessStart()) == 1 && bc.compareTimeOfDay(dayDemarcation, getOwner().getSundayBusinessEnd()) == -1) {
      return DisplayKey.get("Java.BusinessWeek.DayDemarcationDuringSundayBusinessHours");
    } else if (getOwner().isMondayBusinessDay() && getOwner().getMondayBusinessStart() != null && getOwner().getMondayBusinessEnd() != null &&
               bc.compareTimeOfDay(dayDemarcation, getOwner().getMondayBusinessStart()) == 1 && bc.compareTimeOfDay(dayDemarcation, getOwner().getMondayBusinessEnd()) == -1) {
      return DisplayKey.get("Java.BusinessWeek.DayDemarcationDuringMondayBusinessHours");
    } else if (getOwner().isTuesdayBusinessDay() && getOwner().getTuesdayBusinessStart() != null && getOwner().getTuesdayBusinessEnd() != null &&
               bc.compareTimeOfDay(dayDemarcation, getOwner().getTuesdayBusinessStart()) == 1 && bc.compareTimeOfDay(dayDemarcation, getOwner().getTuesdayBusinessEnd()) == -1) {
      return DisplayKey.get("Java.BusinessWeek.DayDemarcationDuringTuesdayBusinessHours");
    } else if (getOwner().isWednesdayBusinessDay() && getOwner().getWednesdayBusinessStart() != null && getOwner().getWednesdayBusinessEnd() != null &&
               bc.compareTimeOfDay(dayDemarcation, getOwner().getWednesdayBusinessStart()) == 1 && bc.compareTimeOfDay(dayDemarcation, getOwner().getWednesdayBusinessEnd()) == -1) {
      return DisplayKey.get("Java.BusinessWeek.DayDemarcationDuringWednesdayBusinessHours");
    } else if (getOwner().isThursdayBusinessDay() && getOwner().getThursdayBusinessStart() != null && getOwner().getThursdayBusinessEnd() != null &&
               bc.compareTimeOfDay(dayDemarcation, getOwner().getThursdayBusinessStart()) == 1 && bc.compareTimeOfDay(dayDemarcation, getOwner().getThursdayBusinessEnd()) == -1) {
      return DisplayKey.get("Java.BusinessWeek.DayDemarcationDuringThursdayBusinessHours");
    } else if (getOwner().isFridayBusinessDay() && getOwner().getFridayBusinessStart() != null && getOwner().getFridayBusinessEnd() != null &&
               bc.compareTimeOfDay(dayDemarcation, getOwner().getFridayBusinessStart()) == 1 && bc.compareTimeOfDay(dayDemarcation, getOwner().getFridayBusinessEnd()) == -1) {
      return DisplayKey.get("Java.BusinessWeek.DayDemarcationDuringFridayBusinessHours");
    } else if (getOwner().isSaturdayBusinessDay() && getOwner().getSaturdayBusinessStart() != null && getOwner().getSaturdayBusinessEnd() != null &&
               bc.compareTimeOfDay(dayDemarcation, getOwner().getSaturdayBusinessStart()) == 1 && bc.compareTimeOfDay(dayDemarcation, getOwner().getSaturdayBusinessEnd()) == -1) {
      return DisplayKey.get("Java.BusinessWeek.DayDemarcationDuringSaturdayBusinessHours");
    }
    return null;
  }

  public String validateSundayStartAndEndTimes() {
    // Each day's ordering check uses the same utility with a day-specific message.
    return DateTimeUtil.validateDateTimeOrdering( getOwner().getSundayBusinessStart(), getOwner().getSundayBusinessEnd(),
                                                  DisplayKey.get( "Java.BusinessWeek.ValidateSundayStartAndEndTimes" ) );
  }

  public String validateMondayStartAndEndTimes() {
    return DateTimeUtil.validateDateTimeOrdering( getOwner().getMondayBusinessStart(), getOwner().getMondayBusinessEnd(),
                                                  DisplayKey.get( "Java.BusinessWeek.ValidateMondayStartAndEndTimes" ) );
  }

  public String validateTuesdayStartAndEndTimes() {
    return DateTimeUtil.validateDateTimeOrdering( getOwner().getTuesdayBusinessStart(), getOwner().getTuesdayBusinessEnd(),
                                                  DisplayKey.get( "Java.BusinessWeek.ValidateTuesdayStartAndEndTimes" ) );
  }

  public String validateWednesdayStartAndEndTimes() {
    return DateTimeUtil.validateDateTimeOrdering( getOwner().getWednesdayBusinessStart(), getOwner().getWednesdayBusinessEnd(),
                                                  DisplayKey.get( "Java.BusinessWeek.ValidateWednesdayStartAndEndTimes" ) );
  }

  public String validateThursdayStartAndEndTimes() {
    return DateTimeUtil.validateDateTimeOrdering( getOwner().getThursdayBusinessStart(), getOwner().getThursdayBusinessEnd(),
                                                  DisplayKey.get( "Java.BusinessWeek.ValidateThursdayStartAndEndTimes" ) );
  }

  public String validateFridayStartAndEndTimes() {
    return DateTimeUtil.validateDateTimeOrdering( getOwner().getFridayBusinessStart(), getOwner().getFridayBusinessEnd(),
                                                  DisplayKey.get( "Java.BusinessWeek.ValidateFridayStartAndEndTimes" ) );
  }

  public String validateSaturdayStartAndEndTimes() {
    return DateTimeUtil.validateDateTimeOrdering( getOwner().getSaturdayBusinessStart(), getOwner().getSaturdayBusinessEnd(),
                                                  DisplayKey.get( "Java.BusinessWeek.ValidateSaturdayStartAndEndTimes" ) );
  }

  /**
   * Only one business week can be marked as applying to all zones.
   *
   * @return an error message or null if valid
   */
  public String validateOnlyOneBusinessWeekAppliesToAll() {
    // A week without the flag always passes. With it, any other week that also has the flag set
    // fails the check. Comparing against itself is excluded so a saved week can be re-validated.
    if( getOwner().isAppliesToAllZones() ) {
      QueryImpl qi = new QueryImpl<BusinessWeek>( BusinessWeek.TYPE.get() );
      TableObject tableObject = qi.getPrimaryTableObject();
      tableObject.getRestriction().compareEquals( BusinessWeek.APPLIESTOALLZONES_PROP.get(), Boolean.TRUE, false );
      tableObject.getRestriction().compare( BusinessWeek.ID_PROP.get(), Relop.NE_RELOP, getOwner(), false );
      int count = qi.getProcessor().getCount();
      if( count > 0 ) {
        return DisplayKey.get( "Java.BusinessWeek.OnlyOneApplyToAll" );
      }
    }
    return null;
  }

  /**
   * this is a string representation of the list of zones, delimited by commas
   *
   * @return <code>String</code>
   */
  public String getZones() {
    // Codes are joined with a comma and a space. For example, codes "b" and "A" give "A, b".
    return StringUtils.join( getOwner().getZoneList().iterator(), ZONE_DELIMITER + " " );
  }

  public List<String> getZoneList()
  {
    // Zones with a null code are skipped, but empty codes are kept. The result is sorted without
    // regard to case.
    List<String> zoneList = new ArrayList();

    BusinessWeekZone[] regionZones = getOwner().getBusinessWeekZones();
    for( BusinessWeekZone rz : regionZones )
    {
      // skip zones that have no code
      if (rz.getCode() != null) {
        zoneList.add( rz.getCode() );
      }
    }

    Collections.sort( zoneList, String.CASE_INSENSITIVE_ORDER );
    return zoneList;
  }

  /**
   * this method returns if the business week contains the input zone
   *
   * @param zone the zone code
   * @return <code>boolean</code> true if the zone is contained
   */
  public boolean containsZone( Country country, ZoneType zoneType, String zone )
  {
    // A null zone type or code never matches.
    if( !( (zoneType != null) && (zone != null) ) )
    {
      return false;
    }

    // if the country is null then we have to treat it as the default country so the test works
    if (country == null) country = getDefaultCountry();

    // By this point a null country has been replaced by the user's default country. The code is
    // compared ignoring case, and only rows of this week are counted.
    QueryImpl regionQuery = new QueryImpl<BusinessWeekZone>(BusinessWeekZone.TYPE.get());
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(BusinessWeekZone.BUSINESSWEEK_PROP.get(), getOwner(), true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(BusinessWeekZone.ZONETYPE_PROP.get(), zoneType, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(BusinessWeekZone.COUNTRY_PROP.get(), country, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEqualsIgnoreCase(BusinessWeekZone.CODE_PROP.get(), zone, true);
    int results = regionQuery.getProcessor().getCount();

    return ( results > 0 );
  }

  public void removeNullZones()
  {
    // The array is taken once before the loop, so removing zones does not disturb the iteration.
    // Codes that are null or empty are removed.
    BusinessWeekZone[] regionZones = getOwner().getBusinessWeekZones();
    for( BusinessWeekZone rz : regionZones )
    {
      if( ( rz.getCode() == null ) || ( rz.getCode().isEmpty() ) )
      {
        getOwner().removeFromBusinessWeekZones( rz );
      }
    }
  }

  /**
   * this method decomposes the input string of zones, and then calls the
   * method to set the filtered list of string array
   *
   * @param zones the zones string separated by commas
   */
  public void setZones( String zones )
  {
    // the entered string needs to be split, and the blanks around each code (as getZones adds) stripped
    String[] zoneList = StringUtils.stripAll( StringUtils.split( zones, ZONE_DELIMITER ) );
    // set the zone codes, using the passed string
    getOwner().setZoneCodes( zoneList );
  }

  /**
   * this method sets the zone codes for each criteria in the given map
   *
   * @param zoneCodes the zone codes keyed by criteria
   */
  public void setZoneCodes( Map<ZoneSearchCriteria,String[]> zoneCodes ) {
    // Each criteria is applied in the map's iteration order. Each put replaces only the zones that
    // match that criteria.
    for( ZoneSearchCriteria criteria : zoneCodes.keySet() ) {
      map.put(criteria, zoneCodes.get( criteria ) );
    }
  }

  /**
   * this method will get the current map values that are in the table
   *
   * @return <code>Map<ZoneSearchCriteria, String[]></code>
   */
  public Map<ZoneSearchCriteria, String[]> getZoneCodesInternal()
  {
    // Values in this map are derived from the week's current zones, not from stored entries.
    return map;
  }

  /**
   * this method will filter out the map values that are in the table based on the criteria that has been supplied
   *
   * @return <code>String[]</code>
   */
  public String[] getZoneCodes()
  {
    // The result follows the current filter criteria, so calling setFilterCriteria changes what
    // this returns.
    return map.get( _filterCriteria );
  }

  /**
   * this method will get the filter criteria
   *
   * @return <code>ZoneSearchCriteria</code>
   */
  public ZoneSearchCriteria getFilterCriteria()
  {
    return _filterCriteria;
  }

  /**
   * this method will set the filter criteria
   *
   * @param filterCriteria the criteria for this filter
   */
  public void setFilterCriteria( ZoneSearchCriteria filterCriteria )
  {
    _filterCriteria = filterCriteria;
  }

  /**
   * this method will set the new filtered zones to the ZoneSearchCriteria
   *
   * @param zones the zone codes to set
   */
  public void setZoneCodes( String[] zones )
  {
    // a check is done for any empty zone sets being passes (ie, deletes) and any
    // prior zones need to be deleted from the business week
    if( ( zones.length == 0 ) || ( ( zones.length == 1 ) && ( zones[ 0 ].length() == 0 ) ) )
    {
      // An empty array, or one holding a single empty string, removes every zone of the week,
      // whatever the filter.
      for( BusinessWeekZone rz : getOwner().getBusinessWeekZones() )
      {
        getOwner().removeFromBusinessWeekZones( rz );
      }
      return;
    }

    // Otherwise only zones matching the current filter criteria are replaced.
    map.put( _filterCriteria, zones );
  }

  @Override
  public BusinessWeekZone[] getBusinessWeekZones(ZoneType zt) {
    // Objects.equal is null-safe, so a null type selects the zones that have no zone type.
    ArrayList<BusinessWeekZone> rZones = new ArrayList<BusinessWeekZone>();
    for (BusinessWeekZone rz: getOwner().getBusinessWeekZones()){
      if (Objects.equal(rz.getZoneType(), zt)){
        rZones.add(rz);
      }
    }
    return rZones.toArray(new BusinessWeekZone[rZones.size()]);
  }

  @Override
  public IQueryBeanResult getBusinessWeekZonesQuery(ZoneType zt) {
    QueryImpl q = new QueryImpl<BusinessWeekZone>(BusinessWeekZone.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(BusinessWeekZone.BUSINESSWEEK_PROP.get(), getOwner().getID(), true);
    q.getPrimaryTableObject().getRestriction().compareEquals(BusinessWeekZone.ZONETYPE_PROP.get(), zt, true);
    return q.getProcessor();
  }

  public BusinessWeekZone[] validateZones() {
    return new BusinessWeekZone[]{};
  }

  public List<String> getZonesNotExist(Country country, ZoneType zt, String[] zoneCodes) {
    // Returns the codes that have no matching Zone. For example, codes [A, B, C] with only A and C
    // found give [B].
    IQueryBeanResult qp = Zone.finder.findZones(country, zt, zoneCodes);
    // When the found count equals the number of codes, every code is taken to exist.
    if(qp.getCount() == zoneCodes.length) {
      return Collections.emptyList();
    } else {
      List<String> zoneCodesList =  Arrays.asList(zoneCodes);
      List<String> badZoneCodes = new ArrayList<String>(zoneCodesList);
      Iterator i = qp.iterator();
      while(i.hasNext()) {
        Zone z = (Zone) i.next();
        // List.remove drops only the first equal occurrence, and the match is case-sensitive.
        badZoneCodes.remove(z.getCode());
      }
      return badZoneCodes;
    }
  }

  /**
   * containsZone uses this when no country is given.
   */
  private Country getDefaultCountry()
  {
    return LocaleUtil.getUserDefaultCountry();
  }
}
