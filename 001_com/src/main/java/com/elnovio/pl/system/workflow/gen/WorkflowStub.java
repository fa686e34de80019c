/*
 * Implements the generated accessors of the workflow entity by sending every getter and setter to
 * the inherited field-value methods. Each call is keyed by a property cache declared on
 * WorkflowStubI. Plain columns and typekeys use the codegen get and set pair. Link properties
 * offer both a Key form and a bean form over one property, and array properties add or remove
 * single elements. The only state kept here is a lazily built extraction delegate.
 */
package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.WorkflowLogEntry;
import typekey.WorkflowActionType;
import com.elnovio.pl.system.workflow.tl.WorkflowActiveState;
import com.elnovio.pl.system.workflow.tl.WorkflowHandler;
import com.elnovio.pl.system.workflow.tl.WorkflowState;
import com.elnovio.pl.system.workflow.tl.WorkflowTriggerKey;

/**
 * This delegate stub contains generated methods used by the Entity Workflow.
 * Do not use the methods in this file directly, instead refer to the
 * public type definition of Entity Workflow.
 * 
 * @exclude
 */
public abstract class WorkflowStub extends AbstractEditableRetireableBeanProxy implements WorkflowStubI
{
  /**
   * Stays null until the first getExtractableDelegate call builds the delegate.
   */
  private Extractable _extractable;

  /**
   * Builds the delegate on first use with this bean as its owner. Every later call returns that
   * same instance, so any state it holds carries across calls.
   */
  public Extractable getExtractableDelegate()
  {
    if( _extractable == null )
    {
      _extractable = new ExtractableImpl(this);
    }
    return _extractable;
  }


  

  
  @Override
  public WorkflowActiveState getActiveState()
  {
    // Each read casts the stored value to the declared type. A value of another type therefore
    // fails here with ClassCastException; a null passes through as null.
    return (WorkflowActiveState)getFieldValueForCodegen( ACTIVESTATE_PROP.get() );
  }

  @Override
  public void setActiveState( WorkflowActiveState value )
  {
    // Writes go through the codegen setter matching the read above, keyed by the same cache's
    // get() result.
    setFieldValueForCodegen( ACTIVESTATE_PROP.get(), value );
  }

  
  @Override
  public ActivityBase[] getActivities()
  {
    // Array properties are read through plain getFieldValue rather than the codegen accessor that
    // the column and typekey fields use.
    return (ActivityBase[])(ActivityBase[])getFieldValue( ACTIVITIES_PROP.get() );
  }

  @Override
  public void addToActivities( ActivityBase element )
  {
    // Activities has no setter. The array changes only one element at a time through this method
    // and the two removal overloads.
    addArrayElement( ACTIVITIES_PROP.get(), element );
  }

  @Override
  public void removeFromActivities( Key elementID )
  {
    // Resolves the key to a bean through the current bundle first. Both removal overloads then end
    // in the same removeArrayElement call.
    removeArrayElement( ACTIVITIES_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromActivities( ActivityBase element)
  {
    removeArrayElement( ACTIVITIES_PROP.get(), element );
  }

  
  @Override
  public Key getCallerID()
  {
    // Caller is a link property. The ID pair reads and writes it as a Key, while getCaller and
    // setCaller pass true and use the same property as a Workflow bean, so both forms change one
    // stored link.
    return (Key)getFieldValue( CALLER_PROP.get() );
  }


  @Override
  public void setCallerID( Key value )
  {
    setFieldValue( CALLER_PROP.get(), value );
  }

  
  @Override
  public Workflow getCaller()
  {
    // The result is cast to Workflow, so a workflow's caller is itself a workflow.
    return (Workflow)getFieldValue( CALLER_PROP.get(), true );
  }

  @Override
  public void setCaller( Workflow value )
  {
    setFieldValue( CALLER_PROP.get(), value, true );
  }  

  /** This method is not for public use.  If you merge an object containing links to other
   *  beans then you must first merge the other beans and setup the links between them.
   */
  public void mergeImportedCaller( Workflow value )
  {
    // This merge method is not declared on WorkflowStubI and carries no @Override, unlike the
    // message and message-history merge methods.
    mergeForeignKeyBean( CALLER_PROP.get(), value );
  }


  
  @Override
  public WorkflowActionType getCurrentAction()
  {
    return (WorkflowActionType)getFieldValueForCodegen( CURRENTACTION_PROP.get() );
  }

  @Override
  public void setCurrentAction( WorkflowActionType value )
  {
    setFieldValueForCodegen( CURRENTACTION_PROP.get(), value );
  }

  
  @Override
  public java.lang.String getCurrentBranch()
  {
    return (java.lang.String)getFieldValueForCodegen( CURRENTBRANCH_PROP.get() );
  }

  @Override
  public void setCurrentBranch( java.lang.String value )
  {
    setFieldValueForCodegen( CURRENTBRANCH_PROP.get(), value );
  }

  
  @Override
  public java.lang.String getCurrentStep()
  {
    return (java.lang.String)getFieldValueForCodegen( CURRENTSTEP_PROP.get() );
  }

  @Override
  public void setCurrentStep( java.lang.String value )
  {
    setFieldValueForCodegen( CURRENTSTEP_PROP.get(), value );
  }

  
  @Override
  public java.util.Date getEnteredStep()
  {
    return (java.util.Date)getFieldValueForCodegen( ENTEREDSTEP_PROP.get() );
  }

  @Override
  public void setEnteredStep( java.util.Date value )
  {
    setFieldValueForCodegen( ENTEREDSTEP_PROP.get(), value );
  }

  
  @Override
  public java.lang.String getForceTimeoutBranch()
  {
    return (java.lang.String)getFieldValueForCodegen( FORCETIMEOUTBRANCH_PROP.get() );
  }

  @Override
  public void setForceTimeoutBranch( java.lang.String value )
  {
    setFieldValueForCodegen( FORCETIMEOUTBRANCH_PROP.get(), value );
  }

  
  @Override
  public WorkflowHandler getHandler()
  {
    return (WorkflowHandler)getFieldValueForCodegen( HANDLER_PROP.get() );
  }

  @Override
  public void setHandler( WorkflowHandler value )
  {
    setFieldValueForCodegen( HANDLER_PROP.get(), value );
  }

  
  @Override
  public WorkflowLogEntry[] getLog()
  {
    // Log is handled like Activities: it is read whole through getFieldValue and changed one entry
    // at a time.
    return (WorkflowLogEntry[])(WorkflowLogEntry[])getFieldValue( LOG_PROP.get() );
  }

  @Override
  public void addToLog( WorkflowLogEntry element )
  {
    addArrayElement( LOG_PROP.get(), element );
  }

  @Override
  public void removeFromLog( Key elementID )
  {
    // As with removeFromActivities, the key is loaded as a bean through the bundle before removal.
    removeArrayElement( LOG_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromLog( WorkflowLogEntry element)
  {
    removeArrayElement( LOG_PROP.get(), element );
  }

  
  @Override
  public java.lang.Integer getLogEntryCounter()
  {
    // LogEntryCounter is a plain Integer column. Nothing in this class updates it when entries are
    // added to or removed from Log.
    return (java.lang.Integer)getFieldValueForCodegen( LOGENTRYCOUNTER_PROP.get() );
  }

  @Override
  public void setLogEntryCounter( java.lang.Integer value )
  {
    setFieldValueForCodegen( LOGENTRYCOUNTER_PROP.get(), value );
  }

  
  @Override
  public Key getMessageHistoryID()
  {
    // MessageHistory follows the same link pattern as Caller: a Key form here and a bean form
    // through the true flag.
    return (Key)getFieldValue( MESSAGEHISTORY_PROP.get() );
  }


  @Override
  public void setMessageHistoryID( Key value )
  {
    setFieldValue( MESSAGEHISTORY_PROP.get(), value );
  }

  
  @Override
  public MessageHistoryBase getMessageHistory()
  {
    return (MessageHistoryBase)getFieldValue( MESSAGEHISTORY_PROP.get(), true );
  }

  @Override
  public void setMessageHistory( MessageHistoryBase value )
  {
    setFieldValue( MESSAGEHISTORY_PROP.get(), value, true );
  }  

  /** This method is not for public use.  If you merge an object containing links to other
   *  beans then you must first merge the other beans and setup the links between them.
   */
  @Override
  public void mergeImportedMessageHistory( MessageHistoryBase value )
  {
    // Hands the imported bean to mergeForeignKeyBean for the MessageHistory link. Per the note
    // above, beans it links to must be merged first.
    mergeForeignKeyBean( MESSAGEHISTORY_PROP.get(), value );
  }


  
  @Override
  public Key getMessageID()
  {
    return (Key)getFieldValue( MESSAGE_PROP.get() );
  }


  @Override
  public void setMessageID( Key value )
  {
    setFieldValue( MESSAGE_PROP.get(), value );
  }

  
  @Override
  public MessageBase getMessage()
  {
    // Message is a separate link from MessageHistory, with its own ID, bean and merge methods over
    // MESSAGE_PROP.
    return (MessageBase)getFieldValue( MESSAGE_PROP.get(), true );
  }

  @Override
  public void setMessage( MessageBase value )
  {
    setFieldValue( MESSAGE_PROP.get(), value, true );
  }  

  /** This method is not for public use.  If you merge an object containing links to other
   *  beans then you must first merge the other beans and setup the links between them.
   */
  @Override
  public void mergeImportedMessage( MessageBase value )
  {
    mergeForeignKeyBean( MESSAGE_PROP.get(), value );
  }


  
  @Override
  public java.lang.String getPreviousStep()
  {
    return (java.lang.String)getFieldValueForCodegen( PREVIOUSSTEP_PROP.get() );
  }

  @Override
  public void setPreviousStep( java.lang.String value )
  {
    setFieldValueForCodegen( PREVIOUSSTEP_PROP.get(), value );
  }

  
  @Override
  public java.lang.Integer getProcessVersion()
  {
    return (java.lang.Integer)getFieldValueForCodegen( PROCESSVERSION_PROP.get() );
  }

  @Override
  public void setProcessVersion( java.lang.Integer value )
  {
    setFieldValueForCodegen( PROCESSVERSION_PROP.get(), value );
  }

  
  @Override
  public WorkflowState getState()
  {
    return (WorkflowState)getFieldValueForCodegen( STATE_PROP.get() );
  }

  @Override
  public void setState( WorkflowState value )
  {
    setFieldValueForCodegen( STATE_PROP.get(), value );
  }

  
  @Override
  public java.lang.Long getStepExecTime()
  {
    // Returns a boxed Long. A caller that unboxes it to long gets a NullPointerException when the
    // field holds null.
    return (java.lang.Long)getFieldValueForCodegen( STEPEXECTIME_PROP.get() );
  }

  @Override
  public void setStepExecTime( java.lang.Long value )
  {
    setFieldValueForCodegen( STEPEXECTIME_PROP.get(), value );
  }

  
  @Override
  public java.util.Date getTestTime()
  {
    return (java.util.Date)getFieldValueForCodegen( TESTTIME_PROP.get() );
  }

  @Override
  public void setTestTime( java.util.Date value )
  {
    setFieldValueForCodegen( TESTTIME_PROP.get(), value );
  }

  
  @Override
  public java.util.Date getTimeoutTime()
  {
    return (java.util.Date)getFieldValueForCodegen( TIMEOUTTIME_PROP.get() );
  }

  @Override
  public void setTimeoutTime( java.util.Date value )
  {
    setFieldValueForCodegen( TIMEOUTTIME_PROP.get(), value );
  }

  
  @Override
  public WorkflowTriggerKey getTriggerInvoked()
  {
    return (WorkflowTriggerKey)getFieldValueForCodegen( TRIGGERINVOKED_PROP.get() );
  }

  @Override
  public void setTriggerInvoked( WorkflowTriggerKey value )
  {
    setFieldValueForCodegen( TRIGGERINVOKED_PROP.get(), value );
  }

  
  @Override
  public SubtypeKey getSubtype()
  {
    // Looks up the subtype property from SUBTYPE_DYNPROP using Workflow.TYPE, so the key read is
    // the one for the workflow entity. The log entry stubs do the same with their own TYPE.
    return (SubtypeKey)getFieldValue( SUBTYPE_DYNPROP.get( Workflow.TYPE.get() ) );
  }

  @Override
  public void setSubtype(SubtypeKey key)
  {
    // Uses the same dynamic-property lookup as getSubtype, so the read and the write address one
    // property.
    setFieldValue( SUBTYPE_DYNPROP.get( Workflow.TYPE.get() ), key );
  }

  


}
