package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.LoadEncryptChunk;

/**
 * Internal view of the LoadEncryptChunk entity, reached through LoadEncryptChunkInternalAccess.
 */
public interface LoadEncryptChunkInternal extends BeanInternal, LoadEncryptChunk {
}
