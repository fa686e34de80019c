package com.elnovio.pl.domain.activity.impl;

import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.domain.activity.ActivityPatternBase;
import com.elnovio.pl.domain.activity.gen.ActivityPatternBaseStub;
import com.elnovio.pl.domain.activity.tl.ActivityClass;
import com.elnovio.pl.domain.activity.tl.ActivityType;
import com.elnovio.pl.domain.activity.tl.IncludeDaysType;
import com.elnovio.pl.domain.calendar.tl.HolidayTagCode;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;

import gw.api.activity.BusCalType;

import java.util.StringTokenizer;

/**
 * Activity pattern; the insert and update callbacks keep event-class patterns free of target
 * values.
 */
public abstract class ActivityPatternBaseImpl extends ActivityPatternBaseStub implements ActivityPatternBase, InsertCallback, UpdateCallback {
	
	/**
	* Before insert callback
	*/
	public void beforeInsert() {
		// Event patterns carry no target. The four target fields are cleared on every insert, and
		// beforeUpdate repeats this, so a stored event pattern never keeps a target.
		if (ActivityClass.TC_EVENT.get().equals(getActivityClass()))
		{
			setTargetDays(null);
			setTargetHours(null);
			setTargetIncludeDays(null);
			setTargetStartPoint(null);
		}
	}
	
	public void beforeUpdate() {
		if (ActivityClass.TC_EVENT.get().equals(getActivityClass()))
		{
			setTargetDays(null);
			setTargetHours(null);
			setTargetIncludeDays(null);
			setTargetStartPoint(null);
		}
	}
	
	public Boolean isSystemPattern() {
		ActivityType type = getType();
		// True only when a type is set and it is not GENERAL. A null type gives false.
		return type != null && (type == null || ! type.equals(ActivityType.TC_GENERAL.get()));
	}
	
	/**
	 * Returns the Target business calendar object.
	 *
	 * The accessor to get the target business calendar tag (a static holiday calendar).
	 *
	 * @return the holiday calendar used for this activity pattern
	 */
	public BusCalType getTargetBusCalType()
	{
	  return getBusCalType(getTargetBusCalTag(), getTargetBusCalLocPath());
	}

	/**
	 * A setter so that a java object of type BusCalType can be directly assigned to this attribute.
	 *
	 * @param bct A BusCalType consisting of either a BeanPath and Business Calendars name, or a HolidayTagCode
	 */
	public void setTargetBusCalType(BusCalType bct)
	{
		// Both fields are cleared first. A null argument, or include days other than BUSINESSDAYS,
		// therefore leaves neither one stored.
		setTargetBusCalTag(null);
		setTargetBusCalLocPath(null);
	  
	    if (bct == null)  {
	    	return;
	    }
	    
	    // A tag takes precedence over a location, so at most one of the two fields is ever set.
	    if (IncludeDaysType.TC_BUSINESSDAYS.get().equals(getTargetIncludeDays())) {
	      if (bct.getTagValue() != null)
	      {
	        setTargetBusCalTag(bct.getTagValue());
	      }
	      else if (bct.getLocValue() != null)
	      {
	        // Stored as the path, then '|', then bct's string form. getBusCalType splits on '|'
	        // and reads two tokens, so neither part may contain '|'.
	        setTargetBusCalLocPath(bct.getLocValue().getFullPath() + "|" + bct);
	      }
	    }
	}
	
	/**
	 * Returns the escalation business calendar object.
	 *
	 * The accessor to get the escalation business calendar tag (a static holiday calendar).
	 *
	 * @return the holiday calendar used for this activity pattern's escalation date
	 */
	public BusCalType getEscalationBusCalType()
	{
	  return getBusCalType(getEscalationBusCalTag(), getEscBusCalLocPath());
	}
	
	/**
	 * A setter so that a java object of type BusCalType can be directly assigned to this attribute.
	 *
	 * @param bct A BusCalType consisting of either a BeanPath and Business Calendars name, or a HolidayTagCode
	 */
	public void setEscalationBusCalType(BusCalType bct)
	{
	  // Same rule as the target setter: both fields are cleared first and only one is set. Here
	  // the choice depends on the escalation include days.
	  setEscalationBusCalTag(null);
	  setEscBusCalLocPath(null);
	  
	    if (bct == null)  {
	    	return;
	  	}
	    
	    if (IncludeDaysType.TC_BUSINESSDAYS.get().equals(getEscalationInclDays()))
	    {
	      if (bct.getTagValue() != null)
	      {
	        setEscalationBusCalTag(bct.getTagValue());
	      }
	      else if (bct.getLocValue() != null)
	      {
	        setEscBusCalLocPath(bct.getLocValue().getFullPath() + "|" + bct);
	      }
	    }
	}
	
	/**
	 * A tag wins over a location. A location with fewer than two '|'-separated tokens throws
	 * NoSuchElementException, and tokens beyond the second are ignored. If neither field is set,
	 * the result is null.
	 */
	private BusCalType getBusCalType(HolidayTagCode tag, String loc)
	{
	  if (tag != null)
	  {
	    return new BusCalType(tag);
	  }
	  else if (loc != null)
	  {
	    StringTokenizer st = new StringTokenizer(loc, "|");
	    return new BusCalType(new BeanPath(st.nextToken()), st.nextToken());
	  }
	  else
	  {
	    return null;
	  }
	}
	
}
