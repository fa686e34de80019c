/*
 * Configures the header filter widget. Its value type and property info come from the value widget
 * config of a referenced cell, found by GUID under the config root the first time they are needed.
 * Its value expression and default setter are method handles that read and write the widget's
 * stored value. One shared listener reapplies the column filter when the value changes, and it
 * refuses changes while the iterator is editable. All icon and minimized-label options are empty.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.action.CustomActionListener;
import com.elnovio.pl.web.action.CustomActionListenerType;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIconConfig;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.iterator.ChangeIteratorDisplayEntriesActionListener;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.TypeKeyValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Optional;

public class HeaderCellFilterValueWidgetConfig extends TypeKeyValueWidgetConfig implements IMinimizableWidgetWithIconConfig
{
  /**
   * One listener instance is shared by every config of this type.
   */
  private final static ChangeIteratorDisplayEntriesActionListener ON_CHANGE_LISTENER = new HeaderCellFilterPOCActionListener();

  /**
   * GUID of the cell whose value widget config this filter takes its type and property from.
   */
  private String _cellWidgetConfigGuid;
  /**
   * The cell is looked up on the first get(), so the GUID and the root must be in place by then.
   */
  private transient LocklessLazyVar<CellWidgetConfig> _cellWidgetConfig = new LocklessLazyVar<>()
  {
    @Override
    protected CellWidgetConfig init() {
      return CellWidgetConfig.findReferencedCell(
        HeaderCellFilterValueWidgetConfig.this.getRoot(),
        _cellWidgetConfigGuid );
    }
  };
  
  public HeaderCellFilterValueWidgetConfig() {
    setValueExpression( new HeaderCellFilterValue() );
    setDefaultSetter( new HeaderCellFilterDefaultSetter() );
  }

  @Override
  public IType getValueType()
  {
    // Both the value type and the property info are taken from the referenced cell's value widget,
    // so the dropdown offers the same values as the column.
    return getValueWidgetConfig().getValueType();
  }

  @Override
  public IPropertyInfo getPropertyInfo()
  {
    return getValueWidgetConfig().getPropertyInfo();
  }

  public ValueWidgetConfig getValueWidgetConfig() {
    return _cellWidgetConfig.get().getValueWidgetConfig();
  }
  
  @Override
  public Optional<IMethodHandle> getMinimizedLabel() {
    return Optional.empty();
  }
  
  @Override
  public Optional<IMethodHandle> getIcon() {
    return Optional.empty();
  }
  
  @Override
  public Optional<String> getIconType() {
    return Optional.empty();
  }
  
  @Override
  public Optional<IMethodHandle> getIconColor() {
    return Optional.empty();
  }
  
  private class HeaderCellFilterValue extends JavaMethodHandle {
    /**
     * The context must be a HeaderCellFilterValueWidget, because it is cast without a check.
     */
    @Override
    public Object invoke( PCFThisSymbolProvider context, Object... args ) {
      return ((HeaderCellFilterValueWidget) context).getValue();
    }
  }
  
  /**
   * Stores args[0] as the widget's value and returns null. It does not touch the filter itself,
   * which is applied on entry or by the change action.
   */
  private class HeaderCellFilterDefaultSetter extends JavaMethodHandle {
    
    @Override
    public Object invoke( PCFThisSymbolProvider context, Object... args ) {
      ((HeaderCellFilterValueWidget<?>) context).setValue( args[0] );
      return null;
    }
  }
  
  public static class HeaderCellFilterPOCActionListener
    extends ChangeIteratorDisplayEntriesActionListener implements CustomActionListener
  {
    /**
     * Each change rebuilds and stores the column filter from the widget's current value.
     */
    @Override
    public void onAction_impl( SymbolProviderElement eventSource, WidgetEvent event )
    {
      ( (HeaderCellFilterValueWidget<?>) eventSource ).setColumnFilter();
    }
  
    @Override
    protected IteratorWidget getIteratorWidget( SymbolProviderElement eventSource )
    {
      return ( (HeaderCellFilterValueWidget<?>) eventSource ).getIteratorWidget();
    }

    @Override
    public boolean isPermitted( SymbolProviderElement eventSource )
    {
      // Changes are refused while the iterator is editable, even when the superclass would allow
      // them.
      return super.isPermitted( eventSource ) && !getIteratorWidget( eventSource ).isEditable( null );
    }

    @Override
    public CustomActionListenerType getActionListenerType()
    {
      return CustomActionListenerType.HeaderCellFilterPOC;
    }
  }
}
