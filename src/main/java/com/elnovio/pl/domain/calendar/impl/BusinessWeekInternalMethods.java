/*
 * Extends the business week's public methods with safeDelete, and the EntityInterface annotation
 * gives this interface internal visibility.
 */
package com.elnovio.pl.domain.calendar.impl;

import com.elnovio.pl.domain.calendar.BusinessWeekPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface BusinessWeekInternalMethods extends BusinessWeekPublicMethods {

  /**
   * Deletes this object from its bundle.
   */
  void safeDelete();
}
