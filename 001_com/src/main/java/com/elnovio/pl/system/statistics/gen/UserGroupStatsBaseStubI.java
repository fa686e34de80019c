/*
 * Generated contract for the UserGroupStats entity: a calculation date plus links to one group and
 * one user. It holds a type reference and per-property caches that the stub implementation passes
 * to its field accessors, and it declares the getters and setters.
 */
package com.elnovio.pl.system.statistics.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.statistics.UserGroupStatsBase;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name = "entity.UserGroupStats")
public interface UserGroupStatsBaseStubI extends KeyableBean {

  public static final EntityIntrinsicTypeReference<UserGroupStatsBase> TYPE = new EntityIntrinsicTypeReference<UserGroupStatsBase>("entity.UserGroupStats");
  /**
   * Each cache pairs TYPE with one property name: the column caches cover CalculateDate and ID,
   * and the link caches cover Group and User.
   */
  public static final ColumnPropertyInfoCache CALCULATEDATE_PROP = new ColumnPropertyInfoCache(UserGroupStatsBaseStubI.TYPE, "CalculateDate");
  public static final LinkPropertyInfoCache GROUP_PROP = new LinkPropertyInfoCache(UserGroupStatsBaseStubI.TYPE, "Group");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(UserGroupStatsBaseStubI.TYPE, "ID");
  public static final LinkPropertyInfoCache USER_PROP = new LinkPropertyInfoCache(UserGroupStatsBaseStubI.TYPE, "User");

  public Date getCalculateDate();

  public void setCalculateDate(Date value);
    
  /**
   * Each link is exposed twice, as its Key through the ID accessors and as the linked entity
   * through the object accessors.
   */
  public Key getGroupID();

  public void setGroupID(Key value);

  public GroupBase getGroup();

  public void setGroup(GroupBase value);
    
  public Key getUserID();

  public void setUserID(Key value);

  public UserBase getUser();

  public void setUser(UserBase value);

}
