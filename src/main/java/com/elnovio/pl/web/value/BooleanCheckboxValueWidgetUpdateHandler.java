/*
 * Applies the generic checkbox request parsing, unchanged, to boolean checkbox widgets.
 */
package com.elnovio.pl.web.value;

public class BooleanCheckboxValueWidgetUpdateHandler<T extends BooleanCheckboxValueWidget> extends CheckboxValueWidgetUpdateHandler<T> {

  public BooleanCheckboxValueWidgetUpdateHandler() {}

}
