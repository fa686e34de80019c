package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LoadStep;

/**
 * Internal view of the LoadStep entity, reached through LoadStepInternalAccess.
 */
public interface LoadStepInternal extends BeanInternal, LoadStep {
}
