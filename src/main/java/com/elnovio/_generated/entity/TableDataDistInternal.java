package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.TableDataDist;

/**
 * Internal view of the TableDataDist entity, reached through TableDataDistInternalAccess.
 */
public interface TableDataDistInternal extends BeanInternal, TableDataDist, com.elnovio.pl.domain.database.impl.TableDataDistInternalMethods {
}
