package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupParentView;

import gw.entity.EntityName;

/**
 * The entity name must match the string in TYPE, "entity.GroupParentView". TYPE is parameterised
 * by GroupParentView, while both links return GroupBase.
 */
@EntityName( name="entity.GroupParentView" )
public interface GroupParentViewStubI extends KeyableBean {

  /**
   * This is the intrinsic type for the GroupParentView entity.
   */
  public final static EntityIntrinsicTypeReference<GroupParentView> TYPE =
      new EntityIntrinsicTypeReference<GroupParentView>( "entity.GroupParentView" );

  /**
   * The Group component of the GroupParentView view
   */
  public final static LinkPropertyInfoCache GROUP_PROP =
      new LinkPropertyInfoCache(TYPE, "Group");

  /**
   * Primary key field from KeyableBean
   */
  public final static ColumnPropertyInfoCache ID_PROP =
      new ColumnPropertyInfoCache(TYPE, "ID");

  /**
   * The parent Group component of the GroupParentView view
   */
  public final static LinkPropertyInfoCache PARENT_PROP =
      new LinkPropertyInfoCache(TYPE, "Parent");

  /**
   * The Group component of the GroupParentView view
   */
  public Key getGroupID();

  /**
   * The Group component of the GroupParentView view
   */
  public void setGroupID(Key value);

  /**
   * The Group component of the GroupParentView view
   */
  public GroupBase getGroup();

  /**
   * The Group component of the GroupParentView view
   */
  public void setGroup(GroupBase value);

  /**
   * Merges an imported Group onto the Group link instead of assigning it. The stub passes it to
   * mergeForeignKeyBean.
   */
  public void mergeImportedGroup(GroupBase value);

  /**
   * The parent Group component of the GroupParentView view
   */
  public Key getParentID();

  /**
   * The parent Group component of the GroupParentView view
   */
  public void setParentID(Key value);

  /**
   * The parent Group component of the GroupParentView view
   */
  public GroupBase getParent();

  /**
   * The parent Group component of the GroupParentView view
   */
  public void setParent(GroupBase value);

  /**
   * Same merge for the Parent link. Both links take GroupBase, so swapping the group and its
   * parent still compiles; the types cannot catch it.
   */
  public void mergeImportedParent(GroupBase value);

}
