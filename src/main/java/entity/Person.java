/*
 * Holds a persisted person contact and gives each of its methods one of three routes to a result.
 * Field, link, typekey and array accessors pass a property-info reference, built from TYPE and a
 * property name, to the internal interface, which reads or writes the stored value. Behavioural
 * methods ask a lazily built DelegateLoader for the object registered under an interface name,
 * cast it to that interface and forward the call. Those names must match keys of DELEGATE_MAP,
 * which the static block builds before it registers a friend accessor for other code. The inner
 * _Internal view shares the outer DelegateLoader and forwards its entity methods back to the outer
 * instance, so both routes end in the same accessors.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Person entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("Person")
public class Person
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Contact {
  /**
   * Type reference naming "entity.Person". Every *_PROP reference below is built from it, and Java
   * runs static initializers in textual order, so it is set before any of them reads it.
   */
  public static final EntityTypeReference<Person> TYPE = new EntityIntrinsicTypeReference<Person>("entity.Person");
  /**
   * Each *_PROP pairs TYPE with one property name, and accessors call get() on it for the property
   * info handed to the internal interface. The cache class chosen (column, array, link or typekey)
   * matches the kind of value the property holds; this one is a column read and written as a
   * String.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FIRSTNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "FirstName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTNAMEDENORM_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastNameDenorm");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PUBLICID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PublicID");
  /**
   * Array-kind references serve three roles: a getter that casts the stored value to an entity
   * array, addTo* methods that call addArrayElement, and removeFrom* methods that call
   * removeArrayElement.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> CONTACTADDRESSES_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "ContactAddresses");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> OFFICIALIDS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "OfficialIDs");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> SOURCERELATEDCONTACTS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "SourceRelatedContacts");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> TARGETRELATEDCONTACTS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "TargetRelatedContacts");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSBOOKFINGERPRINT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressBookFingerprint");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSBOOKUID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressBookUID");
  /**
   * Typekey-kind references back getters that cast the stored value to a typekey class, here
   * typekey.AutoSync. This class has a getter for it but no setter.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> AUTOSYNC_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "AutoSync");
  /**
   * Column holding an Integer; read by getBeanVersion and written by setBeanVersion through the
   * plain getFieldValue/setFieldValue pair rather than the ForCodegen variants used for String
   * columns.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> CATEGORYSCORES_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "CategoryScores");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CELLPHONE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CellPhone");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> CELLPHONECOUNTRY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "CellPhoneCountry");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CELLPHONEEXTENSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CellPhoneExtension");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * Link-kind references hold another entity; getCreateUser casts the value to entity.User. The
   * key column CREATEUSERID_PROP on the next line is read separately as a Key.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EMAILADDRESS1_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EmailAddress1");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENTITYINTRINSICTYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EntityIntrinsicType");
  /**
   * Link to an entity.ContactFingerprint, distinct from ADDRESSBOOKFINGERPRINT_PROP, which is a
   * String column with its own getter and setter.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> FINGERPRINT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Fingerprint");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> HOMEPHONE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "HomePhone");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> HOMEPHONECOUNTRY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "HomePhoneCountry");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> HOMEPHONEEXTENSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "HomePhoneExtension");
  /**
   * Read directly by getId. getID, with capital letters, takes another route: it asks the
   * KeyableBeanPublicMethods delegate instead of reading this column.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NOTES_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Notes");
  /**
   * Link to an entity.Address. setPrimaryAddress writes it directly, while makePrimaryAddress goes
   * through the ContactPublicMethods delegate instead.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PRIMARYADDRESS_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "PrimaryAddress");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> PRIMARYLANGUAGE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "PrimaryLanguage");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> PRIMARYPHONE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "PrimaryPhone");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> SUBTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Subtype");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> SUFFIX_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Suffix");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> TAGS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "Tags");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TAXID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TaxID");
  /**
   * Column read as a Long by getRetiredValue. isRetired does not read it here; it asks the
   * RetireablePublicMethods delegate and returns a Boolean.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> VALIDATIONLEVEL_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ValidationLevel");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> VENDORTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "VendorType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKPHONE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkPhone");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> WORKPHONECOUNTRY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "WorkPhoneCountry");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKPHONEEXTENSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkPhoneExtension");
  /**
   * Column behind isPreferred and setPreferred. The getter turns the stored Boolean into a
   * primitive, so a null stored value reads as false.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PREFERRED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Preferred");
  /**
   * Null until the first __getDelegateManager call, then kept for the life of this instance.
   * _Internal reads the same loader, so both views resolve delegates through one object.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call; afterwards it holds the single internal view
   * that every field accessor and array method of this instance writes through.
   */
  private com.elnovio._generated.entity.PersonInternal _internal;

  /**
   * Creates a person bound to whatever Transaction.getCurrent() supplies as bundle provider; the
   * call fails at once if getCurrent() returns null, since the next constructor dereferences it.
   */
  public Person() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Creates a person inside the bundle that the given provider supplies. A null provider throws a
   * NullPointerException on the getBundle call below.
   */
  public Person(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // Runs the no-op Void constructor first, since Java requires this(...) to be the first
    // statement. The cast to Void is needed because a bare null would match both single-argument
    // constructors and fail to compile as ambiguous.
    this((java.lang.Void)null);
    // Initialization happens only here, after the object exists: the bean is attached to the
    // provider's bundle with a zero-length argument list, so no extra construction arguments reach
    // BeanProxy.
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Builds an instance with no bundle and no BeanProxy initialization. newEmptyInstance in the
   * friend accessor relies on this, and subclass constructors can chain to it the same way the
   * BundleProvider constructor does.
   */
  protected Person(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view, called once per instance from __getInternalInterface. It is
   * protected, so a subclass may return its own PersonInternal, and that object then receives
   * every field read and write.
   */
  protected com.elnovio._generated.entity.PersonInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Returns this bean's DelegateLoader, building it on first use. Marked final, so subclasses
   * cannot swap the loader, though they can change the map it is built from by overriding
   * __getDelegateMap.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // Lazy creation: the loader is built on first demand, and every later call, from this class or
    // from _Internal, returns the same instance.
    if(_delegateManager == null) {
      // The map is fetched through the overridable __getDelegateMap rather than read from
      // DELEGATE_MAP directly, so a subclass's map takes effect. It is consulted only on this
      // first call; later changes to what the override returns have no effect.
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Supplies the interface-to-implementation map for the loader. The base version returns the
   * class-wide DELEGATE_MAP shared by all Person instances.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Returns the internal view, creating it on first call through __createInternalInterface. The
   * field methods and the friend accessor's getInternalInterface all go through here, so each
   * instance has at most one view.
   */
  protected com.elnovio._generated.entity.PersonInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Set once in the static block below from a map of 15 interface names. Each getImplementation
   * string used in this class is one of its keys.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are implementation class names, both as
    // strings. Each key appears once, so no put below overwrites another. A key added here only
    // takes effect when a method passes the same string to getImplementation.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Eight of the 15 keys, the bean, keyable-bean, versionable and Comparable interfaces, map to
    // AbstractEditableBeanProxy, so calls such as copy, getID, isNew, refresh, remove, downcast
    // and touch land there.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Comparable is routed like the other bean-plumbing interfaces, although no method in this
    // class looks it up by name.
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // ContactPublicMethods is the key most methods here use, among them address handling, official
    // IDs, sort values, link() and sync(). It maps to ContactImpl, as do four other keys.
    mapping.put("com.elnovio.pl.domain.contact.ContactPublicMethods","com.elnovio.pl.domain.contact.impl.ContactImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Routes the four handle* lifecycle methods (handleInitNew, handleBeforeInsert,
    // handleBeforeUpdate, handleBeforeRemove) to ContactLifecycleImpl.
    mapping.put("gw.api.contact.ContactLifecycle","gw.api.contact.ContactLifecycleImpl");
    // Used only by ensureMinimumTags.
    mapping.put("gw.api.contact.ContactMinimalTags","gw.api.contact.ContactMinimalTagsImpl");
    // Serves the relationship lookups, getTagTypes/setTagTypes and validateRelationships, all sent
    // to ContactImpl.
    mapping.put("com.elnovio.pl.domain.contact.CommonContactPublicMethods","com.elnovio.pl.domain.contact.impl.ContactImpl");
    // Serves isRetired only.
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.domain.contact.impl.ContactImpl");
    // Serves getValidationResult and the six reject* methods.
    mapping.put("com.elnovio.pl.domain.validation.ValidatablePublicMethods","com.elnovio.pl.domain.contact.impl.ContactImpl");
    // Serves the address-book link and sync family: canLinkTo, linkTo, unlink, copyFromContact,
    // syncToAB and its variants, among others.
    mapping.put("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods","com.elnovio.pl.domain.contact.impl.ContactImpl");
    // Wraps the mapping for Person.class. It is assigned before the friend accessor is registered,
    // so the accessor's validateImplementations always reads the final map.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(Person.class,mapping);
    // Registers, once when this class is initialized, the accessor through which other code
    // reaches a Person's delegates and internal view and creates empty instances.
    com.elnovio._generated.entity.PersonInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<Person,com.elnovio._generated.entity.PersonInternal>() {
      // Resolves a delegate for the given interface name through the bean's own loader, building
      // that loader if the bean has none yet. A null bean throws here, unlike getInternalInterface
      // below.
      @Override
      public Object getImplementation( Person dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      // Hands out the bean's internal view for code outside this class. A null bean yields null
      // rather than a NullPointerException.
      @Override
      public com.elnovio._generated.entity.PersonInternal getInternalInterface( Person dlvBean ) {
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      // Creates a Person with no bundle attached: the Void constructor skips initNewBeanInstance,
      // so a caller must do any bundle setup itself.
      @Override
      public Person newEmptyInstance() {
        // The cast picks the Void constructor; a bare null would not compile, as it matches the
        // BundleProvider overload too.
        return new Person( (Void) null );
      }

      // Checks the class-wide map, not any instance's loader, so a subclass map returned from an
      // overridden __getDelegateMap is not covered by this call.
      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated to ContactPublicMethods. The cast succeeds only if the object the loader returns for
   * that key implements the interface; otherwise a ClassCastException is thrown at call time.
   */
  public void addAddress(entity.Address value) {
    ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .addAddress(value);
  }

  /**
   * Delegated through the same ContactPublicMethods key. addToSourceRelatedContacts and
   * addToTargetRelatedContacts instead add to one array field directly.
   */
  public void addContactContact(entity.ContactContact value) {
    ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .addContactContact(value);
  }

  /**
   * Not delegated: goes straight to addEventInternal on the internal view, with the given string
   * passed unchanged.
   */
  public void addEvent(java.lang.String value) {
    __getInternalInterface().addEventInternal(value);
  }

  /**
   * Appends to the ContactAddresses array through the internal view. addAddress takes an Address
   * and goes through the delegate instead of this array field.
   */
  public void addToContactAddresses(entity.ContactAddress value) {
    __getInternalInterface().addArrayElement(CONTACTADDRESSES_PROP.get(),value);
  }

  /**
   * Appends to the OfficialIDs array. setOfficialID, by contrast, takes a type and a value and
   * lets the delegate handle it.
   */
  public void addToOfficialIDs(entity.OfficialID value) {
    __getInternalInterface().addArrayElement(OFFICIALIDS_PROP.get(),value);
  }

  /**
   * Adds the link to the source-side relationship array only; the target side has its own method
   * below.
   */
  public void addToSourceRelatedContacts(entity.ContactContact value) {
    __getInternalInterface().addArrayElement(SOURCERELATEDCONTACTS_PROP.get(),value);
  }

  public void addToTargetRelatedContacts(entity.ContactContact value) {
    __getInternalInterface().addArrayElement(TARGETRELATEDCONTACTS_PROP.get(),value);
  }

  /**
   * Asks the AddressBookConvertablePublicMethods delegate whether this person can link to the
   * given contact and returns its answer as is.
   */
  public boolean canLinkTo(entity.Contact value) {
    return ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .canLinkTo(value);
  }

  /**
   * Clears through the delegate, while setAddressBookFingerprint below writes the column directly,
   * so the two routes can differ in side effects.
   */
  public void clearAddressBookFingerprint() {
    ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .clearAddressBookFingerprint();
  }

  /**
   * Result is typed as KeyableBean; callers needing a Person must cast it.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Delegated; the result is typed as AddressBookConvertable, not as Person.
   */
  public entity.AddressBookConvertable copyFromContact(entity.Contact value) {
    return ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .copyFromContact(value);
  }

  /**
   * Passes the boolean flag unchanged to the delegate, which decides what it controls.
   */
  public void createInAddressBook(boolean value) {
    ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .createInAddressBook(value);
  }

  public void deleteFromAddressBook() {
    ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .deleteFromAddressBook();
  }

  /**
   * Uses the internal KeyableBeanInternalMethods key, not the public keyable-bean key used by copy
   * and getID.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * The only method using the ContactMinimalTags key.
   */
  public void ensureMinimumTags() {
    ((gw.api.contact.ContactMinimalTags)__getDelegateManager()
    .getImplementation("gw.api.contact.ContactMinimalTags"))
    .ensureMinimumTags();
  }

  /**
   * Returns the delegate's query result unchanged; this class does not run or filter the query.
   */
  public gw.api.database.IQueryBeanResult findPotentialDuplicates() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .findPotentialDuplicates();
  }

  public com.elnovio.pl.domain.contact.FindPotentialMatchesResult findPotentialMatches() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .findPotentialMatches();
  }

  /**
   * Unlike the other link methods, takes both contacts as arguments; they are passed to the
   * delegate in the same order, p0 then p1.
   */
  public com.elnovio.pl.domain.contact.ContactLinkStatus generateContactLinkStatus(entity.Contact p0, entity.Contact p1) {
    return ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .generateContactLinkStatus(p0, p1);
  }

  /**
   * No-argument form returns a gw.api.contact.LinkStatus, a different type from the
   * ContactLinkStatus of the two-contact form above.
   */
  public gw.api.contact.LinkStatus generateLinkStatus() {
    return ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .generateLinkStatus();
  }

  /**
   * String columns are read with getFieldValueForCodegen and cast to String; non-string columns
   * use getFieldValue.
   */
  public java.lang.String getAddressBookFingerprint() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ADDRESSBOOKFINGERPRINT_PROP.get());
  }

  public java.lang.String getAddressBookUID() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ADDRESSBOOKUID_PROP.get());
  }

  /**
   * Delegated and built by the delegate; getContactAddresses below instead returns the raw
   * ContactAddress array field.
   */
  public entity.Address[] getAllAddresses() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getAllAddresses();
  }

  public entity.ContactContact[] getAllContactContacts() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getAllContactContacts();
  }

  /**
   * The stored value is cast to typekey.AutoSync; a value of another type would throw a
   * ClassCastException.
   */
  public typekey.AutoSync getAutoSync() {
    return (typekey.AutoSync)__getInternalInterface().getFieldValue(AUTOSYNC_PROP.get());
  }

  /**
   * Read as an Integer; null stays null, since nothing here unboxes it.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  /**
   * Returns the stored array as is. getSortedCategoryScores gets its order from the delegate.
   */
  public entity.ContactCategoryScore[] getCategoryScores() {
    return (entity.ContactCategoryScore[])__getInternalInterface().getFieldValue(CATEGORYSCORES_PROP.get());
  }

  public java.lang.String getCellPhone() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CELLPHONE_PROP.get());
  }

  /**
   * Country code for the cell phone is a typekey column, read separately from the number and its
   * extension.
   */
  public typekey.PhoneCountryCode getCellPhoneCountry() {
    return (typekey.PhoneCountryCode)__getInternalInterface().getFieldValue(CELLPHONECOUNTRY_PROP.get());
  }

  public java.lang.String getCellPhoneExtension() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CELLPHONEEXTENSION_PROP.get());
  }

  /**
   * Returns a single related contact; getCommonContactsByRelationship below returns all of them
   * for the same relationship type.
   */
  public entity.CommonContact getCommonContactByRelationship(typekey.ContactBidiRel value) {
    return ((com.elnovio.pl.domain.contact.CommonContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.CommonContactPublicMethods"))
    .getCommonContactByRelationship(value);
  }

  public entity.CommonContact[] getCommonContactsByRelationship(typekey.ContactBidiRel value) {
    return ((com.elnovio.pl.domain.contact.CommonContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.CommonContactPublicMethods"))
    .getCommonContactsByRelationship(value);
  }

  /**
   * Raw array field read; the result is cast from the internal view's Object to ContactAddress[].
   */
  public entity.ContactAddress[] getContactAddresses() {
    return (entity.ContactAddress[])__getInternalInterface().getFieldValue(CONTACTADDRESSES_PROP.get());
  }

  /**
   * Delegated; this class stores no company link of its own.
   */
  public entity.Company getContactCompany() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getContactCompany();
  }

  public entity.ContactContact[] getContactContactsByRelationship(typekey.ContactBidiRel value) {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getContactContactsByRelationship(value);
  }

  /**
   * Delegated. No CreateStatus property reference exists, so this value is not read from a column
   * here.
   */
  public typekey.ContactCreationApprovalStatus getCreateStatus() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getCreateStatus();
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  /**
   * Link read cast to entity.User; getCreateUserID below reads the key column instead.
   */
  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  public java.lang.String getEmailAddress1() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(EMAILADDRESS1_PROP.get());
  }

  /**
   * Column value cast to IEntityType.
   */
  public gw.entity.IEntityType getEntityIntrinsicType() {
    return (gw.entity.IEntityType)__getInternalInterface().getFieldValue(ENTITYINTRINSICTYPE_PROP.get());
  }

  /**
   * Returns the linked ContactFingerprint entity, not the AddressBookFingerprint string.
   */
  public entity.ContactFingerprint getFingerprint() {
    return (entity.ContactFingerprint)__getInternalInterface().getFieldValue(FINGERPRINT_PROP.get());
  }

  public java.lang.String getFirstName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(FIRSTNAME_PROP.get());
  }

  /**
   * Delegated; returns a boxed Boolean, so null is possible if the delegate returns it.
   */
  public java.lang.Boolean getHasPendingUpdate() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getHasPendingUpdate();
  }

  public java.lang.String getHomePhone() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(HOMEPHONE_PROP.get());
  }

  public typekey.PhoneCountryCode getHomePhoneCountry() {
    return (typekey.PhoneCountryCode)__getInternalInterface().getFieldValue(HOMEPHONECOUNTRY_PROP.get());
  }

  public java.lang.String getHomePhoneExtension() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(HOMEPHONEEXTENSION_PROP.get());
  }

  /**
   * Delegated to the keyable-bean implementation. Compare getId below, which reads the Id column
   * directly; the two can be changed independently.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  /**
   * Direct read of the Id column cast to Key, bypassing the delegate that getID uses.
   */
  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.lang.String getLastName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(LASTNAME_PROP.get());
  }

  public entity.Contact getLinkedContact() {
    return ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .getLinkedContact();
  }

  /**
   * Read from its own Name column, not assembled from the first- and last-name columns by this
   * method.
   */
  public java.lang.String getName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(NAME_PROP.get());
  }

  public java.lang.String getNotes() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(NOTES_PROP.get());
  }

  /**
   * Looks up one ID by type and returns it as a String; getOfficialIDByTypeAndState narrows by
   * jurisdiction and returns the entity.
   */
  public java.lang.String getOfficialID(typekey.OfficialIDType value) {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getOfficialID(value);
  }

  public entity.OfficialID getOfficialIDByTypeAndState(typekey.OfficialIDType p0, typekey.Jurisdiction p1) {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getOfficialIDByTypeAndState(p0, p1);
  }

  /**
   * Raw OfficialIDs array, the field addToOfficialIDs and removeFromOfficialIDs change.
   */
  public entity.OfficialID[] getOfficialIDs() {
    return (entity.OfficialID[])__getInternalInterface().getFieldValue(OFFICIALIDS_PROP.get());
  }

  /**
   * Delegated, unlike getPrimaryLanguage below, which returns the stored typekey as is.
   */
  public typekey.LanguageType getOrInferPrimaryLanguage() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getOrInferPrimaryLanguage();
  }

  /**
   * Returns a byte-container wrapper; getOriginalValuesXMLElement returns an XmlElement. Both come
   * from the same delegate.
   */
  public com.elnovio.pl.domain.contact.XmlElementByteContainer<gw.xml.XmlElement> getOriginalValuesXML() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getOriginalValuesXML();
  }

  public gw.xml.XmlElement getOriginalValuesXMLElement() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getOriginalValuesXMLElement();
  }

  public typekey.ContactBidiRel[] getPossibleBidiRelsToContact(entity.Contact value) {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getPossibleBidiRelsToContact(value);
  }

  /**
   * Raw link read; getPrimaryAddressDisplayValue below gets a display string from the delegate
   * instead.
   */
  public entity.Address getPrimaryAddress() {
    return (entity.Address)__getInternalInterface().getFieldValue(PRIMARYADDRESS_PROP.get());
  }

  public java.lang.String getPrimaryAddressDisplayValue() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getPrimaryAddressDisplayValue();
  }

  public typekey.LanguageType getPrimaryLanguage() {
    return (typekey.LanguageType)__getInternalInterface().getFieldValue(PRIMARYLANGUAGE_PROP.get());
  }

  /**
   * Stored typekey saying which phone is primary; getPrimaryPhoneValue asks the delegate for the
   * phone string itself.
   */
  public typekey.PrimaryPhoneType getPrimaryPhone() {
    return (typekey.PrimaryPhoneType)__getInternalInterface().getFieldValue(PRIMARYPHONE_PROP.get());
  }

  public java.lang.String getPrimaryPhoneValue() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getPrimaryPhoneValue();
  }

  /**
   * One of four sort values (primary, secondary, tertiary, quaternary), all supplied by the
   * ContactPublicMethods delegate.
   */
  public java.lang.String getPrimarySortValue() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getPrimarySortValue();
  }

  /**
   * Delegated to the keyable-bean implementation rather than read through a property reference.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.String getQuaternarySortValue() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getQuaternarySortValue();
  }

  /**
   * Column read as a Long.
   */
  public java.lang.Long getRetiredValue() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(RETIREDVALUE_PROP.get());
  }

  /**
   * Delegated; the delegate decides which addresses count as secondary.
   */
  public entity.Address[] getSecondaryAddresses() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getSecondaryAddresses();
  }

  public java.lang.String getSecondarySortValue() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getSecondarySortValue();
  }

  /**
   * Order comes from the delegate; the stored array is in getCategoryScores.
   */
  public entity.ContactCategoryScore[] getSortedCategoryScores() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getSortedCategoryScores();
  }

  public entity.ContactContact[] getSourceRelatedContacts() {
    return (entity.ContactContact[])__getInternalInterface().getFieldValue(SOURCERELATEDCONTACTS_PROP.get());
  }

  /**
   * Stored subtype typekey cast to typekey.Contact.
   */
  public typekey.Contact getSubtype() {
    return (typekey.Contact)__getInternalInterface().getFieldValue(SUBTYPE_PROP.get());
  }

  public typekey.NameSuffix getSuffix() {
    return (typekey.NameSuffix)__getInternalInterface().getFieldValue(SUFFIX_PROP.get());
  }

  /**
   * Delegated, returning typekeys; getTags below returns the stored ContactTag entities.
   */
  public typekey.ContactTagType[] getTagTypes() {
    return ((com.elnovio.pl.domain.contact.CommonContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.CommonContactPublicMethods"))
    .getTagTypes();
  }

  public entity.ContactTag[] getTags() {
    return (entity.ContactTag[])__getInternalInterface().getFieldValue(TAGS_PROP.get());
  }

  /**
   * Target-side relationship array; source and target sides are separate fields.
   */
  public entity.ContactContact[] getTargetRelatedContacts() {
    return (entity.ContactContact[])__getInternalInterface().getFieldValue(TARGETRELATEDCONTACTS_PROP.get());
  }

  public java.lang.String getTaxID() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(TAXID_PROP.get());
  }

  public java.lang.String getTertiarySortValue() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .getTertiarySortValue();
  }

  public java.util.Date getUpdateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(UPDATETIME_PROP.get());
  }

  public entity.User getUpdateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(UPDATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getUpdateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(UPDATEUSERID_PROP.get());
  }

  /**
   * Stored level; getValidationResult below asks the delegate for the result object.
   */
  public typekey.ValidationLevel getValidationLevel() {
    return (typekey.ValidationLevel)__getInternalInterface().getFieldValue(VALIDATIONLEVEL_PROP.get());
  }

  public gw.api.validation.ValidationResult getValidationResult() {
    return ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .getValidationResult();
  }

  public typekey.VendorType getVendorType() {
    return (typekey.VendorType)__getInternalInterface().getFieldValue(VENDORTYPE_PROP.get());
  }

  public java.lang.String getWorkPhone() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(WORKPHONE_PROP.get());
  }

  public typekey.PhoneCountryCode getWorkPhoneCountry() {
    return (typekey.PhoneCountryCode)__getInternalInterface().getFieldValue(WORKPHONECOUNTRY_PROP.get());
  }

  public java.lang.String getWorkPhoneExtension() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(WORKPHONEEXTENSION_PROP.get());
  }

  /**
   * Lifecycle hook routed to ContactLifecycleImpl; this class adds no work before or after it.
   */
  public void handleBeforeInsert() {
    ((gw.api.contact.ContactLifecycle)__getDelegateManager()
    .getImplementation("gw.api.contact.ContactLifecycle"))
    .handleBeforeInsert();
  }

  public void handleBeforeRemove() {
    ((gw.api.contact.ContactLifecycle)__getDelegateManager()
    .getImplementation("gw.api.contact.ContactLifecycle"))
    .handleBeforeRemove();
  }

  public void handleBeforeUpdate() {
    ((gw.api.contact.ContactLifecycle)__getDelegateManager()
    .getImplementation("gw.api.contact.ContactLifecycle"))
    .handleBeforeUpdate();
  }

  /**
   * The init-new hook uses the same lifecycle key as the three insert, update and remove hooks.
   */
  public void handleInitNew() {
    ((gw.api.contact.ContactLifecycle)__getDelegateManager()
    .getImplementation("gw.api.contact.ContactLifecycle"))
    .handleInitNew();
  }

  /**
   * Delegated to ContactPublicMethods; the answer is passed back unchanged.
   */
  public boolean isLinked() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .isLinked();
  }

  /**
   * Delegated to the keyable-bean implementation rather than worked out from any column here.
   */
  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Boolean.TRUE.equals(...) makes null or FALSE read as false; only a stored TRUE returns true.
   * After setPreferred(null), for example, this returns false.
   */
  public boolean isPreferred() {
    return java.lang.Boolean.TRUE.equals(__getInternalInterface().getFieldValue(PREFERRED_PROP.get()));
  }

  /**
   * Returns a boxed Boolean from the delegate; RETIREDVALUE_PROP is not consulted here.
   */
  public java.lang.Boolean isRetired() {
    return ((com.elnovio.pl.domain.persistence.core.RetireablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods"))
    .isRetired();
  }

  public boolean isSynced() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .isSynced();
  }

  /**
   * Delegated through the internal keyable-bean key, as downcast is.
   */
  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  /**
   * No-argument overload returns a LinkResult; link(Contact) below returns nothing. Both use the
   * ContactPublicMethods key.
   */
  public com.elnovio.pl.domain.contact.LinkResult link() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .link();
  }

  public void link(entity.Contact value) {
    ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .link(value);
  }

  /**
   * Uses the address-book key, not the ContactPublicMethods key used by link(Contact).
   */
  public entity.AddressBookConvertable linkAndSyncToAB(entity.Contact value) {
    return ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .linkAndSyncToAB(value);
  }

  public void linkTo(entity.Contact value) {
    ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .linkTo(value);
  }

  /**
   * Goes through the delegate rather than writing PRIMARYADDRESS_PROP directly as
   * setPrimaryAddress does.
   */
  public void makePrimaryAddress(entity.Address value) {
    ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .makePrimaryAddress(value);
  }

  /**
   * Result typed as KeyableBean; callers cast back to Person if needed.
   */
  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  /**
   * The four arguments (two level-and-reason pairs) reach the delegate in the order given, p0
   * through p3.
   */
  public void reject(typekey.ValidationLevel p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3) {
    ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .reject(p0, p1, p2, p3);
  }

  public void rejectField(java.lang.String p0, typekey.ValidationLevel p1, java.lang.String p2, typekey.ValidationLevel p3, java.lang.String p4) {
    ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .rejectField(p0, p1, p2, p3, p4);
  }

  /**
   * Same arguments as rejectField plus a trailing flow-step string p5, passed last.
   */
  public void rejectFieldWithFlowStep(java.lang.String p0, typekey.ValidationLevel p1, java.lang.String p2, typekey.ValidationLevel p3, java.lang.String p4, java.lang.String p5) {
    ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .rejectFieldWithFlowStep(p0, p1, p2, p3, p4, p5);
  }

  /**
   * Takes the sub-bean first, p0, then the field name and the two level-and-reason pairs.
   */
  public void rejectSubField(entity.KeyableBean p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3, typekey.ValidationLevel p4, java.lang.String p5) {
    ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .rejectSubField(p0, p1, p2, p3, p4, p5);
  }

  public void rejectSubFieldWithFlowStep(entity.KeyableBean p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3, typekey.ValidationLevel p4, java.lang.String p5, java.lang.String p6) {
    ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .rejectSubFieldWithFlowStep(p0, p1, p2, p3, p4, p5, p6);
  }

  public void rejectWithFlowStep(typekey.ValidationLevel p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3, java.lang.String p4) {
    ((com.elnovio.pl.domain.validation.ValidatablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.validation.ValidatablePublicMethods"))
    .rejectWithFlowStep(p0, p1, p2, p3, p4);
  }

  /**
   * Delegated to the keyable-bean implementation; this class does nothing itself before or after
   * it.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Delegated by Address; removeFromContactAddresses below removes a ContactAddress from the array
   * field directly.
   */
  public void removeAddress(entity.Address value) {
    ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .removeAddress(value);
  }

  public void removeContactContact(entity.ContactContact value) {
    ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .removeContactContact(value);
  }

  /**
   * Removes the element from the ContactAddresses array through the internal view.
   */
  public void removeFromContactAddresses(entity.ContactAddress value) {
    __getInternalInterface().removeArrayElement(CONTACTADDRESSES_PROP.get(),value);
  }

  public void removeFromOfficialIDs(entity.OfficialID value) {
    __getInternalInterface().removeArrayElement(OFFICIALIDS_PROP.get(),value);
  }

  /**
   * Removes from the Tags array through removeArrayElement.
   */
  public void removeFromTags(entity.ContactTag value) {
    __getInternalInterface().removeArrayElement(TAGS_PROP.get(),value);
  }

  /**
   * Direct String column write through setFieldValueForCodegen.
   */
  public void setAddressBookFingerprint(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ADDRESSBOOKFINGERPRINT_PROP.get(),value);
  }

  public void setAddressBookUID(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ADDRESSBOOKUID_PROP.get(),value);
  }

  /**
   * Direct write of the version column.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  /**
   * Sets the related contact for the given relationship type through the
   * CommonContactPublicMethods delegate.
   */
  public void setCommonContactByRelationship(typekey.ContactBidiRel p0, entity.CommonContact p1) {
    ((com.elnovio.pl.domain.contact.CommonContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.CommonContactPublicMethods"))
    .setCommonContactByRelationship(p0, p1);
  }

  /**
   * Delegated, matching getCreateStatus; no column reference is written here.
   */
  public void setCreateStatus(typekey.ContactCreationApprovalStatus value) {
    ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .setCreateStatus(value);
  }

  /**
   * Plain setFieldValue write of the Date column.
   */
  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  public void setFingerprint(entity.ContactFingerprint value) {
    __getInternalInterface().setFieldValue(FINGERPRINT_PROP.get(),value);
  }

  /**
   * String column written with setFieldValueForCodegen.
   */
  public void setFirstName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(FIRSTNAME_PROP.get(),value);
  }

  public void setHomePhone(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(HOMEPHONE_PROP.get(),value);
  }

  public void setLastName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(LASTNAME_PROP.get(),value);
  }

  /**
   * Sets one official ID by type via the delegate.
   */
  public void setOfficialID(typekey.OfficialIDType p0, java.lang.String p1) {
    ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .setOfficialID(p0, p1);
  }

  /**
   * Two overloads, for a byte container and for an XmlElement; Java picks by the argument's static
   * type, and both forward to the same delegate.
   */
  public void setOriginalValuesXML(com.elnovio.pl.domain.contact.XmlElementByteContainer<gw.xml.XmlElement> value) {
    ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .setOriginalValuesXML(value);
  }

  public void setOriginalValuesXML(gw.xml.XmlElement value) {
    ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .setOriginalValuesXML(value);
  }

  /**
   * Accepts null; isPreferred then reads false.
   */
  public void setPreferred(java.lang.Boolean value) {
    __getInternalInterface().setFieldValue(PREFERRED_PROP.get(),value);
  }

  /**
   * Direct link write; see makePrimaryAddress for the delegated route.
   */
  public void setPrimaryAddress(entity.Address value) {
    __getInternalInterface().setFieldValue(PRIMARYADDRESS_PROP.get(),value);
  }

  public void setPrimaryPhone(typekey.PrimaryPhoneType value) {
    __getInternalInterface().setFieldValue(PRIMARYPHONE_PROP.get(),value);
  }

  /**
   * Delegated setter; there is no direct write of PUBLICID_PROP in this class.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  /**
   * Array of tag types handed to the delegate as given.
   */
  public void setTagTypes(typekey.ContactTagType[] value) {
    ((com.elnovio.pl.domain.contact.CommonContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.CommonContactPublicMethods"))
    .setTagTypes(value);
  }

  /**
   * String column written with setFieldValueForCodegen.
   */
  public void setTaxID(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(TAXID_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * Typekey written with plain setFieldValue.
   */
  public void setValidationLevel(typekey.ValidationLevel value) {
    __getInternalInterface().setFieldValue(VALIDATIONLEVEL_PROP.get(),value);
  }

  public void setVendorType(typekey.VendorType value) {
    __getInternalInterface().setFieldValue(VENDORTYPE_PROP.get(),value);
  }

  /**
   * Delegated to ContactPublicMethods; returns a SyncResult.
   */
  public com.elnovio.pl.domain.contact.SyncResult sync() {
    return ((com.elnovio.pl.domain.contact.ContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactPublicMethods"))
    .sync();
  }

  /**
   * The delegate's result is cast to entity.Contact; a result of another type throws a
   * ClassCastException here.
   */
  public entity.Contact syncToAB() {
    return (entity.Contact)((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .syncToAB();
  }

  /**
   * Unlike syncToAB, returns the delegate's result without a cast.
   */
  public entity.AddressBookConvertable syncToABIfNeeded() {
    return ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .syncToABIfNeeded();
  }

  public entity.AddressBookConvertable syncToABWithoutRelatedContacts() {
    return ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .syncToABWithoutRelatedContacts();
  }

  /**
   * Delegated conversion; result returned as is.
   */
  public entity.Contact toContact() {
    return ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .toContact();
  }

  /**
   * The only method using the VersionablePublicMethods key.
   */
  public void touch() {
    ((com.elnovio.pl.domain.persistence.core.VersionablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods"))
    .touch();
  }

  public void unlink() {
    ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .unlink();
  }

  /**
   * Flag passed unchanged to the delegate.
   */
  public void updateAddressBook(boolean value) {
    ((com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressBookConvertablePublicMethods"))
    .updateAddressBook(value);
  }

  /**
   * Returns the delegate's InternalValidationResult unchanged.
   */
  public com.elnovio.pl.web.validation.InternalValidationResult validateRelationships() {
    return ((com.elnovio.pl.domain.contact.CommonContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.CommonContactPublicMethods"))
    .validateRelationships();
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  public void setHomePhoneCountry(typekey.PhoneCountryCode value) {
    // Typekey written with plain setFieldValue. It goes to the internal view's own setFieldValue,
    // not to its setHomePhoneCountry, which forwards back here and would recurse.
    __getInternalInterface().setFieldValue(HOMEPHONECOUNTRY_PROP.get(),value);
  }

  public void setHomePhoneExtension(java.lang.String value) {
    // This String setter, like setWorkPhone and setWorkPhoneExtension below, writes through
    // setFieldValue rather than the setFieldValueForCodegen that setHomePhone uses.
    __getInternalInterface().setFieldValue(HOMEPHONEEXTENSION_PROP.get(),value);
  }

  public void setWorkPhone(java.lang.String value) {
    // Writes the WorkPhone column through setFieldValue.
    __getInternalInterface().setFieldValue(WORKPHONE_PROP.get(),value);
  }

  public void setWorkPhoneCountry(typekey.PhoneCountryCode value) {
    // Typekey write for the work phone country code.
    __getInternalInterface().setFieldValue(WORKPHONECOUNTRY_PROP.get(),value);
  }

  public void setWorkPhoneExtension(java.lang.String value) {
    // Writes the work phone extension through setFieldValue.
    __getInternalInterface().setFieldValue(WORKPHONEEXTENSION_PROP.get(),value);
  }

  /**
   * Internal view: its base class handles generic field and array calls, while every entity method
   * here forwards to the outer Person. Because those calls dispatch virtually, a subclass override
   * of an outer method also governs calls made through this view.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.PersonInternal {
    /**
     * Shares the outer loader instead of building its own, so delegates are resolved once per
     * Person whichever view asks.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return Person.this.__getDelegateManager();
    }

    /**
     * Forwards to the outer setter. Outer setters must call only the base field methods on this
     * view, never a same-named method here, or the two would call each other endlessly.
     */
    @Override
    public void setHomePhoneCountry(typekey.PhoneCountryCode value) {
      Person.this.setHomePhoneCountry(value);
    }

    @Override
    public void setHomePhoneExtension(java.lang.String value) {
      Person.this.setHomePhoneExtension(value);
    }

    @Override
    public void setWorkPhone(java.lang.String value) {
      Person.this.setWorkPhone(value);
    }

    @Override
    public void setWorkPhoneCountry(typekey.PhoneCountryCode value) {
      Person.this.setWorkPhoneCountry(value);
    }

    @Override
    public void setWorkPhoneExtension(java.lang.String value) {
      Person.this.setWorkPhoneExtension(value);
    }

    @Override
    public void addAddress(entity.Address value) {
      Person.this.addAddress(value);
    }

    @Override
    public void addContactContact(entity.ContactContact value) {
      Person.this.addContactContact(value);
    }

    /**
     * Ends in addEventInternal via the outer addEvent, a different method from this one, so the
     * forwarding does not loop.
     */
    @Override
    public void addEvent(java.lang.String value) {
      Person.this.addEvent(value);
    }

    @Override
    public void addToContactAddresses(entity.ContactAddress value) {
      Person.this.addToContactAddresses(value);
    }

    @Override
    public void addToOfficialIDs(entity.OfficialID value) {
      Person.this.addToOfficialIDs(value);
    }

    @Override
    public void addToSourceRelatedContacts(entity.ContactContact value) {
      Person.this.addToSourceRelatedContacts(value);
    }

    @Override
    public void addToTargetRelatedContacts(entity.ContactContact value) {
      Person.this.addToTargetRelatedContacts(value);
    }

    @Override
    public boolean canLinkTo(entity.Contact value) {
      return Person.this.canLinkTo(value);
    }

    @Override
    public void clearAddressBookFingerprint() {
      Person.this.clearAddressBookFingerprint();
    }

    /**
     * Forwards to the outer copy, which asks the delegate; the result is not re-wrapped.
     */
    @Override
    public entity.KeyableBean copy() {
      return Person.this.copy();
    }

    @Override
    public entity.AddressBookConvertable copyFromContact(entity.Contact value) {
      return Person.this.copyFromContact(value);
    }

    @Override
    public void createInAddressBook(boolean value) {
      Person.this.createInAddressBook(value);
    }

    @Override
    public void deleteFromAddressBook() {
      Person.this.deleteFromAddressBook();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return Person.this.downcast(value);
    }

    @Override
    public void ensureMinimumTags() {
      Person.this.ensureMinimumTags();
    }

    @Override
    public gw.api.database.IQueryBeanResult findPotentialDuplicates() {
      return Person.this.findPotentialDuplicates();
    }

    @Override
    public com.elnovio.pl.domain.contact.FindPotentialMatchesResult findPotentialMatches() {
      return Person.this.findPotentialMatches();
    }

    @Override
    public com.elnovio.pl.domain.contact.ContactLinkStatus generateContactLinkStatus(entity.Contact p0, entity.Contact p1) {
      return Person.this.generateContactLinkStatus(p0, p1);
    }

    @Override
    public gw.api.contact.LinkStatus generateLinkStatus() {
      return Person.this.generateLinkStatus();
    }

    /**
     * Reads back through the outer getter, which calls getFieldValueForCodegen on this same view.
     */
    @Override
    public java.lang.String getAddressBookFingerprint() {
      return Person.this.getAddressBookFingerprint();
    }

    @Override
    public java.lang.String getAddressBookUID() {
      return Person.this.getAddressBookUID();
    }

    @Override
    public entity.Address[] getAllAddresses() {
      return Person.this.getAllAddresses();
    }

    @Override
    public entity.ContactContact[] getAllContactContacts() {
      return Person.this.getAllContactContacts();
    }

    @Override
    public typekey.AutoSync getAutoSync() {
      return Person.this.getAutoSync();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return Person.this.getBeanVersion();
    }

    @Override
    public entity.ContactCategoryScore[] getCategoryScores() {
      return Person.this.getCategoryScores();
    }

    @Override
    public java.lang.String getCellPhone() {
      return Person.this.getCellPhone();
    }

    @Override
    public typekey.PhoneCountryCode getCellPhoneCountry() {
      return Person.this.getCellPhoneCountry();
    }

    @Override
    public java.lang.String getCellPhoneExtension() {
      return Person.this.getCellPhoneExtension();
    }

    @Override
    public entity.CommonContact getCommonContactByRelationship(typekey.ContactBidiRel value) {
      return Person.this.getCommonContactByRelationship(value);
    }

    @Override
    public entity.CommonContact[] getCommonContactsByRelationship(typekey.ContactBidiRel value) {
      return Person.this.getCommonContactsByRelationship(value);
    }

    @Override
    public entity.ContactAddress[] getContactAddresses() {
      return Person.this.getContactAddresses();
    }

    @Override
    public entity.Company getContactCompany() {
      return Person.this.getContactCompany();
    }

    @Override
    public entity.ContactContact[] getContactContactsByRelationship(typekey.ContactBidiRel value) {
      return Person.this.getContactContactsByRelationship(value);
    }

    @Override
    public typekey.ContactCreationApprovalStatus getCreateStatus() {
      return Person.this.getCreateStatus();
    }

    @Override
    public java.util.Date getCreateTime() {
      return Person.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return Person.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return Person.this.getCreateUserID();
    }

    @Override
    public java.lang.String getEmailAddress1() {
      return Person.this.getEmailAddress1();
    }

    @Override
    public gw.entity.IEntityType getEntityIntrinsicType() {
      return Person.this.getEntityIntrinsicType();
    }

    @Override
    public entity.ContactFingerprint getFingerprint() {
      return Person.this.getFingerprint();
    }

    @Override
    public java.lang.String getFirstName() {
      return Person.this.getFirstName();
    }

    @Override
    public java.lang.Boolean getHasPendingUpdate() {
      return Person.this.getHasPendingUpdate();
    }

    @Override
    public java.lang.String getHomePhone() {
      return Person.this.getHomePhone();
    }

    @Override
    public typekey.PhoneCountryCode getHomePhoneCountry() {
      return Person.this.getHomePhoneCountry();
    }

    @Override
    public java.lang.String getHomePhoneExtension() {
      return Person.this.getHomePhoneExtension();
    }

    /**
     * getID and getId stay distinct here too: one asks the delegate, the other reads the Id
     * column.
     */
    @Override
    public gw.pl.persistence.core.Key getID() {
      return Person.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return Person.this.getId();
    }

    @Override
    public java.lang.String getLastName() {
      return Person.this.getLastName();
    }

    @Override
    public entity.Contact getLinkedContact() {
      return Person.this.getLinkedContact();
    }

    @Override
    public java.lang.String getName() {
      return Person.this.getName();
    }

    @Override
    public java.lang.String getNotes() {
      return Person.this.getNotes();
    }

    @Override
    public java.lang.String getOfficialID(typekey.OfficialIDType value) {
      return Person.this.getOfficialID(value);
    }

    @Override
    public entity.OfficialID getOfficialIDByTypeAndState(typekey.OfficialIDType p0, typekey.Jurisdiction p1) {
      return Person.this.getOfficialIDByTypeAndState(p0, p1);
    }

    @Override
    public entity.OfficialID[] getOfficialIDs() {
      return Person.this.getOfficialIDs();
    }

    @Override
    public typekey.LanguageType getOrInferPrimaryLanguage() {
      return Person.this.getOrInferPrimaryLanguage();
    }

    @Override
    public com.elnovio.pl.domain.contact.XmlElementByteContainer<gw.xml.XmlElement> getOriginalValuesXML() {
      return Person.this.getOriginalValuesXML();
    }

    @Override
    public gw.xml.XmlElement getOriginalValuesXMLElement() {
      return Person.this.getOriginalValuesXMLElement();
    }

    @Override
    public typekey.ContactBidiRel[] getPossibleBidiRelsToContact(entity.Contact value) {
      return Person.this.getPossibleBidiRelsToContact(value);
    }

    /**
     * Outer getter reads the PrimaryAddress link through this same view's getFieldValue.
     */
    @Override
    public entity.Address getPrimaryAddress() {
      return Person.this.getPrimaryAddress();
    }

    @Override
    public java.lang.String getPrimaryAddressDisplayValue() {
      return Person.this.getPrimaryAddressDisplayValue();
    }

    @Override
    public typekey.LanguageType getPrimaryLanguage() {
      return Person.this.getPrimaryLanguage();
    }

    @Override
    public typekey.PrimaryPhoneType getPrimaryPhone() {
      return Person.this.getPrimaryPhone();
    }

    @Override
    public java.lang.String getPrimaryPhoneValue() {
      return Person.this.getPrimaryPhoneValue();
    }

    @Override
    public java.lang.String getPrimarySortValue() {
      return Person.this.getPrimarySortValue();
    }

    @Override
    public java.lang.String getPublicID() {
      return Person.this.getPublicID();
    }

    @Override
    public java.lang.String getQuaternarySortValue() {
      return Person.this.getQuaternarySortValue();
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return Person.this.getRetiredValue();
    }

    @Override
    public entity.Address[] getSecondaryAddresses() {
      return Person.this.getSecondaryAddresses();
    }

    @Override
    public java.lang.String getSecondarySortValue() {
      return Person.this.getSecondarySortValue();
    }

    @Override
    public entity.ContactCategoryScore[] getSortedCategoryScores() {
      return Person.this.getSortedCategoryScores();
    }

    @Override
    public entity.ContactContact[] getSourceRelatedContacts() {
      return Person.this.getSourceRelatedContacts();
    }

    @Override
    public typekey.Contact getSubtype() {
      return Person.this.getSubtype();
    }

    @Override
    public typekey.NameSuffix getSuffix() {
      return Person.this.getSuffix();
    }

    @Override
    public typekey.ContactTagType[] getTagTypes() {
      return Person.this.getTagTypes();
    }

    @Override
    public entity.ContactTag[] getTags() {
      return Person.this.getTags();
    }

    @Override
    public entity.ContactContact[] getTargetRelatedContacts() {
      return Person.this.getTargetRelatedContacts();
    }

    @Override
    public java.lang.String getTaxID() {
      return Person.this.getTaxID();
    }

    @Override
    public java.lang.String getTertiarySortValue() {
      return Person.this.getTertiarySortValue();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return Person.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return Person.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return Person.this.getUpdateUserID();
    }

    @Override
    public typekey.ValidationLevel getValidationLevel() {
      return Person.this.getValidationLevel();
    }

    @Override
    public gw.api.validation.ValidationResult getValidationResult() {
      return Person.this.getValidationResult();
    }

    @Override
    public typekey.VendorType getVendorType() {
      return Person.this.getVendorType();
    }

    @Override
    public java.lang.String getWorkPhone() {
      return Person.this.getWorkPhone();
    }

    @Override
    public typekey.PhoneCountryCode getWorkPhoneCountry() {
      return Person.this.getWorkPhoneCountry();
    }

    @Override
    public java.lang.String getWorkPhoneExtension() {
      return Person.this.getWorkPhoneExtension();
    }

    /**
     * Lifecycle calls made on this view reach ContactLifecycleImpl through the outer method and
     * the shared loader.
     */
    @Override
    public void handleBeforeInsert() {
      Person.this.handleBeforeInsert();
    }

    @Override
    public void handleBeforeRemove() {
      Person.this.handleBeforeRemove();
    }

    @Override
    public void handleBeforeUpdate() {
      Person.this.handleBeforeUpdate();
    }

    @Override
    public void handleInitNew() {
      Person.this.handleInitNew();
    }

    @Override
    public boolean isLinked() {
      return Person.this.isLinked();
    }

    @Override
    public boolean isNew() {
      return Person.this.isNew();
    }

    /**
     * Inherits the outer null-to-false rule for the Preferred column.
     */
    @Override
    public boolean isPreferred() {
      return Person.this.isPreferred();
    }

    @Override
    public java.lang.Boolean isRetired() {
      return Person.this.isRetired();
    }

    @Override
    public boolean isSynced() {
      return Person.this.isSynced();
    }

    @Override
    public boolean isTemporary() {
      return Person.this.isTemporary();
    }

    /**
     * Both link overloads are forwarded, each to the matching outer overload.
     */
    @Override
    public com.elnovio.pl.domain.contact.LinkResult link() {
      return Person.this.link();
    }

    @Override
    public void link(entity.Contact value) {
      Person.this.link(value);
    }

    @Override
    public entity.AddressBookConvertable linkAndSyncToAB(entity.Contact value) {
      return Person.this.linkAndSyncToAB(value);
    }

    @Override
    public void linkTo(entity.Contact value) {
      Person.this.linkTo(value);
    }

    @Override
    public void makePrimaryAddress(entity.Address value) {
      Person.this.makePrimaryAddress(value);
    }

    @Override
    public entity.KeyableBean refresh() {
      return Person.this.refresh();
    }

    @Override
    public void reject(typekey.ValidationLevel p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3) {
      Person.this.reject(p0, p1, p2, p3);
    }

    @Override
    public void rejectField(java.lang.String p0, typekey.ValidationLevel p1, java.lang.String p2, typekey.ValidationLevel p3, java.lang.String p4) {
      Person.this.rejectField(p0, p1, p2, p3, p4);
    }

    @Override
    public void rejectFieldWithFlowStep(java.lang.String p0, typekey.ValidationLevel p1, java.lang.String p2, typekey.ValidationLevel p3, java.lang.String p4, java.lang.String p5) {
      Person.this.rejectFieldWithFlowStep(p0, p1, p2, p3, p4, p5);
    }

    @Override
    public void rejectSubField(entity.KeyableBean p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3, typekey.ValidationLevel p4, java.lang.String p5) {
      Person.this.rejectSubField(p0, p1, p2, p3, p4, p5);
    }

    @Override
    public void rejectSubFieldWithFlowStep(entity.KeyableBean p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3, typekey.ValidationLevel p4, java.lang.String p5, java.lang.String p6) {
      Person.this.rejectSubFieldWithFlowStep(p0, p1, p2, p3, p4, p5, p6);
    }

    @Override
    public void rejectWithFlowStep(typekey.ValidationLevel p0, java.lang.String p1, typekey.ValidationLevel p2, java.lang.String p3, java.lang.String p4) {
      Person.this.rejectWithFlowStep(p0, p1, p2, p3, p4);
    }

    /**
     * Forwards to the outer remove, which delegates.
     */
    @Override
    public void remove() {
      Person.this.remove();
    }

    @Override
    public void removeAddress(entity.Address value) {
      Person.this.removeAddress(value);
    }

    @Override
    public void removeContactContact(entity.ContactContact value) {
      Person.this.removeContactContact(value);
    }

    @Override
    public void removeFromContactAddresses(entity.ContactAddress value) {
      Person.this.removeFromContactAddresses(value);
    }

    @Override
    public void removeFromOfficialIDs(entity.OfficialID value) {
      Person.this.removeFromOfficialIDs(value);
    }

    @Override
    public void removeFromTags(entity.ContactTag value) {
      Person.this.removeFromTags(value);
    }

    @Override
    public void setAddressBookFingerprint(java.lang.String value) {
      Person.this.setAddressBookFingerprint(value);
    }

    @Override
    public void setAddressBookUID(java.lang.String value) {
      Person.this.setAddressBookUID(value);
    }

    /**
     * Outer setter writes through this view's setFieldValue, not this method, so no loop results.
     */
    @Override
    public void setBeanVersion(java.lang.Integer value) {
      Person.this.setBeanVersion(value);
    }

    @Override
    public void setCommonContactByRelationship(typekey.ContactBidiRel p0, entity.CommonContact p1) {
      Person.this.setCommonContactByRelationship(p0, p1);
    }

    @Override
    public void setCreateStatus(typekey.ContactCreationApprovalStatus value) {
      Person.this.setCreateStatus(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      Person.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      Person.this.setCreateUser(value);
    }

    @Override
    public void setFingerprint(entity.ContactFingerprint value) {
      Person.this.setFingerprint(value);
    }

    @Override
    public void setFirstName(java.lang.String value) {
      Person.this.setFirstName(value);
    }

    @Override
    public void setHomePhone(java.lang.String value) {
      Person.this.setHomePhone(value);
    }

    @Override
    public void setLastName(java.lang.String value) {
      Person.this.setLastName(value);
    }

    @Override
    public void setOfficialID(typekey.OfficialIDType p0, java.lang.String p1) {
      Person.this.setOfficialID(p0, p1);
    }

    /**
     * Overloads forward by static type, just as in the outer class.
     */
    @Override
    public void setOriginalValuesXML(com.elnovio.pl.domain.contact.XmlElementByteContainer<gw.xml.XmlElement> value) {
      Person.this.setOriginalValuesXML(value);
    }

    @Override
    public void setOriginalValuesXML(gw.xml.XmlElement value) {
      Person.this.setOriginalValuesXML(value);
    }

    @Override
    public void setPreferred(java.lang.Boolean value) {
      Person.this.setPreferred(value);
    }

    @Override
    public void setPrimaryAddress(entity.Address value) {
      Person.this.setPrimaryAddress(value);
    }

    @Override
    public void setPrimaryPhone(typekey.PrimaryPhoneType value) {
      Person.this.setPrimaryPhone(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      Person.this.setPublicID(value);
    }

    @Override
    public void setTagTypes(typekey.ContactTagType[] value) {
      Person.this.setTagTypes(value);
    }

    @Override
    public void setTaxID(java.lang.String value) {
      Person.this.setTaxID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      Person.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      Person.this.setUpdateUser(value);
    }

    @Override
    public void setValidationLevel(typekey.ValidationLevel value) {
      Person.this.setValidationLevel(value);
    }

    @Override
    public void setVendorType(typekey.VendorType value) {
      Person.this.setVendorType(value);
    }

    @Override
    public com.elnovio.pl.domain.contact.SyncResult sync() {
      return Person.this.sync();
    }

    /**
     * The outer method's cast to entity.Contact applies to calls made through this view too.
     */
    @Override
    public entity.Contact syncToAB() {
      return Person.this.syncToAB();
    }

    @Override
    public entity.AddressBookConvertable syncToABIfNeeded() {
      return Person.this.syncToABIfNeeded();
    }

    @Override
    public entity.AddressBookConvertable syncToABWithoutRelatedContacts() {
      return Person.this.syncToABWithoutRelatedContacts();
    }

    @Override
    public entity.Contact toContact() {
      return Person.this.toContact();
    }

    @Override
    public void touch() {
      Person.this.touch();
    }

    @Override
    public void unlink() {
      Person.this.unlink();
    }

    @Override
    public void updateAddressBook(boolean value) {
      Person.this.updateAddressBook(value);
    }

    /**
     * Last forwarder; the outer method supplies the delegate's result unchanged.
     */
    @Override
    public com.elnovio.pl.web.validation.InternalValidationResult validateRelationships() {
      return Person.this.validateRelationships();
    }

  }
}
