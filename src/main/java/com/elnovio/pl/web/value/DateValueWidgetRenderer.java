/*
 * Builds the editable HTML model for a date, time or combined date-and-time input. The constructor
 * reads the current locale and language once to fix the kind of input, the date and time masks,
 * the placeholders and the input mask. processCurrentValueForEditableDisplay then splits each
 * value into era, date, time and AM/PM parts and stores them in fields. populateEditableValueModel
 * and the attribute builders read those fields, so their output depends on the most recent value
 * processed. The AM/PM strings are cached only for time inputs, and every read of them sits behind
 * a check that _hasTime is set.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.i18n.config.GWTimeFormat;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaRole;

import java.util.Optional;
import java.util.regex.Matcher;

/**
 * Renders a date, time or date and time value widget
 */
public class DateValueWidgetRenderer<T extends DateValueWidget<?>> extends TextValueWidgetRenderer<T> {
  /**
   * Character class for the no-break space (U+00A0) and the narrow no-break space (U+202F);
   * formatted values are normalised to plain spaces so that the mask lengths line up with the
   * value.
   */
  private static final String NBSP_REGEX = "[\\u00A0\\u202F]";
  private String _dateFormatClass = null;
  private boolean _hasTime = false;
  private boolean _hasDate = false;
  private String _timeMask = "";
  /**
   * Mask and value fields default to "" so that pure date or pure time inputs leave the unused
   * half empty rather than null.
   */
  private String _dateMask = "";
  private String _dateValue = "";
  private String _timeValue = "";
  private boolean _isUse12HourClock = false;
  // cached result of locale.getAmPmStrings()
  private String[] _locale_getAmPmStrings_cache;

  /**
   * The AM/PM marker found in the current value, selected in the meridian select
   */
  private String _localizedSelectedMeridian;

  /**
   * A placholder corresponding to the current pattern of the date input.
   */
  private String _datePlaceholder = null;
  /**
   * A placholder corresponding to the current pattern of the time input.
   */
  private String _timePlaceholder = null;

  /**
   * Denotes whether to use Japanese Imperial Calendar
   */
  private boolean _isUseJIC = false;
  /**
   * Era captured by the imperial-calendar matcher from the last value processed; null until a
   * value matches.
   */
  private String _eraValue = null;

  public DateValueWidgetRenderer(RenderContext context, T dateWidget) {
    super(context, dateWidget);

    // Runs after super so the base renderer exists before setInputMask is called on it.
    setupDateInputMask(dateWidget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // Always returns an AriaInfo with role group, either layered onto the parent's info or created
    // fresh when the parent has none.
    return Optional.of(
            super.defaultAriaInfo()
                    .map(i -> i.with(AriaInfoKey.ROLE, AriaRole.group))
                    .orElse(AriaInfo.create().with(AriaInfoKey.ROLE, AriaRole.group))
    );
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType() {
    return DataValueGetSetType.DATE;
  }

  private boolean shouldDisplayMeridianSelect() {
    // The _hasTime check comes first and short-circuits, so the AM/PM cache is never dereferenced
    // while it is still null.
    return _hasTime && _isUse12HourClock && _locale_getAmPmStrings_cache.length == 2;
  }

  private String processTimeMask(String timeMask) {
    // remove the meridian strings and 'aa' from timeMask when a separate meridian select is shown
    if (shouldDisplayMeridianSelect()) {
      // Strips the two locale AM/PM strings and the pattern letters "aa", because the separate
      // select supplies the marker; for example, "hh:mm aa" becomes "hh:mm".
      timeMask = timeMask.replace(getMeridianString1(), "");
      timeMask = timeMask.replace(getMeridianString2(), "");
      timeMask = timeMask.replace("aa", "");
      timeMask = timeMask.trim();
    }
    return timeMask;
  }

  private void setupDateInputMask(DateValueWidget dateWidget) {
    GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    GWLanguage currentLanguage = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();

    // A date-and-time widget sets both flags, time-only sets just _hasTime, and any other widget
    // is treated as date-only.
    if (dateWidget.isDateAndTime()) {
      _dateFormatClass = "gw-datetime";
      _hasTime = true;
      _hasDate = true;
    }
    else if (dateWidget.isTimeOnly()) {
      _dateFormatClass = "gw-time";
      _hasTime = true;
      _hasDate = false;
    }
    else {
      _dateFormatClass = "gw-date";
      _isUse12HourClock = false;
      _hasTime = false;
      _hasDate = true;
    }

    // _isUse12HourClock and the AM/PM cache must be set before processTimeMask runs, because
    // shouldDisplayMeridianSelect reads both.
    if (_hasTime) {
      GWTimeFormat tf = locale.getTimeFormat();
      String timeFormat = tf.getInputFormat();
      _isUse12HourClock = tf.isUse12HourClock();
      _locale_getAmPmStrings_cache = locale.getAmPmStrings();
      _timeMask = processTimeMask(currentLanguage.getLocalizedDateFormatPattern(timeFormat));
    }

    if (_hasDate) {
      // Retrieve Imperial Date format for jic locales, otherwise Gregorian
      _isUseJIC = dateWidget.isUseJapaneseCalendar();
      String dateFormat = _isUseJIC ? locale.getJapaneseImperialDateInputPattern() : locale.getDateFormat().getInputFormat();
      // Removes the era pattern letter G and its trailing space, since the era is rendered in a
      // separate control for imperial-calendar dates.
      _dateMask = currentLanguage.getLocalizedDateFormatPattern(dateFormat).replace("G ", "");
    }

    if (currentLanguage.isUsingExampleForDateFormatHint()) {
      String exampleDate = dateWidget.convertValueToString(locale.getExampleDateForFormatHint());

      if (_hasTime && _hasDate) {
        // assuming SPACE in between date and time
        _datePlaceholder = exampleDate.substring(0, _dateMask.length());
        _timePlaceholder = exampleDate.substring(1 + _dateMask.length());
        _timePlaceholder = processTimeMask(_timePlaceholder);
      } else if (_hasDate) {
        _datePlaceholder = exampleDate;
      } else {
        _timePlaceholder = exampleDate;
      }
    } else {
      // Without example hints, the raw masks serve as placeholders and are later localised letter
      // by letter.
      _datePlaceholder = _dateMask;
      _timePlaceholder = _timeMask;
    }

    // Set the text mask
    String maskString = (_dateMask + ' ' + _timeMask).trim();
    if (!maskString.isEmpty()) {
      setInputMask(TextValueInputMask.fromDateTimeMaskString(maskString));
    }
  }

  private String getMeridianString1() {
    return _locale_getAmPmStrings_cache[0];
  }

  private String getMeridianString2() {
    return _locale_getAmPmStrings_cache[1];
  }

  /**
   * Gets the date/time value as a formatted text string
   */
  @Override
  protected String processCurrentValueForEditableDisplay(String currentValue) {
    // Null or empty input is returned as is, leaving the stored date, time and meridian fields
    // from earlier calls unchanged.
    if (Strings.isNullOrEmpty(currentValue)) {
      return currentValue;
    }

    // replace all occurrences of non-breaking spaces in current value by space
    currentValue = currentValue.replaceAll(NBSP_REGEX, " ");

    // SELECT doesn't understand the meridian string in the value, so strip it out of the value here and
    //   and replace it directly in the model where the SELECT tag is constructed.
    if (shouldDisplayMeridianSelect()) {
      if (currentValue.contains(getMeridianString1())) {
        _localizedSelectedMeridian = getMeridianString1();
      }
      else if (currentValue.contains(getMeridianString2())) {
        _localizedSelectedMeridian = getMeridianString2();
      }

      if (!Strings.isNullOrEmpty(_localizedSelectedMeridian)) {
        // The marker is removed before the date and time split so that it cannot end up in the
        // time text.
        currentValue = currentValue.replace(_localizedSelectedMeridian, "").trim();
      }
    }

    // split the era from the date value
    if (_isUseJIC) {
      Matcher matcher = ImperialCalendarHelper.getEraMatcher(currentValue);
      // Group 1 is taken as the era and group 2 as the remaining date text; when nothing matches,
      // the value and _eraValue are left unchanged.
      if (matcher.find()) {
        _eraValue = matcher.group(1);
        currentValue = matcher.group(2);
      }
    }

    currentValue = super.processCurrentValueForEditableDisplay(currentValue);

    // Split date and time values
    if (_hasTime && _hasDate) {
      // assuming SPACE in between date and time
      _dateValue = currentValue.substring(0, Math.min(_dateMask.length(), currentValue.length()));
      // The time starts one character past the date mask length; for example, a 10-character mask
      // with "01/31/2020 09:30" gives "09:30", and a value of 10 characters or fewer gives "".
      _timeValue = currentValue.length() > _dateMask.length() ? currentValue.substring(1 + _dateMask.length()) : "";
    }
    else if ( _hasDate ) {
      _dateValue = currentValue;
    }
    else {
      _timeValue = currentValue;
    }

    return currentValue.trim();
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/EditableDateValueWidget";
  }

  @Override
  protected boolean shouldAddInputMaskAsOuterAttribute() {
    // The masks travel instead as the data-gw-date-mask and data-gw-time-mask attributes set in
    // buildExtraElementAttributes.
    return false;
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);

    cssBuilder
            .addClass("gw-parentForDatePicker")
            .addClass(_dateFormatClass);
  }

  private String getLocalizedDatePlaceholder() {
    if (_datePlaceholder == null) {
      return null;
    }

    // Pattern letters d, M and y are swapped for localised hint text in that order, and M is
    // case-sensitive, so it does not touch minutes.
    return _datePlaceholder
            .replace("d", DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Day"))
            .replace("M", DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Month"))
            .replace("y", DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Year"));
  }

  private String getLocalizedTimePlaceholder() {
    if (_timePlaceholder == null) {
      return null;
    }

    // Lowercase m here stands for minutes, because this runs only on the time placeholder.
    return _timePlaceholder
            .replace("m", DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Minute"))
            .replace("h", DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Hour"))
            .replace("s", DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Second"));
  }

  private String getMeridianPlaceholder() {
    String ph = DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Meridian");

    // Returns the meridian hint text repeated twice.
    return ph + ph;
  }

  private String getEraPlaceholder() {
    return DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Era");
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);

    attrBuilder.addFlagAttribute("data-gw-jic", _isUseJIC);
    attrBuilder.addFlagAttribute("data-gw-datetime", true);
    attrBuilder.addConditionalAttribute(_hasDate, "data-gw-date-mask", _dateMask);
    attrBuilder.addConditionalAttribute(_hasTime, "data-gw-time-mask", _timeMask);

    // The attribute value reads triggerIds:<ids>;reflectorId:<renderId>;directChangesOnly:<flag>
    // and is added only when the widget reports reflection details.
    getWidget().calcReflectionDetails().ifPresent(details -> {
      String attrValue = "triggerIds:" + details.getReflectionTriggersIds();
      attrValue += ";reflectorId:" + getRenderId();
      attrValue += ";directChangesOnly:" + details.isReflectDirectChangesOnly();
      attrBuilder.addAttribute("data-gw-reflection", attrValue);
    });
  }

  @Override
  protected Optional<ReflectionDetails> calcWidgetReflectionDetails() {
    // Returns empty so that no reflection details come from the widget-level hook; the date
    // reflection attribute is built from the widget's own details above instead.
    return Optional.empty();
  }

  @Override
  protected void populateEditableValueModel(HtmlTemplate.Model model) {
    super.populateEditableValueModel(model);

    // If timeMask is found, populate timeValue and timePlaceholder
    if (_hasTime) {
      // timeValue holds whatever processCurrentValueForEditableDisplay last stored, or "" if it
      // has not stored a time.
      model.put("hasTime", _hasTime)
           .put("timeValue", _timeValue)
           .put("timePlaceholder", getLocalizedTimePlaceholder());
      model.put("ariaLabelTime", DisplayKey.get("Web.Aria.Label.DateValueTime"));

      // Values for the meridian select
      if (shouldDisplayMeridianSelect()) {
        // The select options come straight from the cached locale strings, and selectedAmPm may be
        // null when the value held no marker.
        model.put("amPm1", getMeridianString1())
             .put("amPm2", getMeridianString2())
             .put("selectedAmPm", _localizedSelectedMeridian)
             .put("isUse12HourClock", _isUse12HourClock)
             .put("confirm", getConfirmMessage());

          // placeholder for the meridian select
          model.put("meridianPlaceholder", getMeridianPlaceholder());
      }
    }

    // If dateMask is found, populate dateValue and datePlaceholder
    if (_hasDate) {
      model.put("hasDate", _hasDate)
           .put("dateValue", _dateValue)
           .put("datePlaceholder", getLocalizedDatePlaceholder());
      model.put("ariaLabelDate", DisplayKey.get("Web.Aria.Label.DateValueDate"));
      model.put("ariaLabelToggleDatePicker", DisplayKey.get("Web.Aria.Label.DateValueToggleDatePicker"));
    }

    // Add JIC model values if applicable
    if (_isUseJIC) {
      model.put("isJIC", true);
      model.put("eraPlaceholder", getEraPlaceholder());
      // Passes the era captured from the current value, which may be null if no value matched the
      // era pattern.
      ImperialCalendarHelper.addEraInfoToModel(model, _eraValue);
      model.put("ariaLabelEra", DisplayKey.get("Web.Aria.Label.DateValueEra"));
    }
  }
}
