/*
 * Base for boolean value widgets. The range of choices is fixed to true then false, and each
 * choice's label is the configured label or, when that is null, the default label.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.ArrayList;
import java.util.List;

public abstract class BooleanValueWidget<T extends BooleanValueWidgetConfig>
  extends RangeValueWidget<T>
{
  /**
   * A shared static list filled once in the static block below; its order, true then false, sets
   * the option order.
   */
  private static final List<Boolean> VALUE_RANGE = new ArrayList<>( 2 );

  public BooleanValueWidget( T config )
  {
    super( config );
  }

  static
  {
    VALUE_RANGE.add( Boolean.TRUE );
    VALUE_RANGE.add( Boolean.FALSE );
  }

  @Override
  protected List getModelValueRange()
  {
    return VALUE_RANGE;
  }

  @Override
  protected IMethodHandle getModelValueLabelExpression( Object modelValue )
  {
    boolean value = (Boolean) modelValue;
    if( value )
    {
      if( getConfig().getTrueLabel() == null )
      {
        return getConfig().getDefaultTrueLabel();
      }
      else
      {
        return getConfig().getTrueLabel();
      }
    }
    else
    {
      if( getConfig().getFalseLabel() == null )
      {
        return getConfig().getDefaultFalseLabel();
      }
      else
      {
        return getConfig().getFalseLabel();
      }
    }
  }

  public boolean getBooleanValue()
  {
    Object value = getCurrentValueAsModelObject();
    // A null current value reads as false.
    return value != null && (Boolean) value;
  }
}
