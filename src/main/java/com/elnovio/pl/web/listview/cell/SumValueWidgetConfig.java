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
 * Config for a sum widget. It holds the sum expression, an optional root expression and the
 * reflection flag. Value type and property info come from the value widget config of a referenced
 * cell, found lazily by GUID from the config root. When there is no value expression, alignment
 * follows the sum expression's return type.
 */
public class SumValueWidgetConfig extends ValueWidgetConfig {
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
    if( getValueExpression() == null ) {
      IMethodHandle sumValue = getSumValue();
      if( sumValue != null ) {
        IType returnType = getSumValueType();
        // Money-typed sums align like a money amount rather than like the IMoney type itself.
        if( TypeUtil.isNominallyOrStructurallyAssignable( TypeSystem.get( IMoney.class ), returnType ) ) {
          return CurrencyValueWidgetConfig.getMoneyComponentAmountType();
        }

        return returnType;
      }
    }

    return super.getValueTypeForAlignment();
  }

  public boolean isSumReflectionAvailable() {
    return _sumReflectionAvailable;
  }

  private IMethodHandle _sumValue;
  private IMethodHandle _sumValueRoot;
  /**
   * Computed once, and only for Gosu method handles; it is null otherwise. The field is transient,
   * so it is not serialized.
   */
  private transient LocklessLazyVar<IType> _sumValueType = new LocklessLazyVar<IType>() {
    @Override
    protected IType init() {
      if (_sumValue instanceof GosuMethodHandle) {
        return ((GosuMethodHandle) _sumValue).getExpressionTypeIfExpression();
      }
      return null;
    }
  };
  
  private String _cellConfigGuid;
  private LocklessLazyVar<CellWidgetConfig> _cellConfig = new LocklessLazyVar<CellWidgetConfig>() {
    @Override
    protected CellWidgetConfig init() {
      // Resolved on first access, so the config tree must be complete by then for getRoot to find
      // the cell.
      return CellWidgetConfig.findReferencedCell( getRoot(), _cellConfigGuid );
    }
  };
  
  private boolean _sumReflectionAvailable;
}
