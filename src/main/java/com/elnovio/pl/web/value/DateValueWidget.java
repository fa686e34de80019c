package com.elnovio.pl.web.value;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.schema.i18n.CalendarType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.DateFormatUtil;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.config.types.UserInputRestrictionType;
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

/**
 * Handles rendering and model updates for date value widgets, using
 * the date and time formats from the widget configuration.
 *
 */
public class DateValueWidget<T extends DateValueWidgetConfig> extends TextValueWidget<T> {
  /**
   * Null means not set. The calendar then follows the field's data type, or else the locale
   * default.
   */
  private Boolean _useJapaneseCalendar;

	/**
	 * Uses the calendar named by the property's data type if there is one, otherwise the current
	 * locale's default calendar.
	 */
	private CalendarType getDefaultCalendar() {
    CalendarType calendar = null;

    IPropertyInfo property = getPropertyInfo();

    if(property != null) {
      IDataType  dataType = DataTypes.get(property);

      if (dataType != null) {
        DisplayCalendar displayCalendar = dataType.asPresentableDataType().getCalendar(getValueOwner(), property);
        if (displayCalendar != null) {
          calendar = displayCalendar.getValue();
        }
      }
    }

    if(calendar == null) {
      calendar = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getDefaultCalendar();
    }

    return calendar;
  }

  /**
   * Creates a new <code>DateValueWidget</code> that renders its data using
   * the supplied configuration.
   */
  public DateValueWidget(T config) {
    super(config);
  }

  /**
   * Date overrides this method differently to take into account
   * proper date formatting
   */
  @Override
  protected String internalConvertValueToString(Object modelValue, boolean forReflection) {
    if (modelValue == null) {
      // Null renders as an empty string, while a value the format rejects gives null.
      return "";
    }
    Format inputFormat = getDateOutputFormat();

    try {
      return inputFormat.format(modelValue);
    } catch (IllegalArgumentException iae) {
      return null;
    }
  }

  /**
   * @param dateString A date, e.g "04/09/2012"
   * @return A corresponding Date object, or null if dateString
   * can't be parsed.
   */
  @Override
  public Object convertValueFromString(String dateString) {
    if (StringUtils.isEmpty(dateString)) {
      return null;
    }

    dateString = dateString.trim();
    Date date = tryToParse(dateString);
    // A date-and-time field given only a date is parsed again with midnight appended. Midnight is
    // written in the locale's 12- or 24-hour form, e.g. "12:00 AM" or "00:00".
    if (date == null && isDateAndTime()) {
      String midnight =  MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getTimeFormat().isUse12HourClock() ? "12:00 AM" : "00:00";
      date = tryToParse(dateString + " " + midnight);
    }

    // Two-digit years are resolved only when the field has a date part. Time-only values skip
    // this.
    if(hasDateComponent()) {
      date = DateFormatUtil.resolveTwoDigitYear(date);
    }

    return date;
  }

  /**
   * Checks that a valid date can be parsed from the value and that its year is within
   * the allowed range; if not, an exception is thrown.
   * @throws com.elnovio.pl.web.controller.UserDisplayableException
   */
  @Override
  public void validateValue(String currentValueAsString) throws UserDisplayableException {
    // Parse, year and range checks run only when the request set a value. The text check at the
    // end always runs.
    if (isValueFromRequestSet()) {
      Date date = (Date) convertValueFromString(currentValueAsString);
      if (date == null) {
        // The message is given the current system date-time in the active format.
        throw new UserDisplayableException(getInvalidErrorKey(), "", getDateOutputFormat().format(PLDependencies.getSystemClock().getDateTime()));        
      }

      if(hasDateComponent()) {
        int year = DateTimeUtil.getYear(date);
        // Years outside 1000–9999 are refused, e.g. 212 or 20120.
        if(year < 1000 || year > 9999) {
          throw new UserDisplayableException(new DisplayKey("Java.Validation.Date.FourDigitYear"));
        }        
        // The configured MinAllowedDate and MaxAllowedDate bound the value, and both limits are
        // inclusive.
        if (date.compareTo(PLConfigParameters.MinAllowedDate.getValue()) < 0) {
          throw new UserDisplayableException(
              new DisplayKey("Java.Validation.Date.MinimumDate"), "", getDateOutputFormat().format(PLConfigParameters.MinAllowedDate.getValue()));
        }
        if (date.compareTo(PLConfigParameters.MaxAllowedDate.getValue()) > 0) {
          throw new UserDisplayableException(new DisplayKey("Java.Validation.Date.MaximumDate"), "", getDateOutputFormat().format(PLConfigParameters.MaxAllowedDate.getValue()));
        }
      }
    }

    super.validateDateValueText(currentValueAsString);
  }

  private DisplayKey getInvalidErrorKey() {
    if (isDateOnly()) {
      return new DisplayKey("Java.Validation.Date.InvalidDate");
    }
    
    if (isTimeOnly()) {
      return new DisplayKey("Java.Validation.Date.InvalidTime");
    }
    
    return new DisplayKey("Java.Validation.Date.InvalidDateTime");
  }

  /**
   * @return The format used to render the value; the input format in editable mode.
   */
  private Format getDateOutputFormat() {
    DateTimeFormat dateFormatType = getDateFormatType();
    DateTimeFormat timeFormatType = getTimeFormatType();
    DateTimeFormat jpyDateFormatType = getDateFormatType();
    DateTimeFormat jpyTimeFormatType = getTimeFormatType();

    // An editable field uses the input format for each configured part. If neither part is
    // configured, it uses the date input format alone.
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
        // no formatType param was set, so default to use the date input type
        dateFormatType = DateTimeFormat.INPUT_FORMAT;
        jpyDateFormatType = DateTimeFormat.INPUT_FORMAT;
      }
    }

    return isUseJapaneseCalendar() ? 
        DateFormatUtil.getJapaneseImperialOutputDateFormat(jpyDateFormatType, jpyTimeFormatType) :
        DateFormatUtil.getOutputDateFormat(dateFormatType, timeFormatType);
  }

  /**
   * Tries to parse the String {@code dateString}, using the Japanese imperial calendar if it is in use.
   * @param dateString A date string; this gets used by the validate method, and in convertValueFromString()
   * @return A date, or null if there was an error parsing the String
   */
  public Date tryToParse(String dateString) {
    try {
      boolean hasDate = hasDateComponent();
      boolean hasTime = hasTimeComponent();
      // Any parse exception gives null, which callers treat as invalid input.
      return isUseJapaneseCalendar() ?
          DateFormatUtil.parseJapaneseImperialDate(hasDate, hasTime, dateString) :
          DateFormatUtil.parseDate(hasDate, hasTime, dateString);
    } catch (Exception e) {
      return null;
    }
  }

  private boolean hasDateComponent() {
    return !this.isTimeOnly();
  }

  private boolean hasTimeComponent() {
    return getTimeFormatType() != null;
  }

  private boolean isDateOnly() {
    return getTimeFormatType() == null;
  }
  
  boolean isTimeOnly() {
    return getDateFormatType() == null && getTimeFormatType() != null;
  }
  
  boolean isDateAndTime() {
    return !isDateOnly() && !isTimeOnly();
  }

  private DateTimeFormat getDateFormatType() {
    return getConfig().getDateFormat();
  }

  private DateTimeFormat getTimeFormatType() {
    return getConfig().getTimeFormat();
  }

  /**
   * This expects newValue to be a Date object. The existing model value may
   * contain more precise information than the configured format shows, so
   * the components not covered by the format are kept from the old value.
   */
  @Override
  public void setModelValue(Object newValue) {
   super.setModelValue(getModelValueToSet(newValue));
  }

  public Object getModelValueToSet(Object newValue) {
    // Non-Date values, and any value when the old one is not a Date, pass through unchanged.
    if (newValue != null && !(newValue instanceof Date)) {
      return newValue;
    }

    Object oldValue = getModelValue();
    if (!(oldValue instanceof Date)) {
      return newValue;
    }

    Date oldDate = (Date) oldValue;
    Date newDate = (Date) newValue;

    // A date-only edit keeps the old time of day. A time-only edit keeps the old calendar day, and
    // a date-and-time value is taken as is.
    if (isDateOnly()) {
      if (newValue != null) {
        newValue = DateTimeUtil.setHourMinuteSecondFromDate(newDate, oldDate);
      }
    } else if (isTimeOnly()) {
      // Clearing a time-only field keeps the old day and zeroes the time, instead of nulling the
      // value.
      if (newValue == null) {
        newValue = DateTimeUtil.setHourMinuteSecondFromDate(oldDate, DateTimeUtil.newDateTime(0, 0, 0, 0, 0, 0));
      } else {
        newValue = DateTimeUtil.setYearMonthDayFromDate(newDate, oldDate);
      }
    }

    return newValue;
  }

  boolean isUseJapaneseCalendar() {
    // The Japanese imperial calendar applies only when it is enabled system-wide. After that, the
    // explicit flag wins over the default calendar.
    return DateFormatUtil.isJapaneseImperialCalendarEnabled() &&
        (_useJapaneseCalendar == null ? CalendarType.JAPANESEIMPERIAL.equals(getDefaultCalendar()) : _useJapaneseCalendar);
  }

  @Override
  public boolean getEditableValue(Boolean parentEditable) {
    // Japanese-calendar dates are never editable inside list cells.
    return super.getEditableValue(parentEditable) && (!isUseJapaneseCalendar() || !(getValueWrapperWidget() instanceof CellWidget));
  }

  @Override
  public Optional<ReflectionDetails> calcReflectionDetails() {
    // Read-only date fields give no reflection details.
    if (isEditable(null)) {
      return super.calcReflectionDetails();
    } else {
      return Optional.empty();
    }
  }  
  
  @Override
  public UserInputRestrictionType getUserInputRestriction() {
    // date fields use no input restriction type
    return null;
  }

}
