/*
 * Looks up, by id, the child widgets that the matching config attaches to a date criterion. The
 * renderer uses these lookups to draw each part.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.detailview.ChoiceWidget;

public class DateCriterionChoiceValueWidget extends ValueWidget
{
  public DateCriterionChoiceValueWidget(DateCriterionChoiceValueWidgetConfig compiledElement) {
    super(compiledElement);
  }

  private DateCriterionChoiceValueWidgetConfig getConfig() {
    return (DateCriterionChoiceValueWidgetConfig) getCompiledElement();
  }

  public TypeKeyValueWidget getSearchType() {
    // Each suffix here must match the one the config appends to its own id in onPrecompile. If the
    // two differ, the lookup finds no widget.
    return (TypeKeyValueWidget) findElementById(getId() + "DateSearchType");
  }

  public ChoiceWidget getRangeChoice() {
    return (ChoiceWidget) findElementById(getId() + "RangeChoice");
  }


  public ChoiceWidget getDirectChoice() {
    return (ChoiceWidget) findElementById(getId() + "DirectChoice");
  }

  public ExpressionRangeValueWidget getChosenOption() {
    return (ExpressionRangeValueWidget) findElementById(getId() + "ChosenOption");
  }
}
