/*
 * Each override saves the millisecond value, calls the Date method, then sets the same value back
 * before returning, so the instant the object represents never changes.
 */
package com.elnovio.pl.system.entity.proxy;

import java.util.Date;

/**
 * Date whose field getters reset the time afterwards, dropping the calendar state the superclass builds.
 */
public class FastCompareDate extends Date
{
    /**
     * Takes milliseconds since the epoch, as Date(long) does.
     */
    public FastCompareDate( long date )
    {
        super( date );
    }
    
    public int getYear()
    {
        // For example, a date built from 0 still returns 0 from getTime after getYear.
        long t = getTime(); int val = super.getYear(); setTime(t); return val;
    }

    public int getMonth()
    {
        long t = getTime(); int val = super.getMonth(); setTime(t); return val;
    }

    public int getDate()
    {
        long t = getTime(); int val = super.getDate(); setTime(t); return val;
    }

    public int getDay()
    {
        long t = getTime(); int val = super.getDay(); setTime(t); return val;
    }

    public int getHours()
    {
        long t = getTime(); int val = super.getHours(); setTime(t); return val;
    }

    public int getMinutes()
    {
        long t = getTime(); int val = super.getMinutes(); setTime(t); return val;
    }

    public int getSeconds()
    {
        long t = getTime(); int val = super.getSeconds(); setTime(t); return val;
    }

    public int getTimezoneOffset()
    {
        long t = getTime(); int val = super.getTimezoneOffset(); setTime(t); return val;
    }

    public String toString()
    {
        // toString follows the same pattern, so printing the date also sets its time back afresh.
        long t = getTime(); String val = super.toString(); setTime(t); return val;
    }

}
