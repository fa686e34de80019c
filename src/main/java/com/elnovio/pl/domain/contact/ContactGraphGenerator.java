package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

import java.util.Iterator;

/**
 * Has internal visibility. The iterator is untyped, so callers must cast each element.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ContactGraphGenerator {
  /**
   * Iterate the contact-contact graph on a Contact.
   * @return Iterator
   */
  public Iterator iterateContactGraph();

}
