package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Note;

/**
 * Internal view of the Note entity, reached through NoteInternalAccess.
 */
public interface NoteInternal extends BeanInternal, Note, com.elnovio.pl.domain.note.impl.NoteInternalMethods {
}
