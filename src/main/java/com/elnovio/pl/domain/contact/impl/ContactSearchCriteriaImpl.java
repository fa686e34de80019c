/*
 * Proxy logic behind ContactSearchCriteria that turns the criteria's fields into restrictions on a
 * contact query. It also chooses between an external search and an address-book search, and
 * manages the proximity-search center and parameters. addCriteria is the entry point for the
 * query: it adds equality and starts-with restrictions, picks person or general name columns from
 * the table's primary type, and ends with addAddressRestriction, which keeps the primary-address
 * join in _addressTable. The city, state and postal code setters rely on the address that initNew
 * creates. setupProximitySearch builds a proximity search, and prepareForProximitySearch checks it
 * and geocodes its center.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.domain.contact.ContactFinder;
import com.elnovio.pl.system.database.QueryRestrictionHelper;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.service.search.config.CriteriaDef;
import com.elnovio.pl.web.addressbook.AddressBookContactSourceImpl;
import com.elnovio.pl.web.addressbook.ContactSearchAdapterContactSourceImpl;

import entity.Address;
import entity.Contact;
import entity.ContactSearchCriteria;
import entity.ProximitySearchParameters;

import gw.api.contact.ExternalContactSource;
import gw.api.database.IQueryBeanResult;
import gw.api.geocode.GeocodeUtils;
import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;

import java.util.ArrayList;
import java.util.List;

import typekey.ContactSearchType;
import typekey.State;
import typekey.UnitOfDistance;
import typekey.VendorType;

public class ContactSearchCriteriaImpl extends AbstractVersionableBeanProxy implements ContactSearchCriteriaInternalMethods {


  public ContactSearchCriteriaImpl(ContactSearchCriteria owner) {
    super(owner);
  }

  protected ContactSearchCriteria getOwner() {
    return (ContactSearchCriteria) super.getOwner();
  }


  /**
   * Every restriction goes onto the given table or onto tables joined from it, and the raw owner
   * values, which may be null, are passed to the helpers. For a Person-typed table the keyword is
   * matched against LastName. For any other Contact type it is matched against Name, so a keyword
   * of "Sm" restricts Name to values starting with "Sm".
   */
  public void addCriteria(TableObject contact) {
    // Tables whose primary type is not assignable to Contact are rejected before any restriction
    // is added.
    if (! TypeUtil.isNominallyOrStructurallyAssignable(entity.Contact.TYPE.get(), contact.getPrimaryObjectType())) {
      throw new IllegalArgumentException( "Expected Contact, Person or Company TableObject" );
    }

    //Add Preferred Vendors
    QueryRestrictionHelper.instance().compareEqualsIfNotNull(contact , Contact.PREFERRED_PROP.get(), getOwner().isPreferredVendors());

    //Add taxID
    QueryRestrictionHelper.instance().compareEqualsIfNotNull(contact , Contact.TAXID_PROP.get(), getOwner().getTaxID());

    // Add the vendor type criteria
    QueryRestrictionHelper.instance().compareEqualsIfNotNull(contact , Contact.VENDORTYPE_PROP.get(), getOwner().getVendorType());

    // Add the Official ID criteria
    if (getOwner().getOfficialId() != null) {
      // The official ID value is held by a separate OfficialID entity that points back to the
      // contact through its Contact property. A reverse join through that property is therefore
      // needed to match the value.
      final TableObject officialIdTable = contact.reverseJoin( entity.OfficialID.CONTACT_PROP.get() );
      officialIdTable.getRestriction().compareEquals( entity.OfficialID.OFFICIALIDVALUE_PROP.get(),
                                                      getOwner().getOfficialId(),
                                                      true );
    }

    // Person and its subtypes take the first/last name path, and every other Contact type falls to
    // the else branch.
    if (TypeUtil.isNominallyOrStructurallyAssignable(entity.Person.TYPE.get(), contact.getPrimaryObjectType())) {
      //Add first name criteria
      QueryRestrictionHelper.instance().compareStartsWithIfNotNull(
              contact, entity.Person.FIRSTNAME_PROP.get(), getOwner().getFirstName());
      //Add last name criteria
      QueryRestrictionHelper.instance().compareStartsWithIfNotNull(
              contact, entity.Person.LASTNAME_PROP.get(), getOwner().getKeyword());
      //Add (optional) kanji first name criteria
      IColumnPropertyInfo firstNameKanjiColumn = (IColumnPropertyInfo) entity.Person.TYPE.get().getTypeInfo_Entity().getProperty( "FirstNameKanji" );
      // The kanji columns are looked up by name at runtime. If Person has no FirstNameKanji
      // property, this restriction is skipped. If the criteria entity lacks the matching field,
      // maybeGetFieldValue returns null.
      if (firstNameKanjiColumn != null) {
        String firstNameKanji = maybeGetFieldValue(getOwner(), entity.ContactSearchCriteria.TYPE.get().getTypeInfo_Entity(), "FirstNameKanji");
        QueryRestrictionHelper.instance().compareStartsWithIfNotNull(
                contact, firstNameKanjiColumn, firstNameKanji, false);
      }
      //Add (optional) kanji last name criteria
      IColumnPropertyInfo lastNameKanjiColumn = (IColumnPropertyInfo) entity.Person.TYPE.get().getTypeInfo_Entity().getProperty( "LastNameKanji" );
      if (lastNameKanjiColumn != null) {
        // The KeywordKanji field feeds the last-name kanji column, in the same way that Keyword
        // feeds LastName.
        String keywordKanji = maybeGetFieldValue(getOwner(), entity.ContactSearchCriteria.TYPE.get().getTypeInfo_Entity(), "KeywordKanji");
        QueryRestrictionHelper.instance().compareStartsWithIfNotNull(
                contact, lastNameKanjiColumn, keywordKanji, false);
      }
    }
    else {
      //Add contact name criteria
      QueryRestrictionHelper.instance().compareStartsWithIfNotNull(
              contact, Contact.NAME_PROP.get(), getOwner().getKeyword());
      //Add (optional) kanji name criteria
      IColumnPropertyInfo nameKanjiColumn = (IColumnPropertyInfo) entity.Contact.TYPE.get().getTypeInfo_Entity().getProperty( "NameKanji" );
      // Non-person contacts match KeywordKanji against NameKanji, but only when that column
      // exists.
      if (nameKanjiColumn != null) {
        String keywordKanji = maybeGetFieldValue(getOwner(), entity.ContactSearchCriteria.TYPE.get().getTypeInfo_Entity(), "KeywordKanji");
        QueryRestrictionHelper.instance().compareStartsWithIfNotNull(contact, nameKanjiColumn, keywordKanji, false);
      }
    }

    //Add address criteria
    addAddressRestriction(contact);
  }

  /**
   * Returns null when typeInfo has no property named fieldName, so callers treat an absent
   * optional field like an unset one. Otherwise the value is cast to String, so the field must
   * hold a String.
   */
  private String maybeGetFieldValue(Bean criteria, IEntityTypeInfo typeInfo, String fieldName) {
    IColumnPropertyInfo fieldProperty = (IColumnPropertyInfo) typeInfo.getProperty( fieldName );
    return (fieldProperty != null)
            ? (String) criteria.getFieldValue( fieldProperty )
            : null;
  }

  /**
   * With no subtype chosen the search covers the base Contact type; otherwise it covers the
   * intrinsic type of the chosen subtype key.
   */
  public IEntityType getContactIntrinsicType() {
    return getOwner().getContactSubtype() == null
           ? Contact.TYPE.get()
           : getOwner().getContactSubtype().getEntityIntrinsicType();
  }

  /**
   * A null search type and the internal type both mean an address-book search; any other search
   * type counts as external.
   */
  public boolean isExternalSearch() {
    return getOwner().getSearchType() != null
             && !ContactSearchType.TC_INTERNAL.get().equals(getOwner().getSearchType());
  }

  /**
   * Chooses through the owner's isExternalSearch and builds a new source object on each call.
   */
  public ExternalContactSource getExternalContactSource() {
    ExternalContactSource result;
    if (getOwner().isExternalSearch()) {
      result = new ContactSearchAdapterContactSourceImpl();
    }
    else {
      result = new AddressBookContactSourceImpl();
    }
    return result;
  }

  /**
   * The required type's own key comes first, followed by the keys of all its subtypes in the order
   * getAllSubtypes returns them. requiredContactType must be an IEntityType whose keys are Contact
   * typekeys, or the casts throw ClassCastException.
   */
  public typekey.Contact[] getAvailableSubtypes(IType requiredContactType) {
    IEntityType contactType = (IEntityType) requiredContactType;
    List<typekey.Contact> retList = new ArrayList<typekey.Contact>();
    retList.add((typekey.Contact) contactType.getSubtypeTypeKey());

    for (IEntityType subtype : contactType.getAllSubtypes()) {
      retList.add((typekey.Contact) subtype.getSubtypeTypeKey());
    }
    return retList.toArray(new typekey.Contact[retList.size()]);
  }

  /**
   * True when the criteria's type, taken from getContactIntrinsicType, is assignable to
   * contactType. For example, with no subtype chosen that type is Contact, so asking about Contact
   * returns true.
   */
  public boolean isSearchFor(IType contactType) {
    return TypeUtil.isNominallyOrStructurallyAssignable(contactType, getOwner().getContactIntrinsicType());
  }

  public boolean validate() {
    // Search criteria are not validated here.
    return true;
  }

  /**
   * Both branches pass the owner and the provider's bundle to the ContactFinder from
   * PLDependencies; isExternalSearch picks which finder method runs.
   */
  public IQueryBeanResult performSearch(BundleProvider bundleProvider) {
    final ContactFinder contactFinder = PLDependencies.getContactFinder();
    final IQueryBeanResult result;
    if (getOwner().isExternalSearch()) {
      result = contactFinder.externalSearch(getOwner(), bundleProvider.getBundle());
    }
    else {
      result = contactFinder.findInAddressBook(getOwner(), bundleProvider.getBundle());
    }
    return result;
  }

  public void setSearchableContactSubtype(TypeKey value) {
    getOwner().setContactSubtype((typekey.Contact) value);
  }
  
  
  //===================================================================================
  // Methods related to Proximity Search.
  //===================================================================================

  public boolean isProximitySearch(){
    // Missing parameters count as "not a proximity search" rather than as an error.
    final ProximitySearchParameters psp = getOwner().getProximitySearchParameters();
    return (psp != null && psp.isSearchValid());
  }

  
  /**
   * Creates a new, empty proximity search center address and sets it on the owner.
   */
  public Address createProximitySearchCenter(){
    // The new address replaces any center already set on the owner.
    final Bundle bundle = getOwner().getBundle();
    Address proximitySearchCenter = new Address(bundle);
    getOwner().setProximitySearchCenter(proximitySearchCenter);
    return proximitySearchCenter;
  }
  
  
  /**
   * Creates a new proximity search center address, sets it on the owner and
   * copies into it the non-system fields of the given address.
   *
   * @param address - the address whose field values are copied.
   */  
  public Address createProximitySearchCenter(final Address address){
    final Address proximitySearchCenter = new Address(getOwner().getBundle());
    getOwner().setProximitySearchCenter(proximitySearchCenter);

    // Copying walks the entity's indexed properties by position and reads each value from the
    // given address by property name. Properties where isGWDefinedField is true keep the new
    // address's own values.
    IEntityTypeInternal type = InternalMethods.asIEntityTypeInternal(proximitySearchCenter.getIntrinsicType());
    int numIndexedProperties = type.getNumIndexedProperties();

    for( int i = 0; i < numIndexedProperties; i++ ) {
      IEntityPropInfoInternal property = type.getPropertyByIndex( i );
      if (!property.isGWDefinedField()) {
        Object fieldValue = address.getFieldValue(property.getName());
        proximitySearchCenter.setFieldValue(property, fieldValue);
      }
    }

    return proximitySearchCenter;
  }

  /**
   * Set up the Proximity Search Params
   */
  public ProximitySearchParameters createProximitySearchParams() {
    final ProximitySearchParameters proximitySearchParams = new ProximitySearchParameters(getOwner().getBundle());
    getOwner().setProximitySearchParameters(proximitySearchParams);
    return proximitySearchParams;
  }
  
  public ProximitySearchParameters setupProximitySearch(final Address address,
                                                        final Boolean isDistanceBased,
                                                        final Integer number,
                                                        final UnitOfDistance unitOfDistance){
    // The center is replaced first, copied from address, and then new parameters are created. Each
    // call therefore leaves the owner with a freshly created center and fresh parameters.
    getOwner().createProximitySearchCenter(address);
    return getOwner().createProximitySearchParams(isDistanceBased, number, unitOfDistance);
  }
  
  /**
   *   Set up the Proximity Search Params with a specific Unit of Distance.
   */
  public ProximitySearchParameters createProximitySearchParams(final Boolean isDistanceBased,
                                                               final Integer number,
                                                               final UnitOfDistance proximityUnitOfDistance){
    // Built on the no-argument variant, so the returned parameters are already set on the owner
    // before their fields are filled in.
    final ProximitySearchParameters psp = getOwner().createProximitySearchParams();
    psp.setDistanceBasedSearch(isDistanceBased);
    psp.setNumber(number);
    psp.setUnitOfDistance(proximityUnitOfDistance);
    return psp;
  }  
  
  /**
   *   Set up the Proximity Search Params with the default Unit of Distance.
   */
  public ProximitySearchParameters createProximitySearchParams(final Boolean isDistanceBased,
                                                               final Integer number){
    // Delegates to the three-argument variant, using the unit returned by
    // GeocodeUtils.getDefaultUnitOfDistance.
    return getOwner().createProximitySearchParams(isDistanceBased, number, GeocodeUtils.getDefaultUnitOfDistance());
  }  

  
  
  /**
   * These three setters write into the criteria address that initNew creates; if the owner has no
   * address, they throw NullPointerException.
   */
  public void setCity(final String value){ getOwner().getAddress().setCity(value); }
  public void setState(final State value){ getOwner().getAddress().setState(value); }
  public void setPostalCode(final String value){ getOwner().getAddress().setPostalCode(value); }
  
  /**
   * True as soon as any one criterion is non-null; for example, setting only TaxID gives true. The
   * address counts only when the configured address CriteriaDef reports it as set, and the
   * proximity parameters are not consulted.
   */
  public boolean isSet(){
    CriteriaDef criteriaDef = getAddressCriteria();
    Address address = getOwner().getAddress();
    String firstNameKanji = maybeGetFieldValue(getOwner(), entity.ContactSearchCriteria.TYPE.get().getTypeInfo_Entity(), "FirstNameKanji");
    String keywordKanji = maybeGetFieldValue(getOwner(), entity.ContactSearchCriteria.TYPE.get().getTypeInfo_Entity(), "KeywordKanji");
    return (getOwner().isPreferredVendors() != null ||
            getOwner().getTaxID() != null ||
            getOwner().getVendorType() != null ||
            getOwner().getOfficialId() != null ||
            getOwner().getFirstName() != null ||
            getOwner().getKeyword() != null ||
            firstNameKanji != null ||
            keywordKanji != null ||
            addressCriteriaIsSet(address, criteriaDef));
  }

  @Override
  public void initNew() {
    super.initNew();
    getOwner().setAddress(new Address(getOwner().getBundle()));
    // Country is cleared on both new addresses and both are marked as not persisting, so neither
    // starts out with a country value.
    getOwner().getAddress().setCountry(null);
    InternalMethods.asBeanInternal(getOwner().getAddress()).markAsNotPersisting();
    getOwner().setProximitySearchCenter(new Address(getOwner().getBundle()));
    getOwner().getProximitySearchCenter().setCountry(null);
    InternalMethods.asBeanInternal(getOwner().getProximitySearchCenter()).markAsNotPersisting();
  }

  /**
   * Holds the join to the contact's primary address made by the last addAddressRestriction call
   * that applied address criteria. It is null until then, and a later call without address
   * criteria leaves it unchanged.
   */
  private TableObject _addressTable;

  protected void addAddressRestriction(TableObject contact) {
    final Address address = getOwner().getAddress();
    CriteriaDef criteriaDef = getAddressCriteria();
    // The primary-address join is created only when the address has criteria set, so searches
    // without address input add no address join.
    if (addressCriteriaIsSet(address, criteriaDef)) {
      _addressTable = contact.join(Contact.PRIMARYADDRESS_PROP.get());
      criteriaDef.addToRestriction(_addressTable, address);
    }
  }

  public TableObject getJoinToAddressTable() {
    return _addressTable;
  }

  public boolean addressCriteriaIsSet(Address address, CriteriaDef criteriaDef) {
    return address != null && criteriaDef.isSet(address);
  }

  public CriteriaDef getAddressCriteria() {
    // The criteria definition is looked up in the search configuration on every call, with Address
    // passed for both type arguments.
    return PLDependencies.getSearchConfiguration().findCriteriaDef(Address.TYPE.get(),
                                                                   Address.TYPE.get());
  }


  public void prepareForProximitySearch() {
    // Proximity parameters must already be on the owner; without them, isSearchValid throws
    // NullPointerException. Invalid parameters raise IllegalArgumentException with a localized
    // message.
    final ProximitySearchParameters proximitySearchParameters = getOwner().getProximitySearchParameters();
    if (!proximitySearchParameters.isSearchValid()) {
      throw new IllegalArgumentException(DisplayKey.get("Java.ProximitySearch.Invalid"));
    }

    // Geocoding runs only when the parameters lack a usable geocode. The center's spatial point is
    // copied into the parameters before assertAddress checks the center.
    if (!proximitySearchParameters.containsValidGeocodeForSearch()) {
      final Address proximitySearchCenterAddress = getOwner().getProximitySearchCenter();
      InternalMethods.asAddressInternal(proximitySearchCenterAddress).geocodeForProximitySearch();
      proximitySearchParameters.setSpatialPoint(proximitySearchCenterAddress.getSpatialPoint());
      assertAddress(proximitySearchCenterAddress);
    }
  }  
  
  
  /**
   * Each check throws IllegalArgumentException with a localized message: for a null center, for a
   * center that was not successfully geocoded, or for a null geocode status.
   */
  private static void assertAddress(final Address address) {
    assertNonNullArgument(address, DisplayKey.get("Java.ProximitySearch.Argument.Center"));
    assertTrue(address.isSuccessfullyGeocoded(),
               new com.elnovio.pl.system.locale.DisplayKey("Java.ProximitySearch.Error.NonGeocodedCenter"));
    assertNonNullArgument(address.getGeocodeStatus(),
                          DisplayKey.get("Java.ProximitySearch.Argument.GeocodeStatus"));
  }

  private static void assertNonNullArgument(final Object argument, final String argumentName) {
    assertNonNull(argument, new com.elnovio.pl.system.locale.DisplayKey("Java.ProximitySearch.Error.NullArgument"),
                  argumentName);
  }

  private static void assertNonNull(final Object value, final com.elnovio.pl.system.locale.DisplayKey displayKey,
                                    final Object... displayKeyArgs) {
    assertTrue(value != null, displayKey, displayKeyArgs);
  }

  /**
   * The message is built from the display key's tag plus the extra arguments, for example the
   * null-argument key filled with the argument's display name.
   */
  private static void assertTrue(final boolean value, final com.elnovio.pl.system.locale.DisplayKey displayKey,
                                 final Object... displayKeyArgs) {
    if (!value) {
      throw new IllegalArgumentException(DisplayKey.get(displayKey.getTag(), displayKeyArgs));
    }
  }


  //===================================================================================
  // Intrinsic Methods available on the owner class.
  //===================================================================================

  public void setProximitySearchParameters(final ProximitySearchParameters params) {
    getOwner().setProximitySearchParameters(params);
  }

  public ProximitySearchParameters getProximitySearchParameters() {
    return getOwner().getProximitySearchParameters();
  }

  public void setProximitySearchCenter(final Address center) {
    getOwner().setProximitySearchCenter(center);
  }

  public Address getProximitySearchCenter() {
    return getOwner().getProximitySearchCenter();
  }

  public Address getAddress() {
    return getOwner().getAddress();
  }

  public void setAddress( final Address address ) {
    getOwner().setAddress( address );
  }
  
  /**
   * These setters forward directly to the owner's fields of the same name.
   */
  public void setKeyword( final String keyword ) {
	    getOwner().setKeyword( keyword );
  }
  public void setPreferredVendors( final Boolean preferredVendors ) {
	    getOwner().setPreferredVendors( preferredVendors );
  }
  public void setTaxID( final String taxID ) {
	    getOwner().setTaxID( taxID );
  }
  public void setVendorType( final VendorType vendorType ) {
	    getOwner().setVendorType( vendorType );
  }
  public void setFirstName( final String firstName ) {
	    getOwner().setFirstName( firstName );
  }
}
