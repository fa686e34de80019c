/*
 * Turns the fields of an organization search criteria entity into restrictions on a query over
 * organizations. addCriteria checks the table object's type, adds a restriction for each
 * organization field that is set, then joins to the contact and its primary address only when some
 * contact field is set. The optional NameKanji and CityKanji fields are looked up by property
 * name, so they read as null on types that lack them.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.system.database.QueryRestrictionHelper;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.Address;
import entity.Contact;
import entity.Organization;
import entity.OrganizationSearchCriteria;

import gw.api.util.TypeUtil;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityTypeInfo;

import java.io.Serializable;

/** 
 * See OrganizationSearchCriteria
 */
 
@SuppressWarnings("serial")
public class OrganizationSearchCriteriaImpl extends AbstractVersionableBeanProxy implements OrganizationSearchCriteriaInternalMethods, Serializable{

  public OrganizationSearchCriteriaImpl(OrganizationSearchCriteria owner) { 
    super(owner);  
  }

  protected OrganizationSearchCriteria getOwner() {
    return (OrganizationSearchCriteria) super.getOwner();
  }

  QueryRestrictionHelper _queryRestrictionHelper = QueryRestrictionHelper.instance();
  
  @Override
  public void addCriteria(TableObject tableObject) {
    // Rejects a table object of any other primary type before any restriction is added, so the
    // query is left untouched.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(Organization.TYPE.get(), tableObject.getPrimaryObjectType())) {
      throw new IllegalArgumentException("Expected Organization TableObject");
    }
    
    // When Organization entity attribute is null, that criteria is simply skipped
    _queryRestrictionHelper.compareEqualsIfNotNull(tableObject, Organization.CARRIER_PROP.get(), getOwner().isCarrier());
    _queryRestrictionHelper.compareStartsWithIfNotNull(tableObject, Organization.NAME_PROP.get(), getOwner().getName());
    _queryRestrictionHelper.compareEqualsIfNotNull(tableObject, Organization.TYPE_PROP.get(), getOwner().getType());
    
    // NameKanji is matched on the organization table itself; a value for a property the
    // Organization type lacks raises IllegalStateException in maybeAddKanjiCriteria.
    String contactNameKanji = maybeGetContactNameKanji();
    maybeAddKanjiCriteria(tableObject, contactNameKanji, "NameKanji", Organization.TYPE.get().getTypeInfo_Entity());

    String contactCityKanji = maybeGetContactCityKanji();
    // Plain organization searches skip the contact and address joins entirely.
    if (getOwner().getContactName() != null || getOwner().getContactCity() != null || contactCityKanji != null ||
            getOwner().getContactState() != null || getOwner().getContactPostal() != null || getOwner().getContactCountry() != null) {
      // we are searching on at least one contact attribute - do some joining
      TableObject contact = tableObject.join(Organization.CONTACT_PROP.get());
      _queryRestrictionHelper.compareStartsWithIfNotNull(contact, Contact.NAME_PROP.get(), getOwner().getContactName());
      // Every address restriction below applies to the contact's primary address only.
      TableObject address = contact.join(Contact.PRIMARYADDRESS_PROP.get());
      _queryRestrictionHelper.compareStartsWithIfNotNull(address, Address.CITY_PROP.get(), getOwner().getContactCity());
      maybeAddKanjiCriteria(address, contactCityKanji, "CityKanji", Address.TYPE.get().getTypeInfo_Entity());
      _queryRestrictionHelper.compareEqualsIfNotNull(address, Address.STATE_PROP.get(), getOwner().getContactState());
      _queryRestrictionHelper.compareStartsWithIfNotNull(address, Address.POSTALCODE_PROP.get(), getOwner().getContactPostal());
      _queryRestrictionHelper.compareEqualsIfNotNull(address, Address.COUNTRY_PROP.get(), getOwner().getContactCountry());
    }
  }

  @Override
  public boolean isAnyCriteriaSet() {
    // Returns true as soon as any listed field is non-null; the Kanji values count only when their
    // properties exist on the criteria type.
    return getOwner().getContactCity() != null ||
        maybeGetContactCityKanji() != null ||
        getOwner().getContactName() != null ||
        maybeGetContactNameKanji() != null ||
        getOwner().getContactPostal() != null ||
        getOwner().getContactState() != null ||
        getOwner().getName() != null ||
        getOwner().getType() != null;
  }

  // Kanji properties may not exist.  These methods look them up by name and yield null
  // when the property is absent.

  private IEntityTypeInfo _criteriaTypeInfo = OrganizationSearchCriteria.TYPE.get().getTypeInfo_Entity();

  /**
   * A missing property gives null rather than an error; a present one is cast to String.
   */
  private String maybeGetFieldValue(String fieldName) {
    IColumnPropertyInfo fieldProp = (IColumnPropertyInfo) _criteriaTypeInfo.getProperty(fieldName);
    return fieldProp != null ? (String) getFieldValueForCodegen(fieldProp) : null;
  }

  private String maybeGetContactNameKanji() {
    return maybeGetFieldValue("NameKanji");
  }

  private String maybeGetContactCityKanji() {
    return maybeGetFieldValue("CityKanji");
  }

  private void maybeAddKanjiCriteria(TableObject tableObject, String criteriaFieldValue, String kanjiPropertyName, IEntityTypeInfo typeInfo) {
    // An empty string is treated like null and adds no restriction.
    if (criteriaFieldValue != null && criteriaFieldValue.length() > 0) {
      IColumnPropertyInfo kanjiColumn = (IColumnPropertyInfo) typeInfo.getProperty(kanjiPropertyName);
      if (kanjiColumn == null) {
        throw new IllegalStateException("Attempting to search using non-existent field on " + typeInfo.getDisplayName() + ": " + kanjiPropertyName);
      }
      // Prefix match with ignore-case false and ignore-accent true.
      tableObject.getRestriction().compareStartsWith(kanjiColumn, criteriaFieldValue,  /*ignore case*/ false, /*ignore accent*/true);
    }
  }
}
