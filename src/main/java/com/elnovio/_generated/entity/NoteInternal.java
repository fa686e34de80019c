/*
 * Declares the note properties that internal code reads or writes on top of Retireable and the
 * note method interfaces; body, security type, subject and topic are only read here, and activity,
 * author, authoring date and language only written.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the Note entity, reached through NoteInternalAccess.
 */
public interface NoteInternal extends BeanInternal, Retireable, com.elnovio.pl.domain.note.NotePublicMethods, com.elnovio.pl.domain.note.impl.NoteInternalMethods {
  String getBody();
  typekey.NoteSecurityType getSecurityType();
  String getSubject();
  Object getTopic();
  void setActivity(Activity value);
  void setAuthor(User value);
  void setAuthoringDate(java.util.Date value);
  void setLanguage(typekey.LanguageType value);
}
