package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.BlobColDataDist;

/**
 * Internal view of the BlobColDataDist entity, reached through BlobColDataDistInternalAccess.
 */
public interface BlobColDataDistInternal extends BeanInternal, BlobColDataDist {
}
