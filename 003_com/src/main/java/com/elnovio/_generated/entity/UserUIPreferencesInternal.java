package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UserUIPreferences;

/**
 * Internal view of the UserUIPreferences entity, reached through UserUIPreferencesInternalAccess.
 */
public interface UserUIPreferencesInternal extends BeanInternal, UserUIPreferences {
}
