package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.workflow.WorkflowLogEntry;
import com.elnovio.pl.system.workflow.WorkflowUserLog;

import gw.entity.EntityName;

/**
 * This delegate stub interface contains generated properties and methods
 * used by the Entity WorkflowUserLog.  Do not use the methods in this
 * file directly, instead refer to the public type definition of Entity WorkflowUserLog.
 * 
 * @exclude
 */
@EntityName(name="entity.WorkflowUserLog")
public interface WorkflowUserLogStubI extends SubtypeBean,WorkflowLogEntry
{
  /**
   * TYPE must precede USER_PROP, whose initializer reads it. Interface fields initialize in
   * textual order.
   */
  static final EntityIntrinsicTypeReference<WorkflowUserLog> TYPE = new EntityIntrinsicTypeReference<WorkflowUserLog>("entity.WorkflowUserLog");  
  /**
   * The name "user" is passed as it stands. Every User and UserID accessor in WorkflowUserLogStub
   * resolves through this single link.
   */
  static final LinkPropertyInfoCache USER_PROP = new LinkPropertyInfoCache(TYPE,"user");
  
  
  abstract public Key getUserID();
  abstract public void setUserID( Key value );
  
  abstract public UserBase getUser();
  abstract public void setUser( UserBase value );
  
  
  /** This method is not for public use.  If you merge an object containing links to other
   *  beans then you must first merge the other beans and setup the links between them.
   */
  abstract public void mergeImportedUser( UserBase importedUser );
  
  
}
