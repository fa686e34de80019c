/*
 * Keeps a search result's document summaries in an NPArrayStore, and every read, replace or append
 * goes through the store using this result's own bundle from getBundle().
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.pl.domain.document.DocumentBase;
import com.elnovio.pl.domain.document.DocumentSearchResultBase;
import com.elnovio.pl.domain.document.gen.DocumentSearchResultBaseStub;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.entity.proxy.NPArrayStore;

/**
 * Base implementation of the container of the results of a search for Documents.
 */
public class DocumentSearchResultBaseImpl extends DocumentSearchResultBaseStub implements DocumentSearchResultBase {
  /**
   * Starts from an empty DocumentBase array, so a new result begins with no summaries.
   */
  private NPArrayStore _summaries = new NPArrayStore(new DocumentBase[0]);

  @Override
  public DocumentBase[] getSummaries() {
    return (DocumentBase[]) _summaries.getBeans(getBundle());
  }

  @Override
  public void setSummaries(final DocumentBase[] summaries) {
    _summaries.setBeans(getBundle(), summaries);
  }

  @Override
  public void addToSummaries(final DocumentBase summary) {
    _summaries.addToBeans(getBundle(), summary);
  }

  @Override
  protected void copyInstanceVariables(final BeanProxy source) {
    super.copyInstanceVariables(source);
    // Takes the source's store reference rather than its contents, so both objects share one
    // summaries store afterwards; the cast throws ClassCastException unless the source is a
    // DocumentSearchResultBaseImpl.
    _summaries = ((DocumentSearchResultBaseImpl) source)._summaries;
  }

}
