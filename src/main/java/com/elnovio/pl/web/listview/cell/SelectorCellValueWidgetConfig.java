/*
 * Button value config for a selector cell inside an iterator entry. After deserialization it
 * replaces the action, value and visibility with fixed handlers. At run time the value and
 * visibility are resolved against the enclosing IteratorEntryWidget: the label comes from
 * selectLabel and visibility from canPick. The action calls onSelect on the widget that raised the
 * event.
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

public class SelectorCellValueWidgetConfig extends ButtonValueWidgetConfig {

  @Override
  public void afterDeserialize()
  {
    super.afterDeserialize();
    // Runs after the superclass so these handlers take the place of whatever the deserialized
    // config set.
    setAction( ACTION_LISTENER );
    setValueExpression( new SelectorValueMethod() );
    setVisible( new SelectorVisibleMethod() );
  }

  /**
   * @return the expression to use to retrieve the selected value.
   */
  public IMethodHandle getSelectorValue() {
    // Delegates to the pick value of the nearest IteratorEntryWidgetConfig ancestor.
    return getIteratorEntryConfig().getPickValue();
  }

  private IteratorEntryWidgetConfig getIteratorEntryConfig() {
    return PCFElementConfigFindUtil.findAncestor( this, IteratorEntryWidgetConfig.class );
  }

  /**
   * One listener shared by all instances; it casts the event source, so it expects a
   * SelectorCellValueWidget as the source.
   */
  private static final AbstractActionListener ACTION_LISTENER = new AbstractActionListener()
  {
    @Override
    public void onAction( SymbolProviderElement eventSource, WidgetEvent event )
    {
      ((SelectorCellValueWidget)eventSource).onSelect();
    }
  };

  private class SelectorVisibleMethod extends JavaMethodHandle {
    @Override
    public Object invoke( PCFThisSymbolProvider context, Object... args ) {
      // The selector is hidden (false) when no iterator entry encloses the widget.
      return enclosingIteratorEntry( context )
        .map( IteratorEntryWidget::canPick )
        .orElse( false );
    }
  }

  private Optional<IteratorEntryWidget> enclosingIteratorEntry( PCFThisSymbolProvider context ) {
    // Resolves the runtime widget for this config in the given context, then walks up to the
    // nearest iterator entry widget.
    return Optional.ofNullable(
      PCFElementFindUtil.findAncestorByClass(
        PCFTypeUtil.getWidget( this, context ),
        PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET ) );
  }

  private class SelectorValueMethod extends JavaMethodHandle {
    @Override
    public Object invoke( PCFThisSymbolProvider context, Object... args ) {
      // Yields a null value when no iterator entry encloses the widget.
      return enclosingIteratorEntry( context )
        .map( IteratorEntryWidget::selectLabel )
        .orElse( null );
    }
  }
}
