package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.NoteSearchCriteria;

/**
 * Internal view of the NoteSearchCriteria entity, reached through NoteSearchCriteriaInternalAccess.
 */
public interface NoteSearchCriteriaInternal extends BeanInternal, NoteSearchCriteria {
}
