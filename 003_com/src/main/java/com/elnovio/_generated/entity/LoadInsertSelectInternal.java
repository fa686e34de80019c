package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LoadInsertSelect;

/**
 * Internal view of the LoadInsertSelect entity, reached through LoadInsertSelectInternalAccess.
 */
public interface LoadInsertSelectInternal extends BeanInternal, LoadInsertSelect {
}
