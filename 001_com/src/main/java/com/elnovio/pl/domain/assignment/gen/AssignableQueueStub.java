/*
 * Accessors for the AssignableQueue entity, each delegating to the proxy base class with the
 * matching property constant from AssignableQueueStubI. Plain columns go through
 * getFieldValueForCodegen and setFieldValueForCodegen, while the group link uses getFieldValue and
 * setFieldValue.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

/**
 * Generated base implementation of the AssignableQueue entity.
 */

public abstract class AssignableQueueStub extends AbstractEditableRetireableBeanProxy implements AssignableQueueStubI{


  

  public AssignableQueueStub () {
    super();
    
  }
  
  public String getDescription(){
    return (String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }
  
  public void setDescription(String value){
    setFieldValueForCodegen(DESCRIPTION_PROP.get(),value);
  }
  
  /**
   * Reads the same Group property as getGroup but without the true flag, and casts the result to a
   * Key instead of a GroupBase bean.
   */
  public Key getGroupID (){
    return (Key) getFieldValue(GROUP_PROP.get());
  }
  
  public GroupBase getGroup (){
    return (GroupBase) getFieldValue(GROUP_PROP.get(),true);
  }
  
  public void setGroup (GroupBase value){
    setFieldValue(GROUP_PROP.get(), value, true);
  }
  
  /**
   * Goes through mergeForeignKeyBean instead of setFieldValue, so it takes a different path from
   * setGroup into the same Group slot.
   */
  public void mergeImportedGroup(GroupBase value){
    mergeForeignKeyBean(GROUP_PROP.get(), value);
  }
  
  public Integer getLoadCommandID(){
    return (Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }
  
  public void setLoadCommandID (Integer value){
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(),value);
  }
  
  public Integer getLockingColumn(){
    return (Integer) getFieldValueForCodegen(LOCKINGCOLUMN_PROP.get());
  }
  
  public void setLockingColumn(Integer value){
    setFieldValueForCodegen(LOCKINGCOLUMN_PROP.get(),value);
  }
  
  public String getName(){
    return (String) getFieldValueForCodegen(NAME_PROP.get());
  }
  
  public void setName(String value){
    setFieldValueForCodegen(NAME_PROP.get(),value);
  }
  
  /**
   * The stored value is cast to a boxed Boolean, so a caller that unboxes it directly gets a
   * NullPointerException when the field is null.
   */
  public Boolean isSubGroupVisible(){
    return (Boolean) getFieldValueForCodegen(SUBGROUPVISIBLE_PROP.get());
  }
  
  public void setSubGroupVisible (Boolean value){
    setFieldValueForCodegen(SUBGROUPVISIBLE_PROP.get(),value);
  }
  
}
