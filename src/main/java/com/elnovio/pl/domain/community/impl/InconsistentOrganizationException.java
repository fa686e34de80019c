/*
 * A user-displayable error built from the `Java.Organization.Inconsistent` display key. It carries
 * four message arguments: a user or child group, its organization, the group, and that group's
 * organization.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Group;
import entity.User;

public class InconsistentOrganizationException extends UserDisplayableException
{
  public InconsistentOrganizationException( Group group, User user )
  {
    // Both constructors pass arguments in the same order, so one message text serves both.
    super(
        new DisplayKey( "Java.Organization.Inconsistent" ),
        user, user.getOrganization(), group, group.getOrganization()
    );
  }

  public InconsistentOrganizationException( Group group, Group child )
  {
    super(
        new DisplayKey( "Java.Organization.Inconsistent" ),
        child, child.getOrganization(), group, group.getOrganization()
    );
  }
}
