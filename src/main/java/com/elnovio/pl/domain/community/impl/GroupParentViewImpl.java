/*
 * Proxy that gives a GroupParentView entity its behaviour, adding nothing beyond narrowing
 * getOwner to the view type.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupParentViewPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.GroupParentView;

public class GroupParentViewImpl extends AbstractKeyableBeanProxy implements GroupParentViewPublicMethods {
  public GroupParentViewImpl(GroupParentView owner) {
    super(owner);
  }

  @Override
  protected GroupParentView getOwner() {
    return (GroupParentView)super.getOwner();
  }
}
