package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ArchiveDocumentReferences;

/**
 * Internal view of the ArchiveDocumentReferences entity, reached through ArchiveDocumentReferencesInternalAccess.
 */
public interface ArchiveDocumentReferencesInternal extends BeanInternal, ArchiveDocumentReferences {
}
