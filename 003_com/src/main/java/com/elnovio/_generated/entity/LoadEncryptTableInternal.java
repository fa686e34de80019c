package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LoadEncryptTable;

/**
 * Internal view of the LoadEncryptTable entity, reached through LoadEncryptTableInternalAccess.
 */
public interface LoadEncryptTableInternal extends BeanInternal, LoadEncryptTable {
}
