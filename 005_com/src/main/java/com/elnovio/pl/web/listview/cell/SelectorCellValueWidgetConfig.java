/*
 * Config for the button in a list row that picks that row's value. After deserialization it wires
 * in a shared action listener that calls onSelect on the widget, a value expression that yields
 * the enclosing entry's select label, and a visibility expression that asks whether that entry can
 * be picked. Both expressions find the enclosing iterator entry widget at evaluation time, while
 * the pick value comes from the enclosing entry config.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.ButtonValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.Optional;

public class SelectorCellValueWidgetConfig
  extends ButtonValueWidgetConfig
{
  /**
   * One listener is shared by all instances; it casts the event source, so it only works on a
   * SelectorCellValueWidget.
   */
  private static final AbstractActionListener ACTION_LISTENER = new AbstractActionListener()
  {
    @Override
    public void onAction( SymbolProviderElement eventSource, WidgetEvent event )
    {
      ((SelectorCellValueWidget)eventSource).onSelect();
    }
  };

  @Override
  public void afterDeserialize()
  {
    super.afterDeserialize();
    // These calls replace whatever action, value and visibility the deserialized config held.
    setAction( ACTION_LISTENER );
    setValueExpression( new SelectorValueMethod() );
    setVisible( new SelectorVisibleMethod() );
  }

  @Override
  protected boolean shouldHaveValue()
  {
    // The button shows a computed label rather than a bound value.
    return false;
  }

  public IMethodHandle getSelectorValue()
  {
    // Pick value declared on the nearest iterator entry config. When it is null, the widget falls
    // back to the entry's own value.
    return getIteratorEntryConfig().getPickValue();
  }

  private IteratorEntryWidgetConfig getIteratorEntryConfig()
  {
    return PCFElementConfigFindUtil.findAncestor( this, IteratorEntryWidgetConfig.class );
  }

  private class SelectorValueMethod extends JavaMethodHandle
  {
    @Override
    public Object invoke( PCFThisSymbolProvider context, Object... args )
    {
      // No enclosing entry gives a null label.
      return enclosingIteratorEntry( context )
        .map( IteratorEntryWidget::selectLabel )
        .orElse( null );
    }
  }

  private Optional<IteratorEntryWidget> enclosingIteratorEntry( PCFThisSymbolProvider context )
  {
    // Resolves the widget for this config in the given evaluation context, then climbs to its
    // iterator entry ancestor.
    return Optional.ofNullable(
      PCFElementFindUtil.findAncestorByClass(
        PCFTypeUtil.getWidget( this, context ),
        PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET ) );
  }

  private class SelectorVisibleMethod extends JavaMethodHandle
  {
    @Override
    public Object invoke( PCFThisSymbolProvider context, Object... args )
    {
      // The button is hidden when there is no enclosing entry.
      return enclosingIteratorEntry( context )
        .map( IteratorEntryWidget::canPick )
        .orElse( false );
    }
  }
}
