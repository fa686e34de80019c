/*
 * Keeps a search result's Contact array in an NPArrayStore. Reads, replacements and appends all go
 * through the bean's bundle, and proxy copies share the store.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ExtContactSrchResult;
import com.elnovio.pl.domain.contact.gen.ExtContactSrchResultStub;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.NPArrayStore;

public class ExtContactSrchResultImpl extends ExtContactSrchResultStub implements ExtContactSrchResult {
  //  internal JavaBean code
  private NPArrayStore _results = new NPArrayStore(new Contact[0]);

  public Contact[] getResults() {
    return (Contact[]) _results.getBeans(getBundle());
  }

  public void setResults(Contact[] contactArray) {
    _results.setBeans(getBundle(), contactArray);
  }

  public void addToResults(Contact contact) {
    _results.addToBeans(getBundle(), contact);
  }

  protected void copyInstanceVariables(BeanProxy proxy) {
    super.copyInstanceVariables(proxy);
    // Copies the reference, so the proxy and this object share one store.
    _results = ((ExtContactSrchResultImpl) proxy)._results;
  }
}
