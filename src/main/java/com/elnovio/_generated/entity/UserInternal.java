package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.User;

/**
 * Internal view of the User entity, reached through UserInternalAccess.
 */
public interface UserInternal extends BeanInternal, User, com.elnovio.pl.domain.community.impl.UserInternalMethods {
  entity.UserUIPreferences getUserUIPreferences();
}
