package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.RootInfo;

/**
 * Internal view of the RootInfo entity, reached through RootInfoInternalAccess.
 */
public interface RootInfoInternal extends BeanInternal, RootInfo, com.elnovio.pl.domain.extract.impl.RootInfoInternalMethods {
}
