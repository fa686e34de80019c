/*
 * Changes user and group data for web service calls: removes roles from a user, removes a user
 * from a group, and sets a credential's password. The first two resolve every entity by public ID
 * first and throw a DataConversionException before anything changes. Each then adds the entity to
 * a fresh bundle, edits the bundle's copy and commits. Password setting only validates and hashes
 * onto the given credential, and commits nothing itself.
 */
package gw.api.webservice;

import com.elnovio.commons.util.CryptUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InvalidPasswordException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.service.data.PasswordRestrictions;

import entity.Credential;
import entity.Group;
import entity.Role;
import entity.User;

import gw.api.database.MultipleMatchesException;
import gw.api.webservice.exception.DataConversionException;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.List;

public class UserAPIHelper {

  public static void removeRolesFromUser(String userID, String[] rolePublicIDs) throws SOAPException {
    ArgCheck.nonNull(rolePublicIDs, "rolePublicIDs");

    User user;
    try {
      user = PLDependencies.getUserFinder().findByPublicID(userID);
    }
    catch (MultipleMatchesException mme) {
      throw new DataConversionException("Found multiple users with the PublicId: " + userID);
    }

    if (user == null) {
      throw new DataConversionException("No User exists with PublicID: " + userID);
    }

    List<Role> roles = new ArrayList<Role>();
    // Every role is resolved before any change, so one unknown ID in the array leaves the user's
    // roles untouched.
    for (String rolePublicID : rolePublicIDs) {
      Role role = (Role) PLDependencies.getCoreFinder().baseFindByPublicId(Role.TYPE.get(), rolePublicID);
      if (role == null) {
        throw new DataConversionException("No Role exists with PublicID: " + rolePublicID);
      }
      roles.add(role);
    }

    // create the bundle
    Bundle bundle = new EntityBundleImpl();

    // add User to the Bundle
    user = bundle.add(user);
    for (Role role : roles) {
      InternalMethods.asUserInternal(user).removeRole(role);
    }

    bundle.commit();
  }

  public static void removeUserAsMemberOfGroup(String groupId, String userId) throws
      DataConversionException, PermissionException, SOAPServerException {

    Group group = PLDependencies.getGroupFinder().findByPublicID(groupId);
    if (group == null) {
      throw new DataConversionException("No Group exists with GroupID: " + groupId);
    }

    User user = PLDependencies.getUserFinder().findByPublicID(userId);
    if (user == null) {
      throw new DataConversionException("No User exists with UserID: " + userId);
    }

    // Non-members are skipped, so no bundle is created or committed for them.
    if (group.isMember(user.getID())) {
      Bundle bundle = new EntityBundleImpl();
      group = bundle.add(group);
      group.removeUser(user);
      bundle.commit();
    }
  }

  public static void setPassword(Credential credential, String password) throws DataConversionException {
    ArgCheck.nonNull(credential, "credential");
    ArgCheck.nonBlank(password, "password");

    try {
      PasswordRestrictions restrictions = new PasswordRestrictions();
      // Restrictions may reject a password as too short; any other rejection is reported as too
      // long, with the limit taken from the exception.
      restrictions.checkPasswordValidity(password.toCharArray());
    }
    catch (InvalidPasswordException e) {
      if (e.isTooShort()) {
        throw new DataConversionException("Credential.Password: " +
            "Password is shorter than the minimum of " + e.getMinString() + " characters");
      }
      else {
        throw new DataConversionException("Credential.Password: " +
            "Password is longer than the maximum of " + e.getMaxString() + " characters");
      }
    }

    // Only the hash is stored on the credential, never the plain password.
    String cryptPassword = CryptUtil.getSharedInstance().hashPasswordString(password);
    credential.setPassword(cryptPassword);
  }

}
