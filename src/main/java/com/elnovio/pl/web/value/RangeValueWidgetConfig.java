/*
 * Holds range widget settings: method handles for labels, the filter, the new value, option icons
 * and stacking, plus a row count and multi-select and shuttle-list flags. The icon getters wrap
 * the option-icon fields in Optional. The filter type is worked out lazily from the filter handle,
 * and the row count is exposed only when it is positive.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.icon.ValueWidgetWithIconConfig;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.layout.IStackedConfig;
import com.elnovio.pl.web.value.reflect.RangeReflectorConfig;

import gw.lang.reflect.IType;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Optional;

public class RangeValueWidgetConfig extends ValueWidgetWithIconConfig implements RangeReflectorConfig, IStackedConfig
{
  private IMethodHandle _newLabel;
  private IMethodHandle _filter;
  private IMethodHandle _noneSelectedLabel;
  private IMethodHandle _newValue;
  private int _numRows;
  private boolean _multiSelect;

  /**
   * Worked out on the first getFilterType call and then reused.
   */
  private transient LocklessLazyVar<IType> _filterType = new LocklessLazyVar<IType>()
  {
    @Override
    protected IType init()
    {
      if( _filter instanceof GosuMethodHandle )
      {
        // A filter that is null or not a GosuMethodHandle fails the instanceof check and yields a
        // null type.
        return ((GosuMethodHandle)_filter).getExpressionTypeIfExpression();
      }
      return null;
    }
  };
  private IMethodHandle _optionIcon;
  private IMethodHandle _optionIconColor;
  private String _optionIconType;
  private IMethodHandle _optionIconAltText;
  private IMethodHandle _stacked;
  private boolean _shuttleList;

  @Override
  public Optional<IMethodHandle> getIcon()
  {
    return Optional.ofNullable( _optionIcon );
  }

  @Override
  public Optional<IMethodHandle> getIconColor()
  {
    return Optional.ofNullable( _optionIconColor );
  }

  @Override
  public Optional<String> getIconType()
  {
    return Optional.ofNullable( _optionIconType );
  }

  @Override
  public Optional<IMethodHandle> getIconAltText()
  {
    return Optional.ofNullable( _optionIconAltText );
  }

  @Override
  public IMethodHandle getStacked()
  {
    return _stacked;
  }

  public IMethodHandle getFilter()
  {
    return _filter;
  }

  public IType getFilterType()
  {
    return _filterType.get();
  }

  public IMethodHandle getNewLabel()
  {
    return _newLabel;
  }

  public IMethodHandle getNoneSelectedLabel()
  {
    return _noneSelectedLabel;
  }

  public boolean isShuttleList()
  {
    return _shuttleList;
  }

  public IMethodHandle getNewValue()
  {
    return _newValue;
  }

  public Optional<Integer> getNumRows()
  {
    // For example, 0, which is the default, or -3 gives empty, while 5 gives Optional.of(5).
    if( _numRows <= 0 )
    {
      return Optional.empty();
    }
    else
    {
      return Optional.of( _numRows );
    }
  }

  public boolean isMultiSelect()
  {
    return _multiSelect;
  }
}
