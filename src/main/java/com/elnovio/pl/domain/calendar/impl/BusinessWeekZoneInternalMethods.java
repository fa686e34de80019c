/*
 * Adds getZone to the business week zone's public methods, in an interface the EntityInterface
 * annotation gives internal visibility.
 */
package com.elnovio.pl.domain.calendar.impl;

import com.elnovio.pl.domain.calendar.BusinessWeekZonePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Zone;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface BusinessWeekZoneInternalMethods extends BusinessWeekZonePublicMethods {
  Zone getZone();
}
