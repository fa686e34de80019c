/*
 * Expression range widget that its configuration shows as a checkbox group.
 */
package com.elnovio.pl.web.value;

public class CheckboxGroupRangeValueWidget<T extends CheckboxGroupRangeValueWidgetConfig>
    extends ExpressionRangeValueWidget<T> {

  public CheckboxGroupRangeValueWidget( T config ) {
    super( config );
  }

}
