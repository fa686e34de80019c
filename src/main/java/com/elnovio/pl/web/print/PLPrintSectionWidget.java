/*
 * Contract for printable sections exposing a nullable Boolean selection flag.
 */
package com.elnovio.pl.web.print;

public interface PLPrintSectionWidget {
  public Boolean getSelectedValue();
  public void setSelectedValue(Boolean isSelectedValue);
}
