/*
 * A singleton of helper methods published to Gosu scripts. It formats numbers, dates and times
 * with MessageFormat patterns and substitutes default values for nulls. It also gives
 * null-tolerant access to activity, contact and user fields, the current user and the system clock
 * time. Many of the accessors return null when given a null object, and the formatters return
 * '#Error' instead of throwing when formatting fails.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.activity.tl.ActivityStatus;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.contact.Company;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.impl.ContactUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.entity.util.EditableUtil;
import com.elnovio.pl.system.gosu.util.Template;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.system.util.SystemClock;

import gw.entity.TypeKey;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * PLSharedAction
 * Utility library methods published to Gosu.
 */
@PublishInGosu
public class PLSharedAction
{
  /**
   * Default value returned by convertNulls for each bare class name, such as 'Integer' rather than
   * a fully qualified name.
   */
  private static HashMap EMPTY_VALUE_MAP = new HashMap();

  static
  {
    EMPTY_VALUE_MAP.put("Integer", new Integer(0));
    EMPTY_VALUE_MAP.put("Double", new Double(0.0));
    EMPTY_VALUE_MAP.put("Float", new Float(0.0));
    EMPTY_VALUE_MAP.put("String", "");
    EMPTY_VALUE_MAP.put("Boolean", Boolean.FALSE);
  }

  private static PLSharedAction g_instance = null;


  /**
   * Lazily creates the shared instance; the annotation hides this accessor from Gosu scripts.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static PLSharedAction instance()
  {
    if (g_instance == null)
    {
      g_instance = new PLSharedAction();
    }

    return g_instance;
  }


  @Scriptable
  public String formatNumber(Double value, String strFormat)
  {
    try
    {
      if (value == null)
      {
        return null;
      }
      // The format string is spliced into a MessageFormat number element; for example '#,##0.00'
      // with 1234.5 gives '1,234.50' in an English locale.
      return MessageFormat.format("{0,number," + strFormat + "}", value);
    }
    catch (Throwable t)
    {
      // Any failure, such as a malformed pattern, yields '#Error' rather than propagating into the
      // script.
      return "#Error";
    }
  }

  @Scriptable
  public String formatDate(Date value, String strFormat)
  {
    try
    {
      if (value == null)
      {
        return null;
      }
      // Same splicing as formatNumber but into a date element, so strFormat may be a date pattern
      // or a style such as 'short'.
      return MessageFormat.format("{0,date," + strFormat + "}", value);
    }
    catch (Throwable t)
    {
      return "#Error";
    }
  }


  @Scriptable
  public String formatTime(Date value, String strFormat)
  {
    try
    {
      if (value == null)
      {
        return null;
      }
      // Same as formatDate but into a time element.
      return MessageFormat.format("{0,time," + strFormat + "}", value);
    }
    catch (Throwable t)
    {
      return "#Error";
    }
  }


  @Scriptable
  public Object convertNulls(Object value, String intendedClass)
  {
    // A non-null value is returned unchanged whatever intendedClass says.
    if (value != null)
    {
      return value;
    }
    value = EMPTY_VALUE_MAP.get(intendedClass);
    if (value == null)
    {
      // Class names without a map entry fall back to an empty string; for example
      // convertNulls(null, 'Long') returns ''.
      value = "";
    }
    return value;
  }

  @Scriptable
  public Date getNow()
  {
    return getSystemClock().getDateTime();
  }

  @Scriptable
  public String getLastTouchedByUser(EditableBean editableBean)
  {
    // Prefers the last update user and falls back to the creator; the result is an empty string,
    // not null, when neither is set.
    UserBase user = EditableUtil.getUpdateUser(editableBean);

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

  @Scriptable
  public Date getLastUpdateTime( EditableBean editableBean ) {
    // Update time if set, otherwise creation time, which may itself be null; editableBean must not
    // be null.
    Date d = editableBean.getUpdateTime();
    if (d == null) {
      d = editableBean.getCreateTime();
    }
    return ((d != null) ? d : null);
  }

  @Scriptable
  public ActivityBase.ActivityTip activityUpdatedOrEscalatedValue(ActivityBase activity) {
    return (activity == null) ? null : activity.activityUpdatedOrEscalatedValue();
  }

  @Scriptable
  public ActivityBase.ActivityTip activityUpdatedValue(ActivityBase activity)
  {
    return (activity == null) ? null : activity.activityUpdatedValue();
  }

  @Scriptable
  public ActivityBase.ActivityTip activityEscalatedValue(ActivityBase activity)
  {
    return (activity == null) ? null : activity.activityEscalatedValue();
  }

  @Scriptable
  public ActivityBase.ActivityTip activityRowEscalatedValue(Date escalationDate, TypeKey status)
  {
    Date currentDate = getSystemClock().getDateTime();

    // Escalated only when the escalation date is overdue against the system clock and the status
    // is open; every other case returns null.
    if (DateTimeUtil.isOverdue(escalationDate, currentDate) &&
        ActivityStatus.TC_OPEN.get().equals(status))
    {
      return ActivityBase.ActivityTip.ESCALATED;
    }

    return null;
  }

  @Scriptable
  public String getActivityStatus(ActivityBase activity)
  {
    return (activity == null) ? null : activity.getActivityStatus();
  }

  @Scriptable
  public Company getContactCompany(Contact contact) {
    return (contact == null) ? null : contact.getContactCompany();
  }

  @Scriptable
  public String getContactPrimaryAddress(Contact contact) {
    return (contact == null) ? null : contact.getPrimaryAddressDisplayValue();
  }

  @Scriptable
  public String getContactPrimaryPhone(Contact contact) {
    return (contact == null) ? null : contact.getPrimaryPhoneValue();
  }

  @Scriptable
  public String getPrimaryPhoneNumber(TypeKey type, String workPhone, String homePhone, String cellPhone) {
    return ContactUtil.getPrimaryPhoneNumber(type, workPhone, homePhone, cellPhone);
  }

  @Scriptable
  public String constructAddress(String address1, String address2, String address3, String city, TypeKey state, String postalCode) {
    return address1 +
           (address2 == null ? "" : " " + address2) +
           (address3 == null ? "" : " " + address3) + ", " +
           city + ", " +
           state.getCode() + " " + postalCode;
  }

  @Scriptable
  public UserBase getCurrentUser()
  {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }

  /**
   * This method is no longer supported; <br>
   * invoking this method will throw an exception <br>
   * please use util.TemplateUtil.renderTemplate instead
   */
  @Scriptable
  public Template getTemplate(String strConfigRelativeFolder, String strTemplateName)
  {
    throw new UnsupportedOperationException("Libraries.Utilities.getTemplate() is no longer supported, please use util.TemplateUtil.renderTemplate instead");
  }

  private SystemClock getSystemClock()
  {
    // The clock is fetched from the dependency registry on each call, so getNow and
    // activityRowEscalatedValue follow whichever clock is registered.
    return PLDependencies.getSystemClock();
  }

}
