/*
 * Iterator checkbox widget for a single panel iterator entry.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.iterator.IteratorCheckBoxBaseWidget;

public class PanelIteratorEntryCheckBoxWidget<T extends PanelIteratorEntryCheckBoxWidgetConfig>
        extends IteratorCheckBoxBaseWidget<T>
{
  public PanelIteratorEntryCheckBoxWidget( T config )
  {
    super( config );
  }

  /**
   * Returning false marks this as an entry's checkbox rather than a header checkbox.
   */
  @Override
  protected boolean isHeaderCheckBox()
  {
    return false;
  }
}
