package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Versionable;

/**
 * Internal view of the Versionable entity, reached through VersionableInternalAccess.
 */
public interface VersionableInternal extends BeanInternal, Versionable, com.elnovio.pl.domain.persistence.core.impl.VersionableInternal {
}
