package com.elnovio.pl.web.value.reflect;

import com.elnovio.GWConfigurationException;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.util.Assert;

import gw.api.system.PLConfigParameters;

import java.io.IOException;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the information required for the client-side to reflect view changes.
 */
public class ReflectionContext {
  private static final String REFLECTION_INIT_METHOD = "Reflection.init";
  private static final String POST_ON_CHANGE_INFO_VAR = "postOnChangeInfo";
  private static final String SPELL_CHECK_INFO_VAR = "spellCheckInfo";
  private static final String CHECK_SPELL_ON_CHANGE = "checkSpellOnChange";
  private static final String REFLECT_DIRECT_CHANGES_ONLY = "DIRECT_ONLY";

  private boolean _contextRendered = false;

  // Instance Variables
  /**
   * The reflection info that will be sent to the client
   */
  private final JSONObject _reflectorMap;
  private final JSONArray _postOnChangeArray;

  //add spell checking info if it is on
  private final JSONArray _spellCheckArray;

  // Constructor
  public ReflectionContext() {
    _reflectorMap = new JSONObject();
    _postOnChangeArray = new JSONArray();
    // The array exists only when either spell-check parameter is on. Null makes
    // addSpellCheckWidget a no-op and suppresses rendering.
    _spellCheckArray = isSpellCheckEanbled() ? new JSONArray() : null;
  }

  //Public Functions
  private boolean isSpellCheckEanbled() {
    ServerDependencies.getSystemConfiguration();
    return PLConfigParameters.CheckSpellingOnChange.getValue() || PLConfigParameters.CheckSpellingOnDemand.getValue();
  }

  /**
   * Record information in the context about the reflection aspects of the given reflectorId (reflector's renderId on client).
   *
   * @param aspects part of the entire reflections for the given reflectorId
   */
  public void addAspects( ReflectAspect[] aspects ) {
    // Null or empty aspects record nothing and create no reflector entry.
    int length = aspects == null ? 0 : aspects.length;
    Reflector reflector = null;
    String reflectorId = null;
    JSONObject reflectorJSON = null;
    for ( int i = 0; i < length; i++ ) {
      ReflectAspect aspect = aspects[i];
      // The reflector comes from the first aspect. Every other aspect must share that same
      // instance, compared by identity.
      if ( reflector == null ) {
        reflector = aspect.getMethod().getReflector();
        reflectorId = reflector.getRenderIdForReflection();
        reflectorJSON = getOrCreateReflectorJSON( reflectorId );
        if ( reflector.isReflectDirectChangesOnly() ) {
          reflectorJSON.put( REFLECT_DIRECT_CHANGES_ONLY, true );
        }
      }
      else if ( reflector != aspect.getMethod().getReflector() ) {
        throw new IllegalStateException( "All aspects should be for the same reflector" );
      }

      String aspectTypeKey = aspect.getAspectType().toString();
      // Entries persist in _reflectorMap, so each aspect type may occur once per reflector across
      // all addAspects calls, not just within one.
      if ( reflectorJSON.has( aspectTypeKey ) ) {
        throw new GWConfigurationException( "Multiple Reflect elements with " + aspect.getAspectType() + " found on " + reflector );
      }
      JSONArray reflectMethodJS = aspect.getMethod().toJavaScript( aspect.getAspectType() );
      reflectorJSON.put( aspectTypeKey, reflectMethodJS );
    }
  }

  private JSONObject getOrCreateReflectorJSON( String reflectorId ) {
    if ( _reflectorMap.has( reflectorId ) ) {
      return _reflectorMap.getJSONObject( reflectorId );
    }
    else {
      JSONObject reflectorJSON = new JSONObject();
      _reflectorMap.put( reflectorId, reflectorJSON );
      return reflectorJSON;
    }
  }

  /**
   * Keep track of the whole field post change information .
   *
   * @param renderId The renderId
   */
  public void addPostOnChangeWidget( String renderId ) {
    _postOnChangeArray.put( renderId );
  }

  /**
   * Record the renderId of the widget to be spell checked.
   *
   * @param renderId The renderId
   */
  public void addSpellCheckWidget( String renderId ) {
    if ( needsToRenderSpellCheckInfo() ) {
      _spellCheckArray.put( renderId );
    }
  }

  /**
   * Tells if spell check info has to be rendered
   */
  private boolean needsToRenderSpellCheckInfo() {
    return _spellCheckArray != null;
  }

  /**
   * Flush the reflection info and the post-change info var.
   */
  public void flushReflectionInfoJS( Writer out ) {
    // Flushing is allowed once per context; a second call fails the assertion.
    Assert.check( !_contextRendered ? null : "Shouldn't be called twice." );
    _contextRendered = true;
    try {
      out.write( "\n" );
      out.write( REFLECTION_INIT_METHOD );
      out.write( "(" );
      // toString(1) pretty-prints with a one-space indent.
      out.write( _reflectorMap.toString( 1 ) );
      // false marks the initial render; getAdditionalReflectionJS passes true instead.
      out.write( "," + false + ");\n" ); // false for the initial render

      out.write( "\n" );
      out.write( "var " );
      out.write( POST_ON_CHANGE_INFO_VAR );
      out.write( " = " );
      out.write( _postOnChangeArray.toString() );
      out.write( ";\n" );

      /* spell check info is only rendered when spell checking is enabled through the config parameters */
      if ( needsToRenderSpellCheckInfo() ) {
        out.write( "\n" );
        out.write( "var " );
        out.write( SPELL_CHECK_INFO_VAR );
        out.write( " = " );
        out.write( _spellCheckArray.toString() );
        out.write( ";\n" );
        // checkSpellOnChange is emitted only for the on-change parameter. On-demand alone emits
        // just spellCheckInfo.
        if ( PLConfigParameters.CheckSpellingOnChange.getValue() ) {
          out.write( "\n" );
          out.write( "var " );
          out.write( CHECK_SPELL_ON_CHANGE );
          out.write( " = true;\n" );
        }
      }
    }
    catch ( IOException e ) {
      throw new RuntimeException( e );
    }
  }

  /**
   * Returns the reflection info and the post-change it var.
   *
   * @return javascript to append to the current context
   */
  public String getAdditionalReflectionJS() {
    StringBuffer js = new StringBuffer();
    if ( _postOnChangeArray.length() > 0 ) {
      // Appends to postOnChangeInfo when the client already defines it, otherwise assigns it.
      js.append( "if(!postOnChangeInfo) {postOnChangeInfo = " ).append( _postOnChangeArray.toString() ).append( "} else {postOnChangeInfo = postOnChangeInfo.concat(" ).append( _postOnChangeArray.toString() ).append( ")};\n" );
    }

    // Reflection.init is emitted only when something was recorded, so with nothing recorded the
    // result is an empty string.
    if ( _reflectorMap.length() > 0 ) {
      js.append( REFLECTION_INIT_METHOD ).append( "(" ).append( _reflectorMap.toString( 1 ) ).append( ", true);\n" );
    }
    return js.toString();
  }

}
