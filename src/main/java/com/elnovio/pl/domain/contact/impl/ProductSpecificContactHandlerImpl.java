/*
 * Default product-specific contact handler that init installs as the shared instance. It adds no
 * extra update events and walks the related-contact graph through RelatedContactsNodeExpander.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.collections.iterators.ObjectGraphIterator;
import com.elnovio.pl.domain.contact.ProductSpecificContactHandler;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Contact;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProductSpecificContactHandlerImpl implements ProductSpecificContactHandler {

  public static void init() {
    PLDependencies.setProductSpecificContactHandler(new ProductSpecificContactHandlerImpl());
  }

  protected ProductSpecificContactHandlerImpl() {
  }

  public List generateAdditionalUpdateEvents(Contact contact) {
    return Collections.EMPTY_LIST;
  }

  @Override
  public Iterator iterateRelatedContactGraph(Contact contact) {
    // The walk starts at the contact and alternates between contacts and their ContactContact
    // relationships.
    return new ObjectGraphIterator(contact, RelatedContactsNodeExpander.INSTANCE);
  }

}
