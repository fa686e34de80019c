/*
 * Implements PublicUserUtil by delegating each call to process-wide dependency holders. The
 * current user and locale come from their providers, and the unrestricted user is found by a
 * configured credential name. Colleagues are gathered by walking the current user's groups.
 * Nothing is cached here, so every call asks the dependencies afresh.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Group;
import entity.GroupUser;
import entity.User;

import gw.api.community.PublicUserUtil;
import gw.api.system.PLConfigParameters;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UserUtilImpl implements PublicUserUtil {
  public User getCurrentUser() {
    return PLDependencies.getCommonDependencies().getCurrentUser();
  }

  /**
   * Collects every member of every group the current user belongs to. The HashSet drops users who
   * share several groups with the current user, so a colleague in two shared groups still appears
   * once. The result is a raw List sorted by User's natural order, and it is empty when the user
   * is in no group.
   */
  public List getUsersInCurrentUsersGroup() {
    Set userSet = new HashSet();
    Set memberGroupIDs = PLDependencies.getUserGroupCache().getMemberGroupIds(PLDependencies.getCommonDependencies().getCurrentUserID());
    for (Iterator it = memberGroupIDs.iterator(); it.hasNext();) {
      // The user-group cache yields only group keys, so each group is loaded as a bean before its
      // members can be read.
      Group group = (Group)PLDependencies.getCommonDependencies().getEntitySource().loadBean((Key)it.next());
      GroupUser[] members = group.getMembers();
      for (int i = 0; i < members.length; i++) {
        userSet.add(members[i].getUser());
      }
    }

    List sortedList = new ArrayList(userSet);
    Collections.sort(sortedList);
    return sortedList;
  }

  public GWLocale getCurrentLocale() {
    return MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
  }

  public GWLanguage getCurrentLanguage() {
    return MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
  }

  public User getUnrestrictedUser()
  {
    // The credential name comes from configuration, so changing that parameter changes which user
    // is returned.
    String name = PLConfigParameters.UnrestrictedUserName.getValue();
    return PLDependencies.getUserFinder().findByCredentialName(name);
  }
}
