/*
 * Assigns an item to the user who created a source record, together with a group of that user. The
 * creator comes from the source's create-user key, or is the current user when that key is null.
 * The assignment engine must report no missing ownership permission before the item's assigned
 * group and user are set.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermissionKey;

import entity.Assignable;
import entity.Editable;
import entity.KeyableBean;
import entity.User;

import gw.pl.persistence.core.Key;

import java.util.List;

import static com.elnovio.pl.system.internal.InternalMethods.asAssignableInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asEditableInternal;

public class EntityCreatorSelector extends Selector {
  public EntityCreatorSelector(AssignmentResolver resolver) {
    super(resolver);
  }

  public void assignToCreator(KeyableBean bean, Assignable assignable, Editable source, Key defaultGroupID)
      throws IllegalAssignmentException {
    User createUser;

    // A null create-user key is expected only for temporary records, which the assertion checks
    // when assertions are enabled.
    if (asEditableInternal(source).getCreateUserID() != null) {
      // try to own it to the creator user
      createUser = (User) bean.getBundle().loadBean(asEditableInternal(source).getCreateUserID());
    } else {
      // inserting temporary records without a user
      assert source.getID().isTemporary();
      createUser = PLDependencies.getCommonDependencies().getCurrentUser();
    }
    assert createUser != null;

    // A non-null result names the permission the user lacks, and the exception is thrown before
    // anything on the item changes.
    PermissionKey neededPermission = PLDependencies.getAssignmentEngine()
        .getMissingPermissionToOwn(bean, createUser.getID());
    if (neededPermission != null) {
      throw new IllegalAssignmentException(bean, createUser, neededPermission);
    }

    PLLoggerCategory.ASSIGNMENT.debug("EntityCreatorSelector: assigning to the create user " + createUser.getID());

    Key createGroupID = null;
    // The first key in the user's member group list is used, so a member of groups A and B listed
    // in that order gets A; with no memberships the caller's defaultGroupID is used unchecked.
    List groupIDs = InternalMethods.asUserInternal(createUser).getMemberGroupIDs();
    if (groupIDs.size() > 0) {
      createGroupID = (Key) groupIDs.get(0);
      PLLoggerCategory.ASSIGNMENT.debug("EntityCreatorSelector: setting the assigned group to " + createGroupID);
    }

    if (createGroupID == null) {
      PLLoggerCategory.ASSIGNMENT.debug("EntityCreatorSelector: no valid group found for the user, so assigning " +
              "to the default group " + defaultGroupID);
      createGroupID = defaultGroupID;
    }

    asAssignableInternal(assignable).setAssignedGroupID(createGroupID);
    asAssignableInternal(assignable).setAssignedUserID(createUser.getID());
    return;
  }
}
