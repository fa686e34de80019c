/*
 * Converts between date or time model values and text for a date input, with formats chosen by the
 * config's date and time format types. Input text goes through convertValueFromString and
 * tryToParse, then validateValue checks the year and the configured minimum and maximum dates.
 * setModelValue merges the new value with the old one, so a date-only field keeps the stored time
 * of day and a time-only field keeps the stored day. Both parsing and formatting switch to the
 * Japanese imperial calendar when isUseJapaneseCalendar says so.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.schema.i18n.CalendarType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.config.types.WidgetSizingType;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;

import gw.api.system.PLConfigParameters;
import gw.datatype.DataTypes;
import gw.datatype.DisplayCalendar;
import gw.datatype.IDataType;
import gw.i18n.DateTimeFormat;
import gw.lang.reflect.IPropertyInfo;

import java.text.Format;
import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class DateValueWidget<T extends DateValueWidgetConfig>
    extends TextValueWidget<T> {

  /**
   * An explicit calendar choice; while null, isUseJapaneseCalendar uses the calendar from
   * getDefaultCalendar instead.
   */
  private Boolean _useJapaneseCalendar;

  static final String TOGGLE_CALENDAR_TYPE = "toggleCalType";

  /**
   * Takes the calendar from the bound property's data type when the property, its data type and
   * its display calendar are all present; otherwise it uses the current locale's default calendar.
   */
  private CalendarType getDefaultCalendar() {
    CalendarType calendar = null;
    IPropertyInfo property = getPropertyInfo();
    if (property != null) {
      IDataType dataType = DataTypes.get(property);
      if (dataType != null) {
        DisplayCalendar displayCalendar = dataType.asPresentableDataType().getCalendar(getValueOwner(), property);
        if (displayCalendar != null) {
          calendar = displayCalendar.getValue();
        }
      }
    }
    if (calendar == null) {
      calendar = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getDefaultCalendar();
    }
    return calendar;
  }

  public DateValueWidget(T config) {
    super(config);
  }

  @Override
  public String convertValueToString(Object modelValue) {
    if (modelValue == null) {
      return "";
    }
    Format inputFormat = getDateOutputFormat();
    try {
      return inputFormat.format(modelValue);
    }
    catch (IllegalArgumentException iae) {
      // Format.format throws IllegalArgumentException for an object it cannot render, such as a
      // non-Date, and that case yields null rather than an error.
      return null;
    }
  }

  @Override
  public Object convertValueFromString(String dateString) {
    // Null or empty text means no value, not a parse failure.
    if (StringUtils.isEmpty(dateString)) {
      return null;
    }
    Date date = tryToParse(dateString);
    // A date typed without a time fails a date-and-time parse, so it is retried with " 12:00 AM"
    // appended, which stores it at midnight.
    if (date == null && isDateAndTime()) {
      date = tryToParse(dateString + " 12:00 AM");
    }

    // Time-only fields carry no year, so two-digit-year resolution is skipped for them.
    if (hasDateComponent()) {
      date = DateFormatUtil.resolveTwoDigitYear(date);
    }
    return date;
  }

  @Override
  public void validateValue(String currentValueAsString)
      throws UserDisplayableException {

    // Parsing and range checks run only when the request supplied a value; the text check at the
    // end runs in every case.
    if (isValueFromRequestSet()) {
      Date date = (Date) convertValueFromString(currentValueAsString);
      if (date == null) {
        // The message shows the current system time in the output format, giving the user an
        // example of accepted input.
        throw new UserDisplayableException(getInvalidErrorKey(), "", getDateOutputFormat().format(PLDependencies.getSystemClock().getDateTime()));
      }

      if (hasDateComponent()) {
        int year = DateTimeUtil.getYear(date);
        // Only four-digit years from 1000 to 9999 pass this check.
        if (year < 1000 || year > 9999) {
          throw new UserDisplayableException(new DisplayKey("Java.Validation.Date.FourDigitYear"));
        }
        // Both bounds come from configuration parameters and are inclusive: a date equal to either
        // bound is accepted.
        if (date.compareTo(PLConfigParameters.MinAllowedDate.getValue()) < 0) {
          throw new UserDisplayableException(new DisplayKey("Java.Validation.Date.MinimumDate"), "", getDateOutputFormat().format(PLConfigParameters.MinAllowedDate.getValue()));
        }
        if (date.compareTo(PLConfigParameters.MaxAllowedDate.getValue()) > 0) {
          throw new UserDisplayableException(new DisplayKey("Java.Validation.Date.MaximumDate"), "", getDateOutputFormat().format(PLConfigParameters.MaxAllowedDate.getValue()));
        }
      }
    }
    super.validateDateValueText(currentValueAsString);
  }

  /**
   * With no time format it reports an invalid date, with only a time format an invalid time, and
   * otherwise an invalid date and time.
   */
  private DisplayKey getInvalidErrorKey() {
    if (isDateOnly()) {
      return new DisplayKey("Java.Validation.Date.InvalidDate");
    }
    else if (isTimeOnly()) {
      return new DisplayKey("Java.Validation.Date.InvalidTime");
    }
    return new DisplayKey("Java.Validation.Date.InvalidDateTime");
  }

  /**
   * In editable mode each format type that is set becomes INPUT_FORMAT, and if neither is set the
   * date part does, so editors show text that parsing accepts. For example, a LONG date with no
   * time becomes INPUT_FORMAT date only. Read-only widgets keep the configured types.
   */
  private Format getDateOutputFormat() {
    DateTimeFormat dateFormatType = getDateFormatType();
    DateTimeFormat timeFormatType = getTimeFormatType();
    DateTimeFormat jpyDateFormatType = getDateFormatType();
    DateTimeFormat jpyTimeFormatType = getTimeFormatType();
    if (isEditable(null)) {
      if (dateFormatType != null) {
        dateFormatType = DateTimeFormat.INPUT_FORMAT;
        jpyDateFormatType = DateTimeFormat.INPUT_FORMAT;
      }
      if (timeFormatType != null) {
        timeFormatType = DateTimeFormat.INPUT_FORMAT;
        jpyTimeFormatType = DateTimeFormat.INPUT_FORMAT;
      }
      if (dateFormatType == null && timeFormatType == null) {
        dateFormatType = DateTimeFormat.INPUT_FORMAT;
        jpyDateFormatType = DateTimeFormat.INPUT_FORMAT;
      }
    }
    return isUseJapaneseCalendar() ? DateFormatUtil.getJapaneseImperialOutputDateFormat(jpyDateFormatType, jpyTimeFormatType) :
        DateFormatUtil.getOutputDateFormat(dateFormatType, timeFormatType);
  }

  /**
   * Any parse exception becomes null, so callers test for null rather than catch.
   */
  public Date tryToParse(String dateString) {
    try {
      boolean hasDate = hasDateComponent();
      boolean hasTime = hasTimeComponent();
      return isUseJapaneseCalendar() ? DateFormatUtil.parseJapaneseImperialDate(hasDate, hasTime, dateString) : DateFormatUtil.parseDate(hasDate, hasTime, dateString);
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * True unless the field is time-only, so a config with neither format counts as having a date.
   */
  private boolean hasDateComponent() {
    return !isTimeOnly();
  }

  private boolean hasTimeComponent() {
    return this.getTimeFormatType() != null;
  }

  private boolean isDateOnly() {
    return this.getTimeFormatType() == null;
  }

  boolean isTimeOnly() {
    return this.getDateFormatType() == null && this.getTimeFormatType() != null;
  }

  /**
   * True only when both the date and the time format are set.
   */
  boolean isDateAndTime() {
    return !isDateOnly() && !isTimeOnly();
  }

  private DateTimeFormat getDateFormatType() {
    return this.getConfig().getDateFormat();
  }

  private DateTimeFormat getTimeFormatType() {
    return this.getConfig().getTimeFormat();
  }

  @Override
  public void setModelValue(Object newValue) {
    super.setModelValue(getModelValueToSet(newValue));
  }

  /**
   * Non-date values, and any value when the old value is not a Date, pass through unchanged. For
   * date-only fields a new date gets the old value's hour, minute and second. For time-only fields
   * a new time gets the old value's year, month and day, and null sets the old date's time to
   * zero. Date-and-time fields take the new value as it is.
   */
  public Object getModelValueToSet(Object newValue) {
    if (!((newValue == null) || (newValue instanceof Date))) {
      return newValue;
    }

    Object oldValue = getModelValue();
    if (!(oldValue instanceof Date)) {
      return newValue;
    }
    Date oldDate = (Date)oldValue;
    Date newDate = (Date)newValue;
    if (this.isDateOnly()) {
      if (newValue != null) {
        newValue = DateTimeUtil.setHourMinuteSecondFromDate(newDate, oldDate);
      }
    }
    else if (this.isTimeOnly()) {
      if (newValue == null) {
        newValue = DateTimeUtil.setHourMinuteSecondFromDate(oldDate, DateTimeUtil.newDateTime(0, 0, 0, 0, 0, 0));
      }
      else {
        newValue = DateTimeUtil.setYearMonthDayFromDate(newDate, oldDate);
      }
    }
    return newValue;
  }

  /**
   * Needs the platform-wide Japanese imperial switch on; after that, an explicit choice in
   * _useJapaneseCalendar overrides the default calendar.
   */
  boolean isUseJapaneseCalendar() {
    return DateFormatUtil.isJapaneseImperialCalendarEnabled() &&
           (_useJapaneseCalendar == null ?
               CalendarType.JAPANESEIMPERIAL.equals(getDefaultCalendar()) :
               _useJapaneseCalendar);
  }

  @Override
  public boolean getEditableValue(Boolean parentEditable) {
    // A Japanese-calendar widget placed inside a list view cell is never editable, whatever the
    // parent allows.
    return super.getEditableValue(parentEditable) && !(isUseJapaneseCalendar() && (getValueWrapperWidget() instanceof CellWidget));
  }

  private Date safeConvertValueFromString(String strValue) {
    try {
      validateValue(strValue);
      return (Date) convertValueFromString(strValue);
    }
    catch (UserDisplayableException validationError) {
      return null;
    }
  }

  @Override
  public Object convertReflectionValueToString(Object modelValue) {
    return super.convertReflectionValueToString(modelValue);
  }

  String getInvalidText() {
    // Produces the same message as the invalid-value error in validateValue, as plain text.
    return gw.api.locale.DisplayKey.get(getInvalidErrorKey().getTag(),  "", getDateOutputFormat().format(PLDependencies.getSystemClock().getDateTime()));
  }

  @Override
  public Optional<ReflectionDetails> calcReflectionDetails() {
    // Read-only widgets report no reflection details.
    if (isEditable(null)) {
      return super.calcReflectionDetails();
    }
    return Optional.empty();
  }

  @Override
  protected WidgetSizingType getWidgetSpecificSizingDataType() {
    return WidgetSizingType.DATE;
  }
}
