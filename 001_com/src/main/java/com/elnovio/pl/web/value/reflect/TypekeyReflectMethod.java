package com.elnovio.pl.web.value.reflect;

import com.elnovio.pl.web.value.RangeValueOption;
import com.elnovio.pl.web.value.TypeKeyValueWidget;
import com.elnovio.pl.web.value.TypeKeyValueWidgetKeyFilter;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.Assert;

import gw.entity.TypeKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of ReflectMethod for typekey filtering.
 */
public class TypekeyReflectMethod
    extends ReflectMethod {
  private static final String REFLECTION_OPERATION = "filter";

  /**
   * Return a TypekeyReflectMethod for the given typeKeyReflector.
   *
   * @param typeKeyReflector The reflector from which to apply typekey filter
   * @param keyFilters       The list of drop down filters that can filter the options
   * @return The TypekeyReflectMethod object
   */
  public static TypekeyReflectMethod getTypeKeyFilterMethod( TypeKeyValueWidget typeKeyReflector, TypeKeyValueWidgetKeyFilter[] keyFilters ) {
    // Null or empty filters yield no method.
    if ( keyFilters == null || keyFilters.length == 0 ) {
      return null;
    }
    List optionFilters = new ArrayList();
    boolean needsClientReflection = false;
    for ( int i = 0; i < keyFilters.length; i++ ) {
      TypeKeyValueWidgetKeyFilter keyFilter = keyFilters[i];
      TypeKeyValueWidget filterWidget = keyFilter.getFilterWidget();
      if ( filterWidget != null ) {
        // If every filter widget posts on change, no client-side method is created.
        if ( !needsClientReflection && !filterWidget.isPostOnChange() ) {
          needsClientReflection = true;
        }
        // Key filters without a filter widget are skipped.
        optionFilters.add( filterWidget );
      }
    }

    if ( optionFilters.isEmpty() || !needsClientReflection ) {
      // no filter on the way
      return null;
    }

    // The triggers are the filter widgets, in keyFilters order.
    return new TypekeyReflectMethod( typeKeyReflector, (ReflectionTrigger[]) optionFilters.toArray( new ReflectionTrigger[optionFilters.size()] ) );
  }

  private TypekeyReflectMethod( Reflector reflector, ReflectionTrigger[] triggers ) {
    super( reflector, triggers );
  }

  /**
   * The args for the reflection method: one entry per option of the reflector, each an array holding
   * <code>[key, label]</code> followed, for typekey options, by a map from filter render id to the filter values
   * the option belongs to.
   *
   * @param reflector the typekey reflector whose options are described
   * @return JSON array of JSON object representing the arguments
   */
  private JSONArray buildArgsForJavaScript( Reflector reflector ) {
    /* We need to map filter widget to its type list to associate them with type keys that belong to them. */
    ReflectionTrigger[] triggers = getTriggers();
    // Keyed by typelist relative name; two triggers on the same typelist fail the assertion.
    Map/*<String name, ReflectionTrigger trigger>*/ filterMap = new HashMap( triggers.length );
    for ( int i = 0; i < triggers.length; i++ ) {
      ReflectionTrigger trigger = triggers[i];
      // The cast holds because the factory only ever adds TypeKeyValueWidget filter widgets as
      // triggers.
      TypeKeyValueWidget typeKeyTrigger = (TypeKeyValueWidget) trigger;
      Object oldId = filterMap.put( typeKeyTrigger.getTypeList().getRelativeName(), trigger );
      Assert.check( oldId == null ? null : "Duplicate typlelist found in triggers: " + typeKeyTrigger.getTypeList().getRelativeName() );
    }

    /* make a typekey list that goes into JavaScript */
    JSONArray args = new JSONArray();
    TypeKeyValueWidget typeKeyReflector = (TypeKeyValueWidget) reflector;
    // Lists options for every typekey of the reflector's typelist.
    List optionList = typeKeyReflector.getOptionList( typeKeyReflector.getTypeList().getTypeKeys(), null );
    for ( int i = 0; i < optionList.size(); i++ ) {
      RangeValueOption typeKeyOption = (RangeValueOption) optionList.get( i );
      final JSONArray op = new JSONArray();

      op.put( typeKeyOption.getKey() );
      op.put( typeKeyOption.getLabel( typeKeyReflector ) );

      JSONArray arg = new JSONArray();
      arg.put( op ); // index 0 in arg

      TypeKey typeKey = (TypeKey) typeKeyOption.getModelValue();
      // An option without a TypeKey model value carries only its [key, label] entry and no filter
      // map.
      if ( typeKey != null ) {
        final JSONObject/*<String name, <String name>>*/ cats = new JSONObject();

        TypeKey[] categories = typeKey.getCategories();
        for ( int j = 0; j < categories.length; j++ ) {
          TypeKey category = categories[j];
          // A category whose typelist matches no filter trigger is ignored.
          String filterTLName = category.getIntrinsicType().getRelativeName();

          ReflectionTrigger trigger = (ReflectionTrigger) filterMap.get( filterTLName );

          if ( trigger != null ) {
            String filterId = trigger.getRenderIdForReflection();
            // Several categories from one filter's typelist accumulate under that filter's render
            // id, e.g. {"f1": ["A","B"]}.
            if ( !cats.has( filterId ) ) {
              cats.put( filterId, new JSONArray() );
            }

            JSONArray supportedValues = (JSONArray) cats.get( filterId );

            String dispValue = trigger.convertValueToString( category );

            supportedValues.put( dispValue );
          }
        }
        arg.put( cats ); // index 1 in arg
      }

      args.put( arg );
    }

    return args;
  }

  /**
   * Return the name of this method, which is "filter".
   */
  @Override
  protected String getName() {
    return REFLECTION_OPERATION;
  }

  /**
   * Returns the typekey filter arguments; only the OPTIONS aspect is supported.
   */
  @Override
  protected JSONArray getAdditionalArgs( ReflectAspectType aspectType ) {
    // Only OPTIONS is supported; any other aspect fails the argument check.
    ArgCheck.satisfiesCriteria( aspectType == ReflectAspectType.OPTIONS, "Filter Reflection does not support aspect: " + aspectType.toString() );
    return buildArgsForJavaScript( getReflector() );
  }
}
