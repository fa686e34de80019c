/*
 * Button in a list row that, when pressed, hands the row's value to the current location and
 * commits it, or cancels the changes when the value is null. It is shown only while the location
 * can take a picked value.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.ButtonValueWidget;

public class SelectorCellValueWidget<T extends SelectorCellValueWidgetConfig>
  extends ButtonValueWidget<T>
{
  public SelectorCellValueWidget( T config )
  {
    super( config );
  }

  @Override
  public boolean isWidgetVisible( boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable )
  {
    // Both the base visibility and the ability to pick must hold.
    return super.isWidgetVisible( renderedOnly, renderContext, parentEditable ) && picksValue();
  }

  private boolean picksValue()
  {
    Location location = getLocation();
    // Picking is possible when a picker listener is registered or the location can pick a value
    // itself.
    return location != null && (location.getPickerListener() != null || location.canPickValue());
  }

  void onSelect()
  {
    Object selectedValue = getSelectedValue();
    selectValue( selectedValue );
  }

  private void selectValue( Object selectedValue )
  {
    Location location = getLocation();

    // A null selected value cancels the location's changes instead of committing them.
    if( selectedValue == null )
    {
      location.cancelChanges();
    }
    else
    {
      location.setPickedValueAndCommitChanges( selectedValue );
    }
  }

  private Object getSelectedValue()
  {
    IMethodHandle selectorValue = getConfig().getSelectorValue();
    // With a pick value expression, the expression is invoked on the enclosing entry. Otherwise
    // the entry's own value is used, or null when no entry is found.
    if( selectorValue != null )
    {
      IteratorEntryWidget entry = (IteratorEntryWidget)
        PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET );
      return selectorValue.invoke( entry );
    }
    else {
      IteratorEntryWidget entry = (IteratorEntryWidget)
        PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET );
      return entry == null ? null : entry.getValue();
    }
  }
}
