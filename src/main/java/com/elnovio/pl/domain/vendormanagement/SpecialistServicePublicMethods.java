/*
 * Declares tree navigation for a specialist service, exposed to domain code: its direct children,
 * its chain of services from the root down to itself, and whether it has no children.
 */
package com.elnovio.pl.domain.vendormanagement;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.SpecialistService;

import gw.lang.PublishInGosu;

import java.util.Collection;
import java.util.List;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface SpecialistServicePublicMethods
{
  public Collection<SpecialistService> getChildren();
  public List<SpecialistService> getAncestry();
  public boolean isLeaf();
}
