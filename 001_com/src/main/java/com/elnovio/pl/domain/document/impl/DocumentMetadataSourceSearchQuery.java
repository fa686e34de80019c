package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.DocumentSearchCriteriaBase;
import com.elnovio.pl.domain.document.DocumentSearchResultBase;
import com.elnovio.pl.domain.document.DocumentSecurityTypeSearchWrapper;
import com.elnovio.pl.domain.document.tl.DocumentSecurityType;
import com.elnovio.pl.system.bundle.BundleUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.plugin.document.IDocumentMetadataSourceBase;
import gw.plugin.util.RemotableSearchResultSpec;

import java.util.List;

/**
 * A class that represents a search for documents in a remote document repository. The search criteria are specified as a
 * {@link DocumentSearchCriteriaBase}. When the search is executed, the search message is sent to the external source.
 */
public class DocumentMetadataSourceSearchQuery implements DocumentMetadataSourceQuery {
  /**
   * Holds a copy of the caller's criteria in a private bundle, so the security-type wrappers added
   * below never show up on the caller's own criteria.
   */
  private DocumentSearchCriteriaBase _searchCriteria;

  /**
   * Create a document metadata query for the specified search criteria, creating a copy of the criteria in a new
   * temporary EntityBundle.
   * 
   * @param searchCriteria
   *          the search criteria used to perform the search
   */
  public DocumentMetadataSourceSearchQuery(final DocumentSearchCriteriaBase searchCriteria) {
    //Copy the bean to bundle for performing the search within it.
    final EntityBundle bundle = new EntityBundleImpl();
    // The copy must happen first: the wrappers below are created in _searchCriteria's bundle,
    // which is this new bundle.
    _searchCriteria = (DocumentSearchCriteriaBase) BundleUtil.copyBeanGraphToBundle(searchCriteria, bundle);
    if (PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.isDebugEnabled()) {
      PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.debug("DocumentMetadataSourceSearchQuery() bundle=" + bundle.getClass().getSimpleName() + "@" + bundle.hashCode() + "\ndocBeans=" + DocumentBaseImpl.dumpDocBeansInBundle(bundle));
    }

    //Copy the legal security types into the search criteria
    final List<DocumentSecurityType> searchTypes = _searchCriteria.getLegalDocumentSecurityTypesForCurrentUser();
    // A null list means an unrestricted user or no current user. In that case no wrapper is added
    // and the plugin receives the criteria without any security-type restriction.
    if (searchTypes != null) {
      //Add the any non-secure restriction
      DocumentSecurityTypeSearchWrapper typeSearchWrapper = DocumentSecurityTypeSearchWrapper.TYPE.newInstance(_searchCriteria.getBundle());
      // A wrapper with a null type stands for documents that have no security type. This mirrors
      // the "securityType is null" branch in
      // DocumentSearchCriteriaBaseImpl.addSecurityRestrictions. It is added even when the list is
      // empty.
      typeSearchWrapper.setDocumentSecurityType(null);
      _searchCriteria.addToDocumentSecurityTypes(typeSearchWrapper);

      //Add the list of search securities that this user can see
      for (final DocumentSecurityType type : searchTypes) {
        // One wrapper per permitted type, each created in the same bundle as the criteria it is
        // attached to.
        typeSearchWrapper = DocumentSecurityTypeSearchWrapper.TYPE.newInstance(_searchCriteria.getBundle());
        typeSearchWrapper.setDocumentSecurityType(type);
        _searchCriteria.addToDocumentSecurityTypes(typeSearchWrapper);
      }
    }

  }

  /**
   * Execute the query, returning the result. The result consists of a collection of summary document storage records
   * which satisfy the request.
   *
   * @param searchResultSpec specifies any filtering/sorting of the result set
   * @return the result set as an array of summaries
   */
  @Override
  public DocumentSearchResultBase execute(final RemotableSearchResultSpec searchResultSpec) {
    // Always assigned when the try completes, because the catch block always throws.
    DocumentSearchResultBase documentSearchResult;
    final IDocumentMetadataSourceBase dms = (IDocumentMetadataSourceBase) PLDependencies.getPluginConfig().getPlugin("IDocumentMetadataSource");
    try {

      documentSearchResult = dms.searchDocuments(_searchCriteria, searchResultSpec);
      if (PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.isDebugEnabled()) {
        PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.debug("DocumentMetadataSourceSearchQuery() " + "\nsearchCriteria-bundle=" + _searchCriteria.getBundle().getClass().getSimpleName() + "@" + _searchCriteria.getBundle().hashCode() + "\nsearchCriteria-docBeans=" + DocumentBaseImpl.dumpDocBeansInBundle(_searchCriteria.getBundle()) + "\nresult-bundle=" + documentSearchResult.getBundle().getClass().getSimpleName() + "@" +
                documentSearchResult.getBundle().hashCode() + "\nsearch-docBeans=" + DocumentBaseImpl.dumpDocBeansInBundle(documentSearchResult.getBundle()));
      }
    }
    catch (final Throwable e) {
      // Any Throwable, including Errors, is logged together with the criteria and the spec. It is
      // then rethrown as a PluginException that keeps the original as its cause.
      LoggerCategory.PLUGIN.error("Exception on searchDocuments(searchCriteria, searchResultSpec)" + " where searchCriteria=\"" + _searchCriteria + "\"" + " and searchResultSpec=\"" + searchResultSpec + "\"", e);
      throw new PluginException("searchDocuments failed: " + e.getMessage(), e);
    }
    //Mark all docs not persistent.
    final DocumentBase[] documents = documentSearchResult.getSummaries();
    for (int i = 0; i < documents.length; i++) {
      final DocumentBase documentBase = documentSearchResult.getSummaries()[i];
      // Every returned summary has its persistence-required flag cleared. An empty summary array
      // leaves the result untouched.
      documentBase.setPersistenceRequired(false);
    }
    return documentSearchResult;
  }
}
