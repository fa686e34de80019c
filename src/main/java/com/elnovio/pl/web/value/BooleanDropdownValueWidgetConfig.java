/*
 * Boolean dropdown configuration; it adds nothing to the boolean base.
 */
package com.elnovio.pl.web.value;

public class BooleanDropdownValueWidgetConfig
  extends BooleanValueWidgetConfig {

}
