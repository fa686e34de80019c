/*
 * Provides business-calendar services by delegating to two pluggable factories: one builds holiday
 * models and one builds weekday models. init() creates an instance, either with the
 * database-backed factories or with the given ones, and registers it through PLDependencies. The
 * constructor records any factory that also implements Startable, so that start() and stop() can
 * forward to it. Each worker pairs a holiday model with a weekday model chosen from a Zone, an
 * AddressBase, a holiday tag code, or null for the default.
 */
package com.elnovio.pl.system.calendar.impl;

import com.google.common.collect.Lists;
import com.elnovio.pl.domain.calendar.tl.HolidayTagCode;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.calendar.BusinessCalendar;
import com.elnovio.pl.system.calendar.BusinessCalendarWorker;
import com.elnovio.pl.system.calendar.HolidayModelFactory;
import com.elnovio.pl.system.calendar.WeekdayModel;
import com.elnovio.pl.system.calendar.WeekdayModelFactory;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusinessCalendarImpl implements BusinessCalendar, ImInUrData {

  /**
   * Created lazily by addStartable and left null when neither factory is Startable, which is why
   * start() and stop() check for null. Order is the holiday factory, then the weekday factory.
   */
  private List<Startable> _startables;
  private WeekdayModelFactory _weekdayModelFactory;
  private HolidayModelFactory _holidayModelFactory;

  public static void init() {
    init(new DBHolidayModelFactoryImpl(), new DBWeekdayModelFactoryImpl());
  }

  /**
   * Replaces whatever calendar was registered before; the new instance is not started here.
   */
  public static void init(HolidayModelFactory holidayModelFactory, WeekdayModelFactory weekdayModelFactory) {
    BusinessCalendarImpl busCalendar = new BusinessCalendarImpl(holidayModelFactory, weekdayModelFactory);
    PLDependencies.setBusinessCalendar(busCalendar);
  }

  BusinessCalendarImpl(HolidayModelFactory holidayModelFactory, WeekdayModelFactory weekdayModelFactory) {
    _holidayModelFactory = holidayModelFactory;
    _weekdayModelFactory = weekdayModelFactory;
    // If one Startable object is passed as both factories, it is added twice and so started and
    // stopped twice.
    if (holidayModelFactory instanceof Startable)
      addStartable((Startable)holidayModelFactory);
    if (weekdayModelFactory instanceof Startable)
      addStartable((Startable)weekdayModelFactory);
  }

  private void addStartable(Startable startable) {
    if (_startables == null) {
      _startables = new ArrayList<Startable>();
    }
    _startables.add(startable);
  }

  public void start() throws Exception {
    initBusinessCalendar();

    // Start weekday and holiday model factories.
    if (_startables != null) {
      // Factories start in the order they were added. An exception from one ends the loop, so
      // later factories stay unstarted.
      for (Startable startable : _startables) {
        startable.start();
      }
    }
  }

  public WeekdayModelFactory getWeekdayModelFactory() {
    return _weekdayModelFactory;
  }

  private void initBusinessCalendar()
  {
    verifyConfiguration();
  }

  private void verifyConfiguration()
  {
  }

  public void stop() throws Exception {
    if (_startables != null) {
      // Stops in the same order as start(), not in reverse. An exception halts the loop and leaves
      // later factories running.
      for (Startable startable : _startables) {
        startable.stop();
      }
    }
  }

  public Zone[] findZones(ZoneType zoneType, String[] preciseCodes, Country country) {
    IQueryBeanResult<Zone> qp;
    // A null country widens the search to every country rather than failing.
    if (country == null) {
      qp = Zone.finder.findZonesInAllCountries(zoneType, preciseCodes);
    } else {
      qp = Zone.finder.findZones( country, zoneType, preciseCodes );
    }
    // Copies the query result into an array; a query with no matches yields a zero-length array.
    List<Zone> zones = Lists.newArrayList(qp);
    return zones.toArray(new Zone[zones.size()]);
  }

  public HolidayModelFactory getHolidayModelFactory()
  {
    return _holidayModelFactory;
  }

  public WeekdayModel getWeekdayModel(Object sourceZoneOrServerIfNull) {
    // Zone is tested before AddressBase. Any other non-null type, for example a String, falls
    // through to the IllegalArgumentException.
    if (sourceZoneOrServerIfNull instanceof Zone) {
      return _weekdayModelFactory.createForZone((Zone)sourceZoneOrServerIfNull);
    }
    if (sourceZoneOrServerIfNull instanceof AddressBase) {
      return _weekdayModelFactory.createForAddress((AddressBase)sourceZoneOrServerIfNull);
    }
    if (sourceZoneOrServerIfNull == null) {
      return _weekdayModelFactory.createDefault();
    }
    throw new IllegalArgumentException("Argument to getWeekdayModel must be a Zone, an Address or null, was " + sourceZoneOrServerIfNull);
  }

  public BusinessCalendarWorker getWorker() {
    // Uses the general tag code with null, which selects the default weekday model through
    // getWeekdayModel.
    return getWorker(HolidayTagCode.TC_GENERAL.get(), null);
  }

  public BusinessCalendarWorker getWorker(Zone zone)
  {
    return new BusinessCalendarWorkerImpl(_holidayModelFactory.createForZone(zone), _weekdayModelFactory.createForZone(zone));
  }

  public BusinessCalendarWorker getWorker(AddressBase address)
  {
    // A null address is replaced by a blank address in a new bundle with a null country, so both
    // factories always receive a non-null address.
    if (address == null) {
      address = AddressBase.TYPE.newInstance(new EntityBundleImpl());
      address.setCountry(null);
    } else {
      //create a holding bundle for the address so we can safely update the address
      address = (AddressBase) BundleUtil.createNewBeanGraph( address, new EntityBundleImpl() );
    }
    // Both models are built from the same address copy, so they see identical data.
    return new BusinessCalendarWorkerImpl(_holidayModelFactory.createForAddress(address), _weekdayModelFactory.createForAddress(address));
  }

  public BusinessCalendarWorker getWorker(HolidayTagCode tagCode, Object sourceZoneOrServerIfNull)
  {
    // The holiday model depends only on the tag code. The arguments are evaluated left to right,
    // so with an unsupported argument type the holiday model is created first and then
    // getWeekdayModel throws.
    return new BusinessCalendarWorkerImpl(_holidayModelFactory.createForHolidayTagCode(tagCode),
        getWeekdayModel(sourceZoneOrServerIfNull));
  }

  public int compareTimeOfDay( Date d1, Date d2 )
  {
    // Delegates to the worker's static helper, so calendar and worker compare times of day by the
    // same rule.
    return BusinessCalendarWorkerImpl.compareTimeOfDay( d1, d2 );
  }
}
