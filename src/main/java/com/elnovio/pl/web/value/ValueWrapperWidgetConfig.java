/*
 * Holds a value wrapper's value, label and label style class expressions and its horizontal and
 * vertical alignment. The value type is derived from the kind of value handle. Post-on-change and
 * the reflection type are answered by the child ValueWidgetConfig.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.BooleanMethodHandle;
import com.elnovio.pl.web.config.expression.DisplayKeyMethodHandle;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.config.types.WidgetVerticalAlignment;
import com.elnovio.pl.web.value.reflect.IValueWrapperConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

public abstract class ValueWrapperWidgetConfig extends WidgetConfig implements IValueWrapperConfig
{
  private IMethodHandle _value;
  private IMethodHandle _label;
  private String _labelStyleClass;
  private WidgetAlignment _align;
  private WidgetVerticalAlignment _verticalAlign;

  @Override
  public IType getValueType()
  {
    // The type follows the handle kind: a Gosu handle gives its expression type, a boolean handle
    // gives Boolean, and a display-key handle gives String. A missing value or any other handle
    // kind yields the error type.
    if( _value == null )
    {
      return TypeSystem.getErrorType();
    }

    if( _value instanceof GosuMethodHandle )
    {
      return ( (GosuMethodHandle) _value ).getExpressionTypeIfExpression();
    }
    else if( _value instanceof BooleanMethodHandle )
    {
      return JavaTypes.BOOLEAN();
    }
    else if( _value instanceof DisplayKeyMethodHandle )
    {
      return JavaTypes.STRING();
    }

    return TypeSystem.getErrorType();
  }

  public final ValueWidgetConfig getValueWidgetConfig()
  {
    // Found among the child configs by class. isPostOnChange and getValueTypeForReflection both
    // depend on it.
    return getChild( ValueWidgetConfig.class );
  }

  @Override
  public boolean allowsRenderId()
  {
    // Wrapper configs never get their own render id.
    return false;
  }

  @Override
  public IMethodHandle getValueExpression()
  {
    return _value;
  }

  public IMethodHandle getLabel()
  {
    return _label;
  }

  public WidgetAlignment getAlign()
  {
    return _align;
  }

  public WidgetVerticalAlignment getVerticalAlign()
  {
    return _verticalAlign;
  }

  public String getLabelStyleClass()
  {
    return _labelStyleClass;
  }

  @Override
  public boolean isPostOnChange() {
    return getValueWidgetConfig().isPostOnChange();
  }

  @Override
  public IType getValueTypeForReflection() {
    return getValueWidgetConfig().getValueTypeForReflection();
  }

  /**
   * Replaces the handle that both getValueType and getValueExpression read.
   */
  public final void setValueExpression( IMethodHandle value )
  {
    _value = value;
  }


}
