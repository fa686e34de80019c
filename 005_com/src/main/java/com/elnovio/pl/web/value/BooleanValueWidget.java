/*
 * Presents a boolean as a two-value range, true then false, and picks each value's label from
 * configuration: the explicit label when set, otherwise the default. It also reads the current
 * value as a primitive and selects boolean sizing.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.WidgetSizingType;

import java.util.ArrayList;
import java.util.List;

public abstract class BooleanValueWidget<T extends BooleanValueWidgetConfig>
  extends RangeValueWidget<T>
{
  public BooleanValueWidget(T config)
  {
    super( config );
  }

  /**
   * Built once by the static block below and shared by every instance.
   */
  private static final List<Boolean> VALUE_RANGE = new ArrayList<Boolean>( 2 );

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
    boolean b = (Boolean) modelValue;
    if( b )
    {
      return ( getConfig().getTrueLabel() == null ) ? getConfig().getDefaultTrueLabel() : getConfig().getTrueLabel();
    }

    return ( getConfig().getFalseLabel() == null ) ? getConfig().getDefaultFalseLabel() : getConfig().getFalseLabel();
  }

  public boolean getBooleanValue()
  {
    Object value = getCurrentValueAsModelObject();
    // A null value counts as false.
    return value != null && (Boolean) value;
  }

  @Override
  protected WidgetSizingType getWidgetSpecificSizingDataType() {
    return WidgetSizingType.BOOL;
  }
}
