/*
 * Adds two internal read accessors, the language and an effective date, to a template search
 * criteria object that is also Editable and carries public and internal template-search method
 * contracts.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the DocumentTemplateSearchCriteria entity, reached through DocumentTemplateSearchCriteriaInternalAccess.
 */
public interface DocumentTemplateSearchCriteriaInternal extends BeanInternal, Editable, com.elnovio.pl.domain.document.DocumentTemplateSearchCriteriaPublicMethods, com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaInternalMethods {
  typekey.LanguageType getLanguage();
  /**
   * The all-lowercase name is the exact contract; because Java method names are case-sensitive,
   * implementations and callers must spell it this way.
   */
  java.util.Date geteffectivedate();
}
