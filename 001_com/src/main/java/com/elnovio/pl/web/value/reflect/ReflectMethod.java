package com.elnovio.pl.web.value.reflect;

import com.elnovio.pl.system.expression.JavaScriptExpression;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Model for a method to send to the client-side JS.  Reflection methods are used to calculate the aspects of a widget
 * like its range, visibility, enabled state, etc.
 */
public abstract class ReflectMethod {

  /**
   * Symbol name for naming the thing itself
   */
  protected static final String VALUE_SYMBOL_NAME = "VALUE";

  /**
   * Symbol name for the case where the reflector does not want to change the target widget
   */
  protected static final String NO_CHANGE_STRING = "<NOCHANGE>";

  private final Reflector _reflector;
  private final ReflectionTrigger[] _triggers;

  /**
   * Matches "VALUE" followed by digits, e.g. "VALUE2".
   */
  private static final String SIMPLE_REFLECTION_CODE_REGEXPR = "^VALUE([0-9]+)$";

  protected ReflectMethod( Reflector reflector, ReflectionTrigger[] triggers ) {
    _reflector = reflector;
    _triggers = triggers;
  }

  /**
   * The main factory method.  Using the supplied methodExpression, return the appropriate
   * sub-class representing the method to be evaluated by the client.
   *
   * @param methodExpression The contents of the method session
   * @param reflector        The reflector
   * @param triggers         The triggers to the reflector method
   * @param bServer          Do not allow simple reflect methods for server
   * @return The ReflectMethod object
   */
  public static ReflectMethod createReflectMethod( BaseMethodCall methodExpression, Reflector reflector, ReflectionTrigger[] triggers, boolean bServer ) {
    // On the server, every expression becomes a MapReflectMethod.
    if ( !bServer ) {
      if ( methodExpression.hasGSCode() ) {
        // Only an exact, case-sensitive "VALUE" reflects all triggers' values directly.
        if ( "VALUE".equals( methodExpression.getCodeString() ) ) {
          return new SimpleReflectMethod( reflector, triggers );
        }
        else if ( (methodExpression.getCodeString() != null) && methodExpression.getCodeString().matches( "^VALUE([0-9]+)$" ) ) {
          // A plain VALUEn expression reflects only the n-th (1-based) trigger.
          Matcher matcher = Pattern.compile( SIMPLE_REFLECTION_CODE_REGEXPR ).matcher( methodExpression.getCodeString() );
          // matches() must run before group() can read the captured number.
          matcher.matches();
          // "VALUE2" keeps only triggers[1]. The number must lie within the trigger count.
          int index = Integer.parseInt( matcher.group( 1 ) ) - 1;
          ReflectionTrigger[] filteredTriggers = new ReflectionTrigger[]{triggers[index]};
          return new SimpleReflectMethod( reflector, filteredTriggers );
        }
      }
      // GS code other than the VALUE forms skips this and falls back to the map method.
      if ( methodExpression instanceof JavaScriptExpression.JavaScriptBaseMethodCall ) {
        return new JavaScriptReflectMethod( reflector, triggers, (JavaScriptExpression.JavaScriptBaseMethodCall) methodExpression );
      }
    }

    // use the map-based reflect method as a fall-back
    return new MapReflectMethod( reflector, triggers, methodExpression );
  }

  /**
   * Return the JSON representation of this method so it can be sent to the client.
   */
  public final JSONArray toJavaScript( ReflectAspectType aspectType ) {
    final JSONArray value = new JSONArray();
    value.put( getName() );
    // The shape is [name, [trigger render ids...]], plus an additional args element only when it
    // is non-null.
    value.put( new JSONArray( Arrays.asList( getTriggerIds() ) ) );

    final Object additionalArgs = getAdditionalArgs( aspectType );
    if ( additionalArgs != null ) {
      value.put( additionalArgs );
    }
    return value;
  }

  ///////////////////////////////////// Local functions ////////////////////////////////////////////

  private String[] getTriggerIds() {
    final String[] ids = new String[_triggers.length];
    for ( int i = 0; i < _triggers.length; i++ ) {
      ReflectionTrigger trigger = _triggers[i];
      // Render IDs are kept in the order of the triggers array, which the client relies on to pair
      // positions.
      ids[i] = trigger.getRenderIdForReflection();
    }
    return ids;
  }

  /**
   * @return the name of this method
   */
  protected abstract String getName();

  /**
   * Allow for sub-classes to provide additional arguments to a reflection method if they have to.
   */
  protected JSONArray getAdditionalArgs( ReflectAspectType aspectType ) {
    return null; // subclasses can override if necessary
  }

  /////////////////////////////////////////// Getters and Setters //////////////////////////////////////////

  public final Reflector getReflector() {
    return _reflector;
  }

  protected final ReflectionTrigger[] getTriggers() {
    return _triggers;
  }
}
