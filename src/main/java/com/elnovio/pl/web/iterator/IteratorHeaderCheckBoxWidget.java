/*
 * Header variant of the iterator checkbox widget, marked as a header checkbox and hidden whenever
 * its iterator has no entries.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.render.RenderContext;

public class IteratorHeaderCheckBoxWidget<T extends IteratorHeaderCheckBoxWidgetConfig> extends IteratorCheckBoxBaseWidget<T> {
  public IteratorHeaderCheckBoxWidget( T widgetConfig ) {
    super( widgetConfig );
  }

  @Override
  protected boolean isHeaderCheckBox() {
    return true;
  }

  @Override
  public boolean isWidgetVisible( boolean respectLazyUpdates, RenderContext context, Boolean explicitEditable )
  {
    // The entry count is tested first, so the base visibility check is skipped for an empty
    // iterator.
    return (getIteratorWidget().getEntries().length != 0) &&
        super.isWidgetVisible( respectLazyUpdates, context, explicitEditable );
  }
}
