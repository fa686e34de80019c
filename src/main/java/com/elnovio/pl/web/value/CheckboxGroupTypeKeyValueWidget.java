/*
 * A type-key value widget for checkbox groups; it only passes its config to the base.
 */
package com.elnovio.pl.web.value;

public class CheckboxGroupTypeKeyValueWidget
  extends TypeKeyValueWidget<CheckboxGroupTypeKeyValueWidgetConfig>
{
  public CheckboxGroupTypeKeyValueWidget( CheckboxGroupTypeKeyValueWidgetConfig config )
  {
    super( config );
  }
}
