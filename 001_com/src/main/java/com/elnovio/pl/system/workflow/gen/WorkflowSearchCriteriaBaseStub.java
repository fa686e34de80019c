package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.tl.WorkflowActiveState;
import com.elnovio.pl.system.workflow.tl.WorkflowHandler;
import com.elnovio.pl.system.workflow.tl.WorkflowState;

import java.util.Date;

public abstract class WorkflowSearchCriteriaBaseStub extends AbstractVersionableBeanProxy implements WorkflowSearchCriteriaBaseStubI
{
  public WorkflowActiveState getActiveState()
  {
    // If the stored value is not a WorkflowActiveState this cast throws ClassCastException; a
    // stored null comes back as null.
    return (WorkflowActiveState) getFieldValueForCodegen( ACTIVESTATE_PROP.get() );
  }

  public void setActiveState( WorkflowActiveState value )
  {
    setFieldValueForCodegen( ACTIVESTATE_PROP.get(), value );
  }

  public Boolean isCheckedOut()
  {
    return (Boolean) getFieldValueForCodegen( CHECKEDOUT_PROP.get() );
  }

  public void setCheckedOut( Boolean value )
  {
    setFieldValueForCodegen( CHECKEDOUT_PROP.get(), value );
  }

  public String getCurrentStep()
  {
    return (String) getFieldValueForCodegen( CURRENTSTEP_PROP.get() );
  }

  public void setCurrentStep( String value )
  {
    setFieldValueForCodegen( CURRENTSTEP_PROP.get(), value );
  }

  public WorkflowHandler getHandler()
  {
    return (WorkflowHandler) getFieldValueForCodegen( HANDLER_PROP.get() );
  }

  public void setHandler( WorkflowHandler value )
  {
    setFieldValueForCodegen( HANDLER_PROP.get(), value );
  }

  /**
   * Reads PARENT_PROP without the true flag that getParent passes and casts the result to Key, so
   * it returns the link's key rather than a Workflow object.
   */
  public Key getParentID()
  {
    return (Key) getFieldValue( PARENT_PROP.get() );
  }

  public void setParentID( Key value )
  {
    setFieldValue( PARENT_PROP.get(), value );
  }

  public Workflow getParent()
  {
    return (Workflow) getFieldValue( PARENT_PROP.get(), true );
  }

  /**
   * Passes true just as getParent does, whereas setParentID writes the same PARENT_PROP entry as a
   * bare Key.
   */
  public void setParent( Workflow value )
  {
    setFieldValue( PARENT_PROP.get(), value, true );
  }

  /**
   * A Workflow coming from an import goes through mergeForeignKeyBean instead of setParent, still
   * under PARENT_PROP.
   */
  public void mergeImportedParent( final Workflow value )
  {
    mergeForeignKeyBean( PARENT_PROP.get(), value );
  }


  public Integer getProcessVersion()
  {
    return (Integer) getFieldValueForCodegen( PROCESSVERSION_PROP.get() );
  }

  public void setProcessVersion( Integer value )
  {
    setFieldValueForCodegen( PROCESSVERSION_PROP.get(), value );
  }

  /**
   * StartDateFrom and StartDateTo are stored as separate entries, and no ordering between them is
   * checked here; the same holds for the UpdateDate pair.
   */
  public Date getStartDateFrom()
  {
    return (Date) getFieldValueForCodegen( STARTDATEFROM_PROP.get() );
  }

  public void setStartDateFrom( Date value )
  {
    setFieldValueForCodegen( STARTDATEFROM_PROP.get(), value );
  }

  public Date getStartDateTo()
  {
    return (Date) getFieldValueForCodegen( STARTDATETO_PROP.get() );
  }

  public void setStartDateTo( Date value )
  {
    setFieldValueForCodegen( STARTDATETO_PROP.get(), value );
  }

  public WorkflowState getState()
  {
    return (WorkflowState) getFieldValueForCodegen( STATE_PROP.get() );
  }

  public void setState( WorkflowState value )
  {
    setFieldValueForCodegen( STATE_PROP.get(), value );
  }

  public Date getUpdateDateFrom()
  {
    return (Date) getFieldValueForCodegen( UPDATEDATEFROM_PROP.get() );
  }

  public void setUpdateDateFrom( Date value )
  {
    setFieldValueForCodegen( UPDATEDATEFROM_PROP.get(), value );
  }

  public Date getUpdateDateTo()
  {
    return (Date) getFieldValueForCodegen( UPDATEDATETO_PROP.get() );
  }

  public void setUpdateDateTo( Date value )
  {
    setFieldValueForCodegen( UPDATEDATETO_PROP.get(), value );
  }

  /**
   * Callers must use this exact spelling with a lowercase t, because this class declares no
   * getWorkflowType.
   */
  public WorkflowIntSubtype getWorkflowtype()
  {
    return (WorkflowIntSubtype) getFieldValueForCodegen( WORKFLOWTYPE_PROP.get() );
  }

  public void setWorkflowtype( WorkflowIntSubtype value )
  {
    setFieldValueForCodegen( WORKFLOWTYPE_PROP.get(), value );
  }

}
