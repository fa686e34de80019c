package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ValidationWarning;

/**
 * Internal view of the ValidationWarning entity, reached through ValidationWarningInternalAccess.
 */
public interface ValidationWarningInternal extends BeanInternal, ValidationWarning {
}
