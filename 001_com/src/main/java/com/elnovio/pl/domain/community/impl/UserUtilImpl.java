/*
 * Gives script code the current user, the current locale, the configured unrestricted user and the
 * users who share a group with the current user. Each method looks its data up through
 * PLDependencies at call time, and the class keeps no state of its own.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.community.PublicUserUtil;
import gw.api.system.PLConfigParameters;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UserUtilImpl implements PublicUserUtil {

  public UserUtilImpl() {
  }

  public UserBase getCurrentUser() {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }

  public List getUsersInCurrentUsersGroup() {
    Set userSet = new HashSet();
    // Group ids come from the user-group cache rather than a query. Each group is then loaded as a
    // bean to read its members.
    Set memberGroupIDs = PLDependencies.getUserGroupCache().getMemberGroupIds(PLDependencies.getCommonDependencies().getCurrentUserID());

    Iterator it = memberGroupIDs.iterator();
    while( it.hasNext()) {

      GroupBase group = (GroupBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean((Key) it.next());
      GroupUser[] members = group.getMembers();
      for (int i=0; i<members.length;i++)
       userSet.add(members[i].getUser());
    }


    List sortedList = new ArrayList(userSet);
    // Sorting uses the users' natural ordering, so the user objects must be Comparable, or
    // Collections.sort throws ClassCastException.
    Collections.sort(sortedList);
    return sortedList;

  }

  public GWLocale getCurrentLocale() {
    return PLDependencies.getCommonDependencies().getLocale();
  }

  public @Scriptable(value = ScriptabilityModifier.ALL) UserBase getUnrestrictedUser() {
    // The unrestricted user is the one whose credential name equals the configured parameter, read
    // again on every call.
    String name = PLConfigParameters.UnrestrictedUserName.getValue();
    return PLDependencies.getUserFinder().findByCredentialName(name);
  }
}
