/*
 * Holds a sum widget's configuration: the sum expression, an optional root expression, the GUID of
 * a referenced cell and a reflection flag. The referenced cell config is looked up from the root
 * by GUID on first use and then reused. The value type and property info come from that cell's
 * value widget config. The sum expression's type is also computed lazily, only for Gosu handles,
 * and drives alignment when there is no value expression.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.value.CurrencyValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import gw.api.financials.IMoney;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LocklessLazyVar;

/**
 * The configuration of a widget which displays the sum of the values of a referenced cell.
 */
public class SumValueWidgetConfig extends ValueWidgetConfig {

  private IMethodHandle _sumValue;
  private IMethodHandle _sumValueRoot;

  /**
   * Null when the sum handle is not a GosuMethodHandle; computed once on first access.
   */
  private transient LocklessLazyVar<IType> _sumValueType = new LocklessLazyVar<IType>() {
    @Override
    protected IType init() {
      if ( _sumValue instanceof GosuMethodHandle) {
        return ( (GosuMethodHandle) _sumValue).getExpressionTypeIfExpression();
      }
      return null;
    }
  };
  private String _cellConfigGuid;
  /**
   * Resolved from the config root by _cellConfigGuid on first get and cached afterwards, so the
   * GUID must be set before any getter below is used.
   */
  private LocklessLazyVar<CellWidgetConfig> _cellConfig = new LocklessLazyVar<CellWidgetConfig>() {
    @Override
    protected CellWidgetConfig init() {
      return CellWidgetConfig.findReferencedCell(getRoot(), _cellConfigGuid);
    }
  };
  private boolean _sumReflectionAvailable;

  public IMethodHandle getSumValue() {
    return _sumValue;
  }

  public IType getSumValueType() {
    return _sumValueType.get();
  }

  public IMethodHandle getSumValueRoot() {
    return _sumValueRoot;
  }

  public ValueWidgetConfig getValueWidgetConfig() {
    return _cellConfig.get().getValueWidgetConfig();
  }

  @Override
  public IType getValueType() {
    return getValueWidgetConfig().getValueType();
  }

  @Override
  public IPropertyInfo getPropertyInfo() {
    return getValueWidgetConfig().getPropertyInfo();
  }

  @Override
  public IType getValueTypeForAlignment() {
    // Without a value expression, align the sum based on the type of the sum value, SEE ValueWidgetConfig#getValueTypeForAlignment()
    if(getValueExpression() == null) {
      IMethodHandle sumValue = getSumValue();
      if(sumValue != null) {
        IType returnType = getSumValueType();
        // Example: a sum expression typed as a money type aligns like the money amount component,
        // while a numeric type aligns as that type. A non-Gosu handle gives a null type here.
        if (TypeUtil.isNominallyOrStructurallyAssignable(TypeSystem.get(IMoney.class), returnType)){
          return CurrencyValueWidgetConfig.getMoneyComponentAmountType();
        } else {
          return returnType;
        }
      }
    }
    return super.getValueTypeForAlignment();
  }

  @Override
  protected boolean shouldHaveValue() {
    // The widget has no value binding of its own; it only shows the computed sum.
    return false;
  }

  public boolean isSumReflectionAvailable() {
    return _sumReflectionAvailable;
  }


}
