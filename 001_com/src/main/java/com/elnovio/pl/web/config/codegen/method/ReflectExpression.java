/*
 * Describes a generated expression method whose argument list is derived on each call from the
 * reflect configuration that owns it, not stored. The first argument is always an int trigger
 * index. It is followed by one value argument per trigger id of the ReflectElementConfig, which is
 * the config itself or, for a ReflectConditionElementConfig, its parent. When the wrapped code is
 * exactly VALUE, both lists shrink to the index and a single Object value.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.value.reflect.ReflectConditionElementConfig;
import com.elnovio.pl.web.value.reflect.ReflectElementConfig;

import gw.lang.reflect.IType;

public class ReflectExpression extends BaseExpression
{

  /**
   * Shared placeholder built with nulls and the default return type path skipped; its get() always
   * returns null.
   */
  private static final ReflectExpression NULL = new ReflectExpression( null, null, null )
    {
      public BaseMethodCall get()
      {
        return null;
      }
    };

  /**
   * Defaults the return type to Object.
   */
  public ReflectExpression( PCFElementConfig parentConfig, CharSequence methodName )
  {
    this( parentConfig, methodName, "Object" );
  }

  public ReflectExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType )
  {
    super( parentConfig, methodName, returnType, methodName );
  }

  public BaseMethod getNullInstance()
  {
    return NULL;
  }

  public CharSequence[] getArgNames()
  {
    // Code that is just VALUE gets the two-argument form however many triggers exist.
    if ( get() != null && "VALUE".equals( get().getCodeString() ))
      return new CharSequence[] { "TRIGGER_INDEX", "VALUE" };

    PCFElementConfig config = getConfig();
    ReflectElementConfig reflect;
    if ( config instanceof ReflectConditionElementConfig )
    {
      reflect  = (ReflectElementConfig)config.getParent();
    }
    else
    {
      reflect  = (ReflectElementConfig)config;
    }
    // Missing trigger ids count as one trigger. A single trigger keeps the plain name VALUE, while
    // three triggers give TRIGGER_INDEX, VALUE1, VALUE2 and VALUE3; an empty id array gives only
    // TRIGGER_INDEX.
    int numTriggers = reflect.getTriggerIds() == null ? 1 : reflect.getTriggerIds().length;

    if ( numTriggers == 1 )
    {
      return new CharSequence[] {"TRIGGER_INDEX", "VALUE"};
    }
    else
    {

      CharSequence[] returnList = new CharSequence[numTriggers+1];

      returnList[0] = "TRIGGER_INDEX";
      for( int i = 1; i < returnList.length; i++ )
      {
        returnList[i] = "VALUE" + i;
      }

      return returnList;
    }
  }

  public CharSequence[] getArgTypes()
  {
    if ( get() != null && "VALUE".equals( get().getCodeString() ))
      return new CharSequence[] { "int", "Object" };

    PCFElementConfig config = getConfig();
    ReflectElementConfig reflect;
    if ( config instanceof ReflectConditionElementConfig )
    {
      reflect = (ReflectElementConfig)config.getParent();
    }
    else
    {
      reflect = (ReflectElementConfig)config;
    }
    int numTriggers = reflect.getTriggerIds() == null ? 1 : reflect.getTriggerIds().length;

    // There is no single-trigger branch here, but the layout matches getArgNames. Position i holds
    // the type of trigger i - 1, and a trigger whose type is null is written as ErrorType, so the
    // list keeps its length.
    CharSequence[] returnList = new CharSequence[numTriggers+1];

    returnList[0] = "int";
    for( int i = 1; i < returnList.length; i++ )
    {
      IType triggerType = reflect.getTriggerType( i - 1 );
      if( triggerType != null )
      {
        returnList[i] = triggerType.getName();
      }
      else
      {
        returnList[i] = "ErrorType";
      }
    }

    return returnList;
  }
}
