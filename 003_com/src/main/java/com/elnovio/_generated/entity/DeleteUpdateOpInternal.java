package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DeleteUpdateOp;

/**
 * Internal view of the DeleteUpdateOp entity, reached through DeleteUpdateOpInternalAccess.
 */
public interface DeleteUpdateOpInternal extends BeanInternal, DeleteUpdateOp {
}
