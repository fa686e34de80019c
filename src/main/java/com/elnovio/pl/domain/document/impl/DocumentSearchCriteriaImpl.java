/*
 * Holds the database side of document search criteria: it turns the fields set on the owning
 * DocumentSearchCriteria into restrictions on a Query over Document. findDocuments first adds the
 * current user's security-type restriction and then the field restrictions, all on the same
 * primary table object. addNameOrIDCriterion stays separate, so a caller can add the
 * name-or-identifier match with a chosen StringCriterionMode. The permitted security types are
 * also exposed to DocumentMetadataSourceSearchQuery, which builds its type wrappers from them, and
 * performSearch is not supported.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.document.DocumentSearchCriteriaPublicMethods;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.Document;
import entity.DocumentSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.document.DocumentsUtilBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import typekey.DocumentSecurityType;
import typekey.StringCriterionMode;

public class DocumentSearchCriteriaImpl extends AbstractVersionableBeanProxy
  implements DocumentSearchCriteriaInternalMethods, DocumentSearchCriteriaPublicMethods, Serializable
{
  public DocumentSearchCriteriaImpl( DocumentSearchCriteria owner )
  {
    super( owner );
  }

  protected DocumentSearchCriteria getOwner()
  {
    return (DocumentSearchCriteria) super.getOwner();
  }

  public Query findDocuments()
  {
    // Security restrictions are added before the field criteria, both on the primary Document
    // table. The Query is returned unexecuted for the caller to run.
    Query q = new QueryImpl( Document.TYPE.get() );
    addSecurityRestrictions( q.getPrimaryTableObject() );
    addCriteria( q.getPrimaryTableObject() );
    return q;
  }

  /**
   * Appends search criteria so that the resulting Query will never return a Document
   * whose security type is not in the user's permitted list.
   */
  private void addSecurityRestrictions( TableObject documentTable )
  {
    List<DocumentSecurityType> typesToInclude = getLegalDocumentSecurityTypesForCurrentUser();

    //no restriction on security types
    if (typesToInclude == null) return;

    // Builds an AND group holding two OR branches, so a Document passes when its security type is
    // in the permitted list or is null. Example: permitted types A and B admit documents of type
    // A, of type B or with no type, and exclude any other type.
    Restriction restriction = documentTable.getRestriction().createAndRestriction();
    restriction.createOrRestriction().compareValueListWithInClause( Document.SECURITYTYPE_PROP.get(), typesToInclude.toArray() );
    //Documents without a security type are also included
    restriction.createOrRestriction().compareEquals(Document.SECURITYTYPE_PROP.get(), null, false);
  }

  /**
   * Returns the list of DocumentSecurityType values which are allowed for the current user.
   *
   * @return the list of security types allowed for the current user.
   */
  public List<DocumentSecurityType> getLegalDocumentSecurityTypesForCurrentUser()
  {
    Set<DocumentSecurityType> types = DocumentsUtilBase.getPermittedDocumentSecurityTypes();

    // A null set from DocumentsUtilBase stays null, which callers read as no restriction.
    // Otherwise the set is copied into a new list in the set's iteration order.
    return ( types == null ? null : new ArrayList<DocumentSecurityType>( types ) );
  }

  /**
   * addCriteria adds restrictions for fields which have been set on the criteria container into the query
   * builder specified.
   */
  @SuppressWarnings({"RedundantIfStatement"})
  protected void addCriteria( TableObject document )
  {
    // Each simple field adds an equality match only when it is set, so a null field leaves that
    // column unfiltered.
    if ( getOwner().getStatus() != null )
      document.getRestriction().compareEquals( Document.STATUS_PROP.get(), getOwner().getStatus(), true );

    if ( getOwner().getType() != null )
      document.getRestriction().compareEquals( Document.TYPE_PROP.get(), getOwner().getType(), true );

    if ( getOwner().getSection() != null )
      document.getRestriction().compareEquals( Document.SECTION_PROP.get(), getOwner().getSection(), true );

    if ( getOwner().getLanguage() != null )
      document.getRestriction().compareEquals( Document.LANGUAGE_PROP.get(), getOwner().getLanguage(), true );

    if ( getOwner().getDocumentPublicID() != null )
      document.getRestriction().compareEquals( Document.PUBLICID_PROP.get(), getOwner().getDocumentPublicID(), true );

    if ( getOwner().getDescription() != null )
    {
      // Description uses compareContains rather than equality, so part of the text can match.
      document.getRestriction().compareContains( Document.DESCRIPTION_PROP.get(), getOwner().getDescription(), true, true );
    }

    // isPending is a three-state Boolean: null adds no filter, true keeps documents that have a
    // PendingDocUID, and false keeps those without one.
    if ( getOwner().isPending() != null )
    {
      Restriction r = document.getRestriction().createAndRestriction();
      if ( getOwner().isPending() )
      {
        r.compare( Document.PENDINGDOCUID_PROP.get(), Relop.NE_RELOP, null, false );
      }
      else
      {
        r.compare( Document.PENDINGDOCUID_PROP.get(), Relop.EQ_RELOP, null, false );
      }
    }

    // Obsolete documents are excluded when includeObsoletes is null or Boolean.FALSE. The OR of
    // null and false also keeps documents whose Obsolete flag was never set.
    if ( getOwner().isIncludeObsoletes() == null || getOwner().isIncludeObsoletes() == Boolean.FALSE )
    {
      Restriction r = document.getRestriction().createAndRestriction();
      r.createOrRestriction().compareEquals( Document.OBSOLETE_PROP.get(), null, false );
      r.createOrRestriction().compareEquals( Document.OBSOLETE_PROP.get(), Boolean.FALSE, false );
    }
  }

  /**
   * findDocuments does not call this, so a caller adds it to the same table object with its own
   * StringCriterionMode. A null or empty NameOrID adds nothing. Otherwise the value is matched
   * against Name or DocumentIdentifier, and either one is enough.
   */
  public void addNameOrIDCriterion( TableObject document, StringCriterionMode mode )
  {
    if ( !StringUtils.isEmpty( getOwner().getNameOrID() ) )
    {
      Restriction r = document.getRestriction().createAndRestriction();
      r.createOrRestriction().compareStrings( Document.NAME_PROP.get(), getOwner().getNameOrID(), mode, true, true);
      r.createOrRestriction().compareStrings( Document.DOCUMENTIDENTIFIER_PROP.get(), getOwner().getNameOrID(), mode, true, true);
    }
  }

  public IQueryBeanResult<Document> performSearch() {
    // Always throws. Document queries come from findDocuments, and
    // DocumentMetadataSourceSearchQuery sends criteria to the metadata source plugin.
    throw new UnsupportedOperationException(DisplayKey.get("Java.Document.Search.SearchNotSupported"));
  }
}
