package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ArchiveDocumentReferenceItem;

/**
 * Internal view of the ArchiveDocumentReferenceItem entity, reached through ArchiveDocumentReferenceItemInternalAccess.
 */
public interface ArchiveDocumentReferenceItemInternal extends BeanInternal, ArchiveDocumentReferenceItem {
}
