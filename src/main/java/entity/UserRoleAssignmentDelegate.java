/*
 * Declares an assignment delegate that holds a role, an assigned user and an assigned group.
 * assign sets the group and user at once, and autoAssign reports its outcome as a boolean. Getters
 * and setters cover each side, either as an entity or as a Key.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UserRoleAssignmentDelegate entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UserRoleAssignmentDelegate extends Editable, com.elnovio.pl.domain.assignment.UserRoleAssignmentDelegatePublicMethods {
  EntityTypeReference<UserRoleAssignmentDelegate> TYPE = new EntityIntrinsicTypeReference<UserRoleAssignmentDelegate>("entity.UserRoleAssignmentDelegate");
  /**
   * Dynamic references are built from the property name alone, without TYPE, unlike the *_PROP
   * references in the other entities. Active and AssignedGroup are column kinds, and AssignedUser
   * is a link.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ACTIVE_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("Active");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ASSIGNEDGROUP_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("AssignedGroup");
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ASSIGNEDUSER_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("AssignedUser");

  void assign(Group p0, User p1);

  boolean autoAssign();

  User getAssignedUser();

  /**
   * Returns typekey.UserRole, a typekey value, not the entity.UserRole class in this package; the
   * qualified name keeps the two apart.
   */
  typekey.UserRole getRole();

  boolean isActive();

  void setAssignedUser(User value);

  void setRole(typekey.UserRole value);

  void setAssignedGroup(Group value);

  void setAssignedGroupID(gw.pl.persistence.core.Key value);

  void setAssignedUserID(gw.pl.persistence.core.Key value);

  Group getAssignedGroup();

  gw.pl.persistence.core.Key getAssignedGroupID();

  gw.pl.persistence.core.Key getAssignedUserID();
}
