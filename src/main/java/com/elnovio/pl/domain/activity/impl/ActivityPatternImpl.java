package com.elnovio.pl.domain.activity.impl;

import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.domain.activity.ActivityPatternPublicMethods;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ActivityPattern;

import gw.api.activity.BusCalType;

import java.util.StringTokenizer;

import typekey.ActivityClass;
import typekey.ActivityType;
import typekey.HolidayTagCode;
import typekey.IncludeDaysType;

/**
 * Delegate for ActivityPattern beans; its insert and update callbacks drop target settings from
 * event patterns.
 */
public class ActivityPatternImpl
    extends AbstractEditableRetireableBeanProxy
    implements InsertCallback, UpdateCallback, ActivityPatternPublicMethods
{
    /**
     * Creates a new ActivityPatternImpl.
     *
     * @param owner The bean for which this object is the delegate.
     */
    public ActivityPatternImpl(ActivityPattern owner)
    {
        super(owner);
    }

    @Override
    protected ActivityPattern getOwner()
    {
        return (ActivityPattern)super.getOwner();
    }

    @Override
    public void beforeInsert()
    {
        // Event-class patterns carry no target, so the target fields are cleared before every
        // insert.
        if (ActivityClass.TC_EVENT.equals(getOwner().getActivityClass()))
        {
            getOwner().setTargetDays(null);
            getOwner().setTargetHours(null);
            getOwner().setTargetIncludeDays(null);
            getOwner().setTargetStartPoint(null);
        }
    }

    @Override
    public void beforeUpdate()
    {
        // The same clearing on update drops an existing target when a pattern is switched to the
        // event class.
        if (ActivityClass.TC_EVENT.equals(getOwner().getActivityClass()))
        {
            getOwner().setTargetDays(null);
            getOwner().setTargetHours(null);
            getOwner().setTargetIncludeDays(null);
            getOwner().setTargetStartPoint(null);
        }
    }

    @Override
    public Boolean isSystemPattern()
    {
        ActivityType type = getOwner().getType();
        // Any type other than general counts as a system pattern; a null type does not.
        return type != null && !type.equals(ActivityType.TC_GENERAL);
    }


    /**
     * @return the target business calendar as a table type if it is specified
     * by tag. Otherwise, it returns a location. Will return null if no target
     * business calendar is specified.
     */
    @Override
    public BusCalType getTargetBusCalType()
    {
        // A tag takes precedence over a location path when both are set.
        return getBusCalType(getOwner().getTargetBusCalTag(), getOwner().getTargetBusCalLocPath());
    }

    /**
     * Sets the target business calendar type. The calendar can specified by
     * a table tag or a relative path location.
     */
    @Override
    public void setTargetBusCalType(BusCalType bct)
    {
        // Both fields are cleared first so at most one is set afterwards; a null argument leaves
        // both cleared.
        getOwner().setTargetBusCalTag(null);
        getOwner().setTargetBusCalLocPath(null);

        if (bct == null)
            return;

        // Only set one of these, whichever is not null
        if (IncludeDaysType.TC_BUSINESSDAYS.equals(getTargetIncludeDays()))
        {
            // A calendar is stored only when target days count business days, so the include-days
            // value must be set before this call or the calendar is dropped.
            if (BusCalTypeAccessor.FRIEND_ACCESSOR.access().getTagValue(bct) != null)
            {
                setTargetBusCalTag(BusCalTypeAccessor.FRIEND_ACCESSOR.access().getTagValue(bct));
            }
            else if (BusCalTypeAccessor.FRIEND_ACCESSOR.access().getLocValue(bct) != null)
            {
                // Stored as bean path, '|', then the calendar's text; path "A.B" and text "X" give
                // "A.B|X", which getBusCalType splits back apart.
                setTargetBusCalLocPath(BusCalTypeAccessor.FRIEND_ACCESSOR.access().getLocValue(bct).getFullPath()
                        + "|" + bct);
            }
        }
    }

    /**
     * @return the escalation business calendar as a table type if it is specified
     * by tag. Otherwise, it returns a location. Will return null if no escalation
     * business calendar is specified.
     */
    @Override
    public BusCalType getEscalationBusCalType()
    {
        return getBusCalType(getOwner().getEscalationBusCalTag(), getOwner().getEscBusCalLocPath());
    }

    /**
     * Sets the escalation business calendar type. The calendar can specified by
     * a table tag or a relative path location.
     */
    @Override
    public void setEscalationBusCalType(BusCalType bct)
    {
        // Both fields are cleared first so at most one is set afterwards; a null argument leaves
        // both cleared.
        getOwner().setEscalationBusCalTag(null);
        getOwner().setEscBusCalLocPath(null);

        if (bct == null)
            return;

        // Only set one of these, whichever is not null
        if (IncludeDaysType.TC_BUSINESSDAYS.equals(getEscalationInclDays()))
        {
            // Same rule as the target calendar: only stored when escalation days count business
            // days.
            if (BusCalTypeAccessor.FRIEND_ACCESSOR.access().getTagValue(bct) != null)
            {
                setEscalationBusCalTag(BusCalTypeAccessor.FRIEND_ACCESSOR.access().getTagValue(bct));
            }
            else if (BusCalTypeAccessor.FRIEND_ACCESSOR.access().getLocValue(bct) != null)
            {
                setEscBusCalLocPath(BusCalTypeAccessor.FRIEND_ACCESSOR.access().getLocValue(bct).getFullPath()
                        + "|" + bct);
            }
        }
    }

    private BusCalType getBusCalType(HolidayTagCode tag, String loc)
    {
        if (tag != null)
            return new BusCalType(tag);
        else if (loc != null)
        {
            // The first token is the bean path and the second is the text up to the next '|'; a
            // value with no '|' makes the second nextToken throw NoSuchElementException.
            StringTokenizer st = new StringTokenizer(loc, "|");
            return new BusCalType(new BeanPath(st.nextToken()), st.nextToken());
        }
        return null;
    }

    private IncludeDaysType getTargetIncludeDays()
    {
        return getOwner().getTargetIncludeDays();
    }

    private void setTargetBusCalTag(HolidayTagCode value)
    {
        InternalMethods.asActivityPatternInternal(getOwner()).setTargetBusCalTag(value);
    }

    private void setTargetBusCalLocPath(String value)
    {
        InternalMethods.asActivityPatternInternal(getOwner()).setTargetBusCalLocPath(value);
    }

    private IncludeDaysType getEscalationInclDays()
    {
        return getOwner().getEscalationInclDays();
    }

    private void setEscalationBusCalTag(HolidayTagCode value)
    {
        InternalMethods.asActivityPatternInternal(getOwner()).setEscalationBusCalTag(value);
    }

    private void setEscBusCalLocPath(String value)
    {
        InternalMethods.asActivityPatternInternal(getOwner()).setEscBusCalLocPath(value);
    }
}
