/*
 * Config for the label of a row tree entry that acts as a container. After deserialization, its
 * value expression and that of its parent cell config evaluate the iterator config's container
 * label against the entry's iterator widget and value. An action that calls the container action
 * is set only when the iterator config defines one. Both static handles find the entry at run time
 * by walking up the parents.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.listview.RowTreeEntryWidget;
import com.elnovio.pl.web.listview.RowTreeEntryWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.TextValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetEvent;

public class RowTreeEntryContainerLabelValueWidgetConfig extends TextValueWidgetConfig
{
  /**
   * Shared by all instances; each event resolves its own entry, starting from the event source.
   */
  private static final ActionListener ACTION_LISTENER = new AbstractActionListener()
  {
    @Override
    protected void onAction( SymbolProviderElement eventSource, WidgetEvent event )
    {
      RowTreeEntryWidget rowTreeEntryWidget = findEntry( eventSource );
      rowTreeEntryWidget.getIteratorConfig().getContainerAction().invoke(
        rowTreeEntryWidget.getIteratorWidget(), rowTreeEntryWidget.getValue() );
    }
  };

  private static final JavaMethodHandle VALUE_EXPRESSION = new JavaMethodHandle()
  {
    @Override
    public Object invoke( PCFThisSymbolProvider context, Object... args )
    {
      // The evaluation context is cast to PCFElement so the parent walk can start from it.
      RowTreeEntryWidget rowTreeEntryWidget = findEntry( (PCFElement) context );
      return rowTreeEntryWidget.getIteratorConfig().getContainerLabel()
                               .invoke( rowTreeEntryWidget.getIteratorWidget(), rowTreeEntryWidget.getValue() );
    }
  };

  @Override
  public void afterDeserialize()
  {
    super.afterDeserialize();
    setValueExpression( VALUE_EXPRESSION );
    ((CellWidgetConfig) getParent()).setValueExpression( VALUE_EXPRESSION );
    // Without a container action the label stays plain text with no action.
    if( hasContainerAction() )
    {
      setAction( ACTION_LISTENER );
    }
  }

  private boolean hasContainerAction()
  {
    RowTreeEntryWidgetConfig entry = PCFElementConfigFindUtil.findAncestor( this, RowTreeEntryWidgetConfig.class );
    return entry.getIteratorConfig().getContainerAction() != null;
  }

  private static RowTreeEntryWidget findEntry( PCFElement child )
  {
    PCFElement search;
    // The walk starts at the element itself and stops at the first RowTreeEntryWidget, or at null
    // if there is none.
    for( search = child; search != null && !(search instanceof RowTreeEntryWidget); search = search.getParent() )
    {
      // walk up the parents to the enclosing row tree entry
    }
    return (RowTreeEntryWidget) search;
  }
}
