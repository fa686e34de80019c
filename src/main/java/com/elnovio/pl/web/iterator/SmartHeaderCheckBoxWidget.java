/*
 * Header check box for a row whose iterator is found through the row widget's smart association,
 * not through a fixed reference. It is visible only when that iterator exists, has at least one
 * entry, and the base visibility check passes.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

public class SmartHeaderCheckBoxWidget<T extends SmartHeaderCheckBoxWidgetConfig> extends IteratorCheckBoxBaseWidget<T>
{
  public SmartHeaderCheckBoxWidget( T compiledElement )
  {
    super( compiledElement );
  }

  @Override
  protected boolean isHeaderCheckBox()
  {
    return true;
  }

  @Override
  public Optional<RowIteratorWidget> getAssociatedRowIterator() {
    return Optional.ofNullable( getRowWidget().getSmartlyAssociatedIterator() );
  }

  @Override
  public boolean isWidgetVisible( boolean forceContentCheck, RenderContext context, Boolean isRendering )
  {
    // Checks run in order, so an absent iterator or zero entries hides the box before the base
    // check runs.
    return  getAssociatedRowIterator().isPresent() && getAssociatedRowIterator().get().getEntries().length != 0 && super.isWidgetVisible( forceContentCheck, context, isRendering );
  }
}
