/*
 * Accessors for the group-region entity, which links one Group and one Region and holds a
 * LoadCommandID column. Each call maps to a GroupRegionStubI property cache on the versionable
 * bean proxy.
 */
package com.elnovio.pl.domain.assignment.gen;

public abstract class GroupRegionStub extends com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy
  implements com.elnovio.pl.domain.assignment.gen.GroupRegionStubI
{
    
  /**
   * In this class Group can be read as a key or a bean but written only as a bean through
   * setGroup; unlike Region, it has no setGroupID.
   */
  @Override
  public com.elnovio.commons.entity.Key getGroupID(){
      return (com.elnovio.commons.entity.Key) getFieldValue(GroupRegionStubI.GROUP_PROP.get());
  }
  
  @Override
  public com.elnovio.pl.domain.community.GroupBase getGroup(){
      return (com.elnovio.pl.domain.community.GroupBase) getFieldValue(GroupRegionStubI.GROUP_PROP.get(), true);
  }
  
  @Override
  public void setGroup(com.elnovio.pl.domain.community.GroupBase value){
      setFieldValue(GroupRegionStubI.GROUP_PROP.get(), value, true);
  }
  
  @Override
  public void mergeImportedGroup(com.elnovio.pl.domain.community.GroupBase value){
      mergeForeignKeyBean(GroupRegionStubI.GROUP_PROP.get(), value);
  }
    
  /**
   * Read through the codegen field call and cast to Integer, so a null value unboxed to int would
   * throw NullPointerException.
   */
  @Override
  public java.lang.Integer getLoadCommandID(){
      return (java.lang.Integer) getFieldValueForCodegen(GroupRegionStubI.LOADCOMMANDID_PROP.get());
  }

  public void setLoadCommandID(java.lang.Integer value){
      setFieldValueForCodegen(GroupRegionStubI.LOADCOMMANDID_PROP.get(), value);
  }
    
  /**
   * Region has the full set on REGION_PROP: key getter and setter, bean getter and setter, and a
   * merge for imported beans.
   */
  @Override
  public com.elnovio.commons.entity.Key getRegionID(){
      return (com.elnovio.commons.entity.Key) getFieldValue(GroupRegionStubI.REGION_PROP.get());
  }
  
  @Override
  public void setRegionID(com.elnovio.commons.entity.Key value){
      setFieldValue(GroupRegionStubI.REGION_PROP.get(), value);
  }
  
  @Override
  public com.elnovio.pl.domain.assignment.Region getRegion(){
      return (com.elnovio.pl.domain.assignment.Region) getFieldValue(GroupRegionStubI.REGION_PROP.get(), true);
  }
  
  @Override
  public void setRegion(com.elnovio.pl.domain.assignment.Region value){
      setFieldValue(GroupRegionStubI.REGION_PROP.get(), value, true);
  }
  
  @Override
  public void mergeImportedRegion(com.elnovio.pl.domain.assignment.Region value){
      mergeForeignKeyBean(GroupRegionStubI.REGION_PROP.get(), value);
  }
  
}
