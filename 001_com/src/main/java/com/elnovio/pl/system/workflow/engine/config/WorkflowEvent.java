/*
 * Configures an event raised on a bean that a step's scripts can see under a symbol name.
 * generateEvent resolves that symbol in the step's run-time script context and adds the event name
 * to the bean, which must be an EventAwareBean. At load time verify checks that the name is
 * present and fits. It also checks that the symbol exists in the process's base script context and
 * names an entity type whose events fire.
 */
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.workflow.Workflow;

import gw.datatype.DataTypes;
import gw.entity.IEntityType;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IEventInfo;
import gw.xml.parser2.XMLNodeConvertibleBase;

import org.apache.commons.lang.StringUtils;

/**
 * XML serialized Workflow Event that is fired on the specified entity
 * (by entity name). The event contained within the configuration is an event on the specified
 * entity (see IEventInfo class).
 * <p/>
 * If the specified entity is not event aware, an exception is thrown
 */

public class WorkflowEvent extends XMLNodeConvertibleBase {
    private String entity;
    private String _name;

    private WorkflowStep _step;

    public void generateEvent(Workflow workflow) {
        Object bean = this.getStep().getScriptContext(workflow).getSymbols().getSymbol(entity).getValue();
        // A null or non event-aware bean throws IllegalStateException rather than being ignored.
        if (bean != null && bean instanceof EventAwareBean) {
            EventAwareBean eaBean = (EventAwareBean) bean;
            eaBean.addEvent(getName());
        }
        else
        {
            throw new IllegalStateException("Cannot generate event with name " + getName() + " on entity " + getEntity() + " as the entity is not an event aware bean");
        }
    }

    public void verify(WorkflowProcessVerificationContext errorContext) {
        if (StringUtils.isBlank(_name))
          errorContext.addError(_step, PLDisplayKeys.Java_WorkflowEvent_BlankEventName.localize());
        else
        {
          // The limit comes from the event name property on the message entity, so the name must
          // fit that field.
          int maxLength = DataTypes.get(MessageBase.EVENTNAME_PROP.get()).asConstrainedDataType().getLength(null,
            MessageBase.EVENTNAME_PROP.get());
          if (_name.length() > maxLength)
            errorContext.addError(_step, PLDisplayKeys.Java_WorkflowEvent_EventNameSize.localize(maxLength));
        }
        // The entity check runs even after a blank-name error, so one element can report both.
        WorkflowScriptContext context = new WorkflowScriptContext(this.getStep().getWorkflowProcess());
        ISymbol symbol = context.getSymbols().getSymbol(entity);

        if (symbol == null) {
          errorContext.addError(_step, PLDisplayKeys.Java_WorkflowEvent_EntityNotFound.localize(entity));
        }
        else {
            // Only an entity type has an event type to ask, so any other symbol type gets its own
            // error.
            if (symbol.getType() instanceof IEntityType)
            {
                IEntityType entityType = (IEntityType) symbol.getType();
                if (!entityType.getEventType().shouldFireEvents()) {
                    errorContext.addError(_step, PLDisplayKeys.Java_WorkflowEvent_NoEventsOnEntity.localize(entity));
                }
            }
            else
            {
              errorContext.addError(_step, PLDisplayKeys.Java_WorkflowEvent_EntityNotEntity.localize(entity));
            }
        }
    }

    /**
     * Passes only when the entity's type info declares an event with exactly this name; otherwise
     * reports the name and the entity.
     */
    void verifyEventName(WorkflowProcessVerificationContext errorContext, IEntityType entityType) {
        for (IEventInfo ei : entityType.getTypeInfo().getEvents()) {
            if (ei.getName().equals(_name)) {
                return;
            }
        }
        errorContext.addError(_step, PLDisplayKeys.Java_WorkflowEvent_EventNotFound.localize(_name, entity));
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public WorkflowStep getStep() {
        return _step;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setStep(WorkflowStep step) {
        _step = step;
    }
}
