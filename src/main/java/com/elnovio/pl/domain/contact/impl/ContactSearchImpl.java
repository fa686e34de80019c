/*
 * Runs a contact search through an external search adapter when the plugin is enabled, and
 * converts the adapter's answer into the internal result set. The adapter is reached through a
 * proxy that marks the beans it returns as not persisting before they reach this code. When the
 * plugin is disabled no call is made and the conversion receives null, so the caller gets an empty
 * result set. Trace messages bracket the whole call, and any adapter failure is rethrown as a
 * plugin exception.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ExternalContactSearchResultSet;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.integration.plugins.internal.InternalPluginWrapper;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.webservices.XMLDataConversionException;

import entity.Contact;
import entity.ContactSearchCriteria;
import entity.ExtContactSrchResult;

import gw.plugin.contact.IContactSearchAdapter;

public class ContactSearchImpl extends InternalPluginWrapper implements ContactSearch
{

	public ContactSearchImpl()
	{
        // Registers the logging category and the adapter interface with the base wrapper, which
        // supplies the plugin, its enabled flag and its interface.
        super(PLLoggerCategory.CONTACT_SEARCH_ADAPTER, IContactSearchAdapter.class);
	}

	private ExternalContactSearchResultSet convertResults(ExtContactSrchResult externalResults) throws XMLDataConversionException  {
		//convert the results from the external search into the internal results parts
		ExternalContactSearchResultSet results = new ExternalContactSearchResultSet();	
		// A null input becomes an empty contact array, with no further results and a total of
		// zero.
		if (externalResults != null) {
			Contact[] contacts = externalResults.getResults();
			results.moreResults = externalResults.isResultsCapped();
			results.results =  contacts;
			// The total prefers the uncapped count and otherwise falls back to the returned
			// length; for example, 25 contacts with no uncapped count give a total of 25.
			if (externalResults.getUncappedResultCount() != null)
			{
				results.totalResultCount = externalResults.getUncappedResultCount();
			}
			else
			{
				results.totalResultCount = contacts.length;
			}
		}
		else {
			results.moreResults = false;
			results.results =  new Contact[0];
			results.totalResultCount = 0;
		}
		return results;
		
	}	

    @Override
	public ExternalContactSearchResultSet searchContacts(ContactSearchCriteria criteria) {
        
        // Stays null when the plugin is disabled, which convertResults turns into an empty result
        // set.
        ExtContactSrchResult externalResults = null;
        try {
            getLogger().trace("entering: searchContacts" + (isPluginEnabled() ? "remote" : "internal"));

            if (isPluginEnabled()) {
                //call the plugin through a proxy that marks returned beans as non-persisting
                Object plugin = getPlugin();
                IContactSearchAdapter remoteAdapter = (IContactSearchAdapter) NonPersistentBeanReturningPlugin.get(getPluginInterface(), plugin);

                try {
                    if (getLogger().isDebugEnabled()) {
                        getLogger().debug("criteria: keyword is " + criteria.getKeyword() +
                                " firstName is" + criteria.getFirstName());
                    }

                    externalResults = remoteAdapter.searchContacts(criteria);
                    if (getLogger().isDebugEnabled()) {
                        getLogger().debug("received:  externalResults.results.length is "
                                + externalResults.getResults().length + " of " +
                                externalResults.getUncappedResultCount() + " and externalResults.moreResults is " +
                                externalResults.isResultsCapped());
                    }
                }
                catch (Exception e) {
                    if (getLogger().isDebugEnabled()) {
                        getLogger().debug("Remote contact search plugin failed while searching for contacts.", e);
                    }
                    // Any exception from the adapter, checked or unchecked, is wrapped in a
                    // PluginException that keeps the original message and cause.
                    throw new PluginException(e.getMessage(), e);
                }
            }

            return convertResults(externalResults);
        }
        finally {
            // Runs on both normal return and exception, so every entry trace has a matching exit
            // trace.
            getLogger().trace("leaving: searchContacts");
        }
	}
}
