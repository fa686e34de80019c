/*
 * Configuration for a date criterion choice widget; it adds nothing to ValueWidgetConfig.
 */
package com.elnovio.pl.web.value;

public class DateCriterionChoiceValueWidgetConfig extends ValueWidgetConfig {
}
