/*
 * Computes, on the server, a table that maps each option of one single-select range trigger to the
 * value the reflector expression yields for that option, and hands it to the client as JSON. The
 * constructor narrows the trigger list to the one trigger the expression names, and records where
 * that trigger sat in the full list. getAdditionalArgs then builds one [key, value] pair per
 * option, and each value comes from the static getReflectorDisplayValue. That method runs the
 * expression and formats its result according to the aspect type.
 */
package com.elnovio.pl.web.value.reflect;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.value.RangeValueOption;
import com.elnovio.pl.web.value.RangeValueWidget;
import com.elnovio.pl.web.value.SelectValueRenderer;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.Assert;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

/**
 * A MapReflectMethod maps each option of a single range trigger to the value
 * reflected for it.  The reflection is performed on the server and the
 * resulting mapping is sent to the client as a JSON array.
 */
public class MapReflectMethod extends ReflectMethod
{
  private static final String REFLECTION_OPERATION = "map";

  private final BaseMethodCall _expression;
  private final int _valueSymbolPos;
  /**
   * Count before filtering, so each argument array keeps a slot for every original trigger even
   * when only one trigger survives the filter.
   */
  private int _numTriggers;


  protected MapReflectMethod( Reflector reflector, ReflectionTrigger[] triggers, BaseMethodCall expression )
  {
    super( reflector, filterTriggersByExpression( triggers, expression ) );
    _numTriggers = triggers.length;
    // getTriggers() already holds the filtered list, so this finds the kept trigger's slot in the
    // full array; with triggers A, B, C and an expression naming only VALUE2, the kept list is [B]
    // and the position is 1.
    _valueSymbolPos = getValueSymbolPosition( triggers, getTriggers()[0] );
    _expression = expression;
  }

  @Override
  protected String getName()
  {
    return REFLECTION_OPERATION;
  }

  @Override
  protected JSONArray getAdditionalArgs( ReflectAspectType aspectType )
  {
    return buildMapAsJSONArray( getReflector(), getTriggers(), aspectType );
  }

  /**
   * Builds a mapping object that associates range keys with the corresponding
   * reflected value based on calling the Reflector expression on the server.
   * Then return the mapping object so we ship it back to the client as a JSON
   * representation.  Returns null unless there is exactly one single-select
   * range trigger.
   */
  private JSONArray buildMapAsJSONArray( Reflector reflector, ReflectionTrigger[] triggers, ReflectAspectType aspectType )
  {
    JSONArray args = new JSONArray();
    if( triggers.length != 1 || !(triggers[0] instanceof RangeReflectionTrigger) || ((RangeReflectionTrigger)triggers[0]).isMultiSelect() )
    {
      return null;
    }

    RangeReflectionTrigger trigger = (RangeReflectionTrigger)triggers[0];
    List<RangeValueOption> options = trigger.getCurrentOptionList();
    for( RangeValueOption triggerOption: options )
    {
      JSONArray entry = createMapEntry( reflector, trigger, triggerOption, aspectType );
      args.put( entry );
    }
    return args;
  }

  private JSONArray createMapEntry( Reflector reflector, RangeReflectionTrigger trigger, RangeValueOption triggerOption, ReflectAspectType aspectType )
  {
    JSONArray entry = new JSONArray();
    entry.put( triggerOption.getKey() );
    // Only the mapped trigger's slot is filled, so every other trigger value reaches the
    // expression as null for each option.
    Object[] triggerValues = new Object[_numTriggers];
    triggerValues[_valueSymbolPos] = triggerOption.getModelValue();
    // The actual value is the 2nd element of the pair
    Object reflectionDisplayValue = getReflectorDisplayValue( reflector, _expression, aspectType, triggerValues, -1 );
    entry.put( reflectionDisplayValue );
    return entry;
  }

  public static Object getReflectorDisplayValue( Reflector reflector, BaseMethodCall reflectorExpr, ReflectAspectType aspectType, Object[] triggerValues, int triggerIndex )
  {
    // Arguments are the trigger index followed by the trigger values in order; index -1 with
    // values [x, null] gives [-1, x, null].
    Object[] args = new Object[triggerValues.length + 1];
    args[0] = triggerIndex;
    System.arraycopy( triggerValues, 0, args, 1, triggerValues.length );
    Object reflectionValue = reflectorExpr.invoke( (Widget)reflector, args );

    Object reflectionDisplayValue;
    // The "<NOCHANGE>" marker is passed through as is, whatever the aspect type.
    if( "<NOCHANGE>".equals( reflectionValue ) )
    {
      reflectionDisplayValue = "<NOCHANGE>";
    }
    else
    {
      switch( aspectType )
      {
        case VALUE:
          reflectionDisplayValue = reflector.convertReflectionValueToString( reflectionValue );
          // Assert.check gets null when the conversion succeeded and the message only when it
          // returned null.
          Assert.check( reflectionDisplayValue != null ? null : "convertValueToString should never return null" );
          break;
        case OPTIONS:
          reflectionDisplayValue = new JSONArray();
          // The OPTIONS aspect needs the reflector to be both a RangeReflector and a
          // RangeValueWidget, or these casts throw ClassCastException.
          RangeReflector rangeReflector = (RangeReflector)reflector;
          RangeValueWidget rangeWidget = (RangeValueWidget)reflector;
          List modelValueRange = ExpressionUtil.getResultValueAsList( reflectionValue, reflectorExpr.toString() );
          // The result is turned into a list of model values, then into options sorted by group;
          // each option is sent as [key, label], or [key, label, groupLabel] when the group label
          // is non-empty.
          List<RangeValueOption> optionList = SelectValueRenderer.sortOptionListSortedByGroup( rangeWidget, rangeReflector.getOptionList( modelValueRange, null ) );

          for( RangeValueOption item : optionList )
          {
            JSONArray option = new JSONArray();
            option.put( item.getKey() );
            option.put( item.getLabel( rangeWidget ) );
            String groupLabel = item.getGroupLabel( rangeWidget );
            if(!StringUtils.isEmpty(groupLabel))
            {
              option.put( groupLabel );
            }
            ((JSONArray)reflectionDisplayValue).put( option );
          }
          break;
        default:
          // For any other aspect, a null result becomes the empty string and anything else its
          // toString().
          reflectionDisplayValue = (reflectionValue == null) ? "" :  reflectionValue.toString();
          break;
      }
    }
    return reflectionDisplayValue;
  }

  final BaseMethodCall getExpression()
  {
    return _expression;
  }

  /**
   * Matches by identity and falls back to 0 when the trigger is absent, which is also correct when
   * filtering left the array unchanged.
   */
  private static int getValueSymbolPosition( ReflectionTrigger[] triggers, ReflectionTrigger trigger )
  {
    for( int i = 0; i < triggers.length; i++ )
    {
      ReflectionTrigger ref = triggers[i];
      if( ref == trigger )
      {
        return i;
      }
    }
    return 0;
  }

  /**
   * Only with more than one trigger and GS code does this scan for VALUE1 to VALUEn; it reduces
   * the list only when exactly one name is found. With three triggers and code "VALUE3 + 1" it
   * returns [triggers[2]], and with code naming VALUE1 and VALUE2 it returns the full array.
   */
  private static ReflectionTrigger[] filterTriggersByExpression( ReflectionTrigger[] triggers, BaseMethodCall expression )
  {
    List<Integer> found = new ArrayList<Integer>();
    if( triggers.length > 1 && expression.hasGSCode() )
    {
      String exprString = expression.getCodeString();
      for( int i = 0; i < triggers.length; i++ )
      {
        if( exprString.contains( "VALUE" + (i + 1) ) )
        {
          found.add( i );
        }
      }
      if( found.size() == 1 )
      {
        return new ReflectionTrigger[]{triggers[found.get( 0 )]};
      }
    }
    return triggers;
  }
}
