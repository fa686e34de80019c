package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.UserSearchCriteria;

/**
 * Internal view of the UserSearchCriteria entity, reached through UserSearchCriteriaInternalAccess.
 */
public interface UserSearchCriteriaInternal extends BeanInternal, UserSearchCriteria, com.elnovio.pl.domain.community.impl.UserSearchCriteriaInternalMethods {
}
