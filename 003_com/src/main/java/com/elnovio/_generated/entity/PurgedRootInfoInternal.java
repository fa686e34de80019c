package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.PurgedRootInfo;

/**
 * Internal view of the PurgedRootInfo entity, reached through PurgedRootInfoInternalAccess.
 */
public interface PurgedRootInfoInternal extends BeanInternal, PurgedRootInfo {
}
