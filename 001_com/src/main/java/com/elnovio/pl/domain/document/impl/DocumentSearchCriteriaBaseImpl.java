package com.elnovio.pl.domain.document.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.DocumentSearchCriteriaBase;
import com.elnovio.pl.domain.document.gen.DocumentSearchCriteriaBaseStub;
import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.entity.tl.StringCriterionMode;
import com.elnovio.pl.system.security.GWSecurityManager;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Abstract base implementation of a criteria search over documents. This contains the search restrictions over documents
 * used to find a subset.
 */
public abstract class DocumentSearchCriteriaBaseImpl extends DocumentSearchCriteriaBaseStub implements
    DocumentSearchCriteriaBase {

  @Override
  public Query findDocuments() {
    // Security restrictions are applied to every query built here, whatever other criteria are
    // set. Both sets of restrictions are combined with AND on the document table.
    final Query q = new QueryImpl<DocumentBase>(DocumentBase.TYPE.get());
    addSecurityRestrictions(q.getPrimaryTableObject());
    addCriteria(q.getPrimaryTableObject());
    return q;
  }

  /**
   * A null type list adds no restriction. Otherwise a document passes when its security type is in
   * the list or when it has none.
   */
  private void addSecurityRestrictions(final TableObject documentTable) {
    final List<DocumentSecurityType> typesToInclude = getLegalDocumentSecurityTypesForCurrentUser();

    //If unrestricted user return all document
    if (typesToInclude == null) {
      return;
    }

    //(documentTable.securityType in (all allowed types)) OR (documentTable.securityType is null)
    final Restriction restriction = documentTable.getRestriction().createAndRestriction();
    restriction.createOrRestriction().compareValueListWithInClause(DocumentBase.SECURITYTYPE_PROP.get(), typesToInclude.toArray());
    restriction.createOrRestriction().compareEquals(DocumentBase.SECURITYTYPE_PROP.get(), null, false);
  }

  /**
   * Returns a list containing the legal document security types for the current user.    A null value implies no
   * restriction on the security type (ie. unrestricted user)
   *
   * @return a list containing the legal document security types for the current user.
   */
  @Override
  public List<DocumentSecurityType> getLegalDocumentSecurityTypesForCurrentUser() {
    final UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
    // With no current user, the caller is treated like an unrestricted user: no security filtering
    // at all.
    if (user == null || user.isUnrestrictedUser()) {
      return null;
    }
    // A new list is built on every call by checking each security type against the current user's
    // permissions.
    final List<DocumentSecurityType> typesToInclude = new ArrayList<DocumentSecurityType>();
    final GWSecurityManager manager = PLDependencies.getGWSecurityManager();
    for (final DocumentSecurityType type : DocumentSecurityType.TYPE.get().getTypeKeys(true)) {
      final SystemPermissionType permissionType = manager.getRequiredPermissionToViewDocument(type);
      //Types with null permission requirements are always includible, otherwise include if current user has permission
      if (permissionType == null || PLDependencies.getPermissionCache().hasPermission(user.getID(), permissionType)) {
        typesToInclude.add(type);
      }
    }
    return typesToInclude;
  }

  /**
   * Each non-null field adds an equality restriction, combined with AND. Null fields impose
   * nothing.
   */
  protected void addCriteria(final TableObject document) {
    if (getStatus() != null) {
      document.getRestriction().compareEquals(DocumentBase.STATUS_PROP.get(), getStatus(), true);
    }

    if (getType() != null) {
      document.getRestriction().compareEquals(DocumentBase.TYPE_PROP.get(), getType(), true);
    }

    if (getSection() != null) {
      document.getRestriction().compareEquals(DocumentBase.SECTION_PROP.get(), getSection(), true);
    }
    if (getLanguage() != null) {
      document.getRestriction().compareEquals(DocumentBase.LANGUAGE_PROP.get(), getLanguage(), true);
    }
    if (isIncludeObsoletes() == null || isIncludeObsoletes() == Boolean.FALSE) {
      // Obsolete documents are excluded unless includeObsoletes is TRUE. A null obsolete flag
      // counts as not obsolete.
      final Restriction r = document.getRestriction().createAndRestriction();
      r.createOrRestriction().compareEquals(DocumentBase.OBSOLETE_PROP.get(), null, false);
      r.createOrRestriction().compareEquals(DocumentBase.OBSOLETE_PROP.get(), Boolean.FALSE, false);
    }
  }

  protected void addNameOrIDCriterion(final TableObject document, final StringCriterionMode mode) {
    // A null or empty nameOrID adds no restriction. Otherwise the value may match either the name
    // or the document identifier.
    if (!StringUtils.isEmpty(getNameOrID())) {
      final Restriction r = document.getRestriction().createAndRestriction();
      r.createOrRestriction().compareStrings(DocumentBase.NAME_PROP.get(), getNameOrID(), mode, true, true);
      r.createOrRestriction().compareStrings(DocumentBase.DOCUMENTIDENTIFIER_PROP.get(), getNameOrID(), mode, true, true);
    }
  }

  @Override
  public IQueryBeanResult performSearch() {
    // Always throws. Document searches go through findDocuments() instead.
    throw new UnsupportedOperationException("performSearch() is not supported in this application");
  }
}
