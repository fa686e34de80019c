/*
 * Configuration for a sum footer cell: it holds the footerSumValue one-argument expression, a
 * reflection flag and the config of the column's value widget. The constructor makes the footer
 * non-editable. During type population, the expression's argument is bound to the enclosing
 * iterator's entry name and entry type, and its return type is resolved. getValueTypeForAlignment
 * takes the alignment type from the sum expression when there is no value expression.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.value.CurrencyValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import gw.api.financials.IMoney;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;

public class SumValueWidgetConfig extends ValueWidgetConfig {
  /**
   * Declared with return type "Object"; onPopulateTypes replaces that with the resolved type.
   */
  public OneArgExpression _sumValue = new OneArgExpression( this, "footerSumValue", "Object" );
  private final ValueWidgetConfig _valueWidgetConfig;
  private boolean _sumReflectionAvailable;

  public SumValueWidgetConfig( ValueWidgetConfig valueWidgetConfig ) {
    setEditable( "false" );
    _valueWidgetConfig = valueWidgetConfig;
  }

  /**
   * Delegates to the column's value widget config, so the footer follows the column's setting.
   */
  public boolean allowEditorValueAnnotation() {
    return _valueWidgetConfig.allowEditorValueAnnotation();
  }

  public BaseMethodCall getSumValue() {
    return _sumValue.get();
  }

  public void setSumValue(String expression) {
    _sumValue.set(expression);
  }

  /**
   * Uses the nearest ancestor iterator config; the callers use it without a null check, so this
   * config must sit inside an iterator.
   */
  private IteratorWidgetConfig getIterator() {
    return PCFElementConfigFindUtil.findAncestor(this, IteratorWidgetConfig.class);
  }

  /**
   * Resolving the iterator's value type first makes it available when the sum expression is
   * compiled.
   */
  protected void onPrecompile() {
    super.onPrecompile();

    // resolve the iterator's value type before the sum expression is compiled
    getIterator().getValueType();
  }

  @Override
  public IType getValueTypeForAlignment() {
    if( getValueExpression() == null )
    {
      BaseMethodCall sumValue = getSumValue();
      if( sumValue != null )
      {
        IType returnType = sumValue.getReturnType();
        // Money sums align like money amounts; other return types align as themselves.
        if( TypeSystem.get( IMoney.class ).isAssignableFrom( returnType ) )
        {
          return CurrencyValueWidgetConfig.getMoneyComponentAmountType();
        }
        else
        {
          return returnType;
        }
      }
    }
    return super.getValueTypeForAlignment();
  }

  public void onPopulateTypes( StandardSymbolTable kidMap ) {
    super.onPopulateTypes( kidMap );
    // Runs only when a sum expression is set; the property info is copied from the column's value
    // widget so the footer shares it.
    if (_sumValue.get() != null) {
      LazyType sumType = _sumValue.get().resolveType( kidMap );
      _sumValue.setReturnType( sumType.getNameFromType() );
      _sumValue.setArgName( getIterator().getEntryName() );
      _sumValue.setArgType( getIterator().getEntryTypeForCells().getName() );
      setPropertyInfo( _valueWidgetConfig.getPropertyInfo() );
    }
  }

  /**
   * The footer has no value expression of its own, because its content comes from footerSumValue.
   */
  protected boolean shouldHaveValue() {
    return false;
  }

  public boolean isSumReflectionAvailable() {
    return _sumReflectionAvailable;
  }

  public void setSumReflectionAvailable( boolean sumReflectionAvailable )
  {
    _sumReflectionAvailable = sumReflectionAvailable;
  }
}
