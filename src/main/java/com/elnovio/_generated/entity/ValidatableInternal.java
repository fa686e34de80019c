package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Validatable;

/**
 * Internal view of the Validatable entity, reached through ValidatableInternalAccess.
 */
public interface ValidatableInternal extends BeanInternal, Validatable, com.elnovio.pl.domain.validation.impl.ValidatableInternalMethods {
}
