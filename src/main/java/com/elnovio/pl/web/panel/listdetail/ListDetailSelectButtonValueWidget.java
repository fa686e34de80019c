/*
 * Boolean value widget for the per-row select button of a list/detail panel. Its label carries a
 * keyboard shortcut hint chosen by where the row sits relative to the selected entry: the row just
 * above or just below the selection gets a fixed shortcut, any other row gets the configured one.
 */
package com.elnovio.pl.web.panel.listdetail;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.value.BooleanValueWidget;

public class ListDetailSelectButtonValueWidget<T extends ListDetailSelectButtonValueWidgetConfig> extends BooleanValueWidget<T> {

  static final String SELECT_ROW_BEFORE_CURRENT_SHORTCUT = "ShiftAltUp";
  static final String SELECT_ROW_AFTER_CURRENT_SHORTCUT = "ShiftAltDown";

  public ListDetailSelectButtonValueWidget(T config) {
    super(config);
  }

  private String getShortcutOverride() {
    // The row after the selection is checked first. If the left sibling entry is selected this
    // yields ShiftAltDown; if the right sibling is selected, ShiftAltUp; otherwise the configured
    // shortcut, which may be null.
    return isSelectRowAfterCurrentSelection() ? SELECT_ROW_AFTER_CURRENT_SHORTCUT
        : isSelectRowBeforeCurrentSelection() ? SELECT_ROW_BEFORE_CURRENT_SHORTCUT
        : getConfig().getShortcut();
  }

  public String getLabel() {
    String shortcutOverride = getShortcutOverride();
    if (shortcutOverride != null) {
      // For example, base label "Select" with override ShiftAltDown gives "Select (ShiftAltDown)".
      return super.getLabel() + " (" + shortcutOverride + ')';
    } else {
      return super.getLabel();
    }
  }

  private boolean isSelectRowBeforeCurrentSelection() {
    // Despite the variable name, this is the right sibling of the enclosing iterator entry, the
    // row below this one.
    IteratorEntryWidget nextEntry = PCFElementFindUtil.findRightSibling(
        PCFElementFindUtil.findAncestorByClass(this, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET), IteratorEntryWidget.class);
    return nextEntry != null && nextEntry.isSelected();
  }

  private boolean isSelectRowAfterCurrentSelection() {
    // The left sibling of the enclosing iterator entry, the row above this one.
    IteratorEntryWidget prevEntry = PCFElementFindUtil.findLeftSibling(
          PCFElementFindUtil.findAncestorByClass(this, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET), IteratorEntryWidget.class);
    return prevEntry != null && prevEntry.isSelected();
  }
}
