/*
 * Turns the fields of an organization search criteria bean into restrictions on a query's
 * organization table. A field adds a restriction only when it is set. Carrier, type, contact state
 * and contact country must match exactly. Name, contact name, city and postal code match as
 * prefixes. Contact and primary-address joins are added only when at least one contact field is
 * set.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.OrganizationSearchCriteriaBase;
import com.elnovio.pl.domain.community.gen.OrganizationSearchCriteriaBaseStub;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.database.QueryRestrictionHelper;
import com.elnovio.pl.system.database.TableObject;

/**
 * Default implementation of OrganizationSearchCriteria.
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class OrganizationSearchCriteriaBaseImpl extends OrganizationSearchCriteriaBaseStub
    implements OrganizationSearchCriteriaBase
{

  /**
   * One shared helper instance provides the "only when not null" comparisons used below.
   */
  QueryRestrictionHelper _queryRestrictionHelper = QueryRestrictionHelper.instance();   

  /**
   * Sets the search criteria statements in a Query TableObject.
   *
   * @param tableObject the TableObject of a Query, which must be
   * a TableObject for OrganizationBase.  The implementation will throw an IllegalArgumentException
   * if it's not.
   */
  public void addCriteria(TableObject tableObject)
  {
    // Accepts OrganizationBase or any subtype as the table's primary type; any other type is
    // rejected before a restriction is added.
    if ( !OrganizationBase.TYPE.get().isAssignableFrom(tableObject.getPrimaryObjectType()))
    {
      throw new IllegalArgumentException(
        "Expected OrganizationBase TableObject");
    }

    // The carrier comparison is skipped while isCarrier() is null, so an unset flag matches both
    // carrier and non-carrier organizations.
    _queryRestrictionHelper.compareEqualsIfNotNull(
        tableObject, 
        OrganizationBase.CARRIER_PROP.get(), 
        isCarrier());
    
    // Prefix match: "Ac" finds "Acme" and "Ace", but not "The Acme".
    _queryRestrictionHelper.compareStartsWithIfNotNull(
        tableObject, 
        OrganizationBase.NAME_PROP.get(), 
        getName());
    
    _queryRestrictionHelper.compareEqualsIfNotNull(
        tableObject, 
        OrganizationBase.TYPE_PROP.get(), 
        getType());
    
    // The contact and address joins are added only when a contact field is set, so searches on
    // organization fields alone never involve the Contact or Address tables.
    if ( getContactName() != null || getContactCity() != null ||
        getContactState() != null || getContactPostal() != null || 
        getContactCountry() != null)
    {
      TableObject contact = tableObject.join(OrganizationBase.CONTACT_PROP.get());
      _queryRestrictionHelper.compareStartsWithIfNotNull(
          contact, 
          Contact.NAME_PROP.get(), 
          getContactName());

      // Address criteria are matched only against the contact's primary address, not against any
      // other addresses it may have.
      TableObject address = contact.join(Contact.PRIMARYADDRESS_PROP.get());
      _queryRestrictionHelper.compareStartsWithIfNotNull(
          address, 
          AddressBase.CITY_PROP.get(), 
          getContactCity());

      _queryRestrictionHelper.compareEqualsIfNotNull(
          address, 
          AddressBase.STATE_PROP.get(), 
          getContactState());

      _queryRestrictionHelper.compareStartsWithIfNotNull(
          address, 
          AddressBase.POSTALCODE_PROP.get(), 
          getContactPostal());

      _queryRestrictionHelper.compareEqualsIfNotNull(
          address, 
          AddressBase.COUNTRY_PROP.get(), 
          getContactCountry());
    }
  }
}
