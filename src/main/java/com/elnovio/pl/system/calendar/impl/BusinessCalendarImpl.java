/*
 * Builds business calendar workers by pairing a holiday model and a weekday model taken from two
 * pluggable factories, and init registers the calendar with PLDependencies. Any factory that is
 * also Startable is collected at construction, started after the calendar's own initialisation and
 * stopped in the same order. Each getWorker overload picks the factory methods by the type of its
 * input.
 */
package com.elnovio.pl.system.calendar.impl;

import com.google.common.collect.Lists;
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

import entity.Address;
import entity.Zone;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import typekey.Country;
import typekey.HolidayTagCode;
import typekey.ZoneType;

public class BusinessCalendarImpl implements BusinessCalendar, ImInUrData {

    private List<Startable> _startables;
    private WeekdayModelFactory _weekdayModelFactory;
    private HolidayModelFactory _holidayModelFactory;

    /**
     * Uses the database-backed factories for both holidays and weekdays.
     */
    public static void init() {
        init(new DBHolidayModelFactoryImpl(), new DBWeekdayModelFactoryImpl());
    }

    /**
     * Replaces the calendar held by PLDependencies with a new one; start is not called here.
     */
    public static void init(HolidayModelFactory holidayModelFactory, WeekdayModelFactory weekdayModelFactory) {
        BusinessCalendarImpl busCalendar = new BusinessCalendarImpl(holidayModelFactory, weekdayModelFactory);
        PLDependencies.setBusinessCalendar(busCalendar);
    }

    /**
     * A factory that implements Startable is registered holiday first, then weekday, which fixes
     * the start and stop order.
     */
    BusinessCalendarImpl(HolidayModelFactory holidayModelFactory, WeekdayModelFactory weekdayModelFactory) {
        _holidayModelFactory = holidayModelFactory;
        _weekdayModelFactory = weekdayModelFactory;
        if (holidayModelFactory instanceof Startable) {
        	addStartable((Startable) holidayModelFactory);
        }
        if (weekdayModelFactory instanceof Startable) {
        	addStartable((Startable) weekdayModelFactory);        	
        }
    }

    /**
     * The list is created lazily and stays null when neither factory is Startable, which is why
     * start and stop check for null.
     */
    private void addStartable(Startable startable) {
        if (_startables == null) {
            _startables = new ArrayList<Startable>();
        }
        _startables.add(startable);
    }

    /**
     * An exception from one factory propagates, so the factories after it are not started.
     */
    public void start() throws Exception {
        initBusinessCalendar();
        if (_startables != null) {
        	for (Startable startable : _startables) {
        		startable.start();
        	}
        }
    }

    public WeekdayModelFactory getWeekdayModelFactory() {
      return _weekdayModelFactory;
    }

    private void initBusinessCalendar() {
        verifyConfiguration();
    }

    private void verifyConfiguration() {
    }

    /**
     * Stops in registration order, not reversed; an exception leaves later factories running.
     */
    public void stop() throws Exception {
        if (_startables != null) {
        	for (Startable startable : _startables) {
        		startable.stop();
        	}
        }
    }

    /**
     * A null country switches to the all-countries finder. The query result is copied into a list
     * to size the array, which is empty when nothing matches.
     */
    public Zone[] findZones(ZoneType zoneType, String[] zoneCodes, Country country) {
      IQueryBeanResult<Zone> qp;
      if(country == null){
        qp = Zone.finder.findZonesInAllCountries(zoneType, zoneCodes);
      }else{
        qp = Zone.finder.findZones(country, zoneType, zoneCodes);
      }

      List<Zone> zones = Lists.newArrayList(qp);
      return zones.toArray(new Zone[zones.size()]);
    }

    public HolidayModelFactory getHolidayModelFactory() {
        return _holidayModelFactory;
    }

    /**
     * Null fails both instanceof tests and so reaches the default branch; any other type, such as
     * a String, throws.
     */
    public WeekdayModel getWeekdayModel(Object zoneType) {
        if (zoneType instanceof Zone) {
            return _weekdayModelFactory.createForZone((Zone) zoneType);
        } else if (zoneType instanceof Address) {
            return _weekdayModelFactory.createForAddress((Address) zoneType);
        } else if (zoneType == null) {
            return _weekdayModelFactory.createDefault();
        } else {
            throw new IllegalArgumentException("Argument to getWeekdayModel must be a Zone, an Address or null, was " + zoneType);
        }
    }

    /**
     * The null weekday argument makes getWeekdayModel return the factory's default model.
     */
    public BusinessCalendarWorker getWorker() {
        return getWorker(HolidayTagCode.TC_GENERAL.get(), null);
    }

    public BusinessCalendarWorker getWorker(Zone zone) {
        return new BusinessCalendarWorkerImpl(_holidayModelFactory.createForZone(zone), _weekdayModelFactory.createForZone(zone));
    }

    public BusinessCalendarWorker getWorker(Address address) {
      // be nice and handle null
      if (address == null) {
        // A fresh address with no country replaces null, so both factories receive an address and
        // default country values apply.
        address = new Address(new EntityBundleImpl()); // Don't add to bundle
        address.setCountry(null);
      } else {
        // work on a copy of the address graph in a separate bundle
        address = (Address) BundleUtil.createNewBeanGraph(address, new EntityBundleImpl());
      }

      return new BusinessCalendarWorkerImpl(_holidayModelFactory.createForAddress(address), _weekdayModelFactory.createForAddress(address));
    }

    /**
     * businessWeekZone must be a Zone, an Address or null, or getWeekdayModel throws before a
     * worker is built.
     */
    public BusinessCalendarWorker getWorker(HolidayTagCode tagCode, Object businessWeekZone) {
        return new BusinessCalendarWorkerImpl(_holidayModelFactory.createForHolidayTagCode(tagCode), getWeekdayModel(businessWeekZone));
    }
    
    /**
     * Delegates to the static comparison in BusinessCalendarWorkerImpl.
     */
    public int compareTimeOfDay(Date d1, Date d2) {
        return BusinessCalendarWorkerImpl.compareTimeOfDay(d1, d2);
    }
}
