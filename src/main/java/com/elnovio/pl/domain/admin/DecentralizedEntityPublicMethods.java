/*
 * Declares the domain-level accessors for an entity's organization link. The link can be read or
 * written as a raw Key or as an Organization bean. Two shared static property handles are built
 * from the names "Organization" and "OrganizationID".
 */
package com.elnovio.pl.domain.admin;

import com.elnovio.commons.metadata.types.LinkDynPropertyInfo;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.DecentralizedEntity;
import entity.Organization;

import gw.pl.persistence.core.Key;

@EntityInterface(InterfaceVisibility.DOMAIN)
public interface DecentralizedEntityPublicMethods {
  public Key getOrganizationID();

  public void setOrganizationID(Key value);

  public Organization getOrganization();

  public void setOrganization(Organization value);

  /**
   * Keyed by the property name "Organization" on DecentralizedEntity.TYPE, matching the
   * getOrganization/setOrganization pair above.
   */
  public static final LinkPropertyInfoCache ORGANIZATION_PROP =
      new LinkPropertyInfoCache(DecentralizedEntity.TYPE, "Organization");

  public static final LinkDynPropertyInfo ORGANIZATION_DYNPROP =
      new LinkDynPropertyInfo("OrganizationID");
}
