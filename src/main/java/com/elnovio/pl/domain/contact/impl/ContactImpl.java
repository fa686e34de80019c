/*
 * Backs a Contact entity with behaviour that its generated fields do not provide, and forwards
 * most calls to four delegates built once around the same owner. These delegates handle
 * validation, address-book conversion, common-contact relationships and tag types. The class holds
 * two pieces of transient state, the original-values XML and the creation approval status, which
 * are not entity fields. That state is copied into cloned beans, cleared on rollback, and cleared
 * after a database write when the contact can persist. Before insert and update, duplicate tag
 * types are pruned, then the owner's hook runs, then a tag event may be raised. Linking, syncing
 * and matching against the address book turn exceptions from the delegate into result objects
 * instead of throwing.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;
import com.elnovio.pl.domain.addressbook.ContactRelationshipValidationException;
import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.AddressBookUnavailableException;
import com.elnovio.pl.domain.contact.CommonCategoryScoreUtil;
import com.elnovio.pl.domain.contact.ContactLinkStatus;
import com.elnovio.pl.domain.contact.DefinitiveMatch;
import com.elnovio.pl.domain.contact.FindPotentialMatchesResult;
import com.elnovio.pl.domain.contact.LinkResult;
import com.elnovio.pl.domain.contact.OfficialIDBase;
import com.elnovio.pl.domain.contact.PotentialMatches;
import com.elnovio.pl.domain.contact.SyncResult;
import com.elnovio.pl.domain.contact.XmlElementByteContainer;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.validation.impl.ValidatableImpl;
import com.elnovio.pl.system.beanmatcher.PropertyMatchHandlerMap;
import com.elnovio.pl.system.beansyncer.PropertySyncHandlerMap;
import com.elnovio.pl.system.bundle.CommitCallback;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.UserMessage;
import com.elnovio.pl.system.typelist.ValidationLevelUtil;
import com.elnovio.pl.web.validation.InternalValidationResult;

import entity.Address;
import entity.AddressBookConvertable;
import entity.CommonContact;
import entity.CommonContactAddress;
import entity.CommonContactContact;
import entity.Company;
import entity.Contact;
import entity.ContactAddress;
import entity.ContactCategoryScore;
import entity.ContactContact;
import entity.ContactFingerprint;
import entity.ContactTag;
import entity.KeyableBean;
import entity.OfficialID;
import entity.Person;

import gw.api.contact.LinkStatus;
import gw.api.database.IQueryBeanResult;
import gw.api.util.PhoneUtil;
import gw.api.util.TypeUtil;
import gw.api.util.phone.GWPhoneNumber;
import gw.api.util.phone.GWPhoneNumberBuilder;
import gw.api.validation.EntityValidationException;
import gw.api.validation.ValidationResult;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ArgCheck;
import gw.plugin.contact.OfficialIdToTaxIdMappingPlugin;
import gw.xml.XmlElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import typekey.ContactBidiRel;
import typekey.ContactCreationApprovalStatus;
import typekey.ContactTagType;
import typekey.Jurisdiction;
import typekey.LanguageType;
import typekey.OfficialIDType;
import typekey.PhoneCountryCode;
import typekey.PrimaryPhoneType;
import typekey.ValidationLevel;

/**
 * The class implements both the public Contact-facing API and the Common* API used by the shared
 * contact code. Methods of the Common* API either go to a delegate or map directly onto the
 * Contact's own arrays and fields.
 */
public class ContactImpl extends AbstractEditableRetireableBeanProxy implements CommonContactImplCallback, AddressBookConvertableImplCallback, InsertCallback, UpdateCallback, RemoveCallback, CommitCallback, ContactInternalMethods, AddressBookConvertableInternalMethods, CommonContactInternalMethods
{
    /**
     * All four delegates receive the same owner and are final, so each proxy keeps one instance of
     * each for its whole life.
     */
    public ContactImpl(Contact owner) {
        super(owner);
        _validatableDelegate = new ValidatableImpl(owner);
        _addressBookConvertableDelegate = new AddressBookConvertableImpl(owner);
        _commonContactDelegate = new CommonContactImpl(owner);
        _commonContactAdapterDelegate = new ContactCommonContactAdapter(owner);
    }

    /**
     * The cast holds because the only constructor accepts a Contact.
     */
    protected Contact getOwner()
    {
        return (Contact) super.getOwner();
    }

    /**
     * Null means no original values are held. When set, its element's children are read as
     * name/value attribute pairs by getCreateStatus and getHasPendingUpdate.
     */
    private XmlElementByteContainer<XmlElement> _originalValuesXML = null;
    /**
     * A status set explicitly through setCreateStatus. While non-null it takes precedence over any
     * CreateStatus entry in the original-values XML.
     */
    private ContactCreationApprovalStatus _creationApprovalStatus = null;
    private final ValidatableImpl _validatableDelegate;
    private final AddressBookConvertableImpl _addressBookConvertableDelegate;
    private final CommonContactImpl _commonContactDelegate;
    private final ContactCommonContactAdapter _commonContactAdapterDelegate;

    /**
     * Only a Person has an employer here, so every other subtype gets null. The cast expects the
     * EMPLOYER relationship to resolve to a Company or null.
     */
    public Company getContactCompany() {
        if (getOwner() instanceof Person) {
            return (Company) getOwner().getCommonContactByRelationship(ContactBidiRel.TC_EMPLOYER);
        } else {
            return null;
        }
    }

    public String getPrimaryAddressDisplayValue() {
        Address address = getOwner().getPrimaryAddress();
        return address != null ? address.getDisplayName() : null;
    }

    /**
     * Builds the display string for the contact's primary phone. With no PrimaryPhone type set, it
     * falls back in a fixed order: the work number if its national number is non-null, otherwise
     * the home number. An explicit PrimaryPhone type is resolved by choosePrimaryPhoneValue.
     * Formatting is relative to the current user's default phone country.
     */
    public String getPrimaryPhoneValue() {
        String value = null;
        PrimaryPhoneType primaryPhoneType = getOwner().getPrimaryPhone();
        if (primaryPhoneType == null) {
            // The work branch is taken only when the work number itself is non-null. Country or
            // extension alone do not count.
            if (getOwner().getWorkPhone() != null) {
                GWPhoneNumber phone = buildPrimaryPhoneValue(getOwner().getWorkPhoneCountry(), getOwner().getWorkPhone(), getOwner().getWorkPhoneExtension());
                value = phone.formatWithLocalizedExtension(PhoneUtil.getUserDefaultPhoneCountry());
            }
            else {
                GWPhoneNumber phone = buildPrimaryPhoneValue(getOwner().getHomePhoneCountry(), getOwner().getHomePhone(), getOwner().getHomePhoneExtension());
                // When the builder returns no number, the raw home phone string is shown as
                // stored, which may itself be null.
                if (phone != null) {
                    value = phone.formatWithLocalizedExtension(PhoneUtil.getUserDefaultPhoneCountry());
                }
                else {
                    value = getOwner().getHomePhone();
                }
            }
        }
        else {
            // Example: PrimaryPhone = Home with a home number set returns the formatted home
            // number, even if a work number also exists.
            value = choosePrimaryPhoneValue();
        }
        return value;
    }

    public XmlElementByteContainer<XmlElement> getOriginalValuesXML() {
        return _originalValuesXML;
    }

    /**
     * Unwraps the held container, returning null rather than failing when no original values are
     * set.
     */
    public XmlElement getOriginalValuesXMLElement() {
        return _originalValuesXML == null ? null : _originalValuesXML.getElement();
    }

    public void setOriginalValuesXML(XmlElementByteContainer<XmlElement> originalValuesXML) {
        _originalValuesXML = originalValuesXML;
    }

    /**
     * This overload wraps a raw element in a container, so both setters leave the field holding a
     * container.
     */
    public void setOriginalValuesXML(XmlElement originalValuesXML) {
        _originalValuesXML = XmlElementByteContainer.getContainerForElement(originalValuesXML);
    }

    /**
     * Contacts sort by name only. The secondary, tertiary and quaternary keys are constant empty
     * strings, so they never break ties.
     */
    public String getPrimarySortValue() {
        return getOwner().getName();
    }

    public String getSecondarySortValue() {
        return "";
    }

    public String getTertiarySortValue() {
        return "";
    }

    public String getQuaternarySortValue() {
        return "";
    }
    
    /**
     * A language set on the contact wins. Otherwise the current locale's typecode is looked up as
     * a LanguageType key.
     */
    public LanguageType getOrInferPrimaryLanguage() {
      LanguageType contactLevelLanguageType = getOwner().getPrimaryLanguage();
      if (contactLevelLanguageType != null) return contactLevelLanguageType;
      GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
      return LanguageType.getTypeKey(locale.getTypecode());
    }

    public void setCreateStatus(ContactCreationApprovalStatus status) {
        _creationApprovalStatus = status;
    }

    /**
     * Resolution order: the explicit status field, then the first XML child whose name attribute
     * is "CreateStatus", with its value attribute converted to a typekey. The result is null when
     * neither is present.
     */
    public ContactCreationApprovalStatus getCreateStatus() {
        if (_creationApprovalStatus != null)
            return _creationApprovalStatus;
        if (_originalValuesXML == null)
            return null;
        // Children are scanned in document order, and the first matching name wins if it appears
        // more than once.
        for (XmlElement x : _originalValuesXML.getElement().get$Children()) {
            if (x.getAttributeValue("name").equals("CreateStatus")) {
                return ContactCreationApprovalStatus.getTypeKey(x.getAttributeValue("value"));
            }
        }
        return null;
    }

    /**
     * Three-valued result. It is null when there is no XML or no HasPendingUpdates entry.
     * Otherwise it is true only when the value attribute equals "true" exactly: with
     * String.equals, "TRUE" yields false.
     */
    public Boolean getHasPendingUpdate() {
        if (_originalValuesXML == null)
            return null;
        for (XmlElement x : _originalValuesXML.getElement().get$Children()) {
            if (x.getAttributeValue("name").equals("HasPendingUpdates")) {
                return x.getAttributeValue("value").equals("true");
            }
        }
        return null;
    }

    /**
     * Resolves the subtype name to an entity type and throws for names that do not resolve. It
     * returns the owner itself when the owner's type is assignable to the requested type, and null
     * otherwise. No conversion or copy is made.
     */
    public Contact getAs(String contactSubtypeName) {
        final IEntityType type = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(contactSubtypeName));
        if (type == null) {
            throw new IllegalArgumentException("Unknown entity type: " + contactSubtypeName);
        }
        return TypeUtil.isNominallyOrStructurallyAssignable(type, getOwner().getIntrinsicType()) ? getOwner() : null;
    }

    /**
     * Graph traversal is left to the product-specific contact handler. This method only supplies
     * the owner as the start point.
     */
    public Iterator iterateContactGraph() {
        return PLDependencies.getProductSpecificContactHandler().iterateRelatedContactGraph(getOwner());
    }

    /**
     * Allowed only while the contact's ID is still temporary. It records the freshly calculated
     * fingerprint as the address-book fingerprint, so the stored value matches the contact's
     * current data.
     */
    public void markInSync() {
        if (!getOwner().getID().isTemporary()) {
            throw new IllegalStateException("Cannot invoke markInSync on a non-temporary Contact: " +
                    KeyUtil.toVerboseString(getOwner().getID()));
        }
        getOwner().setAddressBookFingerprint(InternalMethods.asContactInternal(getOwner()).calculateFingerprint());
    }

    /**
     * Runs the base copy first, then takes the source's transient state. The source must be a
     * Contact.
     */
    public void copyInstanceVariables(Bean source)
    {
        super.copyInstanceVariables(source);
        _originalValuesXML = ((Contact) source).getOriginalValuesXML();
        // Reads the raw status field rather than getCreateStatus, so a status derived from the XML
        // is not frozen into this copy's explicit field.
        _creationApprovalStatus = InternalMethods.asContactInternal((Contact) source).getCreationApprovalStatus();
    }

    public ContactCreationApprovalStatus getCreationApprovalStatus() {
        return _creationApprovalStatus;
    }

    /**
     * Chains the country code, national number and extension into a builder. The result is
     * whatever build() yields for those inputs, and callers above handle a null result.
     */
    protected GWPhoneNumber buildPrimaryPhoneValue(PhoneCountryCode countryCode, String nsn, String ext) {
        GWPhoneNumberBuilder builder = new GWPhoneNumberBuilder();
        return builder
                .withCountryCode(countryCode)
                .withNationalNumber(nsn)
                .withExtension(ext)
                .build();
    }

    /**
     * Transient state survives the write when the contact cannot persist to the database. It is
     * discarded only once the data has really been stored.
     */
    public void afterDatabaseWrite() {
    	if( InternalMethods.asContactInternal( getOwner() ).canPersistToDatabase() ) {
    		_originalValuesXML = null;
    		_creationApprovalStatus = null;
    	}
    }

    public void rollbackVersion()
    {
        super.rollbackVersion();
        // The original values are cleared rather than restored to an earlier state.
        _originalValuesXML = null;
        // The status is cleared together with the XML, so getCreateStatus returns null afterwards.
        _creationApprovalStatus = null;
    }

    /**
     * The new bean is produced by the base class, then receives this bean's transient state
     * through the owner's setters. Null values are passed through as they are.
     */
    public Bean createNewBeanFromData(Bundle destinationBundle, boolean cloneOwnedArrays)
    {
        final Bean bean = super.createNewBeanFromData(destinationBundle, cloneOwnedArrays);
        ((Contact) bean).setOriginalValuesXML(_originalValuesXML);
        ((Contact) bean).setCreateStatus(_creationApprovalStatus);
        return bean;
    }

    /**
     * Adds the product handler's extra events to the base list. A new combined list is built only
     * when there are extras. With none, the base list is returned unchanged, so the handler must
     * return a non-null list.
     */
    protected List generateDeprecatedUpdateEvents()
    {
        List standardEvents = super.generateDeprecatedUpdateEvents();
        List additionalEvents = PLDependencies.getProductSpecificContactHandler().generateAdditionalUpdateEvents(getOwner());
        if (additionalEvents.size() > 0)
        {
            List retVal = new ArrayList(standardEvents);
            retVal.addAll(additionalEvents);
            return retVal;
        }
        return standardEvents;
    }

    /**
     * The same handler call as above, exposed without merging with the standard events.
     */
    protected List generateAdditionalUpdateEvents() 
    {
        return PLDependencies.getProductSpecificContactHandler().generateAdditionalUpdateEvents(getOwner());
    }


  /*
   * The following methods implement Core Contact's TaxID mechanism, layered on OfficialIDs.
   * Any setOfficialID() call with a Tax-typed OfficialID sets the TaxID on the core contact.
   */

    public String getOfficialID(OfficialIDType type)
    {
        // Passing a null state acts as a wildcard, so this returns the value of the first official
        // ID of that type in any jurisdiction.
        OfficialID officialId = getOwner().getOfficialIDByTypeAndState(type, null);
        return officialId == null ? null : officialId.getOfficialIDValue();
    }

    /**
     * A null value removes the matching ID, if any. A non-null value updates the first matching ID
     * or adds a new one with no state. The tax mirror below runs after either branch.
     */
    public void setOfficialID(OfficialIDType type, String value)
    {
        OfficialID existingId = getOwner().getOfficialIDByTypeAndState(type, null);
        if (value == null) {
            if (existingId != null){
              getOwner().removeFromOfficialIDs(existingId);
            }
        } else {
            if (existingId != null) {
              existingId.setOfficialIDValue(value);
            } else {
              OfficialID officialID = new OfficialID(getOwner().getBundle());
              officialID.setOfficialIDType(type);
              officialID.setOfficialIDValue(value);
              getOwner().addToOfficialIDs(officialID);
            }
        }

        // The plugin decides which ID types count as tax IDs. For those, the same value, including
        // null on removal, is copied to TaxID. Example: setOfficialID(taxType, null) removes the
        // ID and clears TaxID.
        OfficialIdToTaxIdMappingPlugin plugin = PLDependencies.getPluginConfig().getPlugin(OfficialIdToTaxIdMappingPlugin.class);
        if (plugin.isTaxId(type)) {
          getOwner().setTaxID(value);
        }
    }

    /**
     * Linear scan in array order that returns the first ID whose type matches. The state must also
     * match unless it is null. Returns null when nothing matches.
     */
    public OfficialID getOfficialIDByTypeAndState(OfficialIDType type, Jurisdiction state)
    {
        for (OfficialID officialID : getOwner().getOfficialIDs()) {
            if (officialID.getOfficialIDType().equals(type) && (state == null || state.equals(officialID.getState()))) {
                return officialID;
            }
        }
        return null;
    }

    /**
     * Wraps each official ID in its internal view, keeping array order. The result is an empty
     * array when the contact has none.
     */
    public OfficialIDBase[] getOfficialIDBases() {
        ArrayList<OfficialIDBase> result = new ArrayList<OfficialIDBase>();
        for (OfficialID officialID : getOwner().getOfficialIDs()) {
            result.add(InternalMethods.asOfficialIDInternal(officialID));
        }
        return result.toArray(new OfficialIDBase[result.size()]);
    }


    /**
     * Creates an ID carrying only a type and a jurisdiction, with no value set. The value is left
     * to later callers.
     */
    public void addToOfficialIDs(OfficialIDType type, Jurisdiction state)
    {
        OfficialID officialID = new OfficialID(getOwner().getBundle());
        officialID.setOfficialIDType(type);
        officialID.setState(state);
        getOwner().addToOfficialIDs(officialID);
    }

    public void removeFromOfficialIDs(OfficialID officialID)
    {
        getOwner().removeFromOfficialIDs(officialID);
    }


    /**
     * Searches with a null match context and returns only the matches, not the wider result
     * object.
     */
    public IQueryBeanResult findPotentialDuplicates() {
        return InternalMethods.asContactInternal(getOwner()).findPotentialMatches(null).getMatches();
    }

    /**
     * Two contacts share the same key when they carry the same AddressBookUID, whatever their
     * local IDs. Contacts without a UID fall back to their own ID, so each of those is distinct.
     */
    public Object getAddressBookContextEqualityValue() {
        final Object result;
        final String addressBookUID = getOwner().getAddressBookUID();
        if (addressBookUID != null) {
            result = addressBookUID;
        }
        else {
            result = getOwner().getID();
        }

        return result;
    }

    /**
     * Collects the AddressBookUID of every contact related by the given relationship. Related
     * contacts without a UID add a single null entry to the set.
     */
    public Set getRelatedAddressBookUIDs(final ContactBidiRel contactBidiRel) {
        final Set thisRelatedAddressBookUIDs = new HashSet();
        for (final Contact thisRelatedContact : (Contact[]) getOwner().getCommonContactsByRelationship(contactBidiRel)) {
            thisRelatedAddressBookUIDs.add(thisRelatedContact.getAddressBookUID());
        }
        return thisRelatedAddressBookUIDs;
    }

    /**
     * Handles only the Home and Work types. Any other PrimaryPhoneType leaves the value null.
     */
    private String choosePrimaryPhoneValue() {

        String value = null;
        PrimaryPhoneType primaryPhoneType = getOwner().getPrimaryPhone();
        // The constant is on the left of equals, so a null primaryPhoneType simply fails both
        // tests and returns null.
        if (PrimaryPhoneType.TC_HOME.get().equals(primaryPhoneType)) {
            GWPhoneNumber phone = buildPrimaryPhoneValue(getOwner().getHomePhoneCountry(), getOwner().getHomePhone(), getOwner().getHomePhoneExtension());
            if (phone != null) {
                value = phone.formatWithLocalizedExtension(PhoneUtil.getUserDefaultPhoneCountry());
            }
            else {
                value = getOwner().getHomePhone();
            }
        }
        else if (PrimaryPhoneType.TC_WORK.get().equals(primaryPhoneType)) {
            // Mirrors the home branch: a formatted number when the builder returns one, and the
            // raw work phone string otherwise.
            GWPhoneNumber phone = buildPrimaryPhoneValue(getOwner().getWorkPhoneCountry(), getOwner().getWorkPhone(), getOwner().getWorkPhoneExtension());
            if (phone != null) {
                value = phone.formatWithLocalizedExtension(PhoneUtil.getUserDefaultPhoneCountry());
            }
            else {
                value = getOwner().getWorkPhone();
            }
        }
        return value;
    }


    /**
     * Relationship rules come from the shared contact configuration, not from anything stored on
     * this contact.
     */
    public ContactRelationshipConfigFile getContactRelationshipConfig() {
        return PLDependencies.getContactConfiguration().getContactRelationshipConfigFile();
    }

    public Address getPrimaryCommonAddress() {
        return getOwner().getPrimaryAddress();
    }

    /**
     * The following relationship and address methods of the common-contact API are forwarded
     * unchanged to the CommonContactImpl delegate.
     */
    public void removeCommonContactByRelationship(ContactBidiRel relationship, CommonContact contact) {
        _commonContactDelegate.removeCommonContactByRelationship(relationship, contact);
    }

    public CommonContactContact[] getAllCommonContactContacts() {
        return _commonContactDelegate.getAllCommonContactContacts();
    }

    public void addSecondaryCommonAddress(Address address) {
        _commonContactDelegate.addSecondaryCommonAddress(address);
    }

    public void addCommonContactContact(CommonContactContact contactContact) {
        _commonContactDelegate.addCommonContactContact(contactContact);
    }

    public void removeCommonContactContact(CommonContactContact contactContact) {
        _commonContactDelegate.removeCommonContactContact(contactContact);
    }

    public ContactBidiRel[] getPossibleBidiRelsToCommonContact(CommonContact otherContact) {
        return _commonContactDelegate.getPossibleBidiRelsToCommonContact(otherContact);
    }

    public void addCommonContactByRelationship(ContactBidiRel relationship, CommonContact contact) throws ContactRelationshipValidationException {
        _commonContactDelegate.addCommonContactByRelationship(relationship, contact);
    }

    public void makePrimaryCommonAddress(Address address) {
        _commonContactDelegate.makePrimaryCommonAddress(address);
    }

    public Address[] getAllCommonAddresses() {
        return _commonContactDelegate.getAllCommonAddresses();
    }

    public Address[] getSecondaryCommonAddresses() {
        return _commonContactDelegate.getSecondaryCommonAddresses();
    }

    public void removeCommonAddress(Address address) {
        _commonContactDelegate.removeCommonAddress(address);
    }

    public void addCommonAddress(Address address) {
        _commonContactDelegate.addCommonAddress(address);
    }

    public CommonContactContact[] getCommonContactContactsByRelationship(ContactBidiRel relationship) {
        return _commonContactDelegate.getCommonContactContactsByRelationship(relationship);
    }

    public InternalValidationResult validateRelationships() {
        return _commonContactDelegate.validateRelationships();
    }

    public CommonContact getCommonContactByRelationship(ContactBidiRel relationship) {
        return _commonContactDelegate.getCommonContactByRelationship(relationship);
    }

    public void setCommonContactByRelationship(ContactBidiRel relationship, CommonContact contact) {
        _commonContactDelegate.setCommonContactByRelationship(relationship, contact);
    }

    public CommonContact[] getCommonContactsByRelationship(ContactBidiRel relationship) {
        return _commonContactDelegate.getCommonContactsByRelationship(relationship);
    }

    /**
     * Tag types are read and written through the common-contact adapter rather than the
     * common-contact delegate.
     */
    public ContactTagType[] getTagTypes() {
        return _commonContactAdapterDelegate.getTagTypes();
    }


    public void setTagTypes(ContactTagType[] contactTagTypes) {
        _commonContactAdapterDelegate.setTagTypes(contactTagTypes);
    }

    /**
     * These adapter methods map the common-contact API onto the Contact's own fields and arrays.
     * The casts expect the Contact-specific entity types, and any other subtype fails with
     * ClassCastException.
     */
    public void setPrimaryCommonAddress(Address address) {
        getOwner().setPrimaryAddress(address);
    }

    public void addToTargetCommonContactContacts(CommonContactContact contactContact) {
        getOwner().addToTargetRelatedContacts((ContactContact) contactContact);
    }

    /**
     * Tells the shared code which concrete entity types to create for address links and
     * contact-to-contact links.
     */
    public IEntityType getContactAddressType() {
        return ContactAddress.TYPE.get();
    }

    public IEntityType getContactContactType() {
        return ContactContact.TYPE.get();
    }

    public void addToCommonContactAddresses(CommonContactAddress contactAddress) {
        getOwner().addToContactAddresses((ContactAddress) contactAddress);
    }

    public void addToSourceCommonContactContacts(CommonContactContact contactContact) {
        getOwner().addToSourceRelatedContacts((ContactContact) contactContact);
    }

    public CommonContactContact[] getTargetCommonContactContacts() {
        return getOwner().getTargetRelatedContacts();
    }

    public CommonContactContact[] getSourceCommonContactContacts() {
        return getOwner().getSourceRelatedContacts();
    }

    public CommonContactAddress[] getCommonContactAddresses() {
        return getOwner().getContactAddresses();
    }

    public void removeFromCommonContactAddresses(CommonContactAddress contactAddress) {
        getOwner().removeFromContactAddresses((ContactAddress) contactAddress);
    }

    /**
     * Combines the delegate's validation with relationship checks. Each relationship error is
     * rejected against the owner's ID at the contact's current validation level, or at the default
     * when none is set. The stored level is then only ever raised to the level that passed, never
     * lowered here.
     */
    public ValidationResult validate() {
        final ValidationResult validationResult = _validatableDelegate.validate();

        // Relationship errors are recorded at the level the contact currently claims, falling back
        // to LoadSave.
        ValidationLevel currValidationLevel = getValidationLevel();
        if (currValidationLevel == null) {
            currValidationLevel = getDefaultValidationLevel();
        }

        for (UserMessage validationFailure : getOwner().validateRelationships().getErrors()) {
            validationResult.reject(
                getOwner().getID(),
                null,
                null,
                currValidationLevel,
                validationFailure.localize(),
                null,
                null,
                null
            );
        }

        // The level passed is read after the relationship rejections, so those failures can lower
        // what gets recorded.
        final ValidationLevel validationLevel = validationResult.getValidationLevelPassed();
        if (ValidationLevelUtil.exceedsLevel(validationLevel, getValidationLevel())) {
            getOwner().setValidationLevel(validationLevel);
        }

        return validationResult;
    }

    public void setValidationResult(ValidationResult result) {
        _validatableDelegate.setValidationResult(result);
    }

    /**
     * A new handler map is built on every call, parameterised by the entity type being synced.
     */
    public PropertySyncHandlerMap getPropertySyncHandlerMap(final IEntityType entityType) {
        return new ContactPropertySyncHandlerMap(entityType);
    }

    public PropertyMatchHandlerMap getPropertyMatchHandlerMap() {
        return new ContactPropertyMatchHandlerMap();
    }

    /**
     * For each relationship the sync configuration marks as syncable for this contact's type, the
     * two sides' related UID sets are compared. Example: employer UIDs {"A"} here and {"B"} on the
     * other side puts EMPLOYER in the result. The array order is unspecified because it comes from
     * a HashSet.
     */
    public ContactBidiRel[] diffSyncableRelationships(final AddressBookConvertable other) {
        final Set differentRelationships = new HashSet();
        final Set syncableRelationships = PLDependencies.getContactConfiguration().getContactSyncConfigFile().getSyncableRelationships(getOwner().getIntrinsicType());
        for (Object syncableRelationship : syncableRelationships) {
            final ContactBidiRel contactBidiRel = (ContactBidiRel) syncableRelationship;

            final Set thisRelatedAddressBookUIDs = getRelatedAddressBookUIDs(contactBidiRel);
            // The other side must be a Contact, so that its internal view can produce its own UID
            // set.
            final Set otherRelatedAddressBookUIDs = InternalMethods.asContactInternal((Contact) other).getRelatedAddressBookUIDs(contactBidiRel);

            if (!thisRelatedAddressBookUIDs.equals(otherRelatedAddressBookUIDs)) {
                differentRelationships.add(contactBidiRel);
            }
        }

        return (ContactBidiRel[]) differentRelationships.toArray(new ContactBidiRel[differentRelationships.size()]);
    }

    /**
     * A missing link status counts as not linked rather than raising an error. isSynced below
     * applies the same rule.
     */
    public boolean isLinked() {
        final LinkStatus linkStatus = getOwner().generateLinkStatus();
        return linkStatus != null && linkStatus.isLinked();
    }

    public boolean isSynced() {
        final LinkStatus linkStatus = getOwner().generateLinkStatus();
        return linkStatus != null && linkStatus.isSynced();
    }

    public ValidationLevel getValidationLevel() {
        return getOwner().getValidationLevel();
    }

    /**
     * Our internal default ValidationLevel is LoadSave.
     *
     * @return the default ValidationLevel
     */
    public ValidationLevel getDefaultValidationLevel() {
        return ValidationLevel.TC_LOADSAVE.get();
    }

    /**
     * Trimming and sorting are done by CommonCategoryScoreUtil on a list view of the owner's
     * scores. The result is copied back into a typed array.
     */
    public ContactCategoryScore[] getSortedCategoryScores() {
        final List oldList = Arrays.asList(getOwner().getCategoryScores());
        final List newList = CommonCategoryScoreUtil.trimAndSortCategoryScores(oldList);

        return (ContactCategoryScore[]) newList.toArray(new ContactCategoryScore[newList.size()]);
    }

    /**
     * Duplicates are pruned first, so the owner's hook and the tag event both see the final tag
     * set. beforeUpdate uses the same order.
     */
    public void beforeInsert() {
        removeDuplicateTagTypes();
        getOwner().handleBeforeInsert();
        fireEventForTagChanges();
    }

    public void beforeRemove() {
        getOwner().handleBeforeRemove();
    }

    public void beforeUpdate() {
        removeDuplicateTagTypes();
        getOwner().handleBeforeUpdate();
        fireEventForTagChanges();
    }

    /**
     * Base initialisation runs before the owner's hook, so the hook sees initialised defaults.
     */
    public void initNew() {
        super.initNew();
        getOwner().handleInitNew();
    }

    /**
     * Raises ContactTagsUpdated only when tags were added or removed in this change and the
     * contact can persist to the database.
     */
    private void fireEventForTagChanges() {
        if (getOwner().isArrayElementAddedOrRemoved(Contact.TAGS_PROP.get()) && InternalMethods.asContactInternal(getOwner()).canPersistToDatabase()) {
            getOwner().addEvent("ContactTagsUpdated");
        }
    }

    // If there is more than one tag of the same TagType, remove the newly added ones.
    private void removeDuplicateTagTypes() {
        // Tags already present before this change are identified by public ID. They are never
        // removed, even if they share a type.
        ContactTag[] origTags = (ContactTag[]) getOwner().getOriginalValue(Contact.TAGS_PROP.get());

        Set<String> origTagPublicIDs = new HashSet<>();
        for (ContactTag tag: origTags)
            origTagPublicIDs.add(tag.getPublicID());

        ContactTag[] tags = getOwner().getTags();

        Set<ContactTagType> seenContactTagTypes = new HashSet<ContactTagType>();
        for (ContactTag tag: tags) {
            // The seen set grows with each kept tag, so array order matters: a new tag is dropped
            // only when a kept tag of the same type comes before it. Example: [T1 original type X,
            // T2 new type X, T3 new type Y] removes T2 and keeps T3.
            boolean keep = origTagPublicIDs.contains(tag.getPublicID()) || !seenContactTagTypes.contains(tag.getType());
            if (!keep)
                getOwner().removeFromTags(tag);
            else
                seenContactTagTypes.add(tag.getType());
        }
    }

    /**
     * These Contact-typed methods route through the owner's internal interface to the
     * common-contact methods. Where the interface returns common-contact arrays, they are cast
     * back to Contact types.
     */
    public Address[] getAllAddresses() {
        return InternalMethods.asContactInternal(getOwner()).getAllCommonAddresses();
    }

    public Address[] getSecondaryAddresses() {
        return InternalMethods.asContactInternal(getOwner()).getSecondaryCommonAddresses();
    }

    public void makePrimaryAddress(Address address) {
        InternalMethods.asContactInternal(getOwner()).makePrimaryCommonAddress(address);
    }

    public void removeAddress(Address address) {
        InternalMethods.asContactInternal(getOwner()).removeCommonAddress(address);
    }

    public void addAddress(Address address) {
        InternalMethods.asContactInternal(getOwner()).addCommonAddress(address);
    }

    public void addContactContact(ContactContact contactContact) {
        InternalMethods.asContactInternal(getOwner()).addCommonContactContact(contactContact);
    }

    public void removeContactContact(ContactContact contactContact) {
        InternalMethods.asContactInternal(getOwner()).removeCommonContactContact(contactContact);
    }

    public ContactContact[] getAllContactContacts() {
        return (ContactContact[]) InternalMethods.asContactInternal(getOwner()).getAllCommonContactContacts();
    }

    public ContactContact[] getContactContactsByRelationship(ContactBidiRel relationship) {
        return (ContactContact[]) InternalMethods.asContactInternal(getOwner()).getCommonContactContactsByRelationship(relationship);
    }

    public ContactBidiRel[] getPossibleBidiRelsToContact(Contact otherContact) {
        return InternalMethods.asContactInternal(getOwner()).getPossibleBidiRelsToCommonContact(otherContact);
    }

    /**
     * Decides the link outcome in this order. First comes a definitive match, then any potential
     * matches, and finally creating a new address-book entry. Any AddressBookUnavailableException
     * along the way becomes an error result.
     */
    public LinkResult link() {
        // Always unlink first
        getOwner().unlink();

        LinkResult result;

        try {
            final DefinitiveMatch definitiveMatch = InternalMethods.asContactInternal(getOwner()).findDefinitiveMatch(null);
            if (definitiveMatch.hasMatches()) {
                final Contact matchingContact = definitiveMatch.getMatchingContact();
                // An auto-linkable match is linked at once. The result is exact when the contact
                // matches the linked entry and plausible when it differs.
                if (definitiveMatch.isAutoLinkable()) {
                    definitiveMatch.link();
                    result = InternalMethods.asContactInternal(getOwner()).matches(matchingContact) ?
                        LinkResult.exact(matchingContact) :
                        LinkResult.plausible(matchingContact);
                }
                else if (!getOwner().canLinkTo(matchingContact)) {
                    result = LinkResult.incompatibleType(matchingContact);
                }
                else {
                    result = LinkResult.implausible(matchingContact);
                }
            }
            else if (InternalMethods.asContactInternal(getOwner()).findPotentialMatches(null).hasMatches()) {
                result = LinkResult.potentialMatches();
            }
            else {
                // With no matches of either kind, the contact is created in the address book, and
                // failures there map to their own results.
                result = createInAddressBook();
            }
        }
        catch (AddressBookUnavailableException e) {
            result = LinkResult.error(e);
        }

        return result;
    }

    /**
     * A null return from syncToAB is reported as notLinked rather than as success. An unavailable
     * address book becomes an error result.
     */
    public SyncResult sync() {
        SyncResult result;

        try {
            final Contact contact = getOwner().syncToAB();
            if (contact == null) {
                result = SyncResult.notLinked();
            }
            else {
                result = SyncResult.success(contact);
            }
        }
        catch (AddressBookUnavailableException e) {
            result = SyncResult.error(e);
        }

        return result;
    }

    /**
     * Same search as findPotentialDuplicates, but an unavailable address book becomes an error
     * result instead of propagating.
     */
    public FindPotentialMatchesResult findPotentialMatches() {
        try {
            return FindPotentialMatchesResult.success(InternalMethods.asContactInternal(getOwner()).findPotentialMatches(null).getMatches());
        }
        catch (AddressBookUnavailableException e) {
            return FindPotentialMatchesResult.error(e);
        }
    }

    /**
     * Links explicitly to a chosen address-book contact. The argument must be non-null, its type
     * must be assignable to this contact's type, and it must already carry an AddressBookUID. Each
     * failed check throws before linkTo runs.
     */
    public void link(final Contact addressBookContact) {
        ArgCheck.nonNull(addressBookContact, "addressBookContact");
        if (!TypeUtil.isNominallyOrStructurallyAssignable(getOwner().getIntrinsicType(), addressBookContact.getIntrinsicType())) {
            throw new IllegalArgumentException(
                "Cannot link a contact of type " + getOwner().getIntrinsicType().getName() +
                " to a contact of type " + addressBookContact.getIntrinsicType().getName());
        }

        final String addressBookUid = addressBookContact.getAddressBookUID();
        if (addressBookUid == null) {
            throw new IllegalArgumentException("Cannot link a contact to a contact with no AddressBookUID");
        }

        getOwner().linkTo(addressBookContact);
    }

    /**
     * A null fingerprint clears the stored one instead of being stored. An existing fingerprint
     * bean is updated through the bean returned by adding it to the owner's bundle.
     */
    public void setAddressBookFingerprint(final String fingerprint) {
        if (fingerprint == null) {
            getOwner().clearAddressBookFingerprint();
            return;
        }
        ContactFingerprint contactFingerprint = getOwner().getFingerprint();
        if (contactFingerprint != null) {
            InternalMethods.asContactFingerprintInternal(getOwner().getBundle().add(contactFingerprint)).setAddressBookFingerprint(fingerprint);
        } else {
          // When no fingerprint bean exists, one is created in the owner's bundle, given the value
          // and attached to the contact.
          contactFingerprint = new ContactFingerprint(getOwner().getBundle());
          InternalMethods.asContactFingerprintInternal(getOwner().getBundle().add(contactFingerprint)).setAddressBookFingerprint(fingerprint);
          InternalMethods.asContactInternal(getOwner()).setFingerprint(contactFingerprint);
          // A contact that cannot persist marks its new fingerprint as not persisting too, so the
          // two are stored together or not at all.
          if (!InternalMethods.asContactInternal(getOwner()).canPersistToDatabase() ) {
            InternalMethods.asContactFingerprintInternal(contactFingerprint).markAsNotPersisting();
          }
        }

    }

    /**
     * Clears only the fingerprint string. The fingerprint bean stays attached, and nothing happens
     * when the contact has none.
     */
    public void clearAddressBookFingerprint() {
        ContactFingerprint contactFingerprint = getOwner().getFingerprint();
        if (contactFingerprint != null) {
          contactFingerprint = getOwner().getBundle().add(contactFingerprint);
          InternalMethods.asContactFingerprintInternal(getOwner().getBundle().add(contactFingerprint)).setAddressBookFingerprint(null);
        }
    }

    /**
     * Returns null when no fingerprint bean exists, and otherwise reads the value through the
     * owner's bundle.
     */
    public String getAddressBookFingerprint() {
        ContactFingerprint fingerprint = getOwner().getFingerprint();

        if (fingerprint == null) {
            return null;
        }

        return getOwner().getBundle().add(fingerprint).getAddressBookFingerprint();
    }

    /**
     * The address-book conversion methods below are forwarded unchanged to the
     * AddressBookConvertableImpl delegate.
     */
    public void markAsUpdatedInAddressBook() {
        _addressBookConvertableDelegate.markAsUpdatedInAddressBook();
    }

    public PotentialMatches findPotentialMatches(AddressBookMatchContextType contextType) {
        return _addressBookConvertableDelegate.findPotentialMatches(contextType);
    }

    public DefinitiveMatch findDefinitiveMatch(AddressBookMatchContextType contextType) {
        return _addressBookConvertableDelegate.findDefinitiveMatch(contextType);
    }

    public AddressBookConvertable syncToContact(Contact remoteContact) {
        return _addressBookConvertableDelegate.syncToContact(remoteContact);
    }

    public Contact getLinkedContact(ContactRelationshipLookupType relationshipType) {
        return _addressBookConvertableDelegate.getLinkedContact(relationshipType);
    }

    public boolean matches(AddressBookConvertable other) {
        return _addressBookConvertableDelegate.matches(other);
    }

    public String calculateFingerprint() {
        return _addressBookConvertableDelegate.calculateFingerprint();
    }

    public void updateAddressBook(boolean onlyPrimaryRelationships) {
        _addressBookConvertableDelegate.updateAddressBook(onlyPrimaryRelationships);
    }

    public void unlink() {
        _addressBookConvertableDelegate.unlink();
    }

    public void createInAddressBook(boolean onlyPrimaryRelationships) {
        _addressBookConvertableDelegate.createInAddressBook(onlyPrimaryRelationships);
    }

    public void deleteFromAddressBook() {
        _addressBookConvertableDelegate.deleteFromAddressBook();
    }

    public AddressBookConvertable syncToAB() {
        return _addressBookConvertableDelegate.syncToAB();
    }

    public AddressBookConvertable syncToABIfNeeded() {
        return _addressBookConvertableDelegate.syncToABIfNeeded();
    }

    public AddressBookConvertable syncToABWithoutRelatedContacts() {
        return _addressBookConvertableDelegate.syncToABWithoutRelatedContacts();
    }

    public AddressBookConvertable linkAndSyncToAB(Contact contact) {
        return _addressBookConvertableDelegate.linkAndSyncToAB(contact);
    }

    public Contact getLinkedContact() {
        return _addressBookConvertableDelegate.getLinkedContact();
    }

    public boolean canLinkTo(Contact addressBookContact) {
        return _addressBookConvertableDelegate.canLinkTo(addressBookContact);
    }

    public void linkTo(Contact addressBookContact) {
        _addressBookConvertableDelegate.linkTo(addressBookContact);
    }

    public LinkStatus generateLinkStatus() {
        return _addressBookConvertableDelegate.generateLinkStatus();
    }

    public ContactLinkStatus generateContactLinkStatus(Contact remoteContact, Contact localContact) {
        return _addressBookConvertableDelegate.generateContactLinkStatus(remoteContact, localContact);
    }

    public Contact toContact() {
        return _addressBookConvertableDelegate.toContact();
    }

    public AddressBookConvertable copyFromContact(Contact sourceContact) {
        return _addressBookConvertableDelegate.copyFromContact(sourceContact);
    }

    /**
     * Creates the entry with only primary relationships and maps failures to link results.
     * Unavailable address book and validation failures both become error results, a missing
     * permission becomes noPermission, and any other exception propagates.
     */
    private LinkResult createInAddressBook() {
        try {
            getOwner().createInAddressBook(true);
        }
        catch (final AddressBookUnavailableException e) {
            return LinkResult.error(e);
        }
        catch (final EntityValidationException e) {
            return LinkResult.error(e);
        }
        catch (final InsufficientPermissionException e) {
            return LinkResult.noPermission();
        }

        return LinkResult.created();
    }

    /**
     * The remaining validation and rejection methods are forwarded unchanged to the
     * ValidatableImpl delegate, which holds the validation result.
     */
    public ValidationResult getValidationResult() {
        return _validatableDelegate.getValidationResult();
    }

    public void rejectSubFieldWithFlowStep(KeyableBean relatedBean, String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason, String flowStepId) {
        _validatableDelegate.rejectSubFieldWithFlowStep(relatedBean, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
    }

    public void reject(ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason) {
        _validatableDelegate.reject(errorLevel, strErrorReason, warningLevel, strWarningReason);
    }

    public void rejectField(String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason) {
        _validatableDelegate.rejectField(strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason);
    }

    public void rejectSubField(KeyableBean relatedBean, String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason) {
        _validatableDelegate.rejectSubField(relatedBean, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason);
    }

    public void rejectWithFlowStep(ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason, String flowStepId) {
        _validatableDelegate.rejectWithFlowStep(errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
    }

    public void rejectFieldWithFlowStep(String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason, String flowStepId) {
        _validatableDelegate.rejectFieldWithFlowStep(strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
    }
}
