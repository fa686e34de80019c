package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ForKeyDataDist;

/**
 * Internal view of the ForKeyDataDist entity, reached through ForKeyDataDistInternalAccess.
 */
public interface ForKeyDataDistInternal extends BeanInternal, ForKeyDataDist {
}
