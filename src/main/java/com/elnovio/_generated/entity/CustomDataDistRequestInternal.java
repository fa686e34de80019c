package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.CustomDataDistRequest;

/**
 * Internal view of the CustomDataDistRequest entity, reached through CustomDataDistRequestInternalAccess.
 */
public interface CustomDataDistRequestInternal extends BeanInternal, CustomDataDistRequest, com.elnovio.pl.domain.database.impl.CustomDataDistRequestInternalMethods {
}
