/*
 * Represents one entry of a panel iterator and answers checkbox questions by consulting the
 * enclosing PanelIteratorWidget, which it finds once and caches. Whether the checkbox shows
 * depends first on the iterator having checkboxes and then on an optional per-entry expression. An
 * entry counts as checked only if its descendant checkbox is both visible and checked.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;

public class PanelIteratorEntryWidget<T extends PanelIteratorEntryWidgetConfig> extends IteratorEntryWidget<T>
{
  /**
   * Cached on the first successful lookup in getPanelIterator.
   */
  private PanelIteratorWidget _panelIteratorWidget;

  public PanelIteratorEntryWidget( T config, Object value, boolean isNewItem, ListDetailPanelWidget listDetailPanel )
  {
    super( config, value, isNewItem, listDetailPanel );
  }

  @Override
  public boolean isChecked()
  {
    PanelIteratorEntryCheckBoxWidget checkbox = PCFElementFindUtil.findDescendentByClass( this, PanelIteratorEntryCheckBoxWidget.class );
    // Expects a descendant checkbox to exist. An invisible checkbox never counts as checked,
    // whatever its own state.
    return checkbox.isVisible() && checkbox.isChecked();
  }

  @Override
  public Boolean isCheckboxVisible()
  {
    if( getPanelIterator().hasCheckBoxes() )
    {
      IMethodHandle checkBoxVisibleExpression = getConfig().getCheckBoxVisibleExpression();
      // With checkboxes on and no expression, every entry's checkbox is visible. An expression
      // returning false hides only this entry's checkbox.
      return checkBoxVisibleExpression == null
             ? Boolean.TRUE
             : (Boolean)checkBoxVisibleExpression.invoke( this );
    }
    return Boolean.FALSE;
  }

  public boolean hasCheckboxes()
  {
    return getPanelIterator().hasCheckBoxes();
  }

  private PanelIteratorWidget getPanelIterator()
  {
    // A null search result is not cached, so the search repeats on the next call.
    if( _panelIteratorWidget == null )
    {
      _panelIteratorWidget = PCFElementFindUtil.findAncestorByClass( this, PanelIteratorWidget.class );
    }

    return _panelIteratorWidget;
  }
}
