/*
 * Holds the settings of a Reflect element: its trigger ids and one expression per reflected
 * aspect. Each aspect is either a server method call or, when the attribute starts with
 * "javascript:", client JavaScript. onPrecompile first resolves the trigger ids to trigger configs
 * by searching the whole element tree, then builds the VALUE aspect from the "value" attribute or
 * from child ReflectCondition elements. Verification reads the resolved triggers, so it depends on
 * precompile having run first. getMethodExpression maps each ReflectAspectType to its expression.
 */
package com.elnovio.pl.web.value.reflect;

import com.elnovio.pl.system.expression.JavaScriptExpression;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseExpression;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.ReflectExpression;
import com.elnovio.pl.web.config.find.PCFElementConfigByIdAndClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.value.ValueWrapperWidgetConfig;
import com.elnovio.util.ArgCheck;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;

/**
 * Represents <Reflect> and especially the {@code triggerId} attribute.
 */
public class ReflectElementConfig extends PCFElementConfig {
  //Field Variables
  private String[] _triggerIds = null;
  /**
   * If the expression assigned to {@link #_value}, {@link #_available}, {@link #_valueRange} or {@link #_inputMask}
   * begins with "javascript:", it is interpreted as JavaScript; otherwise it is a regular BaseMethodCall.
   * {@link #_custom} is always JavaScript.
   */
  private BaseExpression _value = new ReflectExpression(this, "value");
  private BaseExpression _available = new ReflectExpression(this, "available");
  private BaseExpression _valueRange = new ReflectExpression(this, "valueRange");
  private BaseExpression _inputMask = new ReflectExpression(this, "inputMask");
  /**
   * The JavaScript signature used here and in each setter takes the trigger values as an Object[]
   * named triggerValues and the trigger index as an int.
   */
  private JavaScriptExpression _custom = new JavaScriptExpression(this, "custom", "Object", TRIGGER_VALUES_ARG_NAME,
      "Object[]", TRIGGER_INDEX_ARG_NAME, "int");
  /**
   * Parallel to the trigger id array. It is null until findTriggers runs with ids present, and an
   * entry is null when no matching element was found for that id.
   */
  private IValueWrapperConfig[] _triggers = null;
  /**
   * Filled only by createReflectionValue; it serves as the VALUE aspect in getMethodExpression.
   */
  private BaseExpression _reflectionValue = new ReflectExpression(this, "reflectionValue");
  public static final String TRIGGER_INDEX_ARG_NAME = "TRIGGER_INDEX";
  static final String TRIGGER_VALUES_ARG_NAME = "triggerValues";
  private boolean _reflectDirectChangesOnly;

  //////////////////////////////// Getters and Setters ///////////////////////////////////////

  public BaseMethodCall getAvailable() {
    return _available.get();
  }

  public BaseMethodCall getCustom() {
    return _custom.get();
  }

  public String[] getTriggerIds() {
    return _triggerIds;
  }

  public void setTriggerIds( String[] triggerIds ) {
    _triggerIds = triggerIds;
  }

  public BaseMethodCall getValue() {
    return _value.get();
  }

  /**
   * The prefix test ignores case, so "JavaScript:" also counts, and stripping by length still
   * works. For example, "javascript:triggerValues[0]" is stored as JavaScript code
   * "triggerValues[0]".
   */
  public void setValue( String value ) {
    // override the default "value" attribute if the incoming value is javascript
    if ( com.elnovio.util.StringUtil.startsWithIgnoreCase( value, "javascript:" ) ) {
      _value = new JavaScriptExpression( this, "value", "Object", TRIGGER_VALUES_ARG_NAME, "Object[]", TRIGGER_INDEX_ARG_NAME, "int" );
      value = value.substring( "javascript:".length() );
    }
    _value.set( value );
  }

  public BaseMethodCall getValueRange() {
    return _valueRange.get();
  }

  /**
   * A second call fails once ids are set. commons-lang split treats adjacent commas as one and
   * does not trim, so "a,,b" gives ["a","b"] and "a, b" gives ["a"," b"].
   */
  public void setTriggerIds( String triggerIds ) {
    ArgCheck.satisfiesCriteria( _triggerIds == null, "Can't set _triggerIds twice." );
    _triggerIds = StringUtils.split( triggerIds, ',' );
  }

  /**
   * Same as setValue, except that the JavaScript form is declared to return Boolean.
   */
  public void setAvailable( String available ) {
    // override the default "available" attribute if the incoming available is javascript
    if ( com.elnovio.util.StringUtil.startsWithIgnoreCase( available, "javascript:" ) ) {
      _available = new JavaScriptExpression( this, "available", "Boolean", TRIGGER_VALUES_ARG_NAME, "Object[]", TRIGGER_INDEX_ARG_NAME, "int" );
      available = available.substring( "javascript:".length() );
    }
    _available.set( available );
  }

  public void setValueRange( String valueRange ) {
    if ( com.elnovio.util.StringUtil.startsWithIgnoreCase( valueRange, "javascript:" ) ) {
      _valueRange = new JavaScriptExpression( this, "valueRange", "Object", TRIGGER_VALUES_ARG_NAME, "Object[]", TRIGGER_INDEX_ARG_NAME, "int" );
      valueRange = valueRange.substring( "javascript:".length() );
    }
    _valueRange.set( valueRange );
  }

  /**
   * The custom aspect is always JavaScript, so the prefix is only removed and the expression is
   * never replaced.
   */
  public void setCustom( String custom ) {
    if ( com.elnovio.util.StringUtil.startsWithIgnoreCase( custom, "javascript:" ) ) {
      custom = custom.substring( "javascript:".length() );
    }
    _custom.set( custom );
  }

  public BaseMethodCall getInputMask() {
    return _inputMask.get();
  }

  public void setInputMask( String inputMask ) {
    if ( com.elnovio.util.StringUtil.startsWithIgnoreCase( inputMask, "javascript:" ) ) {
      _inputMask = new JavaScriptExpression( this, "value", "Object", TRIGGER_VALUES_ARG_NAME, "Object[]", TRIGGER_INDEX_ARG_NAME, "int" );
      inputMask = inputMask.substring( "javascript:".length() );
    }
    _inputMask.set( inputMask );
  }

  //////////////////////////// Overridden Methods ////////////////////////////////////////

  @Override
  protected void onPrecompile() {
    // findTriggers must run before createReflectionValue, which reads _triggers for the
    // single-trigger "VALUE" substitution.
    super.onPrecompile();
    findTriggers();
    createReflectionValue();
  }

  @Override
  protected void onVerifyWithTypesPopulated( PCFVerificationContextImpl context ) {
    super.onVerifyWithTypesPopulated( context );

    // A null array means no triggerIds attribute was given, so every check below is skipped.
    if ( _triggers == null ) {
      return;
    }

    boolean hasValidTriggers = true;
    // An empty array can come from an attribute holding only commas, such as ",".
    if ( _triggers.length == 0 ) {
      context.addError( this, "must refer to at least one reflection trigger", null );
      hasValidTriggers = false;
    }

    final String[] triggerIds = getTriggerIds();
    for ( int i = 0; i < _triggers.length; i++ ) {
      final IValueWrapperConfig trigger = _triggers[i];
      if ( trigger == null ) {
        // An unresolved id is reported only when it is a plain identifier. Ids like "a.b" or " b"
        // are not reported, but they still mark the triggers invalid.
        if ( !triggerIds[i].matches( ".*[^a-zA-Z0-9_]+.*" ) ) {
          context.addError( this, "refers to a non-existent trigger ID \"" + triggerIds[i] + "\"", "triggerIds", null );
        }
        hasValidTriggers = false;
      }
      else {
        if ( trigger.isPostOnChange() ) {
          context.addError( this, "Can't reflect off trigger \"" + triggerIds[i] + "\", since postOnChange=true", null );
          hasValidTriggers = false;
        }
        else if ( isTriggerValueParentOfReflectorValue( trigger.getValueExpression(), ((IValueWrapperConfig) getParent()).getValueExpression() ) ) {
          if ( PCFElementConfigFindUtil.findBefore( getParent(), new PCFElementConfigFindCriteria() {
            @Override
            public boolean isMatch( PCFElementConfig pcfElement ) {
              return pcfElement == trigger;
            }
          } ) == null ) {
            context.addError( this, "trigger \"" + triggerIds[i] + "\" is bound to a parent value of this widget, therefore must be located before this widget", null );
            hasValidTriggers = false;
          }
        }

      }
    }

    // The remaining attribute checks run only when every trigger resolved and passed.
    if ( !hasValidTriggers ) {
      return;
    }

    // ReflectConditions are rejected with several triggers because createReflectionValue combines
    // them as conditions on a single value.
    if ( _triggers.length > 1 ) {
      if ( !getChildren( ReflectConditionElementConfig.class ).isEmpty() ) {
        context.addError( this, "cannot have sub ReflectCondition when there are multiple triggers", null );
      }
    }

    BaseMethodCall valueRange = getValueRange();
    // A valueRange whose code is exactly "VALUE" (any case) is allowed even on a non-range
    // reflector.
    if ( valueRange != null && valueRange.hasGSCode() &&
            !"VALUE".equalsIgnoreCase( valueRange.getCodeString() ) &&
            getParent() instanceof ValueWrapperWidgetConfig &&
            !(((ValueWrapperWidgetConfig) getParent()).getValueWidgetConfig() instanceof RangeReflectorConfig)
            ) {
      context.addError( this, "Can't use \"valueRange\" attribute when the reflector widget is not a RangeReflector.", null );
    }

    if ( !getChildren( ReflectConditionElementConfig.class ).isEmpty() && getValue() != null ) {
      context.addError( this, "cannot use both a \"value\" attribute and ReflectConditions in a Reflect", null );
    }

    boolean aspectFound = false;
    // VALUE maps to the reflection value, so a child ReflectCondition alone satisfies this check.
    for ( ReflectAspectType type : ReflectAspectType.values() ) {
      if ( getMethodExpression( type ) != null ) {
        aspectFound = true;
        break;
      }
    }
    if ( !aspectFound ) {
      context.addError( this, "Reflect element must define at least one attribute or have a child ReflectCondition", null );
    }

  }

  //Returns the method expression for the given aspect type
  public BaseMethodCall getMethodExpression( ReflectAspectType type ) {
    switch ( type ) {
      case VALUE:
        return getReflectionValue();
      case AVAILABLE:
        return getAvailable();
      case CUSTOM:
        return getCustom();
      case OPTIONS:
        return getValueRange();
      case MASK:
        return getInputMask();
      default:
        // Adding a ReflectAspectType constant without a case here makes this method throw for it.
        throw new NotImplementedException( "Forgot to implement reflection type? " + type );
    }
  }

  //Utility Functions
  /**
   * Find the trigger configs corresponding to the ids from the "triggerIds" attribute.
   */
  private void findTriggers() {
    String[] triggerIds = getTriggerIds();

    // Climbing to the root lets a trigger be found anywhere in the tree, not just under this
    // element.
    PCFElementConfig rootWidget = this;
    while ( rootWidget.getParent() != null ) {
      rootWidget = rootWidget.getParent();
    }
    if ( triggerIds != null ) {
      _triggers = new IValueWrapperConfig[triggerIds.length];
      for ( int i = 0; i < triggerIds.length; i++ ) {
        // The lookup matches both the id and the IValueWrapperConfig type; a miss leaves a null
        // entry.
        _triggers[i] = (IValueWrapperConfig) PCFElementConfigFindUtil.findDescendent( rootWidget,
            new PCFElementConfigByIdAndClassCriteria( triggerIds[i], IValueWrapperConfig.class ) );
      }
    }
  }

  /**
   * Create a MethodCall or JavaScript for the code that will be evaluated client-side to determine the reflected
   * value.  The code is either the "value" attribute or the concatenation of the children reflect conditions.
   * <p/>
   * If there is a single trigger whose value is an ancestor of the value of the parent widget being reflected,
   * then that ancestor value will be replaced with "VALUE".
   */
  private void createReflectionValue() {
    BaseMethodCall value = getValue();
    // An explicit "value" attribute wins, and both the conditions and the "VALUE" substitution
    // below are skipped.
    if ( value != null ) {
      // JavaScript code is copied into a new JavaScript expression, because _reflectionValue
      // starts as a server ReflectExpression.
      if ( value instanceof JavaScriptExpression.JavaScriptBaseMethodCall ) {
        // Special-case handle JavaScript
        _reflectionValue = new JavaScriptExpression( this, "reflectionValue", "Object", TRIGGER_VALUES_ARG_NAME, "Object[]", TRIGGER_INDEX_ARG_NAME, "int" );
        _reflectionValue.set( value.getCodeString() );
      }
      else {
        _reflectionValue.set( value );
      }
      return;
    }

    List<ReflectConditionElementConfig> reflectConditions = getChildren( ReflectConditionElementConfig.class );
    // Builds a chained ternary. For example, conditions c1 with value v1 and c2 with no value give
    // (c1) ? (v1) : (c2) ? ("<NOCHANGE>") : "<NOCHANGE>".
    if ( !reflectConditions.isEmpty() ) {
      StringBuffer buf = new StringBuffer();

      for ( ReflectConditionElementConfig
          reflectConditionElement : reflectConditions ) {
        // Only use valid (non-null) conditions
        if ( reflectConditionElement.getConditionExpression() == null ) {
          continue;
        }

        buf.append( '(' );
        buf.append( reflectConditionElement.getConditionExpression().getCodeString() );
        buf.append( ") ? (" );

        BaseMethodCall valueExpr = reflectConditionElement.getValueExpression();
        // Both branches append the code string unchanged.
        if ( valueExpr instanceof JavaScriptExpression.JavaScriptBaseMethodCall ) {
          buf.append( valueExpr.getCodeString() );
        }
        else if ( valueExpr != null ) {
          buf.append( valueExpr.getCodeString() );
        }
        else {
          buf.append( '"' ).append( ReflectMethod.NO_CHANGE_STRING ).append( '"' );
        }

        buf.append( ") : " );
      }
      buf.append( '"' ).append( ReflectMethod.NO_CHANGE_STRING ).append( '"' );

      _reflectionValue.set( buf.toString() );
    }

    // With a single resolved trigger, this can overwrite the ternary built above.
    if ( _triggers != null && _triggers.length == 1 && _triggers[0] != null ) {
      // Special handling in the case of a triggerIds and a bound widget, where
      // the value of the trigger is an ancestor to the value of the bound widget, replace
      // with "VALUE".

      BaseMethodCall triggerValueExpr = _triggers[0].getValueExpression();
      BaseMethodCall reflectorValueExpr = ((IValueWrapperConfig) getParent()).getValueExpression();

      // For trigger "policy" and reflector "policy.Address.City", the result is
      // "VALUE.Address.City". The (^|[^.]) group keeps "x.policy" from being replaced and restores
      // the preceding character through $1; \Q..\E makes the trigger code literal.
      if ( isTriggerValueParentOfReflectorValue( triggerValueExpr, reflectorValueExpr ) ) {
        // We have a bound widget and its value is an ancestor of the reflected parent (includes parent)
        String reflectValueExp = reflectorValueExpr.getCodeString().replaceAll(
            "(^|[^.])\\Q" + triggerValueExpr.getCodeString() + "\\E",
            "$1" + ReflectMethod.VALUE_SYMBOL_NAME
        );
        _reflectionValue.set( reflectValueExp );
      }
    }
  }

  private static boolean isTriggerValueParentOfReflectorValue( BaseMethodCall triggerValueExpr, BaseMethodCall reflectorValueExpr ) {
    // The appended dot means "policy" is not a parent of "policyHolder.Name". Both null codes and
    // a missing reflector expression return false.
    return reflectorValueExpr != null && reflectorValueExpr.getCodeString() != null && triggerValueExpr != null && reflectorValueExpr.getCodeString().startsWith( triggerValueExpr.getCodeString() + "." );
  }

  public BaseMethodCall getReflectionValue() {
    return _reflectionValue.get();
  }

  public IType getTriggerType( int index ) {
    // Unresolved or absent triggers report the Object type. The index must still be within the
    // trigger array when it exists.
    return _triggers != null && _triggers[index] != null ? _triggers[index].getValueTypeForReflection() : IJavaType.OBJECT;
  }

  /**
   * Whether reflection should only happen on direct changes of the reflector on the client.
   */
  public boolean isReflectDirectChangesOnly() {
    // Used by ReflectionContext to mark the reflector JSON with DIRECT_ONLY.
    return _reflectDirectChangesOnly;
  }

  /**
   * See {@link #isReflectDirectChangesOnly()}
   */
  public void setReflectDirectChangesOnly( boolean reflectDirectChangesOnly ) {
    _reflectDirectChangesOnly = reflectDirectChangesOnly;
  }
}
