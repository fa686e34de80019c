/*
 * Type key value widget whose configuration makes it render as a checkbox group.
 */
package com.elnovio.pl.web.value;

public class CheckboxGroupTypeKeyValueWidget<T extends CheckboxGroupTypeKeyValueWidgetConfig>
    extends TypeKeyValueWidget<T> {

  public CheckboxGroupTypeKeyValueWidget( T config ) {
    super( config );
  }

} // end of class CheckboxGroupTypeKeyValueWidget
