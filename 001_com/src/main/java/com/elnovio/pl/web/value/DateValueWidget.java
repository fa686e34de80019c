/*
 * Binds a field to a Date model value and converts it to and from text using the configured date
 * and time format types, with an optional Japanese imperial calendar. Which format types are set
 * decides the field's shape: date-only (no time format), time-only (time format but no date
 * format) or date-and-time. That shape steers parsing, validation and how a new value is merged
 * with the stored one. The `_useJapaneseCalendar` field is set by a toggle request and overrides
 * the calendar from the property's data type or the locale. `renderAJAXResponse` handles the
 * calendar-toggle and era-parse requests itself and passes all others to the superclass.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.schema.i18n.CalendarType;
import com.elnovio.commons.smoketest.cheatsheet.WebUpdateElementCommand;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.menus.MenuIconWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.AJAXResponseUtil;

import gw.datatype.DataTypes;
import gw.datatype.DisplayCalendar;
import gw.datatype.IDataType;
import gw.i18n.DateTimeFormat;
import gw.lang.reflect.IPropertyInfo;

import java.io.IOException;
import java.text.Format;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.MissingResourceException;

import org.apache.commons.collections.OrderedMap;
import org.apache.commons.collections.OrderedMapIterator;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DateValueWidget extends ValueWidget {
  /**
   * Null until a toggle request arrives, meaning the calendar follows `getDefaultCalendar`; once
   * set, it decides the calendar while the imperial calendar is enabled globally.
   */
  private Boolean _useJapaneseCalendar;

  /**
   * Asks the property's data type for its display calendar for the current value owner. It falls
   * back to the locale's default calendar when there is no property, no data type, no display
   * calendar or no calendar value.
   */
  private CalendarType getDefaultCalendar() {
    CalendarType calendar = null;
    IPropertyInfo property = getPropertyInfo();
    if (property != null) {
      IDataType dataType = DataTypes.get(property);
      if (dataType != null) {
        DisplayCalendar displayCalendar = dataType.asPresentableDataType().getCalendar(getValueOwner(), property);
        if (displayCalendar != null)
          calendar = displayCalendar.getValue();
      }
    }
    if (calendar == null)
      calendar = PLDependencies.getCommonDependencies().getLocale().getDefaultCalendar();
    return calendar;
  }

  public DateValueWidget(DateValueWidgetConfig config) {
    super(config);
  }

  /**
   * An IllegalArgumentException from the formatter yields null rather than propagating.
   */
  public String convertValueToString(Object modelValue) {
    if (modelValue == null)
      return "";

    Format inputFormat = getDateOutputFormat();
    try {
      return inputFormat.format( modelValue );
    }
    catch (IllegalArgumentException iae) {
      return null;
    }
  }

  /**
   * Empty input gives null. For date-and-time fields, a text that fails to parse is tried again
   * with " 12:00 AM" appended, so "3/4/2021" can be read as midnight of that day. Fields with a
   * date part then go through two-digit-year resolution.
   */
  public Object convertValueFromString(String dateString) {
    if (StringUtils.isEmpty(dateString))
      return null;

    Date date = tryToParse(dateString);
    if (date == null && isDateAndTime())
      date = tryToParse(dateString + " 12:00 AM");

    if (hasDateComponent())
      date = DateFormatUtil.resolveTwoDigitYear(date);

    return date;
  }

  /**
   * The checks run only when the value came from the request. An unparseable value reports the
   * current system time, formatted the same way, as the example argument.
   */
  public void validateValue(String currentValueAsString) throws UserDisplayableException {
    if (isValueFromRequestSet()) {
      Date date = (Date) convertValueFromString(currentValueAsString);
      if (date == null)
        throw new UserDisplayableException(getInvalidErrorKey(), "", getDateOutputFormat().format(PLDependencies.getSystemClock().getDateTime()));
      if (hasDateComponent()) {
        // Allow four digits years inclusive
        int year = DateTimeUtil.getYear(date);
        // Only years 1000 through 9999 are accepted, checked before the minimum and maximum dates.
        if (year < 1000 || year > 9999)
          throw new UserDisplayableException(PLDisplayKeys.Java_Validation_Date_FourDigitYear);

        if (date.compareTo(DateFormatUtil.MINIMUM_DATE) < 0)
          throw new UserDisplayableException(PLDisplayKeys.Java_Validation_Date_MinimumDate, "", getDateOutputFormat().format(DateFormatUtil.MINIMUM_DATE));
        else if (date.compareTo(DateFormatUtil.MAXIMUM_DATE) > 0)
          throw new UserDisplayableException(PLDisplayKeys.Java_Validation_Date_MaximumDate, "", getDateOutputFormat().format(DateFormatUtil.MAXIMUM_DATE));
      }
    }
    // Superclass validation runs after these checks, and it also runs alone when no request value
    // is set.
    super.validateValue(currentValueAsString);
  }

  /**
   * A field with neither format set counts as date-only here.
   */
  private DisplayKey getInvalidErrorKey() {
    if (isDateOnly())
      return PLDisplayKeys.Java_Validation_Date_InvalidDate;
    else if (isTimeOnly())
      return PLDisplayKeys.Java_Validation_Date_InvalidTime;
    return PLDisplayKeys.Java_Validation_Date_InvalidDateTime;
  }

  /**
   * Editable widgets turn each non-null format type into SHORT and leave null ones null, so the
   * date and time parts shown stay the same. Read-only widgets use the configured types.
   */
  private Format getDateOutputFormat() {
    DateTimeFormat dateFormatType = getDateFormatType();
    DateTimeFormat timeFormatType = getTimeFormatType();
    if (isEditable(null)) {
      if (dateFormatType != null)
        dateFormatType = DateTimeFormat.SHORT;
      if (timeFormatType != null)
        timeFormatType = DateTimeFormat.SHORT;
    }
    return isUseJapaneseCalendar() ? DateFormatUtil.getJapaneseImperialOutputDateFormat(dateFormatType, timeFormatType)
            : DateFormatUtil.getOutputDateFormat(dateFormatType, timeFormatType);
  }

  /**
   * A ParseException becomes null, which lets `convertValueFromString` retry and lets validation
   * report an invalid value.
   */
  private Date tryToParse(String dateString) {
    try {
      boolean hasDate = hasDateComponent();
      boolean hasTime = hasTimeComponent();
      return isUseJapaneseCalendar() ? DateFormatUtil.parseJapaneseImperialDate(hasDate, hasTime, dateString)
              : DateFormatUtil.parseDate(hasDate, hasTime, dateString);
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * True when neither format is set, as well as for date-only and date-and-time fields.
   */
  private boolean hasDateComponent() {
    return !isTimeOnly();
  }

  private boolean hasTimeComponent() {
    return (getTimeFormatType() != null);
  }

  private boolean isDateOnly() {
    return (getTimeFormatType() == null);
  }

  boolean isTimeOnly() {
    return (getDateFormatType() == null) && (getTimeFormatType() != null);
  }

  boolean isDateAndTime() {
    return !isDateOnly() && !isTimeOnly();
  }

  private DateTimeFormat getDateFormatType() {
    return getConfig().getDateFormat();
  }

  private DateValueWidgetConfig getConfig() {
    return (DateValueWidgetConfig) getCompiledElement();
  }

  private DateTimeFormat getTimeFormatType() {
    return getConfig().getTimeFormat();
  }

  public int getNumCols() {
    return getConfig().getNumCols();
  }

  public void setModelValue(Object newValue) {
     super.setModelValue(getModelValueToSet(newValue));
  }

  /**
   * Merges only when the new value is null or a Date and the stored value is a Date. Date-only
   * fields keep the old time of day. Time-only fields keep the old calendar day, and clearing one
   * resets the old date to 0:00:00. Date-and-time values pass through unchanged.
   */
  public Object getModelValueToSet(Object newValue) {
     if (newValue == null || newValue instanceof Date) {
       Object oldValue = getModelValue();
       if (oldValue instanceof Date) {
         Date oldDate = (Date) oldValue;
         Date newDate = (Date) newValue;
         if (isDateOnly()) {
           if (newValue != null)
             newValue = DateTimeUtil.setHourMinuteSecondFromDate(newDate, oldDate);  // Preserve time portion of old value
         }
         else if (isTimeOnly()) {
           if (newValue == null)
             newValue = DateTimeUtil.setHourMinuteSecondFromDate(oldDate, DateTimeUtil.newDateTime(0, 0, 0, 0, 0, 0));  // Preserve date portion of old value
           else
             newValue = DateTimeUtil.setYearMonthDayFromDate(newDate, oldDate);  // Preserve date portion of old value
         }
       }
     }
     return newValue;
  }

  /**
   * The global imperial-calendar switch must be on. After that, an explicit toggle wins; otherwise
   * the default calendar must be JAPANESEIMPERIAL.
   */
  boolean isUseJapaneseCalendar() {
    return DateFormatUtil.isJapaneseImperialCalendarEnabled() &&
           (_useJapaneseCalendar == null ? CalendarType.JAPANESEIMPERIAL.equals(getDefaultCalendar()) : _useJapaneseCalendar);
  }

  /**
   * Any UserDisplayableException from validation turns the text into null instead of an error, so
   * the AJAX handlers can fall back.
   */
  private Date safeConvertValueFromString(String strValue) {
    try {
      validateValue(strValue);
      return (Date) convertValueFromString(strValue);
    }
    catch (UserDisplayableException validationError) {
      // An invalid value is treated as no date here
    }
    return null;
  }

  /**
   * Shown only when there is a value or the field is editable, the field has a date part, and the
   * imperial calendar is enabled.
   */
  boolean isCalendarToggleVisible() {
    return (getModelValue() != null || isEditable(null)) && hasDateComponent() && DateFormatUtil.isJapaneseImperialCalendarEnabled();
  }

  CalendarType getCurrentCalendarType() {
    return isUseJapaneseCalendar() ? CalendarType.JAPANESEIMPERIAL : CalendarType.GREGORIAN;
  }

  /**
   * Looks up "Java.Calendar." plus the calendar key in the current locale and returns the raw key
   * if the resource is missing.
   */
  String getDisplayName(CalendarType calendarType) {
    try {
      return PLDependencies.getLocales().getPropertyInLocale(PLDependencies.getCommonDependencies().getLocale(), "Java.Calendar." + calendarType.getKey());
    } catch (MissingResourceException e) {
      return calendarType.getKey();
    }
  }

  public void renderAJAXResponse(RenderContext context, JSONObject viewRootInfo) throws IOException {
    // Editable fields re-read the posted text, and invalid text becomes null and then an empty
    // string. Read-only fields reuse the model value.
    if (viewRootInfo.has("toggleCalType")) {
      Date date;
      if (isEditable(null))
        date = safeConvertValueFromString(viewRootInfo.getString("value"));
      else
        date = (Date) getModelValue();

      // The calendar must change before the value is converted, so the returned text is already in
      // the newly chosen calendar.
      _useJapaneseCalendar = CalendarType.JAPANESEIMPERIAL.getKey().equals(viewRootInfo.getString("toggleCalType"));
      String newValue = convertValueToString(date);

      String renderId = getRenderId(context);
      StringBuffer buf = new StringBuffer("updateJPImperialCalendar('" + renderId + "', '" + newValue + "');");
      // Records the update with the new text and the resulting calendar flag for element
      // descriptions.
      context.addElementDescription(new WebUpdateElementCommand(renderId, newValue, newValue, isUseJapaneseCalendar()));

      // Re-renders the menu icon's container so the checked and available calendar items follow
      // the new calendar. The JavaScript from both steps is collected in `buf` and evaluated
      // together.
      MenuIconWidget menuIcon = PCFElementFindUtil.findChild(this, MenuIconWidget.class);
      AJAXResponseUtil.renderUpdateWidgetJSToBuffer(context, menuIcon, menuIcon.getRenderId(context) + "_container", buf);

      AJAXResponseUtil.renderJavaScriptToEval(context, buf.toString());
      return;
    }

    if (viewRootInfo.has("parseJPImpDate")) {
      assert isUseJapaneseCalendar() : "Why parse JP date when not using JP calendar?";

      // Invalid or empty text falls back to the current time from `new Date()`. The reply carries
      // milliseconds, era name and year in era, plus the full era list when "getAllEras" is
      // present.
      Date date = safeConvertValueFromString(viewRootInfo.getString("parseJPImpDate"));
      if (date == null)
        date = new Date();
      GWLocale.JapaneseImperialYear imperialYear = DateFormatUtil.getJapaneseImperialYear(date);

      JSONObject jpImpDate = new JSONObject();
      jpImpDate.put("milliseconds", date.getTime());
      jpImpDate.put("era", imperialYear.getEraName());
      jpImpDate.put("yearInEra", imperialYear.getYearInEra());

      JSONObject result = new JSONObject();
      result.put("jpImpDate", jpImpDate);

      if (viewRootInfo.has("getAllEras"))
        addAllEraInfoToJSON(result);
      AJAXResponseUtil.renderReturnValue(context, result);
      return;
    }

    super.renderAJAXResponse(context, viewRootInfo);
  }

  /**
   * Fills `eraNames` backwards, starting at index size-1. With three eras, the first one iterated
   * lands at index 2 and the last at index 0. `eraDetails` maps each era name to its Integer
   * array. The assert checks that every slot was used.
   */
  private void addAllEraInfoToJSON(JSONObject result) {
    JSONArray eraNames = new JSONArray();
    JSONObject eraDetails = new JSONObject();

    OrderedMap eraInfo = DateFormatUtil.getJapaneseImperialEraInfo();
    int numEras = eraInfo.size();

    for (OrderedMapIterator orderedIterator = eraInfo.orderedMapIterator(); orderedIterator.hasNext();) {
      String eraName = (String) orderedIterator.next();
      Integer[] eraDetail = (Integer[]) orderedIterator.getValue();
      eraNames.put(--numEras, eraName); // Fill the eraNames array in reverse order
      eraDetails.put(eraName, new JSONArray(Arrays.asList(eraDetail)));
    }
    assert numEras == 0 : "error sorting eras";

    result.put("eraNames", eraNames);
    result.put("eraDetails", eraDetails);
  }

  private static final String TOGGLE_CALENDAR_TYPE = "toggleCalType";
  private static final String PARSE_JP_IMPERIAL_DATE = "parseJPImpDate";
}
