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

@PublishInGosu
/**
 * Platform implementation of Libraries.Utilities
 */
public class PLSharedAction {

    /**
     * Empty defaults for convertNulls, keyed by simple class name, which is case-sensitive. All
     * callers share the same instances.
     */
    private static HashMap EMPTY_VALUE_MAP = new HashMap();

    static {
        // setup defaults
        EMPTY_VALUE_MAP.put("Integer", new Integer(0));
        EMPTY_VALUE_MAP.put("Double", new Double(0));
        EMPTY_VALUE_MAP.put("Float", new Float(0));
        EMPTY_VALUE_MAP.put("String", "");
        EMPTY_VALUE_MAP.put("Boolean", Boolean.FALSE);
    }

    private static PLSharedAction g_instance = null;

    /**
     * strFormat is pasted into the pattern. For example, "#,##0.00" gives "{0,number,#,##0.00}",
     * and 1234.5 becomes "1,234.50" in an English default locale. A null value returns null. Any
     * failure, such as a malformed pattern or stray braces, returns "#Error" and does not throw.
     */
    public String formatNumber(Double value, String strFormat) {
        try {
            if (value == null) return null;
            return MessageFormat.format("{0,number," + strFormat + "}", value);
        } catch (Throwable t) {
            return "#Error";
        }
    }

    /**
     * Same contract as formatNumber, using the date subformat, e.g. "yyyy-MM-dd".
     */
    public String formatDate(Date value, String strFormat) {
        try {
            if (value == null) return null;
            return MessageFormat.format("{0,date," + strFormat + "}", value);
        } catch (Throwable t) {
            return "#Error";
        }
    }

    /**
     * Same contract as formatNumber, using the time subformat, e.g. "HH:mm".
     */
    public String formatTime(Date value, String strFormat) {
        try {
            if (value == null) return null;
            return MessageFormat.format("{0,time," + strFormat + "}", value);
        } catch (Throwable t) {
            return "#Error";
        }
    }

    /**
     * converts nulls to empty objects
     *
     * @param value         value to convert
     * @param intendedClass simple name of the class whose empty value is returned if value is null
     * @return value, or the empty value for the class, or an empty string
     */
    public Object convertNulls(Object value, String intendedClass) {
        if (value != null) { // If we have something...return it
            return value;
        }
        // Names missing from the map, such as "Long" or "Date", fall back to "", a String rather
        // than a typed empty value.
        value = EMPTY_VALUE_MAP.get(intendedClass); // else return the default value
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Get the current time according to this system's clock.
     *
     * @return Get the current time according to this system's clock.
     */
    public Date getNow() {
        // Reads the platform SystemClock, not JVM time, so a replacement clock is honoured.
        return getSystemClock().getDateTime();
    }

    /**
     * Gets the user that last updated, or else created, the passed in Editable entity.
     *
     * @param editableBean entity that might have been updated
     * @return display name of that user, or an empty string if there isn't one
     */
    public String getLastTouchedByUser(Editable editableBean) {

        // The update user wins. The creator is used only when there is no update user.
        User user = EditableUtil.getUpdateUser(editableBean);

        if (user == null) {
            user = EditableUtil.getCreateUser(editableBean);
        }

        String userName = "";
        if (user != null) {
            userName = user.getDisplayName();
        }

        return userName;
    }

    /**
     * Gets the time that the passed in Editable entity was last updated.
     *
     * @param editableBean entity that might have been updated
     * @return the update time, or else the create time, or null if there isn't any
     */
    public Date getLastUpdateTime(Editable editableBean) {
        // editableBean must not be null: the call below would throw NullPointerException.
        Date d = editableBean.getUpdateTime();
        if (d == null) {
            d = editableBean.getCreateTime();
        }

        if (d != null) {
            return d;
        }

        return null;
    }

    /**
     * @param activity activity to check, may be null
     * @return ActivityTip value indicating the activity is either updated or escalated
     */
    public ActivityTip activityUpdatedOrEscalatedValue(Activity activity) {
        return activity == null ? null : InternalMethods.asActivityInternal(activity).activityUpdatedOrEscalatedValue();
    }

    /**
     * @param activity activity to check, may be null
     * @return ActivityTip value indicating the activity is updated
     */
    public ActivityTip activityUpdatedValue(Activity activity) {
        return activity == null ? null : InternalMethods.asActivityInternal(activity).activityUpdatedValue();
    }

    /**
     * @param activity activity to check, may be null
     * @return ActivityTip value indicating the activity is escalated
     */
    public ActivityTip activityEscalatedValue(Activity activity) {
        return activity == null ? null : InternalMethods.asActivityInternal(activity).activityEscalatedValue();
    }

    /**
     * Checks whether an activity row should be highlighted as escalated
     */
    public ActivityTip activityRowEscalatedValue(Date escalationDate, TypeKey status) {
        // Both conditions are required: overdue against the system clock and status open.
        // Otherwise the result is null, never a non-escalated tip.
        if (DateTimeUtil.isOverdue(escalationDate, getSystemClock().getDateTime())) {
            if (ActivityStatus.TC_OPEN.get().equals(status)) {
                return ActivityTip.ESCALATED;
            }
        }
        return null;
    }

    /**
     * Performs a null check on the passed in activity, returns null if activity is null
     *
     * @return the status of the passed in activity
     */
    public String getActivityStatus(Activity activity) {
        return activity == null ? null : activity.getActivityStatus();
    }


    /**
     * Performs a null check on the contact, returns null if the contact is null.
     */
    public Company getContactCompany(Contact contact) {
        return contact == null ? null : contact.getContactCompany();
    }

    /**
     * Performs a null check, returns null if the contact is null.
     */
    public String getContactPrimaryAddress(Contact contact) {
        return contact == null ? null : contact.getPrimaryAddressDisplayValue();
    }

    /**
     * Performs a null check, returns null if the contact is null.
     */
    public String getContactPrimaryPhone(Contact contact) {
        return contact == null ? null : contact.getPrimaryPhoneValue();
    }

    /**
     * Picks the primary phone number of the given type from the passed in numbers.
     */
    public String getPrimaryPhoneNumber(TypeKey type, String workPhone, String homePhone, String cellPhone) {
        return ContactUtil.getPrimaryPhoneNumber(type, workPhone, homePhone, cellPhone);
    }

    /**
     * Composes an address string in the format: Address1 [Address2] [Address3], City, State Postal
     *
     * @param address2 can be null
     * @param address3 can be null
     */
    public String constructAddress(String address1, String address2, String address3, String city, TypeKey state, String postalCode) {
        // A null address2 or address3 is dropped along with its space. An empty string still adds
        // a space, and other nulls print as "null". state must be non-null. Example: ("1 Main",
        // null, null, "Springfield", code "IL", "62701") gives "1 Main, Springfield, IL 62701".
        return address1 + (address2 == null ? "" : " " + address2) + (address3 == null ? "" : " " + address3) +
                ", " + city + ", " + state.getCode() + " " + postalCode;
    }


    public User getCurrentUser() {
        return PLDependencies.getCommonDependencies().getCurrentUser();
    }

    public Template getTemplate(String strConfigRelativeFolder, String strTemplateName) {
        // Always throws, so existing callers get a message pointing them to TemplateUtil.
        throw new UnsupportedOperationException("Libraries.Utilities.getTemplate() is no longer supported, please use util.TemplateUtil.renderTemplate instead");
    }

    /**
     * Looked up on every call, so the currently registered clock is used.
     */
    private SystemClock getSystemClock() {
        return PLDependencies.getSystemClock();
    }

}
