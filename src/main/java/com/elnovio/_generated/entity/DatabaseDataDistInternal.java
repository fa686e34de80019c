package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DatabaseDataDist;

/**
 * Internal view of the DatabaseDataDist entity, reached through DatabaseDataDistInternalAccess.
 */
public interface DatabaseDataDistInternal extends BeanInternal, DatabaseDataDist, com.elnovio.pl.domain.database.impl.DatabaseDataDistInternalMethods {
}
