/*
 * Accessors for the group-type-criteria entity: a Group link, an IncludeSubGroups flag and a
 * RequiredGroupType typekey. Each is read and written on the versionable bean proxy through the
 * matching GroupTypeCriteriaStubI cache.
 */
package com.elnovio.pl.domain.assignment.gen;

public abstract class GroupTypeCriteriaStub extends com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy
  implements com.elnovio.pl.domain.assignment.gen.GroupTypeCriteriaStubI
{
    
  /**
   * The key accessors and the bean accessors both use GROUP_PROP; the bean forms pass an extra
   * true to getFieldValue and setFieldValue.
   */
  @Override
  public com.elnovio.commons.entity.Key getGroupID(){
      return (com.elnovio.commons.entity.Key) getFieldValue(GroupTypeCriteriaStubI.GROUP_PROP.get());
  }
  
  @Override
  public void setGroupID(com.elnovio.commons.entity.Key value){
      setFieldValue(GroupTypeCriteriaStubI.GROUP_PROP.get(), value);
  }
  
  @Override
  public com.elnovio.pl.domain.community.GroupBase getGroup(){
      return (com.elnovio.pl.domain.community.GroupBase) getFieldValue(GroupTypeCriteriaStubI.GROUP_PROP.get(), true);
  }
  
  @Override
  public void setGroup(com.elnovio.pl.domain.community.GroupBase value){
      setFieldValue(GroupTypeCriteriaStubI.GROUP_PROP.get(), value, true);
  }
  
  @Override
  public void mergeImportedGroup(com.elnovio.pl.domain.community.GroupBase value){
      mergeForeignKeyBean(GroupTypeCriteriaStubI.GROUP_PROP.get(), value);
  }
    
  /**
   * Returns a java.lang.Boolean that can be null, so a caller that unboxes it needs a null check.
   */
  @Override
  public java.lang.Boolean isIncludeSubGroups(){
      return (java.lang.Boolean) getFieldValueForCodegen(GroupTypeCriteriaStubI.INCLUDESUBGROUPS_PROP.get());
  }

  @Override
  public void setIncludeSubGroups(java.lang.Boolean value){
      setFieldValueForCodegen(GroupTypeCriteriaStubI.INCLUDESUBGROUPS_PROP.get(), value);
  }
    
  /**
   * RequiredGroupType has a typekey cache but uses the same codegen field calls as plain columns,
   * and the result is cast to GroupType.
   */
  @Override
  public com.elnovio.pl.domain.community.tl.GroupType getRequiredGroupType(){
      return (com.elnovio.pl.domain.community.tl.GroupType) getFieldValueForCodegen(GroupTypeCriteriaStubI.REQUIREDGROUPTYPE_PROP.get());
  }

  @Override
  public void setRequiredGroupType(com.elnovio.pl.domain.community.tl.GroupType value){
      setFieldValueForCodegen(GroupTypeCriteriaStubI.REQUIREDGROUPTYPE_PROP.get(), value);
  }
  
}
