package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;

/**
 * Reassembles one widget value from the date, time, AM/PM and era controls. These controls share
 * the widget's render id, with a suffix for each control other than the date.
 */
public class DateValueWidgetUpdateHandler extends ValueWidgetUpdateHandler<DateValueWidget> {

  /**
   * Takes date and time (if any) values from html controls and reassembles them together
   *
   *
   * @param widget value being reassembled
   * @param context update context
   */
  @Override
  protected void updateWidgetRequestValue(DateValueWidget widget, ValueUpdateContext context) {
    final String renderId = widget.getRenderId();
    String dateInputValue = context.getParameterValue(renderId);
    String timeInputValue = context.getParameterValue(renderId + "_time");

    // When neither control was posted, the widget value is left untouched. Two empty controls
    // clear it instead, below.
    if (dateInputValue == null && timeInputValue == null) {
      return;
    }
    if (dateInputValue == null) {
      dateInputValue = "";
    }
    if (timeInputValue == null) {
      timeInputValue = "";
    }
    if (dateInputValue.isEmpty() && timeInputValue.isEmpty()) {
      widget.setValueFromRequest("", context);
      return;
    }

    final boolean hasTime = widget.isDateAndTime() || widget.isTimeOnly();
    final boolean hasDate = !widget.isTimeOnly();
    final boolean isJIC = widget.isUseJapaneseCalendar() && hasDate;
    String finalValue = "";

    //fix input if year is represented with two symbols
    if (hasDate && !isJIC && !dateInputValue.matches("(yyyy)|(YYYY)")) {
      dateInputValue = dateInputValue.replaceAll("((yy)|(YY))","");
    }

    if (hasTime && !hasDate) {
      // time only
      final String ampmInputValue = context.getParameterValue(renderId + "_ampm");
      if (!Strings.isNullOrEmpty(ampmInputValue)) {
        finalValue = timeInputValue + ' ' + ampmInputValue;
      } else {
        finalValue = timeInputValue;
      }
    } else {
      // prefix the era for the Japanese imperial calendar
      if (isJIC && !Strings.isNullOrEmpty(dateInputValue)) {
        String eraValue = context.getParameterValue(renderId + "_era");
        dateInputValue = eraValue + " " + dateInputValue;
      }

      if (hasDate && !hasTime) {
        finalValue = dateInputValue;
      } else {
        // all other date-time value types
        final String ampmInputValue = context.getParameterValue(renderId + "_ampm");
        if (!Strings.isNullOrEmpty(ampmInputValue)) {
          // if the mask has the place holder replace it
          timeInputValue = timeInputValue.replace("aa", "");
          // If the string with the meridian does not parse, the meridian is dropped and date and
          // time are kept. An empty date leaves the final value empty.
          final Object date = widget.tryToParse(dateInputValue + ' ' + timeInputValue + ' ' + ampmInputValue);
          if (date != null) {
            finalValue = dateInputValue + ' ' + timeInputValue + ' ' + ampmInputValue;
          } else if (!dateInputValue.isEmpty()) {
            finalValue = dateInputValue + ' ' + timeInputValue;
          }
        } else if (!dateInputValue.isEmpty()) {
          finalValue = dateInputValue + ' ' + timeInputValue;
        }
      }
    }
    // Collapses the double space left by an empty part: a date, an empty time and "PM" join to
    // "date  PM", which becomes "date PM".
    finalValue = finalValue.replace("  ", " ").trim();
    widget.setValueFromRequest(finalValue, context);
  }

}
