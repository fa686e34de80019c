package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.action.LinkWidget;

public class RowTreeExpansionWidget<T extends RowTreeExpansionWidgetConfig> extends LinkWidget<T> {

  /**
   * Must be set before rendering, since the renderer reads it without a null check.
   */
  RowTreeEntryWidget _entry;

  public RowTreeExpansionWidget(T compiledElement) {
    super(compiledElement);
  }

  /**
   * Stores the RowTreeEntryWidget this instance will either expand or collapse.
   */
  public void setEntry(RowTreeEntryWidget entry) {
    _entry = entry;
  }

  /**
   * Returns the RowTreeEntryWidget this instance will either expand or collapse.
   */
  protected RowTreeEntryWidget getEntry() {
    return _entry;
  }
}
