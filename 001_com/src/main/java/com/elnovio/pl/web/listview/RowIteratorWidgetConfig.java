/*
 * Configuration for a list-view row iterator, holding checkbox, pick and select, transposition and
 * entries-per-row settings; several setters forward to the entry config. During type population it
 * binds the startChecked expression's argument to the iterated entry. Verification requires at
 * least one entry per row. Transposed or selector iterators must be simple: not inside another
 * RowIterator and with no iterated children besides rows and entries, and a transposed one must be
 * the only non-nested RowIterator in its ListView. Precompile adds a header and footer when
 * missing, and expressionUsesForbiddenSymbols reports which entry or variable names an expression
 * reads.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.system.expression.GosuExpressionAnalysisUtil;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.config.find.PCFElementConfigByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfig;
import com.elnovio.pl.web.iterator.IteratorFooterWidgetConfig;
import com.elnovio.pl.web.iterator.IteratorHeaderWidgetConfig;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.symbol.VariableElement;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.util.ClassUtil;

import gw.api.system.PLConfigParameters;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RowIteratorWidgetConfig extends IteratorWidgetConfig
{
  private String _checkboxVisible;
  /**
   * Boolean expression whose single argument's name and type are filled in by onPopulateTypes.
   */
  private OneArgExpression _startChecked = new OneArgExpression(this, "startChecked", "Boolean");

  private boolean _hideCheckBoxesIfReadOnly;
  private boolean _transposed;
  private int _numDataEntriesPerRow = 1;
  private boolean _hasCheckBoxes = false;

  public RowIteratorWidgetConfig()
  {
    // Page size defaults from a configuration parameter, and the select label is built from the
    // Select button's display key tag.
    _pageSize = PLConfigParameters.ListViewPageSizeDefault.getValue().intValue();
    setSelectLabel( "displaykey." + PLDisplayKeys.Button_Select.getTag() );
  }

  public void setCanPick( String canPick )
  {
    getEntryConfig().setCanPick( canPick );
  }

  public String getCheckboxVisible()
  {
    return _checkboxVisible;
  }

  /**
   * Returns the same stored string as getCheckboxVisible.
   */
  public String getCheckboxVisibleExpression()
  {
    return _checkboxVisible;
  }

  public void setCheckboxVisible(String checkboxVisible)
  {
    // Kept here and also forwarded to the entry config.
    _checkboxVisible = checkboxVisible;
    getEntryConfig().setCheckboxVisible( checkboxVisible );
  }

  public boolean isHasCheckBoxes()
  {
    // True whenever a toRemove setting is present, whatever the flag holds.
    return getToRemove() != null || _hasCheckBoxes;
  }

  public void setHasCheckBoxes(boolean hasCheckBoxes)
  {
    _hasCheckBoxes = hasCheckBoxes;
  }

  public boolean isHideCheckBoxesIfReadOnly()
  {
    return _hideCheckBoxesIfReadOnly;
  }

  public void setHideCheckBoxesIfReadOnly( boolean hideCheckBoxesIfReadOnly )
  {
    _hideCheckBoxesIfReadOnly = hideCheckBoxesIfReadOnly;
  }

  public int getNumDataEntriesPerRow()
  {
    return _numDataEntriesPerRow;
  }

  public void setNumDataEntriesPerRow( int numDataEntriesPerRow )
  {
    _numDataEntriesPerRow = numDataEntriesPerRow;
  }

  public void setPickValue( String pickValue )
  {
    getEntryConfig().setPickValue( pickValue );
  }

  BaseMethodCall getPickValue()
  {
    return getEntryConfig().getPickValue();
  }

  public BaseMethodCall getStartChecked()
  {
    return _startChecked.get();
  }

  public void setStartChecked( String startChecked )
  {
    _startChecked.set( startChecked );
  }

  public boolean isTransposed()
  {
    return _transposed;
  }

  public void setTransposed( boolean transposed )
  {
    _transposed = transposed;
  }

  public void setSelectLabel( String selectLabel )
  {
    getEntryConfig().setSelectLabel( selectLabel );
  }

  @Override
  public void onPopulateTypes( StandardSymbolTable kidMap )
  {
    super.onPopulateTypes(kidMap);

    // The argument is named after the iterated entry and typed with the entry type used by cells.
    _startChecked.setArgName(getEntryName());
    _startChecked.setArgType(getEntryTypeForCells().getName());
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context)
  {
    super.onVerifyWithTypesPopulated(context);

    int numDataEntriesPerRow = getNumDataEntriesPerRow();
    // Zero or a negative count is reported, for example 0 gives a message ending in ": 0".
    if ( numDataEntriesPerRow < 1 )
    {
      context.addError(this, "\"numDataEntriesPerRow\" can not be less than 1: " + numDataEntriesPerRow, null);
    }

    if ( isTransposed() )
    {
      verifySimpleIterator( context, "transposed");

      ListViewWidgetConfig listView = PCFElementConfigFindUtil.findAncestor(this, ListViewWidgetConfig.class);
      if (listView != null)
      {
        // This iterator is among the non-nested ones when it is not nested, so more than one means
        // the ListView holds another.
        List<RowIteratorWidgetConfig> rowIterators = PCFElementConfigFindUtil.findNonNestedDescendents(listView, new PCFElementConfigByClassCriteria(RowIteratorWidgetConfig.class));
        if ( rowIterators.size() > 1 )
        {
          context.addError(this, "is transposed, but the parent ListView contains other RowIterator", null);
        }
      }
    }

    if ( hasSelectorColumn() )
    {
      verifySimpleIterator( context, "selectorValue" );
    }
  }

  private void verifySimpleIterator(PCFVerificationContextImpl context, String attribute) {
    // Stops at the nearest RowIterator or ListView ancestor; the error fires only when a
    // RowIterator is nearer.
    PCFElementConfig ancestor = PCFElementConfigFindUtil.findAncestor(this, new PCFElementConfigFindCriteria()
    {
      @Override
      public boolean isMatch(PCFElementConfig pcfElement)
      {
        return pcfElement instanceof RowIteratorWidgetConfig || pcfElement instanceof ListViewWidgetConfig;
      }
    });
    if (ancestor instanceof RowIteratorWidgetConfig)
    {
      context.addError(this, "\"" + attribute + "\" can not be set when used inside another RowIterator.", null );
    }

    // Checks only direct children, and names only the first iterated widget that is neither a row
    // nor an entry.
    PCFElementConfig unsupportedChild = PCFElementConfigFindUtil.findChild(this, new PCFElementConfigFindCriteria()
    {
      @Override
      public boolean isMatch(PCFElementConfig pcfElement)
      {
        return pcfElement instanceof WidgetConfig && isIteratedContent(pcfElement) &&
                !(pcfElement instanceof RowWidgetConfig) && !(pcfElement instanceof IteratorEntryWidgetConfig);
      }
    });
    if (unsupportedChild != null )
    {
      context.addError(this, "\"" + attribute + "\" can not be set when child \"" +
              ClassUtil.getClassNameNoPackage(unsupportedChild.getClass()) + "\" element exists.", null );
    }
  }

  public boolean hasSelectorColumn()
  {
    return getEntryConfig().getPickValue() != null;
  }

  @Override
  protected void onPrecompile()
  {
    super.onPrecompile();

    // Header and footer are added only when absent, so configured ones are kept.
    if (PCFElementConfigFindUtil.findChild(this, IteratorHeaderWidgetConfig.class) == null)
    {
      addChild(new IteratorHeaderWidgetConfig());
    }
    if (PCFElementConfigFindUtil.findChild(this, IteratorFooterWidgetConfig.class) == null)
    {
      addChild(new IteratorFooterWidgetConfig());
    }
  }

  public List<String> expressionUsesForbiddenSymbols(String visibleExpression, ISymbolTable symbolTable)
  {
    // Candidates are the entry name plus the name of every VariableElement descendant. The list
    // returned holds those the expression reads, in that order, and is empty if it reads none.
    List<String> forbiddenVars = new ArrayList<String>();
    List<String> symbols = new ArrayList<String>();
    symbols.add( getEntryName() );
    Iterator variables = iterateDescendents(this, VariableElement.class);
    while ( variables.hasNext() )
    {
      symbols.add( ((VariableElement) variables.next()).getName() );
    }
    for ( String symbol : symbols )
    {
      if ( GosuExpressionAnalysisUtil.accessesSymbol( visibleExpression, symbol, symbolTable ) )
      {
        forbiddenVars.add( symbol );
      }
    }

    return forbiddenVars;
  }
}
