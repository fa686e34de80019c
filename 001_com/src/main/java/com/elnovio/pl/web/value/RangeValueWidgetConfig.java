/*
 * Holds the configuration of a widget whose value is chosen from a range of options, keeping
 * expression-backed settings (filter, labels, option icon, new value, autocomplete handler) beside
 * plain flags and sizes. onPopulateTypes runs its own work once per instance, after the superclass
 * has populated the symbol table. It adds the VALUE and VALUES symbols typed from the value type,
 * resolves the filter's result type, and from that result decides whether the filter takes the
 * whole range or one value at a time. It also fills in default label expressions.
 * onVerifyWithTypesPopulated then reports settings that clash with single or multi selection,
 * where multi selection means the value type is an array.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.value.reflect.RangeReflectorConfig;

import gw.lang.GosuShop;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

public class RangeValueWidgetConfig extends ValueWidgetConfig implements RangeReflectorConfig
{
  /**
   * Symbol names put into the symbol table so that a filter expression can refer to one value or
   * to the whole range.
   */
  private static final String VALUE_IN_RANGE_SYMBOL = "VALUE";
  private static final String ENTIRE_VALUE_RANGE_SYMBOL = "VALUES";

  private NoArgExpression _newLabel = new NoArgExpressionAsString(this, "newLabel");
  private final OneArgExpression _filter = new OneArgExpression(this, "filter", "Object");
  private NoArgExpression _noneSelectedLabel = new NoArgExpressionAsString(this, "noneSelectedLabel");
  private boolean _showNoneSelected = true;
  private NoArgExpression _newValue = new NoArgExpressionAsObject(this, "newValue");
  private int _numRows;
  private Integer _width;

  public Integer getWidth()
  {
    return _width;
  }

  /**
   * Stored in an Integer field, so getWidth returns null until this is called.
   */
  @Override public void setWidth( int width )
  {
    this._width = width;
  }

  private final OneArgExpression _optionIcon = new OneArgExpression(this, "optionIcon", "String");

  public BaseMethodCall getOptionIcon()
  {
    return _optionIcon.get();
  }

  /**
   * Takes expression text only; the argument name and type of this expression are set later, in
   * onPopulateTypes.
   */
  protected void setOptionIcon( String optionIcon )
  {
    _optionIcon.set( optionIcon );
  }

  private NoArgExpression _stacked = new NoArgExpressionAsBoolean( this, "stacked" );

  private boolean _isRangeFilter;
  private boolean _shuttleList;

  public BaseMethodCall getStacked()
  {
    return _stacked.get();
  }

  public void setStacked( String stacked )
  {
    this._stacked.set( stacked );
  }

  public void setFilter( String strFilter )
  {
    _filter.set( strFilter );
  }

  /**
   * Private overload used by initFromOtherElement to copy an already-built filter call from
   * another config.
   */
  private void setFilter( BaseMethodCall filter )
  {
    _filter.set( filter );
  }

  public void setShowNoneSelected( boolean showNoneSelected )
  {
    _showNoneSelected = showNoneSelected;
  }

  public void setNewLabel( String newLabel )
  {
    _newLabel.set( newLabel );
  }

  public void setNoneSelectedLabel( String nsl )
  {
    _noneSelectedLabel.set( nsl );
  }

  public void setNewValue( String newValue )
  {
    _newValue.set( newValue );
  }

  public BaseMethodCall getFilter()
  {
    return _filter.get();
  }

  public BaseMethodCall getNewLabel()
  {
    return _newLabel.get();
  }

  public BaseMethodCall getNoneSelectedLabel()
  {
    return _noneSelectedLabel.get();
  }

  public boolean isShowNoneSelected()
  {
    return _showNoneSelected;
  }

  public boolean isShuttleList()
  {
    return _shuttleList;
  }

  public void setShuttleList( boolean shuttleList )
  {
    this._shuttleList = shuttleList;
  }

  private NoArgExpression _autocompleteHandler = new NoArgExpression(this, "autocompleteHandler", "com.elnovio.pl.web.autocomplete.AutocompleteHandler");

  public BaseMethodCall getAutocompleteHandler()
  {
    return _autocompleteHandler.get();
  }

  public void setAutocompleteHandler( String autocompleteHandler )
  {
    this._autocompleteHandler.set( autocompleteHandler );
  }

  public BaseMethodCall getNewValue()
  {
    return _newValue.get();
  }

  private boolean isBooleanType( IType rootType )
  {
    return IJavaType.BOOLEAN.equals(rootType) || IJavaType.pBOOLEAN.equals(rootType); 
  }

  public int getNumRows()
  {
    return _numRows;
  }

  public void setNumRows( int numRows )
  {
    _numRows = numRows;
  }

  /**
   * Guards the body of onPopulateTypes so the symbols, the filter argument and the default labels
   * are set up only once. The super call still runs on every invocation.
   */
  private boolean _localOnPopulateTypesCalled = false;

  @Override public void onPopulateTypes( StandardSymbolTable kidMap )
  {
    super.onPopulateTypes( kidMap );
    if( !_localOnPopulateTypesCalled )
    {
      // With no filter configured, the else branch still sets the argument to VALUE with type
      // "ErrorType".
      if( _filter.get() != null )
      {
        IType valueType = getValueType();
        // Falls back to the error type so that getArrayType below still has a type to work on and
        // both symbols are still registered.
        if (valueType == null)
        {
          valueType = TypeSystem.getErrorType();
        }
        // Both symbols are added before the filter is resolved, so the filter expression may use
        // either of them.
        kidMap.putSymbol( GosuShop.createSymbol( ENTIRE_VALUE_RANGE_SYMBOL, valueType.getArrayType(), null ) );
        kidMap.putSymbol( GosuShop.createSymbol( VALUE_IN_RANGE_SYMBOL, valueType, null ) );
        // Resolves against kidMap, which now holds VALUE and VALUES. The resolved type's name
        // becomes the filter's return type.
        IType filterType = _filter.get().resolveType( kidMap ).get();
        _filter.setReturnType( filterType.getName() );
        // A filter returning a List is applied to the whole range: its argument is VALUES, typed
        // as the array of the value type, and isRangeFilter reports true.
        if (IJavaType.LIST.isAssignableFrom(filterType))
        {
          _filter.setArgName( ENTIRE_VALUE_RANGE_SYMBOL );
          _filter.setArgType( valueType.getArrayType().getName() );
          _isRangeFilter = true;
        }
        else if( isBooleanType(filterType) )
        {
          // A boolean result makes the filter a per-option predicate that receives each VALUE
          // typed as the value type.
          _filter.setArgName( VALUE_IN_RANGE_SYMBOL );
          _filter.setArgType( valueType.getName() );
          _isRangeFilter = false;
        }
        else
        {
          // Any other result type leaves the argument typed "ErrorType". An error-typed result is
          // reported only when it carries a parse exception; any other type gets a precompile
          // error that names it.
          _filter.setArgName( VALUE_IN_RANGE_SYMBOL );
          _filter.setArgType( "ErrorType" );
          if (filterType instanceof IErrorType)
          {
            ParseResultsException error = ((IErrorType) filterType).getError();
            if (error != null)
            {
              PCFVerificationContextImpl.getCurrent().addError( this, "Invalid filter type", "filter", error );
            }
          }
          else
          {
            addPrecompileError( "cannot perform filtering on expression returning " + filterType, null );
          }
        }
      }
      else
      {
        _filter.setArgName( VALUE_IN_RANGE_SYMBOL );
        _filter.setArgType( "ErrorType" );
      }

      // Defaults apply only when no label was configured; each default is a displaykey expression
      // built from the key's tag.
      if( _noneSelectedLabel.get() == null )
      {
        _noneSelectedLabel.set( ("displaykey." + PLDisplayKeys.Java_NameValueView_NoneSelected.getTag()).intern() );
      }
      if( _newLabel.get() == null )
      {
        _newLabel.set( ("displaykey." + PLDisplayKeys.Java_NameValueView_New.getTag()).intern() );
      }
      // The option icon expression receives each option as VALUE, typed by getOptionType, so its
      // type follows the single or multi selection state.
      _optionIcon.setArgName( "VALUE" );
      _optionIcon.setArgType( getOptionType() );
      _localOnPopulateTypesCalled = true;
    }
  }

  /**
   * For multi selection the value type is an array, so each option has the component type: a value
   * type of X[] gives X. Returns null when there is no value type.
   */
  protected String getOptionType()
  {
    IType valueType = getValueType();
    if ( valueType != null )
    {
      return isMultiSelect() ? valueType.getComponentType().getName() : valueType.getName();
    }
    else
    {
      return null;
    }
  }

  @Override protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );
    // Multi selection may post on change only with checkboxes. Single selection rejects a positive
    // row count, shuttleList and checkboxes.
    if( isMultiSelect() )
    {
      if( isPostOnChange() && !isCheckboxes() )
      {
        context.addError( this, "Multi-select inputs can not post on change.", null );
      }
    }
    else
    {
      if( getNumRows() > 0 )
      {
        context.addError( this, "Number of rows can't be specified on a single-selection input.", null );
      }
      if( isShuttleList() )
      {
        context.addError( this, "shuttleList can't be true on a single-selection input.", null );
      }
      if (isCheckboxes())
      {
        context.addError( this, getElementName() + " must be bound to an array or list.", null );
      }
    }
  }

  @Override public void initFromOtherElement( PCFElementConfig otherConfig, IType widgetType )
  {
    super.initFromOtherElement( otherConfig, widgetType );
    // Only the filter is copied from another range config; everything else is left to the
    // superclass.
    if( otherConfig instanceof RangeValueWidgetConfig )
    {
      RangeValueWidgetConfig rangeConfig = (RangeValueWidgetConfig) otherConfig;
      setFilter( rangeConfig.getFilter() );
    }
  }

  /**
   * Fixed at false here, so the smoke-test getters below pick the checkbox type names only where
   * this returns true.
   */
  public boolean isCheckboxes()
  {
    return false;
  }

  protected boolean isRadioButtons()
  {
    return false;
  }

  /**
   * A null value type counts as single selection.
   */
  public boolean isMultiSelect()
  {
    return getValueType() != null && getValueType().isArray();
  }

  /**
   * True only after onPopulateTypes has found a filter returning a List; until then it keeps its
   * default of false.
   */
  public boolean isRangeFilter()
  {
    return _isRangeFilter;
  }


  public static final String SMOKETEST_SELECT_BASE_TYPE = "gw.smoketest.platform.web.SelectElement";
  private static final String SMOKETEST_CHECKBOX_GROUP_TYPE = "gw.smoketest.platform.web.CheckboxGroupElement";
  private static final String SMOKETEST_MULTI_SELECT_BASE_TYPE = "gw.smoketest.platform.web.MultiSelectElement";

  private static final String SMOKETEST_OPTION_BASE_TYPE = "gw.smoketest.platform.web.OptionElement";
  private static final String SMOKETEST_OPTION_FOR_MULTI_BASE_TYPE = "gw.smoketest.platform.web.OptionElementForMulti";
  private static final String SMOKETEST_CHECKBOX_OPTION_BASE_TYPE = "gw.smoketest.platform.web.CheckboxOptionElement";

  /**
   * Checkboxes are tested first, so they take precedence over multi selection when choosing the
   * type name.
   */
  public String getOptionTypeForSmokeTest()
  {
    return isCheckboxes() ? SMOKETEST_CHECKBOX_OPTION_BASE_TYPE :
           isMultiSelect() ? SMOKETEST_OPTION_FOR_MULTI_BASE_TYPE : SMOKETEST_OPTION_BASE_TYPE;
  }

  @Override public String getSmokeTestBaseType()
  {
    return isCheckboxes() ? SMOKETEST_CHECKBOX_GROUP_TYPE :
           isMultiSelect() ? SMOKETEST_MULTI_SELECT_BASE_TYPE : SMOKETEST_SELECT_BASE_TYPE;
  }
}
