/*
 * Declares internal getters and setters for the language, name and template ID of a document
 * template search result, combined with Editable and the template-results public and internal
 * method interfaces.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DocumentTemplateSearchResults entity, reached through DocumentTemplateSearchResultsInternalAccess.
 */
public interface DocumentTemplateSearchResultsInternal extends BeanInternal, Editable, com.elnovio.pl.domain.document.DocumentTemplateSearchResultsPublicMethods, com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsInternalMethods {
  typekey.LanguageType getLanguage();
  String getName();
  /**
   * Each of the three properties has a getter and a setter of the same type, so a value read from
   * one result can be written unchanged to another.
   */
  String getTemplateID();
  void setName(String value);
  void setTemplateID(String value);
  void setLanguage(typekey.LanguageType value);
}
