/*
 * Contact search criteria that turn their field values into query restrictions on a contact table
 * and decide where the search runs. performSearch asks the ContactFinder for an external search
 * when the search type is set and is not internal, and for an address book search otherwise.
 * addCriteria adds a restriction for each criteria field and joins the primary address only when
 * address criteria are set. initNew creates the address and proximity-center beans in the
 * criteria's bundle, and the city, state and postal code accessors read and write that address.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactFinder;
import com.elnovio.pl.domain.contact.ContactSearchCriteriaBase;
import com.elnovio.pl.domain.contact.OfficialID;
import com.elnovio.pl.domain.contact.Person;
import com.elnovio.pl.domain.contact.ProximitySearchParameters;
import com.elnovio.pl.domain.contact.gen.ContactIntSubtype;
import com.elnovio.pl.domain.contact.gen.ContactSearchCriteriaBaseStub;
import com.elnovio.pl.domain.contact.tl.ContactSearchType;
import com.elnovio.pl.domain.contact.tl.UnitOfDistance;
import com.elnovio.pl.system.database.QueryRestrictionHelper;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.service.search.config.CriteriaDef;
import com.elnovio.pl.system.typelist.tl.State;
import com.elnovio.pl.web.addressbook.AddressBookContactSourceImpl;
import com.elnovio.pl.web.addressbook.ContactSearchAdapterContactSourceImpl;

import gw.api.contact.ExternalContactSource;
import gw.api.database.IQueryBeanResult;
import gw.api.geocode.GeocodeUtils;
import gw.entity.IEntityType;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for contact search criteria, supporting a generalized search based on the input criteria.
 */
public abstract class ContactSearchCriteriaBaseImpl extends ContactSearchCriteriaBaseStub implements ContactSearchCriteriaBase {
  /**
   * Update the query with the criteria specified
   *
   * @param contact the contact to add the criteria to
   */
  public void addCriteria(TableObject contact) {
    // Rejects any table whose primary type is not Contact or a subtype, because the Contact and
    // Person properties used below would not exist on it.
    if (!Contact.TYPE.get().isAssignableFrom(contact.getPrimaryObjectType())) {
      throw new IllegalArgumentException("Expected Contact, Person or Company TableObject");
    }

    // isPreferredVendors returns an object here, since isSet compares it with null, so null, true
    // and false are three distinct inputs.
    QueryRestrictionHelper.instance().compareEqualsIfNotNull(contact, Contact.PREFERRED_PROP.get(), isPreferredVendors());

    QueryRestrictionHelper.instance().compareEqualsIfNotNull(contact, Contact.TAXID_PROP.get(), getTaxID());


    QueryRestrictionHelper.instance().compareEqualsIfNotNull(contact, Contact.VENDORTYPE_PROP.get(), this.getVendorType());

    // The official ID is stored on OfficialID rows that point back to the contact, so a reverse
    // join from the contact table is needed to restrict on it.
    if (getOfficialId() != null) {
      TableObject officialIdTable = contact.reverseJoin(OfficialID.CONTACT_PROP.get());
      officialIdTable.getRestriction().compareEquals(OfficialID.OFFICIALIDVALUE_PROP.get(), getOfficialId(), true);
    }

    // Person and its subtypes get first-name and last-name restrictions, and any other contact
    // type, Contact included, gets a name restriction; both branches take their name value from
    // getKeyword.
    if (Person.TYPE.get().isAssignableFrom(contact.getPrimaryObjectType())) {
      // On person, this is a 'starts with' search
      QueryRestrictionHelper.instance().compareStartsWithIfNotNull(contact, Person.FIRSTNAME_PROP.get(), this.getFirstName());
      QueryRestrictionHelper.instance().compareStartsWithIfNotNull(contact, Person.LASTNAME_PROP.get(), this.getKeyword());
    } else {
      // On company, this is a 'starts with' search
      QueryRestrictionHelper.instance().compareStartsWithIfNotNull(contact, Contact.NAME_PROP.get(), getKeyword());
    }

    // Address criteria are applied last and may add a join to the primary address table.
    addAddressRestriction(contact);
  }

  public IEntityType getContactIntrinsicType() {
    // Without a chosen subtype, the search covers all contacts.
    return (getContactSubtype() == null) ? Contact.TYPE.get() : getContactSubtype().getEntityIntrinsicType();
  }

  public boolean isExternalSearch() {
    // A null search type counts as internal, as does the internal type code; every other type code
    // makes the search external.
    return  getSearchType() != null && !ContactSearchType.TC_INTERNAL.get().equals(getSearchType());
  }

  public ExternalContactSource getExternalContactSource() {
    // Returns a new source on each call, chosen by the same test performSearch uses.
    if (isExternalSearch()) {
      return new ContactSearchAdapterContactSourceImpl();
    } else {
      return new AddressBookContactSourceImpl();
    }
  }

  public ContactIntSubtype[] getAvailableSubtypes(IType requiredContactType) {
    // The type itself comes first, followed by all of its subtypes.
    IEntityType iet = (IEntityType) requiredContactType;
    List<ContactIntSubtype> retList = new ArrayList<ContactIntSubtype>();
    retList.add((ContactIntSubtype)iet.getSubtypeTypeKey());
    for (IEntityType subtype: iet.getAllSubtypes()) {
      retList.add((ContactIntSubtype)subtype.getSubtypeTypeKey());
    }
    return retList.toArray(new ContactIntSubtype[retList.size()]);
  }

  public boolean isSearchFor(IType contactType) {
    // With no subtype chosen the intrinsic type is Contact, so only Contact or a supertype passes;
    // for example, asking about Person returns false until a Person subtype is chosen.
    return contactType.isAssignableFrom(getContactIntrinsicType());
  }

  public boolean validate() {
    // Always reports valid: no combination of fields is rejected here.
    return true;

  }

  public IQueryBeanResult performSearch(BundleProvider bundleProvider) {
    // The bundle is taken from the provider at search time, and both branches hand this criteria
    // object itself to the finder.
    ContactFinder contactFinder = PLDependencies.getContactFinder();

    if (isExternalSearch()) {
      return contactFinder.externalSearch(this, bundleProvider.getBundle());
    } else {
      return contactFinder.findInAddressBook(this, bundleProvider.getBundle());
    }

  }

  public void setSearchableContactSubtype(SubtypeKey value) {
    // Casts the general subtype key; a key that is not a ContactIntSubtype fails with
    // ClassCastException.
    super.setContactSubtype((ContactIntSubtype) value);
  }

  public boolean isProximitySearch() {
    // A search counts as proximity only when parameters exist and report themselves valid; a
    // center address alone is not enough.
    ProximitySearchParameters psp = getProximitySearchParameters();
    return psp != null && psp.isSearchValid();
  }

  //=================================================================================================
  // Convenience Methods for setting up a Proximity Search
  //=================================================================================================
  public AddressBase createProximitySearchCenter() {
    EntityBundle bundle = getBundle();
    // The new, empty center replaces any center already set on these criteria.
    AddressBase proximitySearchCenter = AddressBase.TYPE.newInstance(bundle);
    setProximitySearchCenter(proximitySearchCenter);
    return proximitySearchCenter;
  }

  public AddressBase createProximitySearchCenter(AddressBase address) {
    // Copies, by name, every indexed property for which isGWDefinedField is false from the given
    // address onto a new center in this criteria's bundle, leaving the given address unchanged and
    // unattached.
    AddressBase proximitySearchCenter = AddressBase.TYPE.newInstance(getBundle());
    setProximitySearchCenter(proximitySearchCenter);

    IEntityTypeInternal type = (IEntityTypeInternal) proximitySearchCenter.getEntityIntrinsicType();
    int numIndexedProperties = type.getNumIndexedProperties();
    for (int i = 0; i < numIndexedProperties; i++) {
      IEntityPropInfoInternal property = type.getPropertyByIndex(i);
      if (!property.isGWDefinedField()) {
        Object fieldValue = address.getFieldValue(property.getName());
        proximitySearchCenter.setFieldValue(property, fieldValue);
      }
    }
    return proximitySearchCenter;
  }

  public ProximitySearchParameters createProximitySearchParams() {
    // Replaces any parameters already set on the criteria.
    ProximitySearchParameters proximitySearchParams = ProximitySearchParameters.TYPE.newInstance(getBundle());
    setProximitySearchParameters(proximitySearchParams);
    return proximitySearchParams;
  }

  public ProximitySearchParameters setupProximitySearch(AddressBase address, Boolean isDistanceBased, Integer number, UnitOfDistance unitOfDistance) {
    // Replaces both the center, copied from address, and the parameters; the returned parameters
    // are the ones now attached.
    createProximitySearchCenter(address);
    return createProximitySearchParams(isDistanceBased, number, unitOfDistance);
  }

  public ProximitySearchParameters createProximitySearchParams(Boolean isDistanceBased, Integer number, UnitOfDistance unitOfDistance) {
    ProximitySearchParameters psp = createProximitySearchParams();
    psp.setDistanceBasedSearch(isDistanceBased);
    psp.setNumber(number);
    psp.setUnitOfDistance(unitOfDistance);
    return psp;
  }

  public ProximitySearchParameters createProximitySearchParams(Boolean isDistanceBased, Integer number) {
    // Uses the unit GeocodeUtils reports as its default, so callers need not choose one.
    return createProximitySearchParams(isDistanceBased, number, GeocodeUtils.getDefaultUnitOfDistance());
  }

  //=================================================================================================
  // Convenience Methods for setting up Address Criteria
  //=================================================================================================
  public String getCity() {
    // The address accessors call getAddress without a null check, so they depend on the address
    // bean that initNew creates.
    return getAddress().getCity();
  }

  public void setCity(String value) {
    getAddress().setCity(value);
  }

  public State getState() {
    return getAddress().getState();
  }

  public void setState(State value) {
    getAddress().setState(value);
  }

  public String getPostalCode() {
    return getAddress().getPostalCode();
  }

  public void setPostalCode(String value) {
    getAddress().setPostalCode(value);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isSet() {
    final CriteriaDef criteriaDef = getAddressCriteria();
    final AddressBase address = getAddress();
    // A non-null field counts as set even when empty, so a keyword of "" still makes the criteria
    // set; the address part also needs a non-null address that the configured criteria definition
    // considers set.
    return isPreferredVendors() != null
            || getTaxID() != null
            || getVendorType() != null
            || getOfficialId() != null
            || getFirstName() != null
            || getKeyword() != null
            || addressCriteriaIsSet(address, criteriaDef);
  }

  public void initNew() {
    super.initNew();
    // Both address beans are marked as not persisting so they act only as search input; their
    // country is cleared so each starts with no country value.
    setAddress(AddressBase.TYPE.newInstance(getBundle()));
    getAddress().setCountry(null);
    ((BeanProxy)getAddress()).markAsNotPersisting();
    setProximitySearchCenter(AddressBase.TYPE.newInstance(getBundle()));
    getProximitySearchCenter().setCountry(null);
    ((BeanProxy)getProximitySearchCenter()).markAsNotPersisting();
  }

  private void addAddressRestriction(TableObject contact) {
    final AddressBase address = getAddress();
    final CriteriaDef criteriaDef = getAddressCriteria();
    if (addressCriteriaIsSet(address, criteriaDef)) {
      // Join to the address table only if one of the address properties is set.
      final TableObject addressTable = contact.join(Contact.PRIMARYADDRESS_PROP.get());
      // The criteria definition decides which address fields become restrictions on the joined
      // primary-address table.
      criteriaDef.addToRestriction(addressTable, address);
    }
  }

  private boolean addressCriteriaIsSet(AddressBase address, CriteriaDef criteriaDef) {
    // Checks for a null address before asking the criteria definition, so a missing address means
    // no address criteria.
    return address != null && criteriaDef.isSet(address);
  }

  private CriteriaDef getAddressCriteria() {
    // Looked up in the search configuration on each call, with AddressBase given for both type
    // arguments.
    return PLDependencies.getSearchConfiguration().findCriteriaDef(AddressBase.TYPE.get(), AddressBase.TYPE.get());
  }
}
