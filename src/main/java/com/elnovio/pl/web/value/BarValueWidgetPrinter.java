/*
 * Printer for bar value widgets; it adds nothing to ValueWidgetPrinter's behaviour.
 */
package com.elnovio.pl.web.value;

public class BarValueWidgetPrinter extends ValueWidgetPrinter {

  public BarValueWidgetPrinter() {
  }

}
