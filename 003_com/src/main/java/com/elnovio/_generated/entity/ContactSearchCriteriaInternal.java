package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ContactSearchCriteria;

/**
 * Internal view of the ContactSearchCriteria entity, reached through ContactSearchCriteriaInternalAccess.
 */
public interface ContactSearchCriteriaInternal extends BeanInternal, ContactSearchCriteria, com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaInternalMethods {
}
