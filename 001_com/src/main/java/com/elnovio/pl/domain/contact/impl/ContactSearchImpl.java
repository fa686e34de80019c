/*
 * Calls the configured contact search adapter plugin and converts its answer into an
 * ExternalContactSearchResultSet. When the plugin is disabled no call is made and the converter
 * receives null, which yields an empty result set with a zero count and no more results. Any
 * exception from the adapter is logged at debug level and rethrown as PluginException with the
 * original as its cause. Entry and exit trace messages are logged around the whole call.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.domain.contact.ExtContactSrchResult;
import com.elnovio.pl.domain.contact.ExternalContactSearchResultSet;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.integration.plugins.internal.InternalPluginWrapper;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import gw.plugin.contact.IContactSearchAdapter;

/**
 * Performs an external contact search.
 */
public class ContactSearchImpl extends InternalPluginWrapper implements ContactSearch {
  public ContactSearchImpl() {
    // Binds this wrapper to the contact search adapter logger category and to the
    // IContactSearchAdapter plugin interface.
    super(PLLoggerCategory.CONTACT_SEARCH_ADAPTER, IContactSearchAdapter.class);
  }

  /**
   * Convert the Contact Search Adapter output structure to the internal structure
   */
  private ExternalContactSearchResultSet convertResults(ExtContactSrchResult externalResults) throws XMLDataConversionException{
    ExternalContactSearchResultSet results = new ExternalContactSearchResultSet();
    if (externalResults != null) {
      Contact[] contacts = externalResults.getResults();
      results.moreResults = externalResults.isResultsCapped();
      // The contact array from the adapter is stored as is, and the capped flag becomes
      // moreResults.
      results.results = contacts;
      // Fall back to the number of returned contacts when the uncapped count is missing
      if (externalResults.getUncappedResultCount() != null) {
        // For example, 50 returned contacts with an uncapped count of 230 give a total of 230;
        // with the count missing, the total is 50.
        results.totalResultCount = externalResults.getUncappedResultCount();
      } else {
        results.totalResultCount = contacts.length;
      }
    } else {
      // A null adapter result, which also occurs when the plugin is disabled, still gives a
      // non-null empty array.
      results.moreResults = false;
      results.results = new Contact[0];
      results.totalResultCount = 0;
    }
    return results;
  }

  public ExternalContactSearchResultSet searchContacts(ContactSearchCriteriaBase criteria) {
    ExtContactSrchResult externalResults = null;
    try {
      getLogger().trace("entering: searchContacts" + (isPluginEnabled()?"remote":"internal"));
      if (isPluginEnabled())    {
        Object plugin = getPlugin();
        IContactSearchAdapter remoteAdapter = (IContactSearchAdapter) NonPersistentBeanReturningPlugin.get(getPluginInterface(), plugin);
        try {
          if (getLogger().isDebugEnabled())
          {
            getLogger().debug("criteria: keyword is " + criteria.getKeyword() +
                              " firstName is" + criteria.getFirstName());
          }
          // The criteria are passed to the adapter unchanged.
          externalResults = remoteAdapter.searchContacts(criteria);
          if (externalResults != null && getLogger().isDebugEnabled())
          {
            getLogger().debug("received:  externalResults.results.length is " +
                              externalResults.getResults().length + " of " +
                              externalResults.getUncappedResultCount() +
                              " and externalResults.moreResults is " +
                              externalResults.isResultsCapped());
          }
        } catch (Exception e) {
          if (getLogger().isDebugEnabled())
          {
            getLogger().debug("Remote contact search plugin failed while searching for contacts.", e);
          }
          // Every exception, runtime ones included, reaches callers as a PluginException.
          throw new PluginException(e.getMessage(), e);
        }
      }
      // Conversion happens outside the inner try, so an exception thrown while converting is not
      // wrapped as a PluginException.
      return convertResults(externalResults);
    } finally {
      getLogger().trace("leaving: searchContacts");
    }
  }
}
