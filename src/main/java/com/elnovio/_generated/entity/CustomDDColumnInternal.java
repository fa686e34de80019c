package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.CustomDDColumn;

/**
 * Internal view of the CustomDDColumn entity, reached through CustomDDColumnInternalAccess.
 */
public interface CustomDDColumnInternal extends BeanInternal, CustomDDColumn {
}
