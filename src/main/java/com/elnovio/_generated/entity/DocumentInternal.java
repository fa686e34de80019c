/*
 * Declares the internal property accessors of a Document: author, timestamps, document UIDs,
 * typekey classifications, a DMS flag and an event list. It merges them with Retireable,
 * BeanInternal and the document public and internal method interfaces, so an implementation must
 * satisfy all of them together.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the Document entity, reached through DocumentInternalAccess.
 */
public interface DocumentInternal extends BeanInternal, Retireable, com.elnovio.pl.domain.document.DocumentPublicMethods, com.elnovio.pl.domain.document.impl.DocumentInternalMethods {
  String getAuthor();
  java.util.Date getDateCreated();
  java.util.Date getDateModified();
  String getDocUID();
  typekey.LanguageType getLanguage();
  String getMimeType();
  String getName();
  String getPendingDocUID();
  typekey.DocumentSection getSection();
  typekey.DocumentSecurityType getSecurityType();
  typekey.DocumentStatusType getStatus();
  typekey.DocumentType getType();
  /**
   * The Boolean wrapper lets the flag be null as well as true or false.
   */
  Boolean isDMS();
  void setAuthor(String value);
  void setDMS(Boolean value);
  /**
   * The two date setters take Object while their getters return java.util.Date, so the compiler
   * accepts any reference here.
   */
  void setDateCreated(Object value);
  void setDateModified(Object value);
  void setDescription(String value);
  /**
   * setDocUID also takes Object, while getDocUID returns String.
   */
  void setDocUID(Object value);
  void setLanguage(typekey.LanguageType value);
  void setMimeType(String value);
  void setName(String value);
  void setSection(typekey.DocumentSection value);
  void setStatus(typekey.DocumentStatusType value);
  void setType(typekey.DocumentType value);
  void setPendingDocUID(String value);
  /**
   * addEvent takes a String, while getEvents returns BeanEvent objects.
   */
  void addEvent(String value);
  com.elnovio.pl.system.entity.BeanEvent[] getEvents();
}
