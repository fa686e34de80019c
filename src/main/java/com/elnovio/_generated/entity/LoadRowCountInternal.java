package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LoadRowCount;

/**
 * Internal view of the LoadRowCount entity, reached through LoadRowCountInternalAccess.
 */
public interface LoadRowCountInternal extends BeanInternal, LoadRowCount {
}
