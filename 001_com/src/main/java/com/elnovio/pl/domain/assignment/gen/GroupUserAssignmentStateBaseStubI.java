/*
 * Declares the typed contract for the entity named "entity.GroupUserAssignmentState". It holds
 * integer activity and review load counters and links to a group assignment state and to a user.
 * Each property has a static cache object built from TYPE and the property's name, so
 * implementations look up metadata through these constants instead of by string. Each link is
 * exposed both as a raw Key and as the linked bean.
 */
package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.assignment.GroupAssignmentStateBase;
import com.elnovio.pl.domain.assignment.GroupUserAssignmentStateBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

@EntityName(name="entity.GroupUserAssignmentState")
public interface GroupUserAssignmentStateBaseStubI
  extends VersionableBean
{
  /**
   * Shared entity type reference that every property cache below is built from. Interface fields
   * initialize in textual order, so TYPE exists before any cache uses it.
   */
  public static final EntityIntrinsicTypeReference<GroupUserAssignmentStateBase> TYPE = new EntityIntrinsicTypeReference("entity.GroupUserAssignmentState");
  public static final ColumnPropertyInfoCache ACTIVITYLOAD_PROP = new ColumnPropertyInfoCache(TYPE, "ActivityLoad");
  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * Group and User use link caches rather than column caches because they point to other entities,
   * which matches the Key and bean accessor pairs below.
   */
  public static final LinkPropertyInfoCache GROUP_PROP = new LinkPropertyInfoCache(TYPE, "Group");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  public static final ColumnPropertyInfoCache REVIEWLOAD_PROP = new ColumnPropertyInfoCache(TYPE, "ReviewLoad");
  public static final LinkPropertyInfoCache USER_PROP = new LinkPropertyInfoCache(TYPE, "User");
  
  public abstract Integer getActivityLoad();
  
  public abstract void setActivityLoad(Integer value);
  
  /**
   * Returns only the stored key, while getGroup returns the linked bean.
   */
  public abstract Key getGroupID();
  
  public abstract GroupAssignmentStateBase getGroup();
  
  public abstract void setGroup(GroupAssignmentStateBase group);
  
  public abstract void mergeImportedGroup(GroupAssignmentStateBase group);
  
  /**
   * Read-only through this interface, since no setter for LoadCommandID is declared here.
   */
  public abstract Integer getLoadCommandID();
  
  public abstract Integer getReviewLoad();
  
  public abstract void setReviewLoad(Integer value);
  
  public abstract Key getUserID();
  
  /**
   * Unlike the group link, the user link can also be set by key alone.
   */
  public abstract void setUserID(Key userID);
  
  public abstract UserBase getUser();
  
  public abstract void setUser(UserBase user);
  
  public abstract void mergeImportedUser(UserBase user);
}
