/*
 * Renders an editable date, time or date-time value widget as separate date and time inputs, with
 * an optional AM/PM selector and, for the Japanese imperial calendar, an era field. The
 * constructor reads the current locale and language once and fixes which parts exist, their input
 * masks and their placeholders, all kept in instance fields. processCurrentValueForEditableDisplay
 * strips the meridian and era from the current value and splits the rest into date and time parts
 * by the date mask length. populateEditableValueModel and the CSS and attribute builders then pass
 * these fields to the "value/EditableDateValueWidget" template.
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
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;

import gw.api.locale.DisplayKey;

import java.util.Optional;
import java.util.regex.Matcher;

public class DateValueWidgetRenderer<T extends DateValueWidget<?>> extends TextValueWidgetRenderer<T> {

    /**
     * Matches U+00A0 no-break space and U+202F narrow no-break space, which formatted values may
     * contain where the masks expect a plain space.
     */
    private static final String NBSP_REGEX = "[\\u00A0\\u202F]";

    /**
     * One of "gw-date", "gw-time" or "gw-datetime", chosen in setupDateInputMask and emitted as a
     * CSS class.
     */
    private String _dateFormatClass = null;
    private boolean _hasTime = false;
    private boolean _hasDate = false;
    private String _timeMask = "";
    private String _dateMask = "";
    /**
     * Date and time parts of the current value, filled by processCurrentValueForEditableDisplay
     * and empty until it runs.
     */
    private String _dateValue = "";
    private String _timeValue = "";
    private boolean _isUse12HourClock = false;

    // cache of the locale's localized AM/PM strings
    private String _amPmStringsCache[];

    // AM/PM indicator extracted from the current widget value
    private String _localizedSelectedMeridian;

    /**
     * Hint text per input; with example-date hints a missing part stays null, otherwise it copies
     * the mask, which is empty for a missing part.
     */
    private String _datePlaceholder = null;
    private String _timePlaceholder = null;

    private boolean _isUseJIC = false;
    private String _eraValue = null;

    /**
     * Both getters index the locale's AM/PM array directly; callers in this class reach them only
     * after shouldDisplayMeridianSelect has confirmed exactly two entries.
     */
    private String getMeridianString1() {
        return _amPmStringsCache[0];
    }

    private String getMeridianString2() {
        return _amPmStringsCache[1];
    }

    public DateValueWidgetRenderer(RenderContext context, T dateWidget) {
        super(context, dateWidget);
        // Masks and placeholders are computed once here from the locale current at construction,
        // not at render time.
        setupDateInputMask(dateWidget);
    }

    private boolean shouldDisplayMeridianSelect() {
        // display AM/PM selector only if time portion is configured and 12 hour clock is enabled
        return _hasTime && _isUse12HourClock && _amPmStringsCache.length == 2;
    }

    /**
     * Removes AM\PM indicator from time mask if the AM/PM selector is displayed. Otherwise, return same mask back.
     *
     * @param timeMask string representing current time mask
     * @return string represents timeMask without AM\PM indicator included
     */
    private String processTimeMask(String timeMask) {
        // For example, a time mask "hh:mm aa" becomes "hh:mm" once the locale's two AM/PM strings
        // and the literal "aa" are removed and the trailing space trimmed; with a 24-hour clock
        // the mask comes back unchanged.
        if (shouldDisplayMeridianSelect()) {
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
        // Date-and-time is checked before time-only, so a widget reporting both is treated as
        // date-and-time; anything else is date only.
        if (dateWidget.isDateAndTime()) {
            _dateFormatClass = "gw-datetime";
            _hasTime = true;
            _hasDate = true;
        } else if (dateWidget.isTimeOnly()) {
            _dateFormatClass = "gw-time";
            _hasTime = true;
            _hasDate = false;
        } else {
            _dateFormatClass = "gw-date";
            _isUse12HourClock = false;
            _hasTime = false;
            _hasDate = true;
        }
        // _isUse12HourClock and _amPmStringsCache must be set before processTimeMask runs, because
        // it reads them through shouldDisplayMeridianSelect.
        if (_hasTime) {
            GWTimeFormat tf = locale.getTimeFormat();
            final String timeFormat = tf.getInputFormat();
            _isUse12HourClock = tf.isUse12HourClock();
            _amPmStringsCache = locale.getAmPmStrings();
            _timeMask = processTimeMask(currentLanguage.getLocalizedDateFormatPattern(timeFormat));

        }
        if (_hasDate) {
            _isUseJIC = dateWidget.isUseJapaneseCalendar();
            // Japanese-calendar widgets use the imperial date input pattern, from which the "G "
            // era token is removed because the era has its own input.
            String dateFormat =
                    _isUseJIC ? locale.getJapaneseImperialDateInputPattern() : locale.getDateFormat().getInputFormat();
            _dateMask = currentLanguage.getLocalizedDateFormatPattern(dateFormat).replace("G ", "");
        }

        // With example hints the locale's example date is formatted by the widget; for date-time
        // the string is taken as date of exactly the date-mask length, one separator, then time,
        // e.g. "MM/dd/yyyy" and "01/31/2024 10:30 AM" give "01/31/2024" and "10:30 AM", which
        // processTimeMask trims to "10:30" when the selector is shown.
        if (currentLanguage.isUsingExampleForDateFormatHint()) {
            String exampleDate = dateWidget.convertValueToString(locale.getExampleDateForFormatHint());
            if (_hasTime && _hasDate) {
                _datePlaceholder = exampleDate.substring(0, _dateMask.length());
                _timePlaceholder = exampleDate.substring(1 + _dateMask.length());
                // If the example date is in a 12 hour time format then trim away the the meridian string
                _timePlaceholder = processTimeMask(_timePlaceholder);
            } else if (_hasDate) {
                _datePlaceholder = exampleDate;
            } else {
                _timePlaceholder = exampleDate;
            }
        } else {
            _datePlaceholder = _dateMask;
            _timePlaceholder = _timeMask;
        }

        // A date-only widget yields "MM/dd/yyyy " trimmed to just the date mask; no input mask is
        // set when both masks are empty.
        String maskString = (_dateMask + ' ' + _timeMask).trim();
        if (!maskString.isEmpty()) {
            setInputMask(TextValueInputMask.fromDateTimeMaskString(maskString));
        }
    }

    @Override
    protected String processCurrentValueForEditableDisplay(String currentValue) {
        // Null or empty values skip all splitting and leave the stored date, time, meridian and
        // era fields as they were.
        if (Strings.isNullOrEmpty(currentValue)) {
            return currentValue;
        }
        // ensure that any non-breaking spaces are converted to normal spaces
        currentValue = currentValue.replaceAll(NBSP_REGEX, " ");
        if (shouldDisplayMeridianSelect()) {
            // find out case of AM/PM indicator (no AM/PM if the 24 Hr. clock mode is used)
            if (currentValue.contains(getMeridianString1())) {
                _localizedSelectedMeridian = getMeridianString1();
            } else if (currentValue.contains(getMeridianString2())) {
                _localizedSelectedMeridian = getMeridianString2();
            }
            // remove AM/PM indicator from the current widget value so AM/PM indicator does not affect the number of inputs
            if (!Strings.isNullOrEmpty(_localizedSelectedMeridian)) {
                currentValue = currentValue.replace(_localizedSelectedMeridian, "").trim();
            }
        }
        // For the imperial calendar the era is split off so only the date digits reach the mask;
        // when the era pattern does not match, the value and _eraValue stay unchanged.
        if (_isUseJIC) {
            Matcher matcher = ImperialCalendarHelper.getEraMatcher(currentValue);
            if (matcher.find()) {
                _eraValue = matcher.group(1);
                currentValue = matcher.group(2);
            }
        }
        // The superclass sees the value only after meridian and era are removed, so its mask
        // processing handles digits and separators alone.
        currentValue = super.processCurrentValueForEditableDisplay(currentValue);

        if (_hasTime && _hasDate) {
            // The date part is capped at the date mask length and the time starts one character
            // later, skipping the separator; e.g. mask "dd.MM.yyyy" and value "31.01.2024 10:30"
            // give "31.01.2024" and "10:30", while a value no longer than the mask gives an empty
            // time.
            _dateValue = currentValue.substring(0, Math.min(_dateMask.length(), currentValue.length()));
            _timeValue = currentValue.length() > _dateMask.length() ? currentValue.substring(1 + _dateMask.length()) : "";
        } else if (_hasDate) {
            _dateValue = currentValue;
        } else {
            _timeValue = currentValue;
        }

        return currentValue.trim();
    }

    @Override
    protected String getEditableValueTemplatePath() {
        return "value/EditableDateValueWidget";
    }

    @Override
    protected boolean isDigitsOnlyInputMask() {
        return true;
    }

    @Override
    protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
        super.buildExtraElementCssClasses(cssBuilder);
        // "gw-date-reflector" is added only when reflection details exist, matching the
        // data-gw-reflection attribute written in buildExtraElementAttributes.
        cssBuilder.addClass("gw-parentForDatePicker").addClass(_dateFormatClass);

        // mark the widget as a reflection target when it has reflection details
        final Optional<ReflectionDetails> reflectionDetailsOptional = getWidget().calcReflectionDetails();
        if (reflectionDetailsOptional.isPresent()) {
            cssBuilder.addClass("gw-date-reflector");
        }
    }

    /**
     * Time-only widgets using example hints leave this null, so the template gets no date
     * placeholder.
     */
    private String getLocalizedDatePlaceholder() {
        if (_datePlaceholder == null) {
            return null;
        }
        // translate the day, month and year placeholders if necessary
        return _datePlaceholder.replace("d", DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Day"))
                .replace("M", DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Month"))
                .replace("y", DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Year"));
    }

    private String getLocalizedTimePlaceholder() {
        if (_timePlaceholder == null) {
            return null;
        }
        // translate the minute, hour and second placeholders if necessary
        return _timePlaceholder.replace("m", DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Minute"))
                .replace("h", DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Hour"))
                .replace("s", DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Second"));
    }

    private String getMeridianPlaceholder() {
        // translate the "aa" for the meridian indicator
        String ph = DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Meridian");
        return ph + ph; // repeated twice since it is used as placeholder "aa"
    }

    private String getEraPlaceholder() {
        return DisplayKey.get("Java.Web.DateInputHintText.PatternCharacter.Era");
    }

    @Override
    protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
        super.buildExtraElementAttributes(attrBuilder);
        attrBuilder.addAttribute("data-gw-multi-input", "gwDateValue");
        attrBuilder.addFlagAttribute("data-gw-jic", _isUseJIC);

        // attribute data-gw-reflection in the form:
        // triggerIds:...;reflectorId:...;directChangesOnly:...
        getWidget().calcReflectionDetails().ifPresent(details -> {
            String attrValue = "triggerIds:" + details.getReflectionTriggersIds();
            // reflectorId is this widget's own render id, placed between the trigger ids and the
            // directChangesOnly flag.
            attrValue = attrValue + ";reflectorId:" + getRenderId();
            attrValue = attrValue + ";directChangesOnly:" + details.isReflectDirectChangesOnly();
            attrBuilder.addAttribute("data-gw-reflection", attrValue);
        });
    }

    @Override
    protected Optional<ReflectionDetails> calcWidgetReflectionDetails() {
        // reflection is rendered through the data-gw-reflection attribute instead
        return Optional.empty();
    }

    @Override
    protected void populateEditableValueModel(HtmlTemplate.Model model) {
        super.populateEditableValueModel(model);

        // Time keys are added only for widgets with a time part and AM/PM keys only when the
        // selector is shown; selectedAmPm stays null until processCurrentValueForEditableDisplay
        // finds a meridian in the value.
        if (_hasTime) {
            model.put("hasTime", _hasTime)
                    .put("timeMask", _timeMask)
                    .put("timeValue", _timeValue)
                    .put("timePlaceholder", getLocalizedTimePlaceholder());
            if (shouldDisplayMeridianSelect()) {
                model.put("amPm1", getMeridianString1())
                        .put("amPm2", getMeridianString2())
                        .put("selectedAmPm", _localizedSelectedMeridian)
                        .put("isUse12HourClock", _isUse12HourClock)
                        .put("confirm", getConfirmMessage());
                model.put("meridianPlaceholder", getMeridianPlaceholder());
            }
        }
        // dateValue comes from processCurrentValueForEditableDisplay, so it is empty if that
        // method has not run.
        if (_hasDate) {
            model.put("hasDate", _hasDate)
                    .put("dateMask", _dateMask)
                    .put("dateValue", _dateValue)
                    .put("datePlaceholder", getLocalizedDatePlaceholder());
        }
        // Era info is added with whatever _eraValue was split off, which is null when no era
        // matched the value.
        if (_isUseJIC) {
            model.put("isJIC", true);
            model.put("eraPlaceholder", getEraPlaceholder());
            ImperialCalendarHelper.addEraInfoToModel(model, _eraValue);
        }
    }
}
