/*
 * Holds a reflect condition's Boolean condition expression and its value expression, both starting
 * as ReflectExpression instances bound to this config. setValue replaces the value expression with
 * a JavaScript expression when the text starts with "javascript:" in any case, strips that prefix,
 * and then stores the text.
 */
package com.elnovio.pl.web.value.reflect;

import com.elnovio.pl.system.expression.JavaScriptExpression;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.method.BaseExpression;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.ReflectExpression;
import com.elnovio.util.StringUtil;

/**
 * Configuration for conditional reflection: a condition expression and a value
 * expression, which may be given as JavaScript with a "javascript:" prefix.
 */
public class ReflectConditionElementConfig extends PCFElementConfig
{
  private BaseExpression _valueExpression;
  private ReflectExpression _conditionExpression;


  public ReflectConditionElementConfig()
  {
    _conditionExpression = new ReflectExpression( this, "condition", "Boolean" );
    _valueExpression = new ReflectExpression( this, "value" );
  }

  public BaseMethodCall getConditionExpression()
  {
    return _conditionExpression.get();
  }

  public void setCondition( String condition )
  {
    _conditionExpression.set( condition );
  }

  public BaseMethodCall getValueExpression()
  {
    return _valueExpression.get();
  }

  public void setValue( String valueExpression )
  {
    if( StringUtil.startsWithIgnoreCase( valueExpression, "javascript:" ) )
    {
      // The JavaScript form returns Object and takes the trigger values array and an int
      // TRIGGER_INDEX. The field stays replaced, so a later setValue without the prefix still
      // stores into this JavaScript expression.
      _valueExpression = new JavaScriptExpression( this, "valueExpression", "Object", "triggerValues", "Object[]", "TRIGGER_INDEX", "int" );
      valueExpression = valueExpression.substring( "javascript:".length() );
    }
    _valueExpression.set( valueExpression );
  }
}
