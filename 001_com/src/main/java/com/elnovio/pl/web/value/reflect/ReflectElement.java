/*
 * Resolves the trigger ids in its config to value wrappers in onPostCreate, then swaps them for
 * their value widgets in onEnter. getTriggers, and the methods that build reflect methods, must
 * therefore run only after entry. The array position of each trigger matches its VALUE1, VALUE2,
 * ... name, and unresolved ids leave a null slot. getReflectorAspects adds one ReflectAspect for
 * each aspect type that has an expression, built from the parent Reflector and these triggers. The
 * other public methods report on all triggers together: whether any changed, whether all are
 * valid, and their current model values.
 */
package com.elnovio.pl.web.value.reflect;

import com.elnovio.pl.system.expression.JavaScriptExpression;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementByIdAndClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.panel.card.CardWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.IValueWrapper;

import java.util.List;

/**
 * A ReflectElement generates the set of reflect methods of its parent Reflector so that
 * they share a common set of trigger variables (called VALUE1, etc.).
 */
public class ReflectElement extends SymbolProviderElement
{
  /**
   * Holds IValueWrapper objects until onEnter, then ReflectionTrigger value widgets; entries are
   * null for ids that did not resolve.
   */
  IValueWrapper[] _triggers = null;

  /**
   * Iterator entries and cards bound the trigger search, so a trigger in the same entry or card is
   * preferred.
   */
  private static final PCFElementFindCriteria REFLECT_BOUNDARY_CRITERIA = new PCFElementFindCriteria()
  {
    @Override
    public boolean isMatch( PCFElement pcfElement )
    {
      return pcfElement instanceof IteratorEntryWidget || pcfElement instanceof CardWidget;
    }
  };

  public ReflectElement( ReflectElementConfig config )
  {
    super( config );
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context )
  {
    super.onPostCreate( context );
    _triggers = findTriggerWrappers( context );
  }

  @Override
  protected void onEnter()
  {
    super.onEnter();

    // Map the _triggers from their value wrappers to their value widgets, as the
    //  last step of onEnter.
    ReflectionTrigger[] triggers = new ReflectionTrigger[_triggers.length];
    for( int i = 0; i < _triggers.length; i++ )
    {
      if(_triggers[i] != null)
      {
        // A null slot stays null so positions still line up with the VALUE numbering.
        triggers[i] = _triggers[i].getValueWidget();
      }
    }
    // From here the array's runtime type is ReflectionTrigger[], which the cast in getTriggers
    // needs; before onEnter that cast would throw.
    _triggers = triggers;
  }

  public void getReflectorAspects( List<ReflectAspect> allAspects )
  {
    ReflectAspectType[] aspects = ReflectAspectType.values();
    for( ReflectAspectType type : aspects )
    {
      addAspectByType( allAspects, type );
    }
  }

  private void addAspectByType( List<ReflectAspect> allAspects, ReflectAspectType type )
  {
    BaseMethodCall expression = getMethodExpression( type );
    if( expression != null )
    {
      Reflector reflector = getReflector();
      // Server calculation is forced only for non-JavaScript expressions whose reflector requires
      // it for this aspect.
      boolean bForceAJAX = !(expression instanceof JavaScriptExpression.JavaScriptBaseMethodCall) && reflector.isAlwaysCalculateReflectionAtServer( type );
      allAspects.add( new ReflectAspect( type, ReflectMethod.createReflectMethod( expression, reflector, getTriggers(), bForceAJAX ) ) );
    }
  }

  private Reflector getReflector()
  {
    return (Reflector)getParent();
  }

  private IValueWrapper[] findTriggerWrappers( PCFVerificationContext context  )
  {
    String[] triggerIds = getConfig().getTriggerIds();
    if( triggerIds == null )
    {
      return new IValueWrapper[0];
    }

    PCFElement boundaryElement = PCFElementFindUtil.findAncestor( this, REFLECT_BOUNDARY_CRITERIA );
    IValueWrapper[] triggers = new IValueWrapper[triggerIds.length];
    for( int i = 0; i < triggerIds.length; i++ )
    {
      PCFElementByIdAndClassCriteria triggerCriteria = new PCFElementByIdAndClassCriteria( triggerIds[i], IValueWrapper.class );
      // Searches inside the nearest entry or card first, and only if nothing is found there
      // retries with no boundary.
      triggers[i] = findTriggerWithinBoundary( triggerCriteria, boundaryElement );
      if( triggers[i] == null && boundaryElement != null )
      {
        triggers[i] = findTriggerWithinBoundary( triggerCriteria, null );
      }

      // Only plain identifiers are reported; other ids are treated as expressions
      if( triggers[i] == null && !triggerIds[i].matches( ".*[^a-zA-Z0-9_]+.*") )
      {
        context.addError( getCompiledElement(), "Invalid trigger id: " + triggerIds[i], "triggerIds", null );
      }
    }
    return triggers;
  }

  private IValueWrapper findTriggerWithinBoundary( PCFElementByIdAndClassCriteria triggerCriteria, PCFElement boundary )
  {
    // Elements before this one are searched first, so an earlier match wins over a later one.
    IValueWrapper trigger = (IValueWrapper)PCFElementFindUtil.findBefore( this, triggerCriteria, boundary );
    if( trigger == null )
    {
      trigger = (IValueWrapper)PCFElementFindUtil.findAfter( this, triggerCriteria, boundary );
    }
    return trigger;
  }

  public ReflectionTrigger[] getTriggers()
  {
    assert isEntered() : "Should not be called until build up triggers during enter()";
    return (ReflectionTrigger[])_triggers;
  }

  public boolean hasAnyTriggerChanged()
  {
    for( IValueWrapper trigger : _triggers )
    {
      // Null slots are skipped; the cast relies on onEnter having converted the wrappers.
      if( trigger != null && ((ReflectionTrigger)trigger).isValueFromRequestSet() )
      {
        return true;
      }
    }
    return false;
  }

  public boolean areTriggerValuesValid()
  {
    for( IValueWrapper wrapper : _triggers )
    {
      if( wrapper == null )
      {
        continue;
      }
      ReflectionTrigger trigger = ((ReflectionTrigger)wrapper);
      String currentValueAsString = trigger.getCurrentValueAsString();
      try
      {
        // A single UserDisplayableException makes the whole check false, while null slots count as
        // valid.
        trigger.validateReflectorValue( currentValueAsString );
      }
      catch( UserDisplayableException e )
      {
        return false;
      }
    }
    return true;
  }

  public Object[] getTriggerValues()
  {
    Object[] triggerValues = new Object[_triggers.length];
    for( int i = 0; i < _triggers.length; i++ )
    {
      IValueWrapper trigger = _triggers[i];
      // The array keeps one slot per trigger, null where a trigger did not resolve, so index i
      // still matches VALUE(i+1).
      triggerValues[i] = trigger == null ? null : ((ReflectionTrigger)trigger).getCurrentValueAsModelObject();
    }
    return triggerValues;
  }

  private ReflectElementConfig getConfig()
  {
    return (ReflectElementConfig)getCompiledElement();
  }

  public BaseMethodCall getMethodExpression( ReflectAspectType aspect )
  {
    return getConfig().getMethodExpression( aspect );
  }

  public boolean isReflectDirectChangesOnly()
  {
    return getConfig().isReflectDirectChangesOnly();
  }
}
