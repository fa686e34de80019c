/*
 * Backs a contact search result bean with a store of result contacts kept outside normal
 * persistence. Reads and writes pass the owning bean's bundle to the store. When bean state is
 * copied, the store object is taken from the source rather than kept from this instance.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.entity.proxy.NPArrayStore;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;
import entity.ContactSearchResult;

import gw.pl.persistence.core.Bean;

public class ContactSearchResultImpl extends AbstractVersionableBeanProxy implements ContactSearchResultInternalMethods {

    public ContactSearchResultImpl(ContactSearchResult owner) {
        super(owner);
    }

    protected ContactSearchResult getOwner() {
        return (ContactSearchResult)super.getOwner();
    }

    ///////////////////////////////////////////////////////////////////////
    //    Array store for "transient" contacts                           //
    ///////////////////////////////////////////////////////////////////////
    private NPArrayStore _results = new NPArrayStore(new Contact[0]);

    public Contact[] getResults() {
        final ContactSearchResult owner = getOwner();
        // The contacts are fetched in the owner's bundle; the cast relies on the store having been
        // created with a Contact array.
        return (Contact[]) _results.getBeans(owner.getBundle());
    }

    public void setResults(Contact[] results) {
        final ContactSearchResult owner = getOwner();
        _results.setBeans(owner.getBundle(), results);
    }

    public void addToResults(Contact result) {
        final ContactSearchResult owner = getOwner();
        _results.addToBeans(owner.getBundle(), result);
    }

    @Override
    public void copyInstanceVariables(Bean source) {
        super.copyInstanceVariables(source);
        // Replaces this instance's own store with the one the source exposes, so after the copy
        // both refer to the same store object.
        _results = InternalMethods.asContactSearchResultInternal((ContactSearchResult) source).getResultsStore();
    }

    @Override
    public NPArrayStore getResultsStore() {
        // Exposes the store itself, which is what copyInstanceVariables on another instance picks
        // up.
        return _results;
    }
}
