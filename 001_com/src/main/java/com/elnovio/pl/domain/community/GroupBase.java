/*
 * Describes a group as seen by Gosu and assignment code. It is an Assignee, sits in a hierarchy
 * reached through its child groups and root group, and answers membership and supervisor questions
 * by user object or by key. Several member listings differ only in leaving out system users, in
 * sorting, or in returning a List, and these are exposed to UI scripts only. Removal and reference
 * checks are hidden from scripts.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.AssignableQueueCounts;
import com.elnovio.pl.domain.community.gen.GroupBaseStubI;

import gw.api.assignment.Assignee;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu
public interface GroupBase
    extends GroupBaseStubI, Assignee
{
  @Scriptable(ScriptabilityModifier.ALL)
  public ActivityBase[]getOpenActivities();

  @Scriptable(ScriptabilityModifier.ALL)
  public int getOpenActivityCount();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSupervisor(Key groupIdKey);

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSupervisorInChain(Key groupIdKey);

  /**
   * Membership can be checked here with a loaded user, or with only a user key through isMember.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean containsUser(UserBase user);

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isMember(Key userIdKey);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean removeUser(UserBase user);

  /**
   * Hidden from scripts, like removeUser above, so neither group checks nor member removal can be
   * called from Gosu.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void checkForReferencesBeforeRemove();

  @Scriptable(ScriptabilityModifier.UI)
  public GroupUser[] getUsersNoSystemUsers();

  @Scriptable(ScriptabilityModifier.ALL)
  public GroupUser getGroupUser(UserBase user);

  @Scriptable(ScriptabilityModifier.UI)
  public GroupUser[] getMembers();

  @Scriptable(ScriptabilityModifier.ALL)
  public GroupBase[] getChildGroups();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public GroupBase[] getChildGroupsSortedByName();

  /**
   * The root can be read as a key here or as a group through getRootGroup, and isThisRootGroup
   * checks whether this group is the root.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Key getRootGroupId();

  @Scriptable(ScriptabilityModifier.UI)
  public GroupUser[] getMembersNoSystemUsers();

  @Scriptable(ScriptabilityModifier.UI)
  public GroupUser[] getMembersNoSystemUsersSortedByName();

  @Scriptable(ScriptabilityModifier.UI)
  public List getMembersNoSystemUsersAsList();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public AssignableQueueCounts getQueueCounts();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isAncestor(GroupBase aGroup);

  @Scriptable(ScriptabilityModifier.ALL)
  public AssignableQueue getQueue(String name);

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSafeToDelete();

  @Scriptable(ScriptabilityModifier.ALL)
  public GroupBase getRootGroup();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isThisRootGroup();
}
