/*
 * Grants the view-load-factors permission from the user alone. The object argument is ignored, and
 * the answer is whether the user's internal form reports any load factor groups. The exception
 * message is looked up by display key, while the description is fixed English text.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.OptionalObjectPermissionHandler;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;

import entity.User;

import gw.api.locale.DisplayKey;

public class ViewLoadFactorsPermissionHandler
    extends AbstractPermissionHandler
    implements OptionalObjectPermissionHandler {

  public String getExceptionMessage() {
    return DisplayKey.get("Java.Error.Permission.ViewLoadFactors");
  }

  public boolean hasPermission(User user, Object obj) {
    return InternalMethods.asUserInternal(user).hasLoadFactorGroups();
  }

  public String getDescription() {
    return "Permission to view the load factors info screen.  Only true if the user has load factor privileges on at least one group";
  }

}
