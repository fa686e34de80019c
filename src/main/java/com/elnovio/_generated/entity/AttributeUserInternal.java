package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.AttributeUser;

/**
 * Internal view of the AttributeUser entity, reached through AttributeUserInternalAccess.
 */
public interface AttributeUserInternal extends BeanInternal, AttributeUser {
}
