/*
 * Contract for entity.GroupRegion that GroupRegionStub implements on top of VersionableBean:
 * property caches for its columns and its two links, plus the accessors for them.
 */
package com.elnovio.pl.domain.assignment.gen;

@gw.entity.EntityName(name = "entity.GroupRegion")
public interface GroupRegionStubI extends com.elnovio.pl.system.entity.VersionableBean
{
  /**
   * Type reference shared by the five property caches below, built from the same entity name as
   * the annotation.
   */
  public static final com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.domain.assignment.GroupRegion> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.domain.assignment.GroupRegion>("entity.GroupRegion");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * Group and Region are link caches, so each gets key and bean accessors; LoadCommandID is a
   * plain column cache.
   */
  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache GROUP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Group");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache LOADCOMMANDID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache REGION_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Region");
  
  /**
   * Group is declared only with read methods and a bean setter, so a key cannot be assigned
   * through this interface.
   */
  public com.elnovio.commons.entity.Key getGroupID();
  
  public com.elnovio.pl.domain.community.GroupBase getGroup();
  
  public void setGroup(com.elnovio.pl.domain.community.GroupBase value);
  
  public void mergeImportedGroup(com.elnovio.pl.domain.community.GroupBase value);
    
  /**
   * Declared as a getter only; the matching setter exists on GroupRegionStub but not here.
   */
  public java.lang.Integer getLoadCommandID();

    
  /**
   * Unlike Group, Region can also be assigned by key through setRegionID.
   */
  public com.elnovio.commons.entity.Key getRegionID();
  
  public void setRegionID(com.elnovio.commons.entity.Key value);
  
  public com.elnovio.pl.domain.assignment.Region getRegion();
  
  public void setRegion(com.elnovio.pl.domain.assignment.Region value);
  
  public void mergeImportedRegion(com.elnovio.pl.domain.assignment.Region value);

}
