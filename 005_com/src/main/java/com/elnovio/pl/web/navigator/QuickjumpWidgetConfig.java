/*
 * Configures the quickjump widget with the id QuickJump as a one-row text field that holds no
 * value and is its own root naming container.
 */
package com.elnovio.pl.web.navigator;

import com.elnovio.pl.web.value.TextValueWidgetConfig;

public class QuickjumpWidgetConfig extends TextValueWidgetConfig {

  public QuickjumpWidgetConfig() {
    this.setId("QuickJump");
    this.setElementClass(QuickjumpWidget.class);
    
    this._numRows = 1;
    _numEntries = -1;
  }

  @Override
  protected boolean shouldHaveValue() {
    return false;
  }

  @Override
  public boolean isRootNamingContainer() {
    return true;
  }
}
