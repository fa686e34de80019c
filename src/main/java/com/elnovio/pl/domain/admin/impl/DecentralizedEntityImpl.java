package com.elnovio.pl.domain.admin.impl;

import com.elnovio.pl.domain.admin.DecentralizedEntityPublicMethods;
import com.elnovio.pl.system.entity.aspect.AspectBase;

import entity.Organization;

import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

/**
 * Keeps the organization of a decentralized entity on its owner bean. The organization is read and
 * written through the owner's OrganizationID link, and the id is that link's raw key.
 */
public class DecentralizedEntityImpl
    extends AspectBase
    implements DecentralizedEntityPublicMethods
{
  public DecentralizedEntityImpl(Bean owner)
  {
    super(owner);
  }

  public Key getOrganizationID()
  {
    return (Key) getRawFieldValue(ORGANIZATION_DYNPROP.get(getOwner().getIntrinsicType()));
  }

  public void setOrganizationID(Key value)
  {
    setFieldValue(ORGANIZATION_DYNPROP.get(getOwner().getIntrinsicType()), value);
  }

  public Organization getOrganization()
  {
    return (Organization) getFieldValue(ORGANIZATION_DYNPROP.get(getOwner().getIntrinsicType()));
  }

  public void setOrganization(Organization value)
  {
    setFieldValue(ORGANIZATION_DYNPROP.get(getOwner().getIntrinsicType()), value);
  }
}
