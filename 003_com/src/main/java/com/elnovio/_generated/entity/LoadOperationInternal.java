package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LoadOperation;

/**
 * Internal view of the LoadOperation entity, reached through LoadOperationInternalAccess.
 */
public interface LoadOperationInternal extends BeanInternal, LoadOperation {
}
