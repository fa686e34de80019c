package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LoadParameter;

/**
 * Internal view of the LoadParameter entity, reached through LoadParameterInternalAccess.
 */
public interface LoadParameterInternal extends BeanInternal, LoadParameter {
}
