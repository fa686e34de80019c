/*
 * Turns a checkbox request parameter into a boolean string for the widget.
 */
package com.elnovio.pl.web.value;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;

import java.util.Set;

public class CheckboxValueWidgetUpdateHandler<T extends ValueWidget> extends ValueWidgetUpdateHandler<T> {

  /**
   * A submitted "on" or "true" means checked; any other value, including an absent one, means
   * unchecked.
   */
  static final Set<String> TRUE_VALUES = ImmutableSet.of("on", "true");

  public CheckboxValueWidgetUpdateHandler() {}

  @Override
  protected void updateWidgetRequestValue(T value, ValueUpdateContext context) {
    String renderId = value.getRenderId();
    boolean isTrue = TRUE_VALUES.contains(context.getParameterValue(renderId));
    // The value passed is always "true" or "false".
    value.setValueFromRequest(Boolean.toString(isTrue), context);
  }

} // end of class CheckboxValueWidgetUpdateHandler
