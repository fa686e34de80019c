package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LastAssignedUserContainerBase;

/**
 * Internal view of the LastAssignedUserContainerBase entity, reached through LastAssignedUserContainerBaseInternalAccess.
 */
public interface LastAssignedUserContainerBaseInternal extends BeanInternal, LastAssignedUserContainerBase {
}
