/*
 * Static helpers for user administration: removing roles from a user, removing a user from a
 * group, and storing a checked, hashed password on a credential. The first two look entities up by
 * public ID through the PLDependencies finders and report a missing match as a
 * DataConversionException. They then add the entity to a new EntityBundleImpl, change the copy the
 * bundle returns, and commit. setPassword only changes the Credential it is given and commits
 * nothing itself.
 */
package gw.api.webservice;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.commons.util.CryptUtil;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InvalidPasswordException;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.service.data.PasswordRestrictions;
import com.elnovio.util.ArgCheck;

import gw.api.webservice.exception.DataConversionException;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains utility methods to facilitate user operations
 */
public class UserAPIHelper {

  /**
   * Removes roles from a user.
   * @param userID the user public id.
   * @param rolePublicIDs the array of roles public id.
   */
  public static void removeRolesFromUser(String userID, String[] rolePublicIDs) throws SOAPException {
    ArgCheck.nonNull(rolePublicIDs, "rolePublicIDs");

    UserBase user = null;
    try {
      user = PLDependencies.getUserFinder().findByPublicID(userID);
    } catch (MultipleMatchesException mme) {
      throw new DataConversionException("Found multiple users with the PublicId: " + userID);
    }

    if (user == null) {
      throw new DataConversionException("No User exists with PublicID: " + userID);
    }

    // Every role ID is resolved before the bundle is opened, so a single unknown role ID fails the
    // whole call and no role is removed.
    List<Role> roles = new ArrayList<Role>();
    for (String rolePublicID : rolePublicIDs) {
      Role role = (Role) PLDependencies.getCoreFinder().baseFindByPublicId(Role.TYPE.get(), rolePublicID);
      if (role == null) {
        throw new DataConversionException("No Role exists with PublicID: " + rolePublicID);
      } else {
        roles.add(role);
      }
    }

    EntityBundle bundle = new EntityBundleImpl();
    // Reassigning user makes the removeRole calls act on the instance the bundle returned, which
    // is the one the commit below writes out.
    user = (UserBase) bundle.add(user);

    for (Role role : roles) {
      user.removeRole(role);
    }

    bundle.commit();
  }

  public static void removeUserAsMemberOfGroup(String groupId, String userId) throws DataConversionException, PermissionException, SOAPServerException {

    // Get the group
    GroupBase group = PLDependencies.getGroupFinder().findByPublicID(groupId);
    if (group == null)
      throw new DataConversionException("No Group exists with GroupID: " + groupId);

    UserBase user = PLDependencies.getUserFinder().findByPublicID(userId);
    if (user == null)
      throw new DataConversionException("No User exists with UserID: " + userId);

    // If the user is not a member, the call does nothing: no bundle is created and nothing is
    // committed.
    if (group.isMember(user.getId())) {
      EntityBundle bundle = new EntityBundleImpl();
      group = (GroupBase) bundle.add(group);
      group.removeUser(user);

      bundle.commit();
    }
  }

  /*
  Takes a plain text password, checks it against the password restrictions
  and stores its hash on the credential.
   */
  public static void setPassword(Credential credential, String password) throws DataConversionException {
    ArgCheck.nonNull(credential, "credential");
    ArgCheck.nonBlank(password, "password");

    try
    {
      PasswordRestrictions restrictions = new PasswordRestrictions();
      // Any InvalidPasswordException is turned into a DataConversionException whose message starts
      // with the field name Credential.Password.
      restrictions.checkPasswordValidity(password.toCharArray());
    }
    catch (InvalidPasswordException e)
    {
      // Only the too-short case is tested; every other validity failure is reported as too long,
      // quoting the maximum length.
      if (e.isTooShort()) {
        throw new DataConversionException("Credential.Password: Password is shorter than the minimum of " + e.getMinString() + " characters");
      }
      else {
        throw new DataConversionException("Credential.Password: Password is longer than the maximum of " + e.getMaxString() + " characters");
      }
    }

    // Only the hash is set on the credential; the plain-text password is not stored.
    String cryptPassword = (String) CryptUtil.getSharedInstance().hashPasswordString(password);
    credential.setPassword(cryptPassword);
  }
}
