/*
 * Error shown to the user when two related objects belong to different organizations. Both
 * constructors pass the same display key with four arguments: the user or child group and its
 * organization, followed by the group and its organization.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;

public class InconsistentOrganizationException extends UserDisplayableException {
  public InconsistentOrganizationException(GroupBase group, UserBase user) {
    super(PLDisplayKeys.Java_Organization_Inconsistent,
        user, user.getOrganization(), group, group.getOrganization());

  }

  public InconsistentOrganizationException(GroupBase group, GroupBase child) {
    super(PLDisplayKeys.Java_Organization_Inconsistent,
        child, child.getOrganization(), group, group.getOrganization());
  }
}
