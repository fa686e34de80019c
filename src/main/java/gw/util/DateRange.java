/*
 * Iterates java.util.Date values between a start and an end, both inclusive, one calendar unit at
 * a time in a direction fixed at construction. The step function lives in _incr, which the
 * constructor sets to days and the byYear through byMinute methods replace; each of those returns
 * this same object, so the range and its iterator share one current position. next hands back the
 * current date before applying _incr, and hasNext compares that position with the end according to
 * direction. contains ignores the step unit and checks only the bounds.
 */
package gw.util;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.Function1;
import gw.lang.function.IFunction1;
import gw.lang.parser.EvaluationException;
import gw.lang.reflect.ClassLazyTypeResolver;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import manifold.internal.runtime.Bootstrap;

/**
 * This class is deprecated since 8.0.2.  Use intervals instead e.g., (date..date).unit( DAYS )
 */
@gw.lang.Deprecated(value = "Since 8.0.2.  Please use Gosu intervals instead e.g., (date1..date2).unit( HOURS ).step( 2 )", version = "")
public class DateRange extends Range<Date> implements IGosuClassObject {
    /**
     * Maps a date to the one after it; each inner class below adds _incrAmt units of a single
     * Calendar field.
     */
    IFunction1<Date, Date> _incr;
    int _incrAmt;

    static {
        Bootstrap.init();
    }

    public DateRange(Date startDate, Date endDate) {
        super(ClassLazyTypeResolver.Date, startDate, endDate);
        // Forward (+1) only when start is strictly earlier than end; equal dates or a null bound
        // give -1, so when start equals end the >= test in hasNext still yields that one date.
        this._incrAmt = (startDate != null && endDate != null && startDate.compareTo(endDate) < 0) ? 1 : -1;
        this._start = startDate;
        this._current = startDate;
        this._end = endDate;
        byDay();
    }

    @Override
    public boolean hasNext() {
        if (_incrAmt == 1) {
            Date current = (Date) getcurrent();
            Date end = (Date) getend();
            return (current != null && end != null && current.compareTo(end) <= 0);
        }
        Date current = (Date) getcurrent();
        Date end = (Date) getend();
        return (current != null && end != null && current.compareTo(end) >= 0);
    }

    @Override
    public Date next() {
        // For Jan 1 to Jan 3 by day this returns Jan 1, Jan 2, Jan 3; after the last call current
        // is Jan 4, so hasNext turns false.
        Date returnVal = (Date) getcurrent();
        setcurrent((Date) _incr.invoke((Date) getcurrent()));
        return returnVal;
    }

    @Override
    public void remove() {
        throw new EvaluationException("Not implemented");
    }

    /**
     * Calling one of these mid-iteration changes the unit from the current date onward rather than
     * restarting.
     */
    public Iterator<Date> byYear() {
        _incr = new YearIncrement();
        return this;
    }

    /**
     * Inner rather than static, so invoke reads the enclosing range's _incrAmt on every call.
     */
    public class YearIncrement extends Function1 {
        static {
            Bootstrap.init();
        }

        @Override
        public final Object invoke(Object o) {
            return incrDate((Date) o, Calendar.YEAR, _incrAmt);
        }
    }

    public Iterator<Date> byMonth() {
        _incr = new MonthIncrement();
        return this;
    }

    public class MonthIncrement extends Function1 {
        static {
            Bootstrap.init();
        }

        @Override
        public final Object invoke(Object o) {
            return incrDate((Date) o, Calendar.MONTH, _incrAmt);
        }
    }

    public Iterator<Date> byWeek() {
        _incr = new WeekIncrement();
        return this;
    }

    public class WeekIncrement extends Function1 {
        static {
            Bootstrap.init();
        }

        @Override
        public final Object invoke(Object o) {
            return incrDate((Date) o, Calendar.WEEK_OF_YEAR, _incrAmt);
        }
    }

    public final Iterator<Date> byDay() {
        _incr = new DayIncrement();
        return this;
    }

    public class DayIncrement extends Function1 {
        static {
            Bootstrap.init();
        }

        @Override
        public final Object invoke(Object o) {
            return incrDate((Date) o, Calendar.DATE, _incrAmt);
        }
    }

    public Iterator<Date> byHour() {
        _incr = new HourIncrement();
        return this;
    }

    public class HourIncrement extends Function1 {
        static {
            Bootstrap.init();
        }

        @Override
        public final Object invoke(Object o) {
            return incrDate((Date) o, Calendar.HOUR, _incrAmt);
        }
    }

    public Iterator<Date> byMinute() {
        _incr = new MinuteIncrement();
        return this;
    }

    public class MinuteIncrement extends Function1 {
        static {
            Bootstrap.init();
        }

        @Override
        public final Object invoke(Object o) {
            return incrDate((Date) o, Calendar.MINUTE, _incrAmt);
        }
    }

    protected void setIncr(IFunction1<Date, Date> b) {
        _incr = b;
    }

    protected int getIncrementAmount() {
        return _incrAmt;
    }

    /**
     * Uses a default-zone Calendar, which clamps month ends: stepping by month from Jan 31 gives
     * Feb 28 (or 29), then Mar 28, so later steps keep the clamped day.
     */
    Date incrDate(Date d, int field, int amt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(field, amt);
        Calendar returnVal = cal;
        return (returnVal == null ? null : returnVal.getTime());
    }

    /**
     * True when the date lies between the bounds, inclusive, in either order: with start Jan 5 and
     * end Jan 1, Jan 3 fails the first test but passes the second. A null date or bound gives
     * false.
     */
    @Override
    public boolean contains(Object value) {
        Date d = (Date) value;
        Date start = (Date) getstart();
        Date end = (Date) getend();
        if ((start != null && d != null && start.compareTo(d) <= 0)) {
            if ((d != null && end != null && d.compareTo(end) <= 0)) {
                return true;
            }
        }
        if ((end != null && d != null && end.compareTo(d) <= 0)) {
            if ((d != null && start != null && d.compareTo(start) <= 0)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IType getIntrinsicType() {
        return GosuRuntimeMethods.getType(this);
    }
}
