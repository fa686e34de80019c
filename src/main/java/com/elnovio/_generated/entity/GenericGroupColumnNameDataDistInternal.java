package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.GenericGroupColumnNameDataDist;

/**
 * Internal view of the GenericGroupColumnNameDataDist entity, reached through GenericGroupColumnNameDataDistInternalAccess.
 */
public interface GenericGroupColumnNameDataDistInternal extends BeanInternal, GenericGroupColumnNameDataDist {
}
