/*
 * Smoke-test wrapper for a date/time input field that converts between Date objects and the
 * strings the harness's date value helper reads and writes. Before each parse or format, it asks
 * the helper whether the element uses the Japanese Imperial calendar, then picks the matching
 * DateFormatUtil routine. setValue also asks whether the field shows a date, a time or both, and
 * routes through the matching typed setter.
 */
package gw.smoketest.platform.web;

import com.google.common.base.Strings;
import com.elnovio.commons.smoketest.IDateValueHelper;
import com.elnovio.pl.system.util.DateFormatUtil;

import gw.i18n.DateTimeFormat;
import gw.testharness.ISmokeTest;

import java.text.Format;
import java.text.ParseException;
import java.util.Date;

public class DateElement extends ValueElement {

  public DateElement( ISmokeTest helper, PCFElementId id) {
    super( helper, id );
  }

  private IDateValueHelper getDateValueHelper() {
    return getHelper_internal().getDateValueHelper();
  }

  @Override
  public void setValue(String val) {
    // The field's date/time shape is read first so the string is parsed with the same parts the
    // field displays.
    boolean hasDate = getDateValueHelper().hasDate(getNewId());
    boolean hasTime = getDateValueHelper().hasTime(getNewId());
    // Null or empty input clears the field instead of being parsed.
    if (Strings.isNullOrEmpty(val)) {
      getDateValueHelper().clearValue(getNewId());
    } else {
      try {
        Date date = parseDateOrThrowParseException(hasDate, hasTime, val);
        // A parsed value is formatted again in the input format before it is written. A field
        // reporting neither date nor time falls into the time branch.
        if (hasDate && hasTime) {
          setDateTimeValue(date);
        } else if (hasDate) {
          setDateValue(date);
        } else {
          setTimeValue(date);
        }
      } catch (ParseException e) {
        // Text that cannot be parsed is written unchanged through the helper's date setter.
        getDateValueHelper().setDateValue(getNewId(), val);
      }
    }
  }

  @Override
  public String getValue() {
    return getDateValueHelper().getValue(getNewId());
  }

  public Date getDateValue() {
    String strDate = getDateValueHelper().getDateValue(getNewId());
    // Only the date part is parsed. A parse failure surfaces as a RuntimeException from parseDate.
    return parseDate(true, false, strDate);
  }

  public void setDateValue(Date v) {
    String strDate = formatDate(DateTimeFormat.INPUT_FORMAT, null, v);
    getDateValueHelper().setDateValue(getNewId(), strDate);
  }

  public Date getTimeValue() {
    String strDate = getDateValueHelper().getTimeValue(getNewId());
    return parseDate(false, true, strDate);
  }

  public void setTimeValue(Date v) {
    String strDate = formatDate(null, DateTimeFormat.INPUT_FORMAT, v);
    getDateValueHelper().setTimeValue(getNewId(), strDate);
  }

  public Date getDateTimeValue() {
    String strDate = getDateValueHelper().getDateTimeValue(getNewId());
    return parseDate(true, true, strDate);
  }

  public void setDateTimeValue(Date v) {
    String strDate = formatDate(DateTimeFormat.INPUT_FORMAT, DateTimeFormat.INPUT_FORMAT, v);
    getDateValueHelper().setDateTimeValue(getNewId(), strDate);
  }

  private Date parseDate(boolean hasDate, boolean hasTime, String strDate) {
    try {
      return parseDateOrThrowParseException(hasDate, hasTime, strDate);
    } catch (ParseException e) {
      // Wraps the checked ParseException so the typed getters need no throws clause.
      throw new RuntimeException(e);
    }
  }

  private Date parseDateOrThrowParseException(boolean hasDate, boolean hasTime, String strDate)
    throws ParseException {
    if (getDateValueHelper().isUseJapaneseImperial(getNewId())) {
      Date japaneseImperialDate = DateFormatUtil.parseJapaneseImperialDate(hasDate, hasTime, strDate);
      // A null result from the Imperial parser becomes a ParseException, so setValue's fallback
      // path handles both calendars the same way.
      if (japaneseImperialDate == null) {
        throw new ParseException("Provided value of Japanese Imperial Date does not exist", -1);
      }
      return japaneseImperialDate;
    } else {
      return DateFormatUtil.parseDate(hasDate, hasTime, strDate);
    }
  }

  private String formatDate(DateTimeFormat dateType, DateTimeFormat timeType, Date date) {
    // Callers pass null for the part they do not want. setDateValue gives only a date type,
    // setTimeValue only a time type, and setDateTimeValue gives both.
    Format format = getDateValueHelper().isUseJapaneseImperial(getNewId()) ?
      DateFormatUtil.getJapaneseImperialOutputDateFormat(dateType, timeType) :
      DateFormatUtil.getOutputDateFormat(dateType, timeType);
    return format.format(date);
  }
}
