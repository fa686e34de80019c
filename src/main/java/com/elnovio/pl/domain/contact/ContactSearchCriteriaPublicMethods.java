package com.elnovio.pl.domain.contact;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.service.search.CommonContactSearchCriteria;

import entity.Address;
import entity.ProximitySearchParameters;

import gw.api.contact.ExternalContactSource;
import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.BundleProvider;

import typekey.Contact;
import typekey.UnitOfDistance;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ContactSearchCriteriaPublicMethods
  extends CommonContactSearchCriteria {

  /**
   * When this is true, getExternalContactSource names the external source being searched.
   */
  public boolean isExternalSearch();

  ExternalContactSource getExternalContactSource();

  public boolean isSearchFor(IType type);

  /**
   * The bundle provider supplies the bundle the found contacts are loaded into.
   */
  public IQueryBeanResult performSearch(BundleProvider bundleProvider);

  public Address createProximitySearchCenter();

  /**
   * Builds a new center address from toCopy rather than reusing that address.
   */
  public Address createProximitySearchCenter(Address toCopy);

  public IEntityType getContactIntrinsicType();

  public ProximitySearchParameters createProximitySearchParams();

  /**
   * Only this method takes a center address. The create forms build the parameters without one,
   * and the two-argument form also omits the distance unit.
   */
  public ProximitySearchParameters setupProximitySearch(Address centerAddress, Boolean searchNearAddress, Integer searchRadius, UnitOfDistance uod);

  public ProximitySearchParameters createProximitySearchParams(Boolean searchNearAddress, Integer searchRadius, UnitOfDistance uod);

  public ProximitySearchParameters createProximitySearchParams(Boolean searchNearAddress, Integer searchRadius);

  /**
   * Returns an array of contact subtypes matching the passed in type.
   *
   * @param type the type pass in must be a CATEGORY. That is to say, contact method must be passed to search for its subtypes.
   * @return an array of contact subtypes matching the category.
   */
  public Contact[] getAvailableSubtypes(IType type);
}
