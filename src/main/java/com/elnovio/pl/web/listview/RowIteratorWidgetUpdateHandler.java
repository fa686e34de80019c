/*
 * Does no value handling of its own; it only turns the iterator's cell visibility cache on before
 * its children are updated and off afterwards, so the cache is active only during that pass.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;

public class RowIteratorWidgetUpdateHandler implements WidgetUpdateHandler<RowIteratorWidget> {
  @Override
  public void handleUpdate( ValueUpdateContext context, RowIteratorWidget widget, Boolean parentEditable ) {
    // nothing
  }

  @Override
  public void beforeChildrenUpdateHandler( ValueUpdateContext context, RowIteratorWidget widget ) {
    widget.enableCellVisibilityCache();
  }

  @Override
  public void afterChildrenUpdateHandler( ValueUpdateContext context, RowIteratorWidget widget ) {
    widget.disableCellVisibilityCache();
  }
}
