/*
 * Contract for telling whether a user is the super user and for supplying the system services
 * user's key.
 */
package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;

public interface SuperUserIdentifier {
  boolean isSuperUser(UserBase userBase);

  Key getSystemServicesUserId();
}
