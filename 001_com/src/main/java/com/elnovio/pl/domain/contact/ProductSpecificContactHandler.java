package com.elnovio.pl.domain.contact;

import java.util.Iterator;
import java.util.List;

/**
 * Product-specific classes that can impact related contact data should implement this interface.
 */
public interface ProductSpecificContactHandler {
  /**
   * Raw List and Iterator; element types are not fixed here.
   */
  public List generateAdditionalUpdateEvents(Contact basis);

  public Iterator iterateRelatedContactGraph(Contact contact);
}
