package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.AssignableForKeyDataDist;

/**
 * Internal view of the AssignableForKeyDataDist entity, reached through AssignableForKeyDataDistInternalAccess.
 */
public interface AssignableForKeyDataDistInternal extends BeanInternal, AssignableForKeyDataDist, com.elnovio.pl.domain.database.impl.AssignableForKeyDataDistInternalMethods {
}
