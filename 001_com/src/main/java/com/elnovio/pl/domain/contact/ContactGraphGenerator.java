package com.elnovio.pl.domain.contact;

import java.util.Iterator;

/**
 * Returns a raw Iterator, so elements come back as Object and need a cast.
 */
public interface ContactGraphGenerator {

  /**
   * Returns an Iterator which can be used to iterate over all of the contacts in the contact graph
   */
  public Iterator iterateContactGraph();
}
