/*
 * Configures an iterator's add button, defining the toCreateAndAdd, pickLocation and
 * conversionExpression expressions. It installs a shared add listener and by default hides the
 * button on read-only pages. In both onPopulateTypes and verification, the target iterator is the
 * next RowIteratorWidgetConfig found by findAfter; type resolution there sets the expressions'
 * argument and return types, which verification then uses for picker checks.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.config.find.PCFElementConfigByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.listview.RowIteratorWidgetConfig;
import com.elnovio.pl.web.value.PickerHelper;

import gw.lang.GosuShop;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.java.IJavaType;

public class IteratorAddButtonWidgetConfig extends IteratorButtonWidgetConfig
{
  /**
   * The single argument is named CheckedValues and typed Object[]; onPopulateTypes declares the
   * same symbol so the expression resolves.
   */
  private OneArgExpression _toCreateAndAdd =  new OneArgExpression( this, "toCreateAndAdd", "Object", "CheckedValues", "Object[]" );
  private LazyType _toCreateAndAddType;

  protected NoArgExpression _pickLocation = new NoArgExpression( this, "pickLocation", "Object" );
  protected OneArgExpression _conversionExpression = new OneArgExpression( this, "conversionExpression", "Object", "PickedValue", "Object" );

  private static final IteratorAddActionListener ACTION_LISTENER = new IteratorAddActionListener();

  public IteratorAddButtonWidgetConfig()
  {
    setHideIfReadOnly( true );
  }

  protected void onPrecompile()
  {
    super.onPrecompile();

    // The action is replaced only when toCreateAndAdd is set or the button has no children; a
    // button with children and no toCreateAndAdd keeps its existing action.
    if( getToCreateAndAdd() != null || getChildren().isEmpty() )
    {
      setAction( getDefaultActionListener() );
    }
  }

  /**
   * Overridable hook for subclasses that need a different listener.
   */
  protected IteratorAddActionListener getDefaultActionListener()
  {
    return ACTION_LISTENER;
  }

  protected void onPopulateTypes( StandardSymbolTable table )
  {
    super.onPopulateTypes( table );
    BaseMethodCall toCreateAndAddExpr = _toCreateAndAdd.get();
    if( toCreateAndAddExpr != null )
    {
      // The finally pop removes the temporary CheckedValues symbol even if resolution throws, so
      // it cannot leak into later resolution.
      table.pushScope();
      try
      {
        table.putSymbol( GosuShop.createSymbol( "CheckedValues", IJavaType.OBJECT.getArrayType(), null ) );
        _toCreateAndAddType = toCreateAndAddExpr.resolveType( table );
        _toCreateAndAdd.setReturnType( _toCreateAndAddType.getNameFromType() );
      }
      finally
      {
        table.popScope();
      }
    }

    IteratorWidgetConfig iteratorWidget = (IteratorWidgetConfig)
      PCFElementConfigFindUtil.findAfter( this, new PCFElementConfigByClassCriteria( RowIteratorWidgetConfig.class ) );

    // The conversion returns the iterator's entry type by default and takes the pick type as its
    // argument. A pick type that is an array or a List switches the return to an array; for
    // example, entry Foo with pick type List gives a Foo[] return.
    if( iteratorWidget != null && getConversionExpression() != null && iteratorWidget.getEntryType() != null )
    {
      //find out the return type of the conversionExpression by checking the entry type
      //of the referenced iterator, then add it to the expression
      _conversionExpression.setReturnType( iteratorWidget.getEntryType().getName() );

      if( _pickLocation.get() != null )
      {
        IType pickType = PickerHelper.getPickExpressionType( this,
                                                               _pickLocation.get().getCodeString(),
                                                               PCFVerificationContextImpl.getCurrent() );
        if( pickType != null )
        {
          _conversionExpression.setArgType( pickType.getName() );

          if( pickType.isArray() ||
              IJavaType.LIST.isAssignableFrom( pickType ) )
          {
            _conversionExpression.setReturnType( iteratorWidget.getEntryType().getArrayType().getName() );
          }
        }
      }
    }
  }

  public BaseMethodCall getToCreateAndAdd()
  {
    return _toCreateAndAdd.get();
  }

  public void setToCreateAndAdd( String toCreateAndAdd )
  {
    _toCreateAndAdd.set( toCreateAndAdd );
  }

  public LazyType getToCreateAndAddType()
  {
    return _toCreateAndAddType;
  }

  public BaseMethodCall getPickLocation()
  {
    return _pickLocation.get();
  }

  public void setPickLocation( String pickLocation )
  {
    _pickLocation.set( pickLocation );
  }

  public BaseMethodCall getConversionExpression()
  {
    return _conversionExpression.get();
  }

  public void setConversionExpression( String conversionExpression )
  {
    _conversionExpression.set( conversionExpression );
  }

  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context )
  {
    super.onVerifyWithTypesPopulated( context );

    IteratorWidgetConfig iteratorWidget = (IteratorWidgetConfig)
      PCFElementConfigFindUtil.findAfter( this, new PCFElementConfigByClassCriteria( RowIteratorWidgetConfig.class ) );

    if( iteratorWidget != null )
    {
      BaseMethodCall pickLocation = getPickLocation();
      BaseMethodCall conversionExpression = getConversionExpression();

      // Array pick checks run only when the pick location is not a popup and the iterator has a
      // value.
      if( pickLocation != null )
      {
        boolean bPickPopup = PickerHelper.verifyPickLocationIsPopup( this, pickLocation, context );

        if( !bPickPopup && iteratorWidget.getValue() != null )
        {
          IType arrayValueType = iteratorWidget.getValueType();
          PickerHelper.verifyArrayPickExpressions( this, arrayValueType, conversionExpression, pickLocation, context );
        }
      }
      else if( conversionExpression != null )
      {
        // conversionExpression converts a picked value, so it is an error without pickLocation.
        context.addError( this, "Cannot define a \"conversionExpression\" if no \"pickLocation\" is defined", null );
      }
    }
  }

  /**
   * Returns null when no pickLocation is set; otherwise returns the pick expression's return type.
   */
  public IType getPickType()
  {
    BaseMethodCall pickLocation = getPickLocation();
    return pickLocation == null ? null : pickLocation.getReturnType();
  }
}
