/*
 * Adds an Organization link to the decentralized entity type: a dynamic property on
 * OrganizationID, a property cache, and accessors for both the key and the bean.
 * IDecentralizedAdminEntityImpl throws UnsupportedOperationException from all four accessors.
 */
package com.elnovio.pl.domain.admin;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.admin.gen.IDecentralizedAdminEntityStubI;
import com.elnovio.pl.domain.community.OrganizationBase;

public interface IDecentralizedAdminEntity extends IDecentralizedAdminEntityStubI
{
  public static final LinkDynPropertyInfo ORGANIZATION_DYNPROP = new LinkDynPropertyInfo("OrganizationID");
  /**
   * TYPE here is inherited from IDecentralizedAdminEntityStubI and names
   * entity.DecentralizedEntity.
   */
  public static final LinkPropertyInfoCache ORGANIZATION_PROP = new LinkPropertyInfoCache(IDecentralizedAdminEntity.TYPE, "Organization");

  public Key getOrganizationID();
  public void setOrganizationID(Key key);

  public void setOrganization(OrganizationBase value);
  public OrganizationBase getOrganization();
}
