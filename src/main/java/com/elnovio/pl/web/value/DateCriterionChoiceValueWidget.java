/*
 * Gives access to the child widgets of a date criterion choice, each found by the widget's own id
 * plus a fixed suffix.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.detailview.ChoiceWidget;

public class DateCriterionChoiceValueWidget<T extends DateCriterionChoiceValueWidgetConfig> extends ValueWidget<T> {
  public DateCriterionChoiceValueWidget(T compiledElement) {
    super(compiledElement);
  }

  public ChoiceWidget getRangeChoice() {
    // For id "x" this looks up "xRangeChoice"; the cast fails if that element is not a
    // ChoiceWidget.
    return (ChoiceWidget) findElementById(getId() + "RangeChoice");
  }

  public ChoiceWidget getDirectChoice() {
    return (ChoiceWidget) findElementById(getId() + "DirectChoice");
  }

  public ExpressionRangeValueWidget getChosenOption() {
    return (ExpressionRangeValueWidget) findElementById(getId() + "ChosenOption");
  }
}
