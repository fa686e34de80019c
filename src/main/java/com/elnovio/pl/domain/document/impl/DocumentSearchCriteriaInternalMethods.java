package com.elnovio.pl.domain.document.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.database.Query;

import java.util.List;

import typekey.DocumentSecurityType;

/**
 * Internal methods of DocumentSearchCriteria, also used by DocumentMetadataSourceSearchQuery.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface DocumentSearchCriteriaInternalMethods
{
  Query findDocuments();

  /**
   * Returns the list of DocumentSecurityType values which are allowed for the current user.
   *
   * @return the list of security types allowed for the current user.
   */
  List<DocumentSecurityType> getLegalDocumentSecurityTypesForCurrentUser();
}
