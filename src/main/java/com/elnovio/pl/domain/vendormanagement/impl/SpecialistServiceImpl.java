/*
 * Navigates the specialist service hierarchy for its owner entity. Children are reached through
 * join beans, each of which contributes its Owner field. Ancestry walks parent links upward and
 * then reverses the list so that it runs root first. isLeaf relies on the owner's getChildren.
 */
package com.elnovio.pl.domain.vendormanagement.impl;

import com.elnovio.pl.domain.vendormanagement.SpecialistServicePublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

import entity.SpecialistService;

import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SpecialistServiceImpl extends AbstractEditableRetireableBeanProxy implements SpecialistServicePublicMethods
{
  public SpecialistServiceImpl(SpecialistService owner)
  {
    super(owner);
  }

  protected SpecialistService getOwner()
  {
    return (SpecialistService) super.getOwner();
  }

  public Collection<SpecialistService> getChildren()
  {
    // Each element is a join record; its Owner field, not the join itself, is the child service,
    // so the result has one entry per join.
    Bean[] joinsToChildren = getOwner().getChildSpecialistServiceParents();
    Collection<SpecialistService> result = new ArrayList<SpecialistService>(joinsToChildren.length);
    for (Bean joinToChild : joinsToChildren)
    {
      result.add((SpecialistService) joinToChild.getFieldValue("Owner"));
    }
    return result;
  }

  public List<SpecialistService> getAncestry()
  {
    List<SpecialistService> result = new ArrayList<SpecialistService>(6);
    SpecialistService service = getOwner();
    // The walk includes the owner itself and stops at the first null parent, so a root service
    // yields a one-element list.
    while (service != null )
    {
      result.add(service);
      service = service.getParent();
    }
    // Example: with A above B above C and C as owner, the loop collects C, B, A, and reversing
    // gives A, B, C.
    Collections.reverse(result);
    return result;
  }

  public boolean isLeaf()
  {
    // True when there are no join records leading to children.
    return getOwner().getChildren().size() == 0;
  }
}
