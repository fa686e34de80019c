package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.workflow.WorkflowUserLog;
import com.elnovio.pl.system.workflow.impl.WorkflowLogEntryImpl;

/**
 * This delegate stub contains generated methods used by the Entity WorkflowUserLog.
 * Do not use the methods in this file directly, instead refer to the
 * public type definition of Entity WorkflowUserLog.
 * 
 * @exclude
 */
public abstract class WorkflowUserLogStub extends WorkflowLogEntryImpl implements WorkflowUserLogStubI
{
  

  
  @Override
  public Key getUserID()
  {
    // getUserID, setUserID, getUser and setUser all go through USER_PROP. A trailing true selects
    // the bean form, so setting the key or the bean replaces the other.
    return (Key)getFieldValue( USER_PROP.get() );
  }


  @Override
  public void setUserID( Key value )
  {
    setFieldValue( USER_PROP.get(), value );
  }

  
  @Override
  public UserBase getUser()
  {
    return (UserBase)getFieldValue( USER_PROP.get(), true );
  }

  @Override
  public void setUser( UserBase value )
  {
    setFieldValue( USER_PROP.get(), value, true );
  }  

  /** This method is not for public use.  If you merge an object containing links to other
   *  beans then you must first merge the other beans and setup the links between them.
   */
  @Override
  public void mergeImportedUser( UserBase value )
  {
    // The user bean should be merged before this link is merged into it.
    mergeForeignKeyBean( USER_PROP.get(), value );
  }


  
  @Override
  public SubtypeKey getSubtype()
  {
    // Looked up for WorkflowUserLog.TYPE, so this reads the subtype slot of this entity rather
    // than the parent entry's.
    return (SubtypeKey)getFieldValue( SUBTYPE_DYNPROP.get( WorkflowUserLog.TYPE.get() ) );
  }

  @Override
  public void setSubtype(SubtypeKey key)
  {
    // Uses the same lookup as getSubtype.
    setFieldValue( SUBTYPE_DYNPROP.get( WorkflowUserLog.TYPE.get() ), key );
  }

  


}
