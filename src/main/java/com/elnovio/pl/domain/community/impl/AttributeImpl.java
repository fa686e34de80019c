/*
 * Adds attribute behaviour to an Attribute entity as a proxy around it, its owner. It can list the
 * users holding the attribute, and it refuses removal while any user does. It also offers a delete
 * that first detaches the attribute from every user. Removal and safeDelete therefore differ: the
 * first is blocked while users remain, while safeDelete clears each user's link in the owner's
 * bundle and then deletes.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.exception.AttributeInUseException;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Attribute;
import entity.AttributeUser;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Bundle;

import java.util.Iterator;

public class AttributeImpl extends AbstractEditableRetireableBeanProxy implements RemoveCallback, AttributeInternalMethods
{

  public AttributeImpl(Attribute owner)
  {
    super(owner);
  }

  @Override
  protected Attribute getOwner()
  {
    return (Attribute) super.getOwner();
  }

  public KeyList getUsersWithAttribute()
  {
    // User keys come from the user finder and go into a KeyList typed for User; an attribute that
    // no user holds yields an empty list.
    IQueryBeanResult byAttributeId = PLDependencies.getUserFinder().findByAttributeId(getOwner().getID());
    KeyList userIds = new KeyList(User.TYPE.get());
    CollectionUtil.addAllFromIterator(userIds, byAttributeId.keyIterator());
    return userIds;
  }

  public void beforeRemove()
  {
    // A null list and an empty list both let removal go ahead; any user key stops it with
    // AttributeInUseException.
    KeyList usersWithAttribute = getOwner().getUsersWithAttribute();
    if (usersWithAttribute != null && usersWithAttribute.size() > 0)
    {
      throw new AttributeInUseException(getOwner());
    }
  }

  public void safeDelete()
  {
    cleanupReferencesToAttributes();
    getOwner().getBundle().delete(getOwner());
  }

  private void cleanupReferencesToAttributes()
  {
    IQueryBeanResult usersByAttribute = PLDependencies.getAttributeFinder().findAllUsersByAttribute(getOwner().getID());
    Bundle bundle = getOwner().getBundle();
    for (Iterator iterator = usersByAttribute.iterator(); iterator.hasNext();)
    {
      AttributeUser userAtt = (AttributeUser) iterator.next();
      // Each user is added to the owner's bundle before removeAttribute, so the edit lands in the
      // same bundle that then deletes the attribute.
      User user = bundle.add(userAtt.getUser());
      InternalMethods.asUserInternal(user).removeAttribute(userAtt.getAttribute());
    }
  }

}
