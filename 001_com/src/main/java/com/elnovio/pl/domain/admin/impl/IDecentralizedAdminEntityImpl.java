package com.elnovio.pl.domain.admin.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.admin.IDecentralizedAdminEntity;
import com.elnovio.pl.domain.admin.gen.IDecentralizedAdminEntityStub;
import com.elnovio.pl.domain.community.OrganizationBase;

/**
 * Every organization accessor throws UnsupportedOperationException, so none of them can be read or
 * written through this object.
 */
public class IDecentralizedAdminEntityImpl
    extends IDecentralizedAdminEntityStub
    implements IDecentralizedAdminEntity
{

  public IDecentralizedAdminEntityImpl(IDecentralizedAdminEntity owner)
  {
    // The stub casts the owner to BeanProxy.
    super(owner);
  }

  /**
   * The methods in this class should never be invoked under normal circumstances
   */
  public Key getOrganizationID()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The methods in this class should never be invoked under normal circumstances
   */
  public void setOrganizationID(Key key)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The methods in this class should never be invoked under normal circumstances
   */
  public void setOrganization(OrganizationBase value)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The methods in this class should never be invoked under normal circumstances
   */
  public OrganizationBase getOrganization()
  {
    throw new UnsupportedOperationException();
  }
}
