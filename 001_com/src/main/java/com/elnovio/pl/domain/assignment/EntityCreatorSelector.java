package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.PermissionKeys;

import java.util.List;

public class EntityCreatorSelector extends Selector {
  /** Creator Selector.
   */
  public EntityCreatorSelector ( AssignmentResolver resolver ) {
    super(resolver);
  }

  /** Select the entity creator as the assignment owner.
   * @param bundle the item whose bundle loads the create user and whose
   *   ownership permissions are checked
   * @param item the entity for which the owner is assigned
   * @param entToCheck the entity from which to load the create user (the
   *   current user is used if it has none)
   * @param defaultGroupID the ultimate default to use if everything else fails
   * @throws IllegalAssignmentException if the assignment is illegal
   */
  public void assignToCreator( Assignable bundle, Assignable item, EditableBean entToCheck, Key defaultGroupID)
      throws IllegalAssignmentException {
    UserBase createUser;
    // A stored creator wins. Without one, the entity is expected to be new, with a temporary key,
    // and the current user stands in.
    if ( entToCheck.getCreateUserID() != null ) {
      createUser =
          (UserBase) bundle.getBundle().loadBean( entToCheck.getCreateUserID() );
    }
    else {
      assert Key.isTemporary( entToCheck.getId() );
      createUser = PLDependencies.getCommonDependencies().getCurrentUser();
    }

    assert createUser != null;
    // Ownership is checked with the bundle as owner before the item is touched, so a refusal
    // leaves the item unchanged.
    PermissionKeys.PermissionKey neededPermission = PLDependencies.getAssignmentEngine().getMissingPermissionToOwn
    (bundle, createUser.getId() );
    if ( neededPermission != null ) {
      throw new IllegalAssignmentException(bundle, createUser, neededPermission);
    }

    PLLoggerCategory.ASSIGNMENT.debug("EntityCreatorSelector: assigning to the create user " + createUser.getId());
    
    Key createGroupID = null;    
    // Takes the first member group in list order. Example: groups [A, B] gives A, and an empty
    // list falls back to defaultGroupID.
    List groupIDs = createUser.getMemberGroupIDs();
    if ( groupIDs.size() > 0 ) {
      createGroupID = (Key)groupIDs.get(0);

      PLLoggerCategory.ASSIGNMENT.debug("EntityCreatorSelector: setting the assigned group to " + createGroupID);
    }

    if ( createGroupID == null ) {
      PLLoggerCategory.ASSIGNMENT.debug("EntityCreatorSelector: no valid group found for the user, so assigning to " +
            "the default group " + defaultGroupID);
      createGroupID = defaultGroupID;
    }

    // Group and user are both set only after every check has passed.
    item.setAssignedGroupID(createGroupID);
    item.setAssignedUserID(createUser.getId());
  }

}
