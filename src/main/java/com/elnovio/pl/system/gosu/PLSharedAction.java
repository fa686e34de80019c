/*
 * Provides helpers for Gosu actions: number, date and time formatting, default values for nulls,
 * the last-touched user and time of an editable bean, activity tip values, contact lookups and
 * address assembly. The activity and contact getters return null for a null argument instead of
 * throwing. The current time and current user come from PLDependencies, and the escalation check
 * uses the same system clock.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.domain.contact.impl.ContactUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.util.EditableUtil;
import com.elnovio.pl.system.gosu.util.Template;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.system.util.SystemClock;

import entity.Activity;
import entity.Company;
import entity.Contact;
import entity.Editable;
import entity.User;

import gw.entity.TypeKey;
import gw.lang.PublishInGosu;
import gw.pl.activity.ActivityTip;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

import typekey.ActivityStatus;

/**
 * Helper methods called from Gosu actions.
 */
@PublishInGosu
public class PLSharedAction
{
  // Default values, keyed by simple class name, used in place of nulls
  private static HashMap EMPTY_VALUE_MAP;
  
  /**
   * Filled once at class load; convertNulls looks entries up by simple class name, so keys must
   * match names like "Integer" exactly.
   */
  static
  {
    EMPTY_VALUE_MAP = new HashMap();
    EMPTY_VALUE_MAP.put("Integer", new Integer(0));
    EMPTY_VALUE_MAP.put("Double", new Double(0.0));
    EMPTY_VALUE_MAP.put("Float", new Float(0.0f));
    EMPTY_VALUE_MAP.put("String", "");
    EMPTY_VALUE_MAP.put("Boolean", Boolean.FALSE);
  }


  public String formatNumber(Double value, String strFormat)
  {
    try {
      if (value == null) return null;
      // A null value returns null before any formatting. Otherwise strFormat is spliced into a
      // MessageFormat pattern, so "#,##0.00" with 1234.5 gives "1,234.50" under a locale with
      // comma grouping. A malformed pattern or any other exception yields "#Error" instead of
      // propagating.
      return MessageFormat.format("{0,number," + strFormat + "}", value);
    }
    catch(Throwable t)
    {
      return "#Error";
    }
  }

  public String formatDate(Date value, String strFormat)
  {
    try {
      if (value == null) return null;
      // Same scheme as formatNumber but with the date style, e.g. strFormat "yyyy-MM-dd";
      // formatTime uses the time style the same way.
      return MessageFormat.format("{0,date," + strFormat + "}", value);
    }
    catch(Throwable t)
    {
      return "#Error";
    }
  }

  public String formatTime(Date value, String strFormat)
  {
    try {
      if (value == null) return null;
      return MessageFormat.format("{0,time," + strFormat + "}", value);
    }
    catch(Throwable t)
    {
      return "#Error";
    }
  }

  public Object convertNulls(Object value, String intendedClass)
  {
    if (value != null) return value;
    // A non-null value is returned untouched. For null, "Double" gives 0.0 and "Boolean" gives
    // FALSE, while an unknown name such as "Long", or a null name, gets the empty string.
    value = EMPTY_VALUE_MAP.get(intendedClass);
    if (value == null) value = "";
    return value;
  }

  
  public Date getNow()
  {
    return PLDependencies.getSystemClock().getDateTime();
  }
  
  public String getLastTouchedByUser(Editable editableBean)
  {
    // Prefers the last updater and falls back to the creator; if neither is set, the result is an
    // empty string, never null.
    User user = EditableUtil.getUpdateUser(editableBean);
    if (user == null)
    {
      user = EditableUtil.getCreateUser(editableBean);
    }
    
    String userName = "";
    if (user != null)
    {
      userName = user.getDisplayName();
    }
    
    return userName;
  }
  
  /**
   * Returns update time if not null.  Otherwise returns create time if not null.  Otherwise returns null.
   */
  public Date getLastUpdateTime(Editable editableBean)
  {
    // Same fallback order as getLastTouchedByUser, applied to timestamps.
    Date d = editableBean.getUpdateTime();
    if ( d == null )
    {
      d = editableBean.getCreateTime();
    }
    return d != null ? d : null;
  }
  
  public ActivityTip activityUpdatedOrEscalatedValue(Activity activity) {
    return activity == null ? null : InternalMethods.asActivityInternal(activity).activityUpdatedOrEscalatedValue();
  }

  public ActivityTip activityUpdatedValue(Activity activity) {
    return  activity == null ? null : InternalMethods.asActivityInternal(activity).activityUpdatedValue();
  }

  public ActivityTip activityEscalatedValue(Activity activity) {
    return  activity == null ? null : InternalMethods.asActivityInternal(activity).activityEscalatedValue();
  }

  /**
   * Returns ESCALATED if the escalation date is overdue and the status is open, otherwise null.
   */
  public ActivityTip activityRowEscalatedValue(Date escalationDate, TypeKey status) {

    // Both conditions must hold: the escalation date is overdue against the system clock's current
    // time, and status equals the open status key. Any other status, including null, gives null.
    if (DateTimeUtil.isOverdue(escalationDate, getSystemClock().getDateTime()) && ActivityStatus.TC_OPEN.get().equals(status)) {
      return ActivityTip.ESCALATED;
    }

    return null;
  }


  public String getActivityStatus(Activity activity) {
    return activity == null ? null : activity.getActivityStatus();
  }

  public Company getContactCompany(Contact c)
  {
    return c == null ? null : c.getContactCompany();
  }

  public String getContactPrimaryAddress(Contact c)
  {
    return c == null ? null : c.getPrimaryAddressDisplayValue();
  }

  public String getContactPrimaryPhone(Contact c)
  {
    return c == null ? null : c.getPrimaryPhoneValue();
  }

  public String getPrimaryPhoneNumber(TypeKey primaryPhoneType, String wphone, String hphone, String cphone)
  {
    return ContactUtil.getPrimaryPhoneNumber(primaryPhoneType, wphone, hphone, cphone);
  }
  
  public String constructAddress(
      String address1, String address2, String address3, String city, TypeKey state, String postalCode)
  {
    // address2 and address3 are added with a leading space only when non-null, and state is
    // dereferenced for its code, so it must not be null. Example: "1 Main St", null, null,
    // "Springfield", state code "IL", "12345" gives "1 Main St, Springfield, IL 12345".
    return address1 + (address2 == null ? "" : " " + address2) + (address3 == null ? "" : " " + address3) + 
           ", " + city + ", " + state.getCode() + " " + postalCode;
  }
  
  public User getCurrentUser()
  {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }
  
  /**
   * No longer supported; use util.TemplateUtil.renderTemplate instead.
   */
  public Template getTemplate(String strConfigRelativeFolder, String strTemplateName)
  {
    // Always throws, whatever the arguments.
    throw new UnsupportedOperationException("Libraries.Utilities.getTemplate() is no longer supported, please use util.TemplateUtil.renderTemplate instead");
  }

  private SystemClock getSystemClock()
  {
    return PLDependencies.getSystemClock();
  }
}
