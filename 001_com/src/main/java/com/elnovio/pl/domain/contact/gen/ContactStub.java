/*
 * Builds the contact entity's Java surface on top of the editable, retireable bean proxy base.
 * Plain field accessors read and write through the base class using property constants, while
 * behaviour for validation, address book conversion, common contact relations, extraction, overlap
 * tables, bean events and the Gosu aspect is handed to helper objects. Each helper lives in its
 * own private field, is created on first request by its getXDelegate method with this stub passed
 * in, and is reused for every later call on the same instance. Every forwarding method follows the
 * same path: fetch or create the helper, pass its arguments through unchanged, and return the
 * helper's result. The class is abstract, so concrete contact types supply whatever the base class
 * and the interface still require.
 */
package com.elnovio.pl.domain.contact.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.addressbook.ContactRelationshipValidationException;
import com.elnovio.pl.domain.archiving.OverlapTable;
import com.elnovio.pl.domain.autosync.tl.AutoSync;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.CommonContact;
import com.elnovio.pl.domain.contact.CommonContactContact;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactAddress;
import com.elnovio.pl.domain.contact.ContactCategoryScore;
import com.elnovio.pl.domain.contact.ContactContact;
import com.elnovio.pl.domain.contact.ContactGosuAspect;
import com.elnovio.pl.domain.contact.DefinitiveMatch;
import com.elnovio.pl.domain.contact.OfficialID;
import com.elnovio.pl.domain.contact.PotentialMatches;
import typekey.ContactBidiRel;
import com.elnovio.pl.domain.contact.tl.PrimaryPhoneType;
import com.elnovio.pl.domain.contact.tl.TaxStatus;
import com.elnovio.pl.domain.contact.tl.VendorType;
import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.web.validation.InternalValidationResult;

import gw.api.contact.LinkStatus;

import java.math.BigDecimal;

/**
 * Suppresses deprecation warnings raised by the types this class refers to; it has no effect at
 * run time.
 */
@SuppressWarnings("deprecation")
public abstract class ContactStub extends AbstractEditableRetireableBeanProxy implements ContactStubI
{
  /**
   * Helper fields start null and are filled lazily by their matching getter; code in this class
   * reaches them only through those getters, so reading a field directly before first use would
   * see null.
   */
  private Validatable _validatable;
  private AddressBookConvertable _addressBookConvertable;
  private CommonContact _commonContact;
  private Extractable _extractable;
  private OverlapTable _overlapTable;
  private EventAwareBean _eventAwareBean;
  private ContactGosuAspect _contactGosuAspect;

  /**
   * Creates the validation helper the first time it is asked for and returns the same object
   * afterwards, so state held by the helper is shared by every validation call made on this stub.
   */
  public Validatable getValidatableDelegate()
  {
    if (_validatable == null)
    {
      _validatable = new com.elnovio.pl.system.entity.impl.ValidatableImpl(this);
    }
    return _validatable;
  }

  /**
   * The validation methods below add no logic of their own: the p-numbered arguments reach the
   * helper in the order received, so any check or side effect happens inside the helper.
   */
  public gw.api.validation.ValidationResult getValidationResult()
  {
    return getValidatableDelegate().getValidationResult();
  }
  public void reject(com.elnovio.pl.system.typelist.tl.ValidationLevel p0, java.lang.String p1, com.elnovio.pl.system.typelist.tl.ValidationLevel p2, java.lang.String p3)
  {
    getValidatableDelegate().reject(p0, p1, p2, p3);
  }
  public void rejectField(java.lang.String p0, com.elnovio.pl.system.typelist.tl.ValidationLevel p1, java.lang.String p2, com.elnovio.pl.system.typelist.tl.ValidationLevel p3, java.lang.String p4)
  {
    getValidatableDelegate().rejectField(p0, p1, p2, p3, p4);
  }
  public void rejectFieldWithFlowStep(java.lang.String p0, com.elnovio.pl.system.typelist.tl.ValidationLevel p1, java.lang.String p2, com.elnovio.pl.system.typelist.tl.ValidationLevel p3, java.lang.String p4, java.lang.String p5)
  {
    getValidatableDelegate().rejectFieldWithFlowStep(p0, p1, p2, p3, p4, p5);
  }
  public void rejectSubField(KeyableBean p0, java.lang.String p1, com.elnovio.pl.system.typelist.tl.ValidationLevel p2, java.lang.String p3, com.elnovio.pl.system.typelist.tl.ValidationLevel p4, java.lang.String p5)
  {
    getValidatableDelegate().rejectSubField(p0, p1, p2, p3, p4, p5);
  }
  public void rejectSubFieldWithFlowStep(KeyableBean p0, java.lang.String p1, com.elnovio.pl.system.typelist.tl.ValidationLevel p2, java.lang.String p3, com.elnovio.pl.system.typelist.tl.ValidationLevel p4, java.lang.String p5, java.lang.String p6)
  {
    getValidatableDelegate().rejectSubFieldWithFlowStep(p0, p1, p2, p3, p4, p5, p6);
  }
  public void rejectWithFlowStep(com.elnovio.pl.system.typelist.tl.ValidationLevel p0, java.lang.String p1, com.elnovio.pl.system.typelist.tl.ValidationLevel p2, java.lang.String p3, java.lang.String p4)
  {
    getValidatableDelegate().rejectWithFlowStep(p0, p1, p2, p3, p4);
  }
  /**
   * setValidationResult stores through the same cached helper that getValidationResult reads, so
   * the two agree only because the helper is created once per stub and never replaced.
   */
  public void setValidationResult(gw.api.validation.ValidationResult p0)
  {
    getValidatableDelegate().setValidationResult(p0);
  }
  public gw.api.validation.ValidationResult validate()
  {
    return getValidatableDelegate().validate();
  }
  /**
   * Same lazy pattern as the validation helper: one address book helper per stub, built with this
   * stub, and shared by all the fingerprint, link, match and sync methods that follow.
   */
  public AddressBookConvertable getAddressBookConvertableDelegate()
  {
    if (_addressBookConvertable == null)
    {
      _addressBookConvertable = new com.elnovio.pl.domain.contact.impl.AddressBookConvertableImpl(this);
    }
    return _addressBookConvertable;
  }

  /**
   * The computed fingerprint here and the stored one read by getAddressBookFingerprint both come
   * from the same helper; this class keeps no copy of either value.
   */
  public String calculateFingerprint()
  {
    return getAddressBookConvertableDelegate().calculateFingerprint();
  }
  public boolean canLinkTo(Contact p0)
  {
    return getAddressBookConvertableDelegate().canLinkTo(p0);
  }
  /**
   * copyFromContact, linkAndSyncToAB, syncToAB and syncToContact return the helper's
   * AddressBookConvertable result as is; this class does not check whether that result is this
   * stub or another object.
   */
  public AddressBookConvertable copyFromContact(Contact p0)
  {
    return getAddressBookConvertableDelegate().copyFromContact(p0);
  }
  public void createInAddressBook(boolean p0)
  {
    getAddressBookConvertableDelegate().createInAddressBook(p0);
  }
  public void deleteFromAddressBook()
  {
    getAddressBookConvertableDelegate().deleteFromAddressBook();
  }
  public DefinitiveMatch findDefinitiveMatch(AddressBookMatchContextType p0)
  {
    return getAddressBookConvertableDelegate().findDefinitiveMatch(p0);
  }
  public PotentialMatches findPotentialMatches(AddressBookMatchContextType p0)
  {
    return getAddressBookConvertableDelegate().findPotentialMatches(p0);
  }
  public LinkStatus generateLinkStatus()
  {
    return getAddressBookConvertableDelegate().generateLinkStatus();
  }
  public Contact getLinkedContact()
  {
    return getAddressBookConvertableDelegate().getLinkedContact();
  }
  public AddressBookConvertable linkAndSyncToAB(Contact p0)
  {
    return getAddressBookConvertableDelegate().linkAndSyncToAB(p0);
  }
  public void linkTo(Contact p0)
  {
    getAddressBookConvertableDelegate().linkTo(p0);
  }
  public boolean matches(AddressBookConvertable p0)
  {
    return getAddressBookConvertableDelegate().matches(p0);
  }
  public AddressBookConvertable syncToAB()
  {
    return getAddressBookConvertableDelegate().syncToAB();
  }
  public AddressBookConvertable syncToContact(Contact p0)
  {
    return getAddressBookConvertableDelegate().syncToContact(p0);
  }
  public Contact toContact()
  {
    return getAddressBookConvertableDelegate().toContact();
  }
  public void unlink()
  {
    getAddressBookConvertableDelegate().unlink();
  }
  /**
   * The boolean passed to createInAddressBook and updateAddressBook is forwarded as given, so its
   * effect is defined entirely by the helper.
   */
  public void updateAddressBook(boolean p0)
  {
    getAddressBookConvertableDelegate().updateAddressBook(p0);
  }
  /**
   * The UID and fingerprint accessors go through the helper rather than through the base class
   * field calls used by the plain properties further down, so the helper decides where these
   * values are kept.
   */
  public String getAddressBookFingerprint()
  {
    return getAddressBookConvertableDelegate().getAddressBookFingerprint();
  }
  public String getAddressBookUID()
  {
    return getAddressBookConvertableDelegate().getAddressBookUID();
  }
  public void setAddressBookFingerprint(String p0)
  {
    getAddressBookConvertableDelegate().setAddressBookFingerprint(p0);
  }
  public void setAddressBookUID(String p0)
  {
    getAddressBookConvertableDelegate().setAddressBookUID(p0);
  }
  /**
   * Lazily creates the common contact helper; the relationship and address methods below all share
   * this one instance.
   */
  public CommonContact getCommonContactDelegate()
  {
    if (_commonContact == null)
    {
      _commonContact = new com.elnovio.pl.domain.contact.impl.CommonContactImpl(this);
    }
    return _commonContact;
  }

  public void addCommonAddress(AddressBase p0)
  {
    getCommonContactDelegate().addCommonAddress(p0);
  }
  /**
   * This is the only forwarding method here that declares a checked exception: a
   * ContactRelationshipValidationException thrown by the helper propagates unchanged, and callers
   * must catch or declare it.
   */
  public void addCommonContactByRelationship(ContactBidiRel p0, CommonContact p1)
  throws ContactRelationshipValidationException
  {
    getCommonContactDelegate().addCommonContactByRelationship(p0, p1);
  }
  public void addCommonContactContact(CommonContactContact p0)
  {
    getCommonContactDelegate().addCommonContactContact(p0);
  }
  public void addSecondaryCommonAddress(AddressBase p0)
  {
    getCommonContactDelegate().addSecondaryCommonAddress(p0);
  }
  /**
   * delete is forwarded to the common contact helper; this class adds nothing before or after the
   * call.
   */
  public void delete()
  {
    getCommonContactDelegate().delete();
  }
  public AddressBase[] getAllCommonAddresses()
  {
    return getCommonContactDelegate().getAllCommonAddresses();
  }
  public CommonContactContact[] getAllCommonContactContacts()
  {
    return getCommonContactDelegate().getAllCommonContactContacts();
  }
  public CommonContact getCommonContactByRelationship(ContactBidiRel p0)
  {
    return getCommonContactDelegate().getCommonContactByRelationship(p0);
  }
  public CommonContactContact[] getCommonContactContactsByRelationship(ContactBidiRel p0)
  {
    return getCommonContactDelegate().getCommonContactContactsByRelationship(p0);
  }
  public CommonContact[] getCommonContactsByRelationship(ContactBidiRel p0)
  {
    return getCommonContactDelegate().getCommonContactsByRelationship(p0);
  }
  public ContactBidiRel[] getPossibleBidiRelsToCommonContact(CommonContact p0)
  {
    return getCommonContactDelegate().getPossibleBidiRelsToCommonContact(p0);
  }
  public AddressBase getPrimaryCommonAddress()
  {
    return getCommonContactDelegate().getPrimaryCommonAddress();
  }
  public AddressBase[] getSecondaryCommonAddresses()
  {
    return getCommonContactDelegate().getSecondaryCommonAddresses();
  }
  public void makePrimaryCommonAddress(AddressBase p0)
  {
    getCommonContactDelegate().makePrimaryCommonAddress(p0);
  }
  public void removeCommonAddress(AddressBase p0)
  {
    getCommonContactDelegate().removeCommonAddress(p0);
  }
  public void removeCommonContactByRelationship(ContactBidiRel p0, CommonContact p1)
  {
    getCommonContactDelegate().removeCommonContactByRelationship(p0, p1);
  }
  public void removeCommonContactContact(CommonContactContact p0)
  {
    getCommonContactDelegate().removeCommonContactContact(p0);
  }
  public void setCommonContactByRelationship(ContactBidiRel p0, CommonContact p1)
  {
    getCommonContactDelegate().setCommonContactByRelationship(p0, p1);
  }
  public InternalValidationResult validateRelationships()
  {
    return getCommonContactDelegate().validateRelationships();
  }
  /**
   * The extractable and overlap table helpers follow the same create-once pattern, and callers use
   * the returned object directly to reach their behaviour.
   */
  public Extractable getExtractableDelegate()
  {
    if (_extractable == null)
    {
      _extractable = new com.elnovio.pl.domain.extract.impl.ExtractableImpl(this);
    }
    return _extractable;
  }

  public OverlapTable getOverlapTableDelegate()
  {
    if (_overlapTable == null)
    {
      _overlapTable = new com.elnovio.pl.domain.archiving.impl.OverlapTableImpl(this);
    }
    return _overlapTable;
  }

  /**
   * Lazily creates the event helper so that both addEvent overloads, the generate methods and
   * getEvents all talk to the same object.
   */
  public EventAwareBean getEventAwareBeanDelegate()
  {
    if (_eventAwareBean == null)
    {
      _eventAwareBean = new com.elnovio.pl.system.entity.impl.EventAwareBeanImpl(this);
    }
    return _eventAwareBean;
  }

  public void addEvent(com.elnovio.pl.system.entity.BeanEvent p0)
  {
    getEventAwareBeanDelegate().addEvent(p0);
  }
  /**
   * The String overload hands its argument to the helper as given; any conversion of the string
   * into an event happens there.
   */
  public void addEvent(java.lang.String p0)
  {
    getEventAwareBeanDelegate().addEvent(p0);
  }
  /**
   * The generate methods return a raw java.util.List, so the compiler does no element type
   * checking and callers must cast each element.
   */
  public java.util.List generateInsertEvents()
  {
    return getEventAwareBeanDelegate().generateInsertEvents();
  }
  public java.util.List generateRemoveEvents()
  {
    return getEventAwareBeanDelegate().generateRemoveEvents();
  }
  public java.util.List generateUpdateEvents()
  {
    return getEventAwareBeanDelegate().generateUpdateEvents();
  }
  public com.elnovio.pl.system.entity.BeanEvent[] getEvents()
  {
    return getEventAwareBeanDelegate().getEvents();
  }
  /**
   * Creates the Gosu aspect helper once per stub, like the other delegates.
   */
  public ContactGosuAspect getContactGosuAspectDelegate()
  {
    if (_contactGosuAspect == null)
    {
      _contactGosuAspect = new com.elnovio.pl.domain.contact.impl.ContactGosuAspectImpl(this);
    }
    return _contactGosuAspect;
  }

  /**
   * getGosuAspect returns the helper object itself rather than forwarding a call, so callers hold
   * the same cached instance that getContactGosuAspectDelegate gives out.
   */
  public ContactGosuAspect getGosuAspect()
  {
    return getContactGosuAspectDelegate();
  }
  /**
   * Scalar properties from here on read and write through getFieldValueForCodegen and
   * setFieldValueForCodegen, keyed by a property constant resolved with get() on each call. The
   * returned Object is cast to the declared type, so a stored value of another type fails with
   * ClassCastException at the getter, while an unset field yields null.
   */
  public AutoSync getAutoSync()
  {
    return (AutoSync) getFieldValueForCodegen(AUTOSYNC_PROP.get());
  }
  public void setAutoSync(AutoSync value)
  {
    setFieldValueForCodegen(AUTOSYNC_PROP.get(), value);
  }
  /**
   * Array properties are read with getFieldValue rather than the codegen variant and change
   * through addArrayElement and removeArrayElement instead of a setter, so this class never
   * replaces the whole array at once.
   */
  public ContactCategoryScore[] getCategoryScores()
  {
    return (ContactCategoryScore[]) getFieldValue(CATEGORYSCORES_PROP.get());
  }
  public void addToCategoryScores(ContactCategoryScore element)
  {
    this.addArrayElement(CATEGORYSCORES_PROP.get(), element);
  }
  /**
   * The Key overload first loads the element from this stub's bundle with getBundle().loadBean and
   * then removes it exactly as the object overload does, so the key must name a bean that this
   * bundle can load; for a key k, removeFromCategoryScores(k) behaves like
   * removeFromCategoryScores with the bean loaded for k.
   */
  public void removeFromCategoryScores(Key elementID)
  {
    this.removeArrayElement(CATEGORYSCORES_PROP.get(), this.getBundle().loadBean(elementID));
  }
  public void removeFromCategoryScores(ContactCategoryScore element)
  {
    this.removeArrayElement(CATEGORYSCORES_PROP.get(), element);
  }
  public ContactAddress[] getContactAddresses()
  {
    return (ContactAddress[]) getFieldValue(CONTACTADDRESSES_PROP.get());
  }
  public void addToContactAddresses(ContactAddress element)
  {
    this.addArrayElement(CONTACTADDRESSES_PROP.get(), element);
  }
  public void removeFromContactAddresses(Key elementID)
  {
    this.removeArrayElement(CONTACTADDRESSES_PROP.get(), this.getBundle().loadBean(elementID));
  }
  public void removeFromContactAddresses(ContactAddress element)
  {
    this.removeArrayElement(CONTACTADDRESSES_PROP.get(), element);
  }
  public String getEmailAddress1()
  {
    return (String) getFieldValueForCodegen(EMAILADDRESS1_PROP.get());
  }
  public void setEmailAddress1(String value)
  {
    setFieldValueForCodegen(EMAILADDRESS1_PROP.get(), value);
  }
  public String getEmailAddress2()
  {
    return (String) getFieldValueForCodegen(EMAILADDRESS2_PROP.get());
  }
  public void setEmailAddress2(String value)
  {
    setFieldValueForCodegen(EMAILADDRESS2_PROP.get(), value);
  }
  public String getFaxPhone()
  {
    return (String) getFieldValueForCodegen(FAXPHONE_PROP.get());
  }
  public void setFaxPhone(String value)
  {
    setFieldValueForCodegen(FAXPHONE_PROP.get(), value);
  }
  public String getHomePhone()
  {
    return (String) getFieldValueForCodegen(HOMEPHONE_PROP.get());
  }
  public void setHomePhone(String value)
  {
    setFieldValueForCodegen(HOMEPHONE_PROP.get(), value);
  }
  /**
   * LoadCommandID and Score are boxed Integers, so an unset field comes back as null, and unboxing
   * it into an int throws NullPointerException.
   */
  public java.lang.Integer getLoadCommandID()
  {
    return (java.lang.Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
  }
  public void setLoadCommandID(java.lang.Integer value)
  {
    setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
  }
  /**
   * Boolean properties use is-prefixed getters but return a boxed Boolean, so null is possible and
   * must be checked before the value is used in a condition.
   */
  public Boolean isLoadRelatedContacts()
  {
    return (Boolean) getFieldValueForCodegen(LOADRELATEDCONTACTS_PROP.get());
  }
  public void setLoadRelatedContacts(Boolean value)
  {
    setFieldValueForCodegen(LOADRELATEDCONTACTS_PROP.get(), value);
  }
  public String getName()
  {
    return (String) getFieldValueForCodegen(NAME_PROP.get());
  }
  public void setName(String value)
  {
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }
  public String getNotes()
  {
    return (String) getFieldValueForCodegen(NOTES_PROP.get());
  }
  public void setNotes(String value)
  {
    setFieldValueForCodegen(NOTES_PROP.get(), value);
  }
  public OfficialID[] getOfficialIDs()
  {
    return (OfficialID[]) getFieldValue(OFFICIALIDS_PROP.get());
  }
  public void addToOfficialIDs(OfficialID element)
  {
    this.addArrayElement(OFFICIALIDS_PROP.get(), element);
  }
  public void removeFromOfficialIDs(Key elementID)
  {
    this.removeArrayElement(OFFICIALIDS_PROP.get(), this.getBundle().loadBean(elementID));
  }
  public void removeFromOfficialIDs(OfficialID element)
  {
    this.removeArrayElement(OFFICIALIDS_PROP.get(), element);
  }
  public Boolean isPreferred()
  {
    return (Boolean) getFieldValueForCodegen(PREFERRED_PROP.get());
  }
  public void setPreferred(Boolean value)
  {
    setFieldValueForCodegen(PREFERRED_PROP.get(), value);
  }
  public Currency getPreferredCurrency()
  {
    return (Currency) getFieldValueForCodegen(PREFERREDCURRENCY_PROP.get());
  }
  public void setPreferredCurrency(Currency value)
  {
    setFieldValueForCodegen(PREFERREDCURRENCY_PROP.get(), value);
  }
  /**
   * The primary address is one foreign key property exposed three ways. getPrimaryAddressID and
   * setPrimaryAddressID handle the raw Key through the field calls without the extra flag, while
   * the next pair passes true and works with the AddressBase bean. All of them use
   * PRIMARYADDRESS_PROP, so a write through one is seen by the others.
   */
  public Key getPrimaryAddressID()
  {
    return (Key) getFieldValue(PRIMARYADDRESS_PROP.get());
  }
  public void setPrimaryAddressID(Key value)
  {
    setFieldValue(PRIMARYADDRESS_PROP.get(), value);
  }
  /**
   * Passing true selects the bean form of the foreign key, which is why the result is cast to
   * AddressBase here but to Key in getPrimaryAddressID.
   */
  public AddressBase getPrimaryAddress()
  {
    return (AddressBase) getFieldValue(PRIMARYADDRESS_PROP.get(), true);
  }
  public void setPrimaryAddress(AddressBase value)
  {
    setFieldValue(PRIMARYADDRESS_PROP.get(), value, true);
  }
  /**
   * Applies mergeForeignKeyBean to the same primary address property instead of setFieldValue, so
   * imported data goes through the base class merge path rather than through a plain assignment.
   */
  public void mergeImportedPrimaryAddress(AddressBase value)
  {
    mergeForeignKeyBean(PRIMARYADDRESS_PROP.get(), value);
  }
  public LanguageType getPrimaryLanguage()
  {
    return (LanguageType) getFieldValueForCodegen(PRIMARYLANGUAGE_PROP.get());
  }
  public void setPrimaryLanguage(LanguageType value)
  {
    setFieldValueForCodegen(PRIMARYLANGUAGE_PROP.get(), value);
  }
  public PrimaryPhoneType getPrimaryPhone()
  {
    return (PrimaryPhoneType) getFieldValueForCodegen(PRIMARYPHONE_PROP.get());
  }
  public void setPrimaryPhone(PrimaryPhoneType value)
  {
    setFieldValueForCodegen(PRIMARYPHONE_PROP.get(), value);
  }
  public java.lang.Integer getScore()
  {
    return (java.lang.Integer) getFieldValueForCodegen(SCORE_PROP.get());
  }
  public void setScore(java.lang.Integer value)
  {
    setFieldValueForCodegen(SCORE_PROP.get(), value);
  }
  /**
   * Source and target related contacts are two separate ContactContact arrays on distinct
   * properties; this class does not mirror an addition to one into the other.
   */
  public ContactContact[] getSourceRelatedContacts()
  {
    return (ContactContact[]) getFieldValue(SOURCERELATEDCONTACTS_PROP.get());
  }
  public void addToSourceRelatedContacts(ContactContact element)
  {
    this.addArrayElement(SOURCERELATEDCONTACTS_PROP.get(), element);
  }
  public void removeFromSourceRelatedContacts(Key elementID)
  {
    this.removeArrayElement(SOURCERELATEDCONTACTS_PROP.get(), this.getBundle().loadBean(elementID));
  }
  public void removeFromSourceRelatedContacts(ContactContact element)
  {
    this.removeArrayElement(SOURCERELATEDCONTACTS_PROP.get(), element);
  }
  public ContactContact[] getTargetRelatedContacts()
  {
    return (ContactContact[]) getFieldValue(TARGETRELATEDCONTACTS_PROP.get());
  }
  public void addToTargetRelatedContacts(ContactContact element)
  {
    this.addArrayElement(TARGETRELATEDCONTACTS_PROP.get(), element);
  }
  public void removeFromTargetRelatedContacts(Key elementID)
  {
    this.removeArrayElement(TARGETRELATEDCONTACTS_PROP.get(), this.getBundle().loadBean(elementID));
  }
  public void removeFromTargetRelatedContacts(ContactContact element)
  {
    this.removeArrayElement(TARGETRELATEDCONTACTS_PROP.get(), element);
  }
  public String getTaxID()
  {
    return (String) getFieldValueForCodegen(TAXID_PROP.get());
  }
  public void setTaxID(String value)
  {
    setFieldValueForCodegen(TAXID_PROP.get(), value);
  }
  public TaxStatus getTaxStatus()
  {
    return (TaxStatus) getFieldValueForCodegen(TAXSTATUS_PROP.get());
  }
  public void setTaxStatus(TaxStatus value)
  {
    setFieldValueForCodegen(TAXSTATUS_PROP.get(), value);
  }
  public ValidationLevel getValidationLevel()
  {
    return (ValidationLevel) getFieldValueForCodegen(VALIDATIONLEVEL_PROP.get());
  }
  public void setValidationLevel(ValidationLevel value)
  {
    setFieldValueForCodegen(VALIDATIONLEVEL_PROP.get(), value);
  }
  public String getVendorNumber()
  {
    return (String) getFieldValueForCodegen(VENDORNUMBER_PROP.get());
  }
  public void setVendorNumber(String value)
  {
    setFieldValueForCodegen(VENDORNUMBER_PROP.get(), value);
  }
  public VendorType getVendorType()
  {
    return (VendorType) getFieldValueForCodegen(VENDORTYPE_PROP.get());
  }
  public void setVendorType(VendorType value)
  {
    setFieldValueForCodegen(VENDORTYPE_PROP.get(), value);
  }
  /**
   * WithholdingRate is a BigDecimal, so callers should compare values with compareTo, because
   * equals also checks scale and treats 0.1 and 0.10 as different.
   */
  public BigDecimal getWithholdingRate()
  {
    return (BigDecimal) getFieldValueForCodegen(WITHHOLDINGRATE_PROP.get());
  }
  public void setWithholdingRate(BigDecimal value)
  {
    setFieldValueForCodegen(WITHHOLDINGRATE_PROP.get(), value);
  }
  public String getWorkPhone()
  {
    return (String) getFieldValueForCodegen(WORKPHONE_PROP.get());
  }
  public void setWorkPhone(String value)
  {
    setFieldValueForCodegen(WORKPHONE_PROP.get(), value);
  }
  /**
   * The subtype property is looked up with SUBTYPE_DYNPROP.get keyed by the Contact entity type,
   * uses plain getFieldValue and setFieldValue rather than the codegen variants, and its result is
   * cast to SubtypeKey.
   */
  public com.elnovio.commons.typelist.SubtypeKey getSubtype()
  {
    return (com.elnovio.commons.typelist.SubtypeKey) getFieldValue(SUBTYPE_DYNPROP.get(Contact.TYPE.get()));
  }
  public void setSubtype(com.elnovio.commons.typelist.SubtypeKey key)
  {
    // Writes through the same Contact-keyed property that getSubtype reads, so a later getSubtype
    // on this stub returns this key.
    setFieldValue(SUBTYPE_DYNPROP.get(Contact.TYPE.get()), key);
  }
}
