/*
 * Backs a business-week calendar entity with typed accessors that keep no fields of their own and
 * read and write named properties through the inherited proxy storage. Each scalar accessor
 * resolves its property constant with get(), passes it to getFieldValueForCodegen or
 * setFieldValueForCodegen, and casts the stored Object to the declared type. The zone collection
 * goes through getFieldValue, addArrayElement and removeArrayElement instead. All seven weekdays
 * repeat the same triple of properties: a Boolean business-day flag plus a start and an end Date,
 * read and written the same way.
 */
package com.elnovio.pl.domain.calendar.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.calendar.BusinessWeekZone;
import com.elnovio.pl.domain.calendar.tl.Weekdays;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import java.util.Date;

/**
 * Declares no fields, so every value seen here lives in the state inherited from
 * AbstractVersionableBeanProxy. A setter and the getter that use the same property constant work
 * on the same stored value.
 */
public abstract class BusinessWeekStub extends AbstractVersionableBeanProxy implements BusinessWeekStubI {
    @Override
    public Boolean isAppliesToAllZones() {
        // Returns the boxed Boolean as stored, since the cast does no conversion; if no value is
        // stored, a caller that unboxes the result into a boolean gets a NullPointerException.
        return (Boolean) getFieldValueForCodegen(APPLIESTOALLZONES_PROP.get());
    }

    @Override
    public void setAppliesToAllZones(Boolean v) {
        setFieldValueForCodegen(APPLIESTOALLZONES_PROP.get(), v);
    }

    @Override
    public Date getBusinessDayDemarcation() {
        return (Date) getFieldValueForCodegen(BUSINESSDAYDEMARCATION_PROP.get());
    }

    @Override
    public void setBusinessDayDemarcation(Date v) {
        setFieldValueForCodegen(BUSINESSDAYDEMARCATION_PROP.get(), v);
    }

    @Override
    public Weekdays getBusinessWeekEnd() {
        // Weekdays is handled like any other scalar property: stored as an Object and cast back on
        // read.
        return (Weekdays) getFieldValueForCodegen(BUSINESSWEEKEND_PROP.get());
    }

    @Override
    public void setBusinessWeekEnd(Weekdays v) {
        setFieldValueForCodegen(BUSINESSWEEKEND_PROP.get(), v);
    }

    @Override
    public BusinessWeekZone[] getBusinessWeekZones() {
        // Unlike the scalar getters this reads through plain getFieldValue, the same property the
        // array helpers below modify; the cast to BusinessWeekZone[] needs the stored array to
        // have that runtime component type, or it throws ClassCastException.
        return (BusinessWeekZone[]) (BusinessWeekZone[]) getFieldValue(BUSINESSWEEKZONES_PROP.get());
    }

    @Override
    public void addToBusinessWeekZones(BusinessWeekZone element) {
        // No setter for the whole zones array is declared in this class, so zones are added one at
        // a time through addArrayElement on the zones property.
        addArrayElement(BUSINESSWEEKZONES_PROP.get(), element);
    }

    @Override
    public void removeFromBusinessWeekZones(Key keyvalue) {
        // Turns the key into a bean with getBundle().loadBean before removing, so removal matches
        // the instance the current bundle holds for that key; a bundle must be reachable from this
        // proxy for the call to work.
        removeArrayElement(BUSINESSWEEKZONES_PROP.get(), getBundle().loadBean(keyvalue));
    }

    @Override
    public void removeFromBusinessWeekZones(BusinessWeekZone element) {
        // Removes the given instance directly, without the key lookup done by the overload above.
        removeArrayElement(BUSINESSWEEKZONES_PROP.get(), element);
    }

    @Override
    public Boolean isFridayBusinessDay() {
        // Friday's flag and its start and end times are three independent properties; nothing here
        // checks that start precedes end, or that times are set only when the flag is true.
        return (Boolean) getFieldValueForCodegen(FRIDAYBUSINESSDAY_PROP.get());
    }

    @Override
    public void setFridayBusinessDay(Boolean v) {
        setFieldValueForCodegen(FRIDAYBUSINESSDAY_PROP.get(), v);
    }

    @Override
    public Date getFridayBusinessEnd() {
        // The end time is returned as whatever Date is stored; this getter does not relate it to
        // getFridayBusinessStart or to the business-day demarcation.
        return (Date) getFieldValueForCodegen(FRIDAYBUSINESSEND_PROP.get());
    }

    @Override
    public void setFridayBusinessEnd(Date v) {
        setFieldValueForCodegen(FRIDAYBUSINESSEND_PROP.get(), v);
    }

    @Override
    public Date getFridayBusinessStart() {
        return (Date) getFieldValueForCodegen(FRIDAYBUSINESSSTART_PROP.get());
    }

    @Override
    public void setFridayBusinessStart(Date v) {
        setFieldValueForCodegen(FRIDAYBUSINESSSTART_PROP.get(), v);
    }

    @Override
    public Integer getLoadCommandID() {
        return (Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
    }

    public void setLoadCommandID(Integer v) {
        setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), v);
    }

    @Override
    public Boolean isMondayBusinessDay() {
        // Monday follows the Friday pattern exactly; a change to how one weekday is stored or
        // typed has to be repeated for the other six days to keep them consistent.
        return (Boolean) getFieldValueForCodegen(MONDAYBUSINESSDAY_PROP.get());
    }

    @Override
    public void setMondayBusinessDay(Boolean v) {
        setFieldValueForCodegen(MONDAYBUSINESSDAY_PROP.get(), v);
    }

    @Override
    public Date getMondayBusinessEnd() {
        return (Date) getFieldValueForCodegen(MONDAYBUSINESSEND_PROP.get());
    }

    @Override
    public void setMondayBusinessEnd(Date v) {
        setFieldValueForCodegen(MONDAYBUSINESSEND_PROP.get(), v);
    }

    @Override
    public Date getMondayBusinessStart() {
        return (Date) getFieldValueForCodegen(MONDAYBUSINESSSTART_PROP.get());
    }

    @Override
    public void setMondayBusinessStart(Date v) {
        setFieldValueForCodegen(MONDAYBUSINESSSTART_PROP.get(), v);
    }

    @Override
    public String getName() {
        return (String) getFieldValueForCodegen(NAME_PROP.get());
    }

    @Override
    public void setName(String v) {
        setFieldValueForCodegen(NAME_PROP.get(), v);
    }

    @Override
    public Boolean isSaturdayBusinessDay() {
        // Saturday is stored the same way as the weekdays, so its flag and times do not differ
        // from Monday's in how they are kept.
        return (Boolean) getFieldValueForCodegen(SATURDAYBUSINESSDAY_PROP.get());
    }

    @Override
    public void setSaturdayBusinessDay(Boolean v) {
        setFieldValueForCodegen(SATURDAYBUSINESSDAY_PROP.get(), v);
    }

    @Override
    public Date getSaturdayBusinessEnd() {
        return (Date) getFieldValueForCodegen(SATURDAYBUSINESSEND_PROP.get());
    }

    @Override
    public void setSaturdayBusinessEnd(Date v) {
        setFieldValueForCodegen(SATURDAYBUSINESSEND_PROP.get(), v);
    }

    @Override
    public Date getSaturdayBusinessStart() {
        // Start and end are separate Date properties, so setting one never updates the other;
        // callers that move a window must set both.
        return (Date) getFieldValueForCodegen(SATURDAYBUSINESSSTART_PROP.get());
    }

    @Override
    public void setSaturdayBusinessStart(Date v) {
        setFieldValueForCodegen(SATURDAYBUSINESSSTART_PROP.get(), v);
    }

    @Override
    public Boolean isSundayBusinessDay() {
        // Sunday's flag is also a boxed Boolean and may come back null when nothing is stored, so
        // unboxing it directly can throw.
        return (Boolean) getFieldValueForCodegen(SUNDAYBUSINESSDAY_PROP.get());
    }

    @Override
    public void setSundayBusinessDay(Boolean v) {
        setFieldValueForCodegen(SUNDAYBUSINESSDAY_PROP.get(), v);
    }

    @Override
    public Date getSundayBusinessEnd() {
        return (Date) getFieldValueForCodegen(SUNDAYBUSINESSEND_PROP.get());
    }

    @Override
    public void setSundayBusinessEnd(Date v) {
        setFieldValueForCodegen(SUNDAYBUSINESSEND_PROP.get(), v);
    }

    @Override
    public Date getSundayBusinessStart() {
        return (Date) getFieldValueForCodegen(SUNDAYBUSINESSSTART_PROP.get());
    }

    @Override
    public void setSundayBusinessStart(Date v) {
        setFieldValueForCodegen(SUNDAYBUSINESSSTART_PROP.get(), v);
    }

    @Override
    public Boolean isThursdayBusinessDay() {
        return (Boolean) getFieldValueForCodegen(THURSDAYBUSINESSDAY_PROP.get());
    }

    @Override
    public void setThursdayBusinessDay(Boolean v) {
        setFieldValueForCodegen(THURSDAYBUSINESSDAY_PROP.get(), v);
    }

    @Override
    public Date getThursdayBusinessEnd() {
        return (Date) getFieldValueForCodegen(THURSDAYBUSINESSEND_PROP.get());
    }

    @Override
    public void setThursdayBusinessEnd(Date v) {
        setFieldValueForCodegen(THURSDAYBUSINESSEND_PROP.get(), v);
    }

    @Override
    public Date getThursdayBusinessStart() {
        // Thursday start and end use their own constants; swapping a constant between the start
        // and end accessors would silently exchange the two times, since both have type Date.
        return (Date) getFieldValueForCodegen(THURSDAYBUSINESSSTART_PROP.get());
    }

    @Override
    public void setThursdayBusinessStart(Date v) {
        setFieldValueForCodegen(THURSDAYBUSINESSSTART_PROP.get(), v);
    }

    @Override
    public Boolean isTuesdayBusinessDay() {
        return (Boolean) getFieldValueForCodegen(TUESDAYBUSINESSDAY_PROP.get());
    }

    @Override
    public void setTuesdayBusinessDay(Boolean v) {
        setFieldValueForCodegen(TUESDAYBUSINESSDAY_PROP.get(), v);
    }

    @Override
    public Date getTuesdayBusinessEnd() {
        return (Date) getFieldValueForCodegen(TUESDAYBUSINESSEND_PROP.get());
    }

    @Override
    public void setTuesdayBusinessEnd(Date v) {
        setFieldValueForCodegen(TUESDAYBUSINESSEND_PROP.get(), v);
    }

    @Override
    public Date getTuesdayBusinessStart() {
        return (Date) getFieldValueForCodegen(TUESDAYBUSINESSSTART_PROP.get());
    }

    @Override
    public void setTuesdayBusinessStart(Date v) {
        setFieldValueForCodegen(TUESDAYBUSINESSSTART_PROP.get(), v);
    }

    @Override
    public Boolean isWednesdayBusinessDay() {
        // Wednesday is the last of the repeated day triples, with the same null and cast behaviour
        // as the others.
        return (Boolean) getFieldValueForCodegen(WEDNESDAYBUSINESSDAY_PROP.get());
    }

    @Override
    public void setWednesdayBusinessDay(Boolean v) {
        setFieldValueForCodegen(WEDNESDAYBUSINESSDAY_PROP.get(), v);
    }

    @Override
    public Date getWednesdayBusinessEnd() {
        return (Date) getFieldValueForCodegen(WEDNESDAYBUSINESSEND_PROP.get());
    }

    @Override
    public void setWednesdayBusinessEnd(Date v) {
        setFieldValueForCodegen(WEDNESDAYBUSINESSEND_PROP.get(), v);
    }

    @Override
    public Date getWednesdayBusinessStart() {
        return (Date) getFieldValueForCodegen(WEDNESDAYBUSINESSSTART_PROP.get());
    }

    @Override
    public void setWednesdayBusinessStart(Date v) {
        // Like every setter in this class it passes the value on unchanged; any validation of the
        // stored time has to happen outside this class.
        setFieldValueForCodegen(WEDNESDAYBUSINESSSTART_PROP.get(), v);
    }
}
