package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.cells.CellIteratorWidget;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Renders only the entry's children and remembers which checkbox was seen first.
 */
public class IteratorEntryWidgetRenderer<T extends IteratorEntryWidget<?>> extends ChildOnlyRenderer<T>
{
  public IteratorEntryWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  /**
   * Determines whether the given checkbox is the first entry checkbox seen by this renderer,
   * i.e. the one that may act as the primary input of the entry. Always false unless the
   * iterator is a row or cell iterator.
   * @param checkBoxInput to be asked if it can be a primary input
   * @return whether the checkbox can be a primary input
   */
  public boolean isFirstCheckBox(IteratorEntryCheckBoxWidget checkBoxInput) {
    if (!isAppropriateIterator()) {
      return false;
    }
    // The first checkbox asked is remembered for the rest of this renderer's life.
    if (_firstCheckBox == null) {
      // first check box found
      _firstCheckBox = checkBoxInput;
      return true;
    }
    // Identity check, so only that same checkbox instance gets true on later calls.
    return _firstCheckBox == checkBoxInput;
  }

  private boolean isAppropriateIterator() {
    //only use the check box as a primary input in a RowIterator or CellIterator
    IteratorWidget iteratorWidget = getWidget().getIteratorWidget();
    return iteratorWidget instanceof RowIteratorWidget || iteratorWidget instanceof CellIteratorWidget;
  }

  private IteratorEntryCheckBoxWidget _firstCheckBox = null;
}
