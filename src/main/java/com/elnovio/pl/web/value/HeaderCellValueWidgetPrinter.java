/*
 * Header-cell printer that adds nothing to what ValueWidgetPrinter already does.
 */
package com.elnovio.pl.web.value;

public class HeaderCellValueWidgetPrinter extends ValueWidgetPrinter {

}
