/*
 * Contract for entity.GroupTypeCriteria over VersionableBean: one property-info cache per
 * property, plus the accessors that GroupTypeCriteriaStub implements.
 */
package com.elnovio.pl.domain.assignment.gen;

@gw.entity.EntityName(name = "entity.GroupTypeCriteria")
public interface GroupTypeCriteriaStubI extends com.elnovio.pl.system.entity.VersionableBean
{
  /**
   * Type reference that every cache below is built from; its entity name matches the annotation
   * above.
   */
  public static final com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.domain.assignment.GroupTypeCriteria> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.domain.assignment.GroupTypeCriteria>("entity.GroupTypeCriteria");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache GROUP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Group");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache INCLUDESUBGROUPS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "IncludeSubGroups");
  /**
   * Typekey cache, so RequiredGroupType is handled as a GroupType typekey value rather than as a
   * column or a link.
   */
  public static final com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache REQUIREDGROUPTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "RequiredGroupType");

  /**
   * Group is exposed both by key and by bean, and the stub resolves both pairs to GROUP_PROP.
   */
  public com.elnovio.commons.entity.Key getGroupID();
  
  public void setGroupID(com.elnovio.commons.entity.Key value);
  
  public com.elnovio.pl.domain.community.GroupBase getGroup();
  
  public void setGroup(com.elnovio.pl.domain.community.GroupBase value);
  
  /**
   * Merge entry point for an imported Group bean, separate from setGroup.
   */
  public void mergeImportedGroup(com.elnovio.pl.domain.community.GroupBase value);
    
  /**
   * Same flag name and the same Boolean type as IncludeSubGroups on GroupAssignmentStateBaseStubI.
   */
  public java.lang.Boolean isIncludeSubGroups();

  public void setIncludeSubGroups(java.lang.Boolean value);

    
  public com.elnovio.pl.domain.community.tl.GroupType getRequiredGroupType();

  public void setRequiredGroupType(com.elnovio.pl.domain.community.tl.GroupType value);

}
