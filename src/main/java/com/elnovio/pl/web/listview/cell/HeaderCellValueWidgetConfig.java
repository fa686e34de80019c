/*
 * Holds the settings of a list header value: its sort priority, sort direction, sort-value
 * handles, an optional grouped-on-enter handle and the GUID of the body cell it heads. Every
 * instance is given one shared action listener, which forwards the client's command to the
 * HeaderCellValueWidget that raised it. Property info and value types come from the referenced
 * cell's value widget config when that cell resolves, so the header takes its column's type and
 * alignment; otherwise the superclass values apply.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.icon.MinimizableValueWidgetWithIconConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.SortMethodHandle;
import com.elnovio.pl.web.config.types.WidgetHeaderActionType;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.iterator.ChangeIteratorDisplayEntriesActionListener;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Collections;
import java.util.List;

public class HeaderCellValueWidgetConfig
  extends MinimizableValueWidgetWithIconConfig
{
  /**
   * Stateless and shared by all configs, so everything it needs is read from the event source,
   * which must be a HeaderCellValueWidget or the cast fails.
   */
  private static final ActionListener ACTION_LISTENER = new ChangeIteratorDisplayEntriesActionListener()
  {

    @Override
      public void onAction_impl( SymbolProviderElement eventSource, WidgetEvent event )
      {
        HeaderCellValueWidget widget = (HeaderCellValueWidget)eventSource;
        ActionEvent aEvent = (ActionEvent) event;
        String type = aEvent.getParameter();
        // Rejected here with a clear message, since Enum.valueOf would otherwise throw a
        // NullPointerException.
        if( type == null )
        {
          throw new RuntimeException( "HeaderCellActionListener received an ActionEvent with a null parameter." );
        }
        // The parameter must be the exact name of a WidgetHeaderActionType constant; any other
        // text makes valueOf throw IllegalArgumentException.
        widget.processCommandFromClient( WidgetHeaderActionType.valueOf( type ) );
      }

      @Override
      protected Object getIteratorWidget( SymbolProviderElement eventSource )
      {
        // Tells the base listener which iterator the command affects: the one that owns this
        // header.
        HeaderCellValueWidget widget = (HeaderCellValueWidget)eventSource;
        return widget.getIteratorWidget();
      }
    };
  private static final String SORT_VALUE_DELIMITER = ",";

  /**
   * The priority of the the sort when there are multiple sort columns. 1 is the first column sorted by. 2 is the second.
   * 0 means this column is not being sorted by.
   * It is possible that the sort order may not be contiguous. For example, if the user sets sort columns for 1 and 5, there
   * is nothing wrong with ignoring 2-4.
   */
  private int _sortOrder;
  private WidgetSortDirection _sortDirection;
  /**
   * Defaults to an empty list, which the widget treats as a column that cannot sort on data.
   */
  private List<SortMethodHandle> _sortValues = Collections.emptyList();
  private IMethodHandle _groupedOnEnter;
  private String _cellWidgetConfigGuid;
  /**
   * Resolved from the root by GUID on the first get and then reused; transient, so it is left out
   * of Java serialization.
   */
  private transient LocklessLazyVar<CellWidgetConfig> _cellWidgetConfig = new LocklessLazyVar<CellWidgetConfig>()
  {
    @Override
    protected CellWidgetConfig init()
    {
    return CellWidgetConfig.findReferencedCell( getRoot(), _cellWidgetConfigGuid );
    }
  };

  public HeaderCellValueWidgetConfig()
  {
    // Wires every header config to the shared listener, so clicks on any header reach
    // processCommandFromClient.
    setAction( ACTION_LISTENER );
  }

  public List<SortMethodHandle> getSortValues()
  {
    return _sortValues;
  }

  public int getSortOrder()
  {
    return _sortOrder;
  }

  public WidgetSortDirection getSortDirection()
  {
    return _sortDirection;
  }

  /*
   * Returns the method handle that determines whether the list should be grouped on enter.
   */
  public IMethodHandle getGroupedOnEnter()
  {
    return _groupedOnEnter;
  }

  public ValueWidgetConfig getCellValueWidgetConfig()
  {
    CellWidgetConfig cellWidgetConfig = _cellWidgetConfig.get();
    // Null when no cell in the root matches the GUID, which sends the three overrides below to
    // their superclass values.
    return cellWidgetConfig == null ? null : cellWidgetConfig.getValueWidgetConfig();
  }

  @Override
  public IPropertyInfo getPropertyInfo()
  {
    return getCellValueWidgetConfig() != null ? getCellValueWidgetConfig().getPropertyInfo() : super.getPropertyInfo();
  }

  @Override
  public IType getValueType()
  {
    return getCellValueWidgetConfig() != null ? getCellValueWidgetConfig().getValueType() : super.getValueType();
  }

  @Override
  public IType getValueTypeForAlignment()
  {
    return getCellValueWidgetConfig() != null ? getCellValueWidgetConfig().getValueTypeForAlignment() : super.getValueTypeForAlignment();
  }
}
