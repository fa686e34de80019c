package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.GroupRegion;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.system.entity.EditableRetireableBean;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.security.SecurityZone;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.entity.EntityName;

/**
 * The entity name here and the string given to TYPE must both be "entity.Group". Every constant
 * below is resolved by name against TYPE, so renaming a property of the entity means changing its
 * string here too. The cache kind chosen for each (array, column, link, typekey) decides which
 * accessor GroupBaseStub uses: link and array properties go through getFieldValue, column and
 * typekey properties through getFieldValueForCodegen.
 */
@EntityName( name="entity.Group" )
public interface GroupBaseStubI extends EditableRetireableBean, Validatable {

  /**
   * This is the intrinsic type for the Group entity.
   */
  public final static EntityIntrinsicTypeReference<GroupBase> TYPE =
      new EntityIntrinsicTypeReference<GroupBase>( "entity.Group" );

  /**
   * The Assignable Queues associated with this Group.
   */
  public final static ArrayPropertyInfoCache ASSIGNABLEQUEUES_PROP =
      new ArrayPropertyInfoCache(TYPE, "AssignableQueues");

  /**
   * Bean version from Versionable
   */
  public final static ColumnPropertyInfoCache BEANVERSION_PROP =
      new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  /**
   * Date/Time the bean was created from Timeable
   */
  public final static ColumnPropertyInfoCache CREATETIME_PROP =
      new ColumnPropertyInfoCache(TYPE, "CreateTime");

  /**
   * User who created the bean from Timeable
   */
  public final static LinkPropertyInfoCache CREATEUSER_PROP =
      new LinkPropertyInfoCache(TYPE, "CreateUser");

  /**
   * The type of group
   */
  public final static TypekeyPropertyInfoCache GROUPTYPE_PROP =
      new TypekeyPropertyInfoCache(TYPE, "GroupType");

  /**
   * Primary key field from KeyableBean
   */
  public final static ColumnPropertyInfoCache ID_PROP =
      new ColumnPropertyInfoCache(TYPE, "ID");

  /**
   * Load factor by group (?)
   */
  public final static ColumnPropertyInfoCache LOADFACTOR_PROP =
      new ColumnPropertyInfoCache(TYPE, "LoadFactor");

  /**
   * Group name
   */
  public final static ColumnPropertyInfoCache NAME_PROP =
      new ColumnPropertyInfoCache(TYPE, "Name");

  /**
   * The organization that this group belongs
   * Query by organization FK reference
   */
  public final static LinkPropertyInfoCache ORGANIZATION_PROP =
      new LinkPropertyInfoCache(TYPE, "Organization");

  /**
   * Foreign key to the parent group to which this group belongs.
   */
  public final static LinkPropertyInfoCache PARENT_PROP =
      new LinkPropertyInfoCache(TYPE, "Parent");

  /**
   * The regions associated with this group
   */
  public final static ArrayPropertyInfoCache REGIONS_PROP =
      new ArrayPropertyInfoCache(TYPE, "Regions");

  /**
   * The security zone associated with the QueueObjects assigned to this
   * group.  NOT the security zone of the group itself.
   * Query by security zone tree FK reference
   */
  public final static LinkPropertyInfoCache SECURITYZONE_PROP =
      new LinkPropertyInfoCache(TYPE, "SecurityZone");

  /**
   * The user who supervisor this group.
   * Query by supervisor FK reference
   */
  public final static LinkPropertyInfoCache SUPERVISOR_PROP =
      new LinkPropertyInfoCache(TYPE, "Supervisor");

  /**
   * Date last updated from Timeable
   */
  public final static ColumnPropertyInfoCache UPDATETIME_PROP =
      new ColumnPropertyInfoCache(TYPE, "UpdateTime");

  /**
   * User who last updated the bean from Timeable
   */
  public final static LinkPropertyInfoCache UPDATEUSER_PROP =
      new LinkPropertyInfoCache(TYPE, "UpdateUser");

  /**
   * The users belong to this group.
   */
  public final static ArrayPropertyInfoCache USERS_PROP =
      new ArrayPropertyInfoCache(TYPE, "Users");

  /**
   * The validation level of this entity
   */
  public final static TypekeyPropertyInfoCache VALIDATIONLEVEL_PROP =
      new TypekeyPropertyInfoCache(TYPE, "ValidationLevel");

  /**
   * Bean should be used if this GroupBase is world visible
   */
  public final static LinkPropertyInfoCache VISIBILITYZONE_PROP =
      new LinkPropertyInfoCache(TYPE, "VisibilityZone");

  /**
   * Group is world visible
   */
  public final static ColumnPropertyInfoCache WORLDVISIBLE_PROP =
      new ColumnPropertyInfoCache(TYPE, "WorldVisible");

  /**
   * GroupType is a typelist value, stored under GROUPTYPE_PROP as a typekey property.
   */
  public GroupType getGroupType();

  public void setGroupType(GroupType value);

  /**
   * Boxed Integer. Null is a possible return, so unboxing callers must check first.
   */
  public Integer getLoadFactor();

  public void setLoadFactor(Integer value);

  /**
   * Name is a plain column property, read and written as a String with no conversion.
   */
  public String getName();

  public void setName(String value);

  /**
   * The organization that this group belongs
   * Query by organization FK reference
   */
  public Key getOrganizationID();

  /**
   * The organization that this group belongs
   * Query by organization FK reference
   */
  public void setOrganizationID( Key value );

  /**
   * The organization that this group belongs
   * Query by organization FK reference
   */
  public OrganizationBase getOrganization();

  /**
   * The organization that this group belongs
   * Query by organization FK reference
   */
  public void setOrganization( OrganizationBase value );

  /**
   * Imports an Organization by merging it onto the link rather than by plain assignment. The stub
   * hands it to mergeForeignKeyBean.
   */
  public void mergeImportedOrganization( OrganizationBase value );

  /**
   * The security zone associated with the QueueObjects assigned to this
   * group.  NOT the security zone of the group itself.
   * Query by security zone tree FK reference
   */
  public Key getSecurityZoneID();

  /**
   * The security zone associated with the QueueObjects assigned to this
   * group.  NOT the security zone of the group itself.
   * Query by security zone tree FK reference
   */
  public SecurityZone getSecurityZone();

  /**
   * The security zone associated with the QueueObjects assigned to this
   * group.  NOT the security zone of the group itself.
   * Query by security zone tree FK reference
   */
  public void setSecurityZone( SecurityZone value );

  /**
   * Same merge pattern for the SecurityZone link. In this interface, SecurityZone is set only
   * through setSecurityZone taking a bean; its key is exposed for reading only.
   */
  public void mergeImportedSecurityZone( SecurityZone value );

  /**
   * The user who supervisor this group.
   * Query by supervisor FK reference
   */
  public Key getSupervisorID();

  /**
   * The user who supervisor this group.
   * Query by supervisor FK reference
   */
  public void setSupervisorID( Key value );

  /**
   * The user who supervisor this group.
   * Query by supervisor FK reference
   */
  public UserBase getSupervisor();

  /**
   * The user who supervisor this group.
   * Query by supervisor FK reference
   */
  public void setSupervisor( UserBase value );

  /**
   * Same merge pattern for Supervisor, a link to a UserBase.
   */
  public void mergeImportedSupervisor( UserBase value );

  /**
   * The validation level of this entity
   */
  public ValidationLevel getValidationLevel();

  /**
   * The validation level of this entity
   */
  public void setValidationLevel(ValidationLevel value);

  /**
   * Boxed Boolean. Callers that unbox it must allow for null.
   */
  public Boolean isWorldVisible();

  public void setWorldVisible(Boolean value);

  /**
   * Parent follows the same key and bean pairing as Organization. Its merge method,
   * mergeImportedParent, is declared only on GroupBaseStub, not here.
   */
  public Key getParentID();

  public GroupBase getParent();

  /**
   * Setting the ID and setting the bean both write the one Parent link. Whichever is called last
   * wins.
   */
  public void setParentID(Key value);

  /**
   * The parent is another GroupBase.
   */
  public void setParent(GroupBase value);

  /**
   * Bean should be used if this GroupBase is world visible
   */
  public Key getVisibilityZoneID();

  /**
   * Bean should be used if this GroupBase is world visible
   */
  public GroupBase getVisibilityZone();

  /**
   * Bean should be used if this GroupBase is world visible
   */
  public void setVisibilityZoneID(Key value);

  /**
   * Bean should be used if this GroupBase is world visible
   */
  public void setVisibilityZone(GroupBase value);

  /**
   * The Assignable Queues associated with this Group.
   */
  public AssignableQueue[] getAssignableQueues();

  /**
   * The Assignable Queues associated with this Group.
   */
  public void addToAssignableQueues(AssignableQueue element);

  /**
   * The Assignable Queues associated with this Group.
   */
  public void removeFromAssignableQueues(Key elementID);

  /**
   * The Assignable Queues associated with this Group.
   */
  public void removeFromAssignableQueues(AssignableQueue element);

  /**
   * The regions associated with this group
   */
  public GroupRegion[] getRegions();

  /**
   * The regions associated with this group
   */
  public void addToRegions(GroupRegion element);

  /**
   * The regions associated with this group
   */
  public void removeFromRegions(Key elementID);

  /**
   * The regions associated with this group
   */
  public void removeFromRegions(GroupRegion element);

  /**
   * The users belong to this group.
   */
  public GroupUser[] getUsers();

  /**
   * The users belong to this group.
   */
  public void addToUsers(GroupUser element);

  /**
   * The users belong to this group.
   */
  public void removeFromUsers(Key elementID);

  /**
   * The users belong to this group.
   */
  public void removeFromUsers(GroupUser element);

}
