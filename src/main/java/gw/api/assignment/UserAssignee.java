/*
 * Represents a user acting within a specific group as the target of an assignment, and
 * assignToThis passes both IDs to the assignable. The constructors require a non-null group, user
 * and display key, and they reload the group and user through the entity source before keeping
 * them. createSimpleAssignee builds an assignee from keys and checks the type of each key first.
 * Equality and hashing use only the group and user.
 */
package gw.api.assignment;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;

import entity.Assignable;
import entity.Group;
import entity.GroupUser;
import entity.KeyableBean;
import entity.User;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;
import gw.pl.util.ArgCheck;

@PublishInGosu
public class UserAssignee implements Assignee {

  private Group _group;
  private User _user;

  private DisplayKey _displayKey;

  /**
   * Create a simple assignee.
   */
  public static Assignee createSimpleAssignee(Key groupId, Key userId) {
    Group group = (Group) loadBean(groupId, Group.TYPE.get());

    // With no user key the loaded Group itself is returned as the assignee, so the work goes to
    // the group rather than a user.
    if (userId == null) {
      return group;
    } else {
      return new UserAssignee(group, (User) loadBean(userId, User.TYPE.get()));
    }
  }

  /**
   * @param group the group which should own a piece of work
   * @param user  the user under which our assignee is (necessarily) a member
   */
  public UserAssignee(Group group, User user) {
    this(group, user, new DisplayKey("Java.Assign.UserInGroupDisplay"));
  }

  /**
   * @param group the group which should own a piece of work
   * @param user  the user under which our assignee is (necessarily) a member
   */
  public UserAssignee(Group group, User user, DisplayKey displayKey) {
    ArgCheck.nonNull(group, "group");
    ArgCheck.nonNull(user, "user");
    ArgCheck.nonNull(displayKey, "displayKey");

    // Reloading here means the fields hold the instances the entity source returns for these IDs,
    // not necessarily the objects passed in.
    _group = (Group) reload(group);
    _user = (User) reload(user);
    _displayKey = displayKey;
  }

  public UserAssignee(GroupUser groupUser) {
    this(groupUser.getGroup(), groupUser.getUser());
  }

  @Override
  public void assignToThis(Assignable assignableBean) throws NoAssignmentFoundException, IllegalAssignmentException {
    assignableBean.assign(_group.getID(), _user.getID());
  }

  @Override
  public String toString() {
    // The display key's tag is formatted with the user's display name as the first argument and
    // the group's as the second.
    return gw.api.locale.DisplayKey.get(_displayKey.getTag(), new Object[]{_user.getDisplayName(), _group.getDisplayName()});
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    UserAssignee that = (UserAssignee) o;

    // The display key is not compared, so two instances that differ only in display key are equal.
    if (!_group.equals(that._group)) {
      return false;
    }
    if (!_user.equals(that._user)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // The hash combines the group and user hashes as 29 * group + user, matching the fields that
    // equals compares.
    int result = _group.hashCode();
    result = 29 * result + _user.hashCode();
    return result;
  }

  /**
   * Throws IllegalArgumentException for a null id, or for an id whose type cannot be assigned to
   * the requested entity type, before anything is loaded.
   */
  private static KeyableBean loadBean(Key id, IEntityType type) {
    if (id == null) {
      throw new IllegalArgumentException(type + " id is null");
    }

    if (!TypeUtil.isNominallyOrStructurallyAssignable(type, id.getType())) {
      throw new IllegalArgumentException("Id " + KeyUtil.encodeToString(id) + " is not of type " + type);
    }

    return PLDependencies.getCommonDependencies().getEntitySource().loadBean(id);
  }

  /**
   * Reload the bean to make sure it's part of the current bundle.
   */
  private static KeyableBean reload(KeyableBean bean) {
    // Beans flagged temporary are returned as given, because they are not looked up by ID.
    if (!InternalMethods.asKeyableBeanInternal(bean).isTemporary()) {
      return PLDependencies.getCommonDependencies().getEntitySource().loadBean(bean.getID());
    }

    return bean;
  }

}
