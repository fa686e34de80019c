/*
 * Holds the page settings for one filter option in a toolbar filter: its label, filter,
 * select-on-enter and visibility expressions. It also checks the filter's type. During type
 * population, the filter expression's resolved type is recorded and made its declared return type.
 * Verification then looks for an enclosing iterator config. If that iterator uses a query, the
 * filter must be query-based; otherwise it must be bean-based. onPopulateTypes must therefore run
 * before onVerifyWithTypesPopulated, or no type check takes place.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;

/**
 * @exclude
 */
public class ToolbarFilterOptionElementConfig
  extends PCFElementConfig
{
  private NoArgExpression _label = new NoArgExpressionAsObject( this, "label" );
  /**
   * Declared at first as returning a bean-based filter; onPopulateTypes replaces this with the
   * type the expression actually resolves to.
   */
  private NoArgExpression _filter = new NoArgExpression( this, "filter", BeanBasedQueryFilter.class.getName() );
  private final NoArgExpression _selectOnEnter = new NoArgExpressionAsBoolean( this, "selectOnEnter" );
  private NoArgExpression _visible = new NoArgExpressionAsBoolean( this, "visible" );
  /**
   * Set only when a filter expression exists; while it stays null, verification skips the filter
   * type check entirely.
   */
  private LazyType _filterType;

  public ToolbarFilterOptionElementConfig()
  {
  }

  public BaseMethodCall getSelectOnEnter()
  {
    return _selectOnEnter.get();
  }

  public void setSelectOnEnter( String selectOnEnter )
  {
    _selectOnEnter.set( selectOnEnter );
  }

  public BaseMethodCall getFilter()
  {
    return _filter.get();
  }

  public BaseMethodCall getLabel()
  {
    return _label.get();
  }

  public void setLabel( String label )
  {
    _label.set( label );
  }

  public BaseMethodCall getVisible()
  {
    return _visible.get();
  }

  public void setVisible( String visible )
  {
    _visible.set( visible );
  }

  public void setFilter( String filter )
  {
    _filter.set( filter );
  }

  @Override
  protected void onPopulateTypes( StandardSymbolTable sourceTable )
  {
    super.onPopulateTypes( sourceTable );

    BaseMethodCall filterExpr = _filter.get();
    if( filterExpr != null )
    {
      _filterType = filterExpr.resolveType( sourceTable );
      _filter.setReturnType( _filterType.getNameFromType() );
    }
  }

  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );

    if( _filterType != null )
    {
      // The nearest iterator config above this option decides the required base type; when no
      // iterator is found, the bean-based branch applies.
      IteratorWidgetConfig owningIterator = PCFElementConfigFindUtil.findAncestor( this, IteratorWidgetConfig.class );
      IType type = (IType)_filterType.get();
      if( owningIterator != null && owningIterator.usesQuery() )
      {
        // Assignability allows subtypes, so any subclass of QueryBasedQueryFilter passes this
        // check.
        if( !TypeSystem.get( QueryBasedQueryFilter.class ).isAssignableFrom( type ) )
        {
          context.addError( this, "\"filter\" expects a \"QueryBasedQueryFilter\" instance, not \"" + type + "\", since the owning iterator uses a query", null );
        }
      }
      else
      {
        if( !TypeSystem.get( BeanBasedQueryFilter.class ).isAssignableFrom( type ) )
        {
          context.addError( this, "\"filter\" expects a \"BeanBasedQueryFilter\" instance, not \"" + type + "\"", null );
        }
      }
    }
  }
}
