/*
 * Internal entity interface that exposes a region zone's resolved Zone.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Zone;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface RegionZoneInternalMethods
{
  public Zone getZone();
}
