package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.workflow.WorkflowTextLog;
import com.elnovio.pl.system.workflow.impl.WorkflowLogEntryImpl;

/**
 * This delegate stub contains generated methods used by the Entity WorkflowTextLog.
 * Do not use the methods in this file directly, instead refer to the
 * public type definition of Entity WorkflowTextLog.
 * 
 * @exclude
 */
public abstract class WorkflowTextLogStub extends WorkflowLogEntryImpl implements WorkflowTextLogStubI
{
  

  
  /**
   * Description and Summary are plain string columns, read and written through the codegen field
   * path.
   */
  @Override
  public java.lang.String getDescription()
  {
    return (java.lang.String)getFieldValueForCodegen( DESCRIPTION_PROP.get() );
  }

  @Override
  public void setDescription( java.lang.String value )
  {
    setFieldValueForCodegen( DESCRIPTION_PROP.get(), value );
  }

  
  @Override
  public java.lang.String getSummary()
  {
    return (java.lang.String)getFieldValueForCodegen( SUMMARY_PROP.get() );
  }

  @Override
  public void setSummary( java.lang.String value )
  {
    setFieldValueForCodegen( SUMMARY_PROP.get(), value );
  }

  
  @Override
  public SubtypeKey getSubtype()
  {
    // Resolved against WorkflowTextLog.TYPE rather than the parent log entry type, so this reads
    // the subtype slot of this concrete entity.
    return (SubtypeKey)getFieldValue( SUBTYPE_DYNPROP.get( WorkflowTextLog.TYPE.get() ) );
  }

  @Override
  public void setSubtype(SubtypeKey key)
  {
    // Uses the same lookup as getSubtype, keeping the getter and setter on one property.
    setFieldValue( SUBTYPE_DYNPROP.get( WorkflowTextLog.TYPE.get() ), key );
  }

  


}
