/*
 * The default contact handler, registered through init(). It generates no extra update events. It
 * walks related contacts transitively by pairing ObjectGraphIterator with
 * RelatedContactsNodeExpander.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.collections.iterators.ObjectGraphIterator;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ProductSpecificContactHandler;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProductSpecificContactHandlerImpl implements ProductSpecificContactHandler {

  /**
   * Protected, so instances come only from init() or from subclasses.
   */
  protected ProductSpecificContactHandlerImpl() {

  }

  public List generateAdditionalUpdateEvents(Contact contact) {
    // A shared immutable empty list, so callers must not add to it.
    return Collections.EMPTY_LIST;
  }

  public Iterator iterateRelatedContactGraph(Contact contact) {
    return new ObjectGraphIterator(contact, RelatedContactsNodeExpander.INSTANCE);
  }

  public static void init() {
    PLDependencies.setProductSpecificContactHandler(new ProductSpecificContactHandlerImpl());
  }
}
