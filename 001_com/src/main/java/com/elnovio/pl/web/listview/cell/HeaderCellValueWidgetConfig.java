/*
 * Configures a non-editable header cell that can sort its parent iterator (list view). It parses
 * sort expressions, stores the initial sort order and direction, and installs a click action that
 * hands off to HeaderCellValueWidget.sortData. Each sort expression is bound to the nearest
 * RowIteratorWidgetConfig ancestor (or to this config) and receives the iterator's entry
 * variables. onPopulateTypes then sets each expression's entry name and type once. Value type and
 * property info come from a cell value config when setCellValueConfig has supplied one.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.config.codegen.method.OneArgWithVariablesExpressionMethodCall;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.iterator.ChangeIteratorDisplayEntriesActionListener;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.listview.RowIteratorWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HeaderCellValueWidgetConfig extends ValueWidgetConfig implements ProvidesCustomConfigs
{
  /**
   * Stays an empty list until a setter receives non-empty text; the widget treats an empty list as
   * not sortable.
   */
  public List<OneArgWithVariablesExpressionMethodCall> getSortValues()
  {
    return _sortValues;
  }

  /**
   * Null or empty input keeps the current list; otherwise the list is replaced by a single
   * expression, and commas in the text are not split.
   */
  public void setSortValue( String sortPath )
  {
    if (StringUtils.isEmpty( sortPath )) {
      return;
    }
    _sortValues = new ArrayList<OneArgWithVariablesExpressionMethodCall>( 1 );

    List<VariableElementConfig> vars = getEntryVariablesIfApplicable();
    // The expression's id is this config's id plus "sortValue"; exp.set(call) attaches the call to
    // that expression.
    OneArgExpression exp = new OneArgExpression( getSortValueParentConfig(), getId() + "sortValue", "nameToBeReplacedLater", "typeToBeReplacedLater", "returnToBeReplacedLater" );
    OneArgWithVariablesExpressionMethodCall call = new OneArgWithVariablesExpressionMethodCall( sortPath, vars );
    exp.set( call );
    _sortValues.add( call );
  }

  /**
   * Splits on commas, so "a.b,c" gives two calls with ids ending "sortValue_0" and "sortValue_1";
   * whitespace-only pieces are skipped but still use up an index.
   */
  public void setSortValues( String sortValue )
  {
    if (StringUtils.isEmpty( sortValue )) {
      return;
    }

    String[] paths = StringUtils.split( sortValue, SORT_VALUE_DELIMITER );
    _sortValues = new ArrayList<OneArgWithVariablesExpressionMethodCall>( paths.length );
    List<VariableElementConfig> vars = getEntryVariablesIfApplicable();
    for (int i = 0; i < paths.length; i++) {
      String sortPath = paths[i];
      if (!StringUtils.isBlank( sortPath )) {
        OneArgExpression exp = new OneArgExpression( getSortValueParentConfig(), getId() + "sortValue_" + i, "nameToBeReplacedLater", "typeToBeReplacedLater", "returnToBeReplacedLater" );
        OneArgWithVariablesExpressionMethodCall call = new OneArgWithVariablesExpressionMethodCall( sortPath, vars );
        exp.set( call );
        _sortValues.add( call );
      }
    }
  }

  /**
   * Falls back to this config when it is not nested in a RowIteratorWidgetConfig.
   */
  private PCFElementConfig getSortValueParentConfig()
  {
    RowIteratorWidgetConfig iterator = PCFElementConfigFindUtil.findAncestor( this, RowIteratorWidgetConfig.class );
    if (iterator != null) {
      return iterator;
    }
    else {
      return this;
    }

  }

  /**
   * Returns an empty list outside an iterator, so sort expressions then get no entry variables.
   */
  private List<VariableElementConfig> getEntryVariablesIfApplicable()
  {
    IteratorWidgetConfig widgetConfig = getIteratorConfig();
    if (widgetConfig != null) {
      return widgetConfig.getEntryVariables();
    }
    else {
      return Collections.emptyList();
    }
  }

  /**
   * The widget treats values above 0 as a 1-based slot in the iterator's sort settings (2 goes to
   * index 1); the default of 0 applies no initial sort.
   */
  public int getSortOrder()
  {
    return _sortOrder;
  }

  public void setSortOrder( int sortOrder )
  {
    _sortOrder = sortOrder;
  }

  public WidgetSortDirection getSortDirection()
  {
    return _sortDirection;
  }

  public void setSortDirection( WidgetSortDirection sortDirection )
  {
    _sortDirection = sortDirection;
  }

  /**
   * Header cells are never editable. The event source is cast to HeaderCellValueWidget, which both
   * runs the sort and supplies the iterator the listener acts on.
   */
  public HeaderCellValueWidgetConfig()
  {
    setEditable( "false" );
    setAction(
            new ChangeIteratorDisplayEntriesActionListener()
            {
              public void onAction_impl( SymbolProviderElement eventSource, WidgetEvent event )
              {
                HeaderCellValueWidget headerCellValue = (HeaderCellValueWidget)eventSource;
                headerCellValue.sortData( event );
              }

              protected IteratorWidget getIteratorWidget( SymbolProviderElement eventSource )
              {
                HeaderCellValueWidget headerCellValue = (HeaderCellValueWidget)eventSource;
                return headerCellValue.getIteratorWidget();
              }
            } );
  }

  private IteratorWidgetConfig getIteratorConfig()
  {
    return PCFElementConfigFindUtil.findAncestor( this, IteratorWidgetConfig.class );
  }

  /**
   * Guards the one-time binding of sort expressions, because onPopulateTypes can be called more
   * than once.
   */
  private boolean _localPopulateTypesCalled = false;

  public void onPopulateTypes( StandardSymbolTable symbolTable )
  {
    super.onPopulateTypes( symbolTable );
    // Entry name and entry type come from the ancestor iterator config; the entry name is only
    // applied when it is non-null.
    if (!_localPopulateTypesCalled) {
      // populate the parent config, entry name and entry type of each sort value, once
      for (OneArgWithVariablesExpressionMethodCall oneArgExpressionMethod : _sortValues) {
        oneArgExpressionMethod.setParentConfig( getSortValueParentConfig() );
        if (getIteratorConfig().getEntryName() != null) {
          oneArgExpressionMethod.setEntryName( getIteratorConfig().getEntryName() );
        }

        oneArgExpressionMethod.setEntryType( getIteratorConfig().getEntryTypeForCells().getName() );
      }
      _localPopulateTypesCalled = true;
    }
    // take the property info from the cell's value config, if there is one
    if (_cellValueWidgetConfig != null) {
      setPropertyInfo( _cellValueWidgetConfig.getPropertyInfo() );
    }
  }

  /**
   * The header reports the cell's value type when a cell config is attached, and otherwise its
   * inherited type.
   */
  public IType getValueType()
  {
    if (_cellValueWidgetConfig != null) {
      return _cellValueWidgetConfig.getValueType();
    }
    else {
      return super.getValueType();
    }
  }

  public void setCellValueConfig( ValueWidgetConfig valueWidgetConfig )
  {
    _cellValueWidgetConfig = valueWidgetConfig;
  }

  protected boolean shouldHaveValue()
  {
    return false;
  }

  private static final String SORT_VALUE_DELIMITER = ",";
  private int _sortOrder;
  private WidgetSortDirection _sortDirection;
  private List<OneArgWithVariablesExpressionMethodCall> _sortValues = Collections.emptyList();
  private ValueWidgetConfig _cellValueWidgetConfig;
}
