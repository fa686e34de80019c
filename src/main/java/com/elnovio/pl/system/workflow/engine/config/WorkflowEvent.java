/*
 * Fires a named event on an entity that is reached through a script symbol of the owning step.
 * generateEvent takes the symbol's value from the step's run-time script context and adds the
 * event to it, if it is event-aware. verify checks the event name against the Message event-name
 * field length. It also checks that the entity name is a symbol of an entity type that fires
 * events. Both methods use getStep, so setStep must be called first.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.EventAware;
import entity.Message;
import entity.Workflow;

import gw.api.locale.DisplayKey;
import gw.datatype.DataTypes;
import gw.entity.IEntityType;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IEventInfo;
import gw.xml.parser2.XMLNodeConvertibleBase;

import org.apache.commons.lang.StringUtils;

public class WorkflowEvent extends XMLNodeConvertibleBase
{
  private String entityName;
  private String _name;
  private WorkflowStep _step;

  public void generateEvent( Workflow workflow )
  {
    // The bean is the value the step's run-time context binds to the configured entity name.
    Object bean = getStep().getScriptContext( workflow).getSymbols().getSymbol( entityName ).getValue();
    // A null value, or one that is not EventAware, ends in IllegalStateException instead of being
    // skipped.
    if (bean != null && bean instanceof EventAware)
    {
      EventAware eaBean = (EventAware)bean;
      eaBean.addEvent(getName());
    }
    else
    {
      throw new IllegalStateException("Cannot generate event with name " + getName() + " on entity " + getEntity() + " as the entity is not an event aware bean");
    }
  }

  public void verify( WorkflowProcessVerificationContext errorContext )
  {
    if( StringUtils.isBlank( _name ) )
    {
      errorContext.addError( _step, DisplayKey.get("Java.WorkflowEvent.BlankEventName") );
    }
    else
    {
      // The limit is the constrained length of the Message event-name field, where the event name
      // is stored.
      final int maxLength = DataTypes.get(Message.EVENTNAME_PROP.get()).asConstrainedDataType().getLength(null, Message.EVENTNAME_PROP.get());

      if( _name.length() > maxLength )
      {
        errorContext.addError( _step, DisplayKey.get("Java.WorkflowEvent.EventNameSize", maxLength) );
      }
    }

    // A plain workflow script context of the process is used, so the entity must be one of its
    // symbols.
    WorkflowScriptContext context = new WorkflowScriptContext( getStep().getWorkflowProcess() );
    ISymbol symbol = context.getSymbols().getSymbol( entityName );
    if( symbol == null )
    {
      errorContext.addError( _step, DisplayKey.get("Java.WorkflowEvent.EntityNotFound", entityName) );
    }
    else if( symbol.getType() instanceof IEntityType )
    {
      IEntityType entityType = (IEntityType)symbol.getType();
      // An entity type whose events are turned off is reported even though the symbol resolves.
      if( !InternalMethods.asIEntityTypeInternal(entityType).getEventType().shouldFireEvents() )
      {
        errorContext.addError( _step, DisplayKey.get("Java.WorkflowEvent.NoEventsOnEntity", entityName) );
      }

    }
    else
    {
      errorContext.addError( _step, DisplayKey.get("Java.WorkflowEvent.EntityNotEntity", entityName) );
    }

  }

  void verifyEventName( WorkflowProcessVerificationContext errorContext, IEntityType entityType )
  {
    // The event passes when any event of the entity type has exactly this name; otherwise an error
    // names both the event and the entity.
    for( IEventInfo ei : entityType.getTypeInfo_Entity().getEvents() )
    {
      if( ei.getName().equals( _name ) )
      {
        return;
      }
    }
    errorContext.addError( _step, DisplayKey.get("Java.WorkflowEvent.EventNotFound", _name, entityName));
  }

  public String getName()
  {
    return _name;
  }

  public void setName( String name )
  {
    _name = name;
  }

  public WorkflowStep getStep()
  {
    return _step;
  }

  public String getEntity()
  {
    return entityName;
  }

  public void setEntity( String entity )
  {
    entityName = entity;
  }

  public void setStep( WorkflowStep step )
  {
    _step = step;
  }

}
