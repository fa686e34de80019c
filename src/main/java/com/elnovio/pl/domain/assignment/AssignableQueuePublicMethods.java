/*
 * Declares the public queue-entity interface as an Assignee, with one shared finder for locating
 * queues.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.assignment.impl.AssignableQueueFinderImpl;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.api.assignment.Assignee;
import gw.api.assignment.PublicAssignableQueueFinder;
import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface AssignableQueuePublicMethods extends Assignee {
  /**
   * Interface fields are implicitly static and final, so every caller shares this single finder
   * instance.
   */
  public static PublicAssignableQueueFinder finder = new AssignableQueueFinderImpl();
}
