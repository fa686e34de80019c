package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Approvable;

/**
 * Internal view of the Approvable entity, reached through ApprovableInternalAccess.
 */
public interface ApprovableInternal extends BeanInternal, Approvable, com.elnovio.pl.domain.approval.impl.ApprovableInternalMethods {
}
