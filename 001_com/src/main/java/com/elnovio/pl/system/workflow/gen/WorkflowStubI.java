/*
 * Declares the accessor contract and the property metadata handles for the workflow entity, which
 * WorkflowStub implements. Each static field binds the entity type reference to one property name.
 * The stub passes each handle's get() result to the inherited field accessors, so these names
 * decide which stored property every getter and setter touches. The cache class chosen per
 * property marks its kind as typekey, column, link or array. Link and array properties get ID,
 * bean, merge or add-and-remove methods to match.
 */
package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.WorkflowLogEntry;
import typekey.WorkflowActionType;
import com.elnovio.pl.system.workflow.tl.WorkflowActiveState;
import com.elnovio.pl.system.workflow.tl.WorkflowHandler;
import com.elnovio.pl.system.workflow.tl.WorkflowState;
import com.elnovio.pl.system.workflow.tl.WorkflowTriggerKey;

import gw.entity.EntityName;

/**
 * This delegate stub interface contains generated properties and methods
 * used by the Entity Workflow.  Do not use the methods in this
 * file directly, instead refer to the public type definition of Entity Workflow.
 * 
 * @exclude
 */
@EntityName(name="entity.Workflow")
public interface WorkflowStubI extends EditableRetireableBean,Extractable, SubtypeBean
{
  static final EntityIntrinsicTypeReference<Workflow> TYPE = new EntityIntrinsicTypeReference<Workflow>("entity.Workflow");  
  /**
   * Pairs TYPE with a property name, and that string is what the stub's lookups resolve. Renaming
   * it changes which property every accessor reads and writes. Typekey caches back accessors that
   * return typelist values such as WorkflowActiveState.
   */
  static final TypekeyPropertyInfoCache ACTIVESTATE_PROP = new TypekeyPropertyInfoCache(TYPE,"ActiveState");  
  /**
   * Array cache: it backs a whole-array getter plus add and remove methods, not a setter.
   */
  static final ArrayPropertyInfoCache ACTIVITIES_PROP = new ArrayPropertyInfoCache(TYPE,"Activities");  
  /**
   * ArchivePartition, BeanVersion, CreateTime, CreateUser, ID, UpdateTime and UpdateUser have
   * caches here. Neither this interface nor WorkflowStub declares an accessor that uses them.
   */
  static final ColumnPropertyInfoCache ARCHIVEPARTITION_PROP = new ColumnPropertyInfoCache(TYPE,"ArchivePartition");  
  static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE,"BeanVersion");  
  /**
   * Link cache for Caller, which points at another Workflow. WorkflowStub reads it both as a Key
   * and as a bean through this one handle.
   */
  static final LinkPropertyInfoCache CALLER_PROP = new LinkPropertyInfoCache(TYPE,"Caller");  
  static final ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE,"CreateTime");  
  static final LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE,"CreateUser");  
  static final TypekeyPropertyInfoCache CURRENTACTION_PROP = new TypekeyPropertyInfoCache(TYPE,"CurrentAction");  
  static final ColumnPropertyInfoCache CURRENTBRANCH_PROP = new ColumnPropertyInfoCache(TYPE,"CurrentBranch");  
  static final ColumnPropertyInfoCache CURRENTSTEP_PROP = new ColumnPropertyInfoCache(TYPE,"CurrentStep");  
  static final ColumnPropertyInfoCache ENTEREDSTEP_PROP = new ColumnPropertyInfoCache(TYPE,"EnteredStep");  
  static final ColumnPropertyInfoCache FORCETIMEOUTBRANCH_PROP = new ColumnPropertyInfoCache(TYPE,"ForceTimeoutBranch");  
  static final TypekeyPropertyInfoCache HANDLER_PROP = new TypekeyPropertyInfoCache(TYPE,"Handler");  
  static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE,"ID");  
  /**
   * Log holds WorkflowLogEntry elements. The text and user log entry interfaces extend
   * WorkflowLogEntry.
   */
  static final ArrayPropertyInfoCache LOG_PROP = new ArrayPropertyInfoCache(TYPE,"Log");  
  static final ColumnPropertyInfoCache LOGENTRYCOUNTER_PROP = new ColumnPropertyInfoCache(TYPE,"LogEntryCounter");  
  /**
   * MessageHistory and Message are separate links, each backed by its own cache.
   */
  static final LinkPropertyInfoCache MESSAGEHISTORY_PROP = new LinkPropertyInfoCache(TYPE,"MessageHistory");  
  static final LinkPropertyInfoCache MESSAGE_PROP = new LinkPropertyInfoCache(TYPE,"Message");  
  static final ColumnPropertyInfoCache PREVIOUSSTEP_PROP = new ColumnPropertyInfoCache(TYPE,"PreviousStep");  
  static final ColumnPropertyInfoCache PROCESSVERSION_PROP = new ColumnPropertyInfoCache(TYPE,"ProcessVersion");  
  static final TypekeyPropertyInfoCache STATE_PROP = new TypekeyPropertyInfoCache(TYPE,"State");  
  static final ColumnPropertyInfoCache STEPEXECTIME_PROP = new ColumnPropertyInfoCache(TYPE,"StepExecTime");  
  static final ColumnPropertyInfoCache TESTTIME_PROP = new ColumnPropertyInfoCache(TYPE,"TestTime");  
  static final ColumnPropertyInfoCache TIMEOUTTIME_PROP = new ColumnPropertyInfoCache(TYPE,"TimeoutTime");  
  static final TypekeyPropertyInfoCache TRIGGERINVOKED_PROP = new TypekeyPropertyInfoCache(TYPE,"TriggerInvoked");  
  static final ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE,"UpdateTime");  
  static final LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE,"UpdateUser");
  
  
  
  /**
   * Getter and setter pairs for column and typekey properties take and return the boxed or
   * reference type, so null is a legal value for each.
   */
  abstract public WorkflowActiveState getActiveState() ;
  abstract public void setActiveState( WorkflowActiveState value ) ;
  
  
  
  
  
  abstract public WorkflowActionType getCurrentAction() ;
  abstract public void setCurrentAction( WorkflowActionType value ) ;
  
  
  abstract public java.lang.String getCurrentBranch() ;
  abstract public void setCurrentBranch( java.lang.String value ) ;
  
  
  abstract public java.lang.String getCurrentStep() ;
  abstract public void setCurrentStep( java.lang.String value ) ;
  
  
  abstract public java.util.Date getEnteredStep() ;
  abstract public void setEnteredStep( java.util.Date value ) ;
  
  
  abstract public java.lang.String getForceTimeoutBranch() ;
  abstract public void setForceTimeoutBranch( java.lang.String value ) ;
  
  
  abstract public WorkflowHandler getHandler() ;
  abstract public void setHandler( WorkflowHandler value ) ;
  
  
  
  
  /**
   * The counter is declared separately from the Log array methods. Nothing in this interface ties
   * its value to the array's length.
   */
  abstract public java.lang.Integer getLogEntryCounter() ;
  abstract public void setLogEntryCounter( java.lang.Integer value ) ;
  
  
  
  /**
   * Key form of the MessageHistory link. Writing it here and writing the bean through
   * setMessageHistory both target MESSAGEHISTORY_PROP.
   */
  abstract public Key getMessageHistoryID();
  abstract public void setMessageHistoryID( Key value );
  
  abstract public MessageHistoryBase getMessageHistory();
  abstract public void setMessageHistory( MessageHistoryBase value );
  
  /** This method is not for public use.  If you merge an object containing links to other
   *  beans then you must first merge the other beans and setup the links between them.
   */
  abstract public void mergeImportedMessageHistory( MessageHistoryBase importedMessageHistory );
  
  
  
  
  
  /**
   * Key form of the Message link. It pairs with getMessage and setMessage over MESSAGE_PROP.
   */
  abstract public Key getMessageID();
  abstract public void setMessageID( Key value );
  
  abstract public MessageBase getMessage();
  abstract public void setMessage( MessageBase value );
  
  /** This method is not for public use.  If you merge an object containing links to other
   *  beans then you must first merge the other beans and setup the links between them.
   */
  abstract public void mergeImportedMessage( MessageBase importedMessage );
  
  
  
  
  
  
  
  abstract public java.lang.String getPreviousStep() ;
  abstract public void setPreviousStep( java.lang.String value ) ;
  
  
  abstract public java.lang.Integer getProcessVersion() ;
  abstract public void setProcessVersion( java.lang.Integer value ) ;
  
  
  /**
   * State and ActiveState are separate typekey properties with separate typelists. Nothing
   * declared here keeps them consistent with each other.
   */
  abstract public WorkflowState getState() ;
  abstract public void setState( WorkflowState value ) ;
  
  
  
  /**
   * A boxed Long, so callers must handle null before unboxing.
   */
  abstract public java.lang.Long getStepExecTime() ;
  abstract public void setStepExecTime( java.lang.Long value ) ;
  
  
  abstract public java.util.Date getTestTime() ;
  abstract public void setTestTime( java.util.Date value ) ;
  
  
  abstract public java.util.Date getTimeoutTime() ;
  abstract public void setTimeoutTime( java.util.Date value ) ;
  
  
  abstract public WorkflowTriggerKey getTriggerInvoked() ;
  abstract public void setTriggerInvoked( WorkflowTriggerKey value ) ;
  
  

  /**
   * Caller methods are declared apart from the other links. No mergeImportedCaller is declared
   * here, although WorkflowStub defines one.
   */
  abstract public Key getCallerID();
  abstract public Workflow getCaller();
  abstract public void setCallerID( Key key );
  abstract public void setCaller( Workflow value );

  /**
   * Array properties have no setter. The array is read whole and changed one element at a time,
   * either by bean or by Key.
   */
  abstract public ActivityBase[] getActivities();
  abstract public void addToActivities( ActivityBase element );
  abstract public void removeFromActivities( Key elementID );
  abstract public void removeFromActivities( ActivityBase element );

  abstract public WorkflowLogEntry[] getLog();
  abstract public void addToLog( WorkflowLogEntry element );
  /**
   * The Key overload lets callers remove an element without loading it themselves. The stub loads
   * it through the bundle before removing it.
   */
  abstract public void removeFromLog( Key elementID );
  abstract public void removeFromLog( WorkflowLogEntry element );

  
}
