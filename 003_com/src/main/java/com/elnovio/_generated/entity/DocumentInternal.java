package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Document;

/**
 * Internal view of the Document entity, reached through DocumentInternalAccess.
 */
public interface DocumentInternal extends BeanInternal, Document, com.elnovio.pl.domain.document.impl.DocumentInternalMethods {
}
