/*
 * Holds the settings of a range value widget: method handles for labels, filter, new value, option
 * icon, stacking and autocomplete, plus a row count and multi-select and shuttle flags. Most
 * getters return the stored values as they are. The icon getters wrap possibly null values in
 * Optional, and getNumRows turns non-positive counts into empty. The filter's expression type is
 * computed lazily on first request and then cached. Subclasses change the kind of widget by
 * overriding isCheckboxes, isRadioButtons and isAutocomplete, which all answer false here.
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

public class RangeValueWidgetConfig extends ValueWidgetWithIconConfig implements RangeReflectorConfig, IStackedConfig {
  private static final String VALUE_IN_RANGE_SYMBOL = "VALUE";
  private static final String ENTIRE_VALUE_RANGE_SYMBOL = "VALUES";

  private IMethodHandle _newLabel;
  private IMethodHandle _filter;
  private IMethodHandle _noneSelectedLabel;
  private IMethodHandle _newValue;
  private int _numRows;
  private boolean _multiSelect;

  /**
   * Resolved on the first get() and then cached. It yields the expression type only when the
   * filter is a GosuMethodHandle, and null otherwise, including when no filter is set, because
   * instanceof is false for null.
   */
  private transient LocklessLazyVar<IType> _filterType = new LocklessLazyVar<IType>()
  {
    @Override
    protected IType init()
    {
      if( _filter instanceof GosuMethodHandle )
      {
        return ((GosuMethodHandle)_filter).getExpressionTypeIfExpression();
      }
      return null;
    }
  };

  public static final String SMOKETEST_SELECT_BASE_TYPE = "gw.smoketest.platform.web.SelectElement";
  private static final String SMOKETEST_CHECKBOX_GROUP_TYPE = "gw.smoketest.platform.web.CheckboxGroupElement";
  private static final String SMOKETEST_MULTI_SELECT_BASE_TYPE = "gw.smoketest.platform.web.MultiSelectElement";
  private static final String SMOKETEST_OPTION_BASE_TYPE = "gw.smoketest.platform.web.OptionElement";
  private static final String SMOKETEST_OPTION_FOR_MULTI_BASE_TYPE = "gw.smoketest.platform.web.OptionElementForMulti";
  private static final String SMOKETEST_CHECKBOX_OPTION_BASE_TYPE = "gw.smoketest.platform.web.CheckboxOptionElement";

  private IMethodHandle _optionIcon;
  private IMethodHandle _optionIconColor;
  private String _optionIconType;
  private IMethodHandle _stacked;
  private boolean _shuttleList;
  private IMethodHandle _autocompleteHandler;

  //Represents the number of rows in a multi-select
  //Or the maximum possible number of rows in a full range

  //------------------------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------------------------
  // BEGIN IIconMixin
  @Override
  public Optional<IMethodHandle> getIcon() {
    // A null handle becomes Optional.empty(), so callers test presence instead of null.
    return Optional.ofNullable( this._optionIcon );
  }

  @Override
  public Optional<IMethodHandle> getIconColor() {
    return Optional.ofNullable( this._optionIconColor );
  }

  @Override
  public Optional<String> getIconType() {
    return Optional.ofNullable( this._optionIconType );
  }
  // END IIconMixin

  @Override
  public IMethodHandle getStacked() {
    // May be null when no stacked handle was configured; unlike the icon getters, it is not
    // wrapped in Optional.
    return _stacked;
  }

  //------------------------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------------------------
  public IMethodHandle getFilter() {
    return _filter;
  }

  public IType getFilterType() {
    // Delegates to the lazy var, so the type lookup is not repeated once a value is cached.
    return _filterType.get();
  }

  public IMethodHandle getNewLabel(){
    return _newLabel;
  }

  public IMethodHandle getNoneSelectedLabel() {
    return _noneSelectedLabel;
  }

  public boolean isShuttleList(){
    return _shuttleList;
  }

  public IMethodHandle getAutocompleteHandler() {
    return _autocompleteHandler;
  }

  //------------------------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------------------------
  public IMethodHandle getNewValue() {
    return _newValue;
  }


  public Optional<Integer> getNumRows(){
    // A zero or negative count means no row count: 0 gives Optional.empty(), 5 gives
    // Optional.of(5).
    if(_numRows<=0){ return Optional.empty(); }
    return Optional.of(_numRows);
  }


  /**
   * Base answer; checkbox variants are expected to override this, as RangeRadioValueWidgetConfig
   * does for isRadioButtons.
   */
  public boolean isCheckboxes() {
    return false;
  }


  /**
   *
   * Radio buttons represent all options that can be selected.
   *
   */
  protected boolean isRadioButtons()
  {
    return false;
  }

  //------------------------------------------------------------------------------------------------------------------
  //------------------------------------------------------------------------------------------------------------------
  public boolean isMultiSelect()
  {
    // Plain stored flag; the renderer also uses it to gate shuttle-list mode.
    return _multiSelect;
  }

  /**
   * Always false here; only an override can turn autocomplete on.
   */
  public boolean isAutocomplete() {
    return false;
  }
}
