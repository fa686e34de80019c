/*
 * Keeps contact search results in an NPArrayStore and reads and writes them through this result's
 * bundle. copyInstanceVariables makes the copy use the same store object, so both results see the
 * same contacts.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactSearchResult;
import com.elnovio.pl.domain.contact.gen.ContactSearchResultStub;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.NPArrayStore;

public class ContactSearchResultImpl extends ContactSearchResultStub implements ContactSearchResult {

  /**
   * The store starts with an empty Contact array.
   */
  private NPArrayStore _results = new NPArrayStore(new Contact[0]);

  public Contact[] getResults() {
    return (Contact[]) _results.getBeans(getBundle());
  }

  public void setResults(Contact[] results) {
    _results.setBeans(getBundle(), results);
  }

  public void addToResults(Contact result) {
    _results.addToBeans(getBundle(), result);
  }

  protected void copyInstanceVariables(BeanProxy source) {
    super.copyInstanceVariables(source);
    ContactSearchResultImpl that = (ContactSearchResultImpl) source;
    // The reference is shared, not copied, so later changes through either result reach the same
    // store.
    _results = that._results;
  }
}
