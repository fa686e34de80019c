package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.EntityValidation;

/**
 * Internal view of the EntityValidation entity, reached through EntityValidationInternalAccess.
 */
public interface EntityValidationInternal extends BeanInternal, EntityValidation {
}
