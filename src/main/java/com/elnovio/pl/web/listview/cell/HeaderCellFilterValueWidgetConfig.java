/*
 * Configures the header filter widget. Its value type and property info are borrowed from a
 * referenced cell's value widget, which is found lazily by GUID from the root. Two method handles
 * send value reads and default writes to the widget's own getValue and setValue. All icon and
 * minimized-label settings are empty. A single static listener rebuilds the column filter when the
 * value changes, and it is permitted only while the iterator is not editable.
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

public class HeaderCellFilterValueWidgetConfig extends TypeKeyValueWidgetConfig implements IMinimizableWidgetWithIconConfig {
  /**
   * One listener instance is shared by every config. It keeps no state and works only from the
   * event source it is given.
   */
  private static final ChangeIteratorDisplayEntriesActionListener ON_CHANGE_LISTENER = new HeaderCellFilterPOCActionListener();

  private String _cellWidgetConfigGuid;
  /**
   * The referenced cell config is looked up on first get and then cached, so a GUID that changes
   * after the first call is not seen.
   */
  private transient LocklessLazyVar<CellWidgetConfig> _cellWidgetConfig = new LocklessLazyVar<CellWidgetConfig>() {
    @Override
    protected CellWidgetConfig init() {
      return CellWidgetConfig.findReferencedCell(getRoot(), _cellWidgetConfigGuid);
    }
  };

  public HeaderCellFilterValueWidgetConfig() {
    // These handles bind reading the value to the widget's _value field and writing a default
    // value back into it.
    setValueExpression(new HeaderCellFilterValue());
    setDefaultSetter(new HeaderCellFilterDefaultSetter());
  }

  @Override
  public IType getValueType() {
    // Both the value type and the property info trigger the lazy cell lookup if it has not run
    // yet.
    return getValueWidgetConfig().getValueType();
  }

  @Override
  public IPropertyInfo getPropertyInfo() {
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

  @Override
  public Optional<IMethodHandle> getIconAltText() {
    return Optional.empty();
  }

  private class HeaderCellFilterValue extends JavaMethodHandle {
    @Override
    public Object invoke(PCFThisSymbolProvider context, Object... args) {
      // The context must be the HeaderCellFilterValueWidget itself; the value comes from its field
      // rather than from any bean.
      return ((HeaderCellFilterValueWidget)context).getValue();
    }
  }

  private class HeaderCellFilterDefaultSetter extends JavaMethodHandle {
    @Override
    public Object invoke(PCFThisSymbolProvider context, Object... args) {
      ((HeaderCellFilterValueWidget)context).setValue(args[0]);
      // The first argument is the new value, and the setter has nothing to return.
      return null;
    }
  }

  public static class HeaderCellFilterPOCActionListener extends ChangeIteratorDisplayEntriesActionListener implements CustomActionListener {
    @Override
    public void onAction_impl(SymbolProviderElement eventSource, WidgetEvent event) {
      ((HeaderCellFilterValueWidget)eventSource).setColumnFilter();
    }

    @Override
    protected IteratorWidget getIteratorWidget(SymbolProviderElement eventSource) {
      return ((HeaderCellFilterValueWidget)eventSource).getIteratorWidget();
    }

    @Override
    public boolean isPermitted(SymbolProviderElement eventSource) {
      // Besides the base permission, filtering is refused while the iterator is editable.
      return super.isPermitted(eventSource) && !getIteratorWidget(eventSource).isEditable(null);
    }

    @Override
    public CustomActionListenerType getActionListenerType() {
      return CustomActionListenerType.HeaderCellFilterPOC;
    }
  }
}
