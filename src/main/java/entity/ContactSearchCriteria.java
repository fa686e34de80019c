/*
 * Defines a persistent contact search-criteria bean whose state lives in fields reached through an
 * internal interface, and whose behaviour lives in implementation objects looked up by interface
 * name. Static property references tie each column, typekey or link to the entity type by name;
 * plain getters and setters pass them to getFieldValue or setFieldValue on the internal view.
 * Every other method asks a lazily built per-instance DelegateLoader for the object registered
 * under an interface name and forwards the call. The static initializer builds the delegate map
 * and then registers a friend accessor, so framework code can reach implementations, the internal
 * view and empty instances. The inner _Internal view forwards its public methods back to the outer
 * bean and sends its internal-only calls to delegates.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactSearchCriteria entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ContactSearchCriteria")
public class ContactSearchCriteria
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable, com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods {
  /**
   * Every *_PROP constant below is built from this reference plus a property name string, so each
   * string must match the entity's property name exactly; accessors call get() on the reference at
   * each use instead of holding the property info themselves.
   */
  public static final EntityTypeReference<ContactSearchCriteria> TYPE = new EntityIntrinsicTypeReference<ContactSearchCriteria>("entity.ContactSearchCriteria");
  /**
   * The cache class picks the kind of property info that get() yields: column caches give
   * IColumnPropertyInfo, typekey caches give ITypekeyPropertyInfo and link caches give
   * ILinkPropertyInfo, matching the generic type declared on each constant.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * Typekey property read by getContactSubtype as a typekey.Contact and written directly by
   * setContactSubtype.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> CONTACTSUBTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ContactSubtype");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser is a link read as a User object, while CREATEUSERID_PROP is a separate column read
   * as a Key; the two are fetched independently.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FIRSTNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "FirstName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> KEYWORD_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Keyword");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> OFFICIALID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "OfficialId");
  /**
   * Read by getSearchType as a plain Object; no setter in this class writes it.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SEARCHTYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SearchType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TAXID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TaxID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> VENDORTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "VendorType");
  /**
   * Only the reader uses this reference; setPreferredVendors goes through a delegate rather than
   * setFieldValue.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PREFERREDVENDORS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PreferredVendors");
  /**
   * Stays null until the first __getDelegateManager call, then holds the loader for the rest of
   * this instance's life.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Stays null until the first __getInternalInterface call; every field accessor reaches the
   * bean's row through this object.
   */
  private com.elnovio._generated.entity.ContactSearchCriteriaInternal _internal;

  /**
   * Binds the new bean to whatever Transaction.getCurrent returns, which is handed on as the
   * BundleProvider of the next constructor.
   */
  public ContactSearchCriteria() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Chains to the Void constructor first, so the object exists with no delegate loader or internal
   * view, and only then lets BeanProxy.initNewBeanInstance attach it to the provider's bundle with
   * an empty argument list.
   */
  public ContactSearchCriteria(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does nothing; the Void parameter only gives it a signature distinct from the BundleProvider
   * constructor, which is why callers pass a cast null to select it.
   */
  protected ContactSearchCriteria(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view; __getInternalInterface calls it at most once per instance, so a
   * subclass override decides which internal view all field accessors use.
   */
  protected com.elnovio._generated.entity.ContactSearchCriteriaInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so every subclass shares this lazy creation; it still calls the overridable
   * __getDelegateMap, so a subclass can change which map feeds the loader.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // The loader is built from this bean and the map on first need, so a bean made by the Void
    // constructor gets one on its first delegated call.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the single static map shared by every ContactSearchCriteria instance.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Lazy creation means the internal view exists only after the first field access or
   * friend-accessor request.
   */
  protected com.elnovio._generated.entity.ContactSearchCriteriaInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned exactly once, inside the static initializer below, before the friend accessor is
   * registered.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // No implementation in the folders for: com.elnovio.pl.system.service.search.CommonContactSearchCriteria.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods","com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaInternalMethods","com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaImpl");
    // The map is built before the friend accessor registration that follows, so
    // validateImplementations and any lookup through the accessor find DELEGATE_MAP already set.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ContactSearchCriteria.class,mapping);
    // Registers an accessor through which other classes reach this bean's protected delegate
    // loader and internal view, and create instances without bundle setup.
    com.elnovio._generated.entity.ContactSearchCriteriaInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ContactSearchCriteria,com.elnovio._generated.entity.ContactSearchCriteriaInternal>() {
      @Override
      public Object getImplementation( ContactSearchCriteria dlvBean, String delegatedType ) {
        // Goes through the bean's own loader, creating it on demand, and returns the
        // implementation for the given interface name.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ContactSearchCriteriaInternal getInternalInterface( ContactSearchCriteria dlvBean ) {
        // A null bean yields a null internal view instead of a NullPointerException from the
        // dereference.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ContactSearchCriteria newEmptyInstance() {
        // Uses the Void constructor, so the instance skips BeanProxy.initNewBeanInstance and is
        // attached to no bundle by this call.
        return new ContactSearchCriteria( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the shared static map rather than any one instance's loader.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Every delegated method follows this pattern: look up the implementation by an interface-name
   * string, cast it to that same interface and call the same-named method with the arguments
   * unchanged.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * The no-argument overload and the Address overload below both go to the
   * ContactSearchCriteriaPublicMethods implementation; what each builds is decided there.
   */
  public entity.Address createProximitySearchCenter() {
    return ((com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods"))
    .createProximitySearchCenter();
  }

  public entity.Address createProximitySearchCenter(entity.Address value) {
    return ((com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods"))
    .createProximitySearchCenter(value);
  }

  public entity.ProximitySearchParameters createProximitySearchParams() {
    return ((com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods"))
    .createProximitySearchParams();
  }

  /**
   * p0 and p1 are forwarded as given; the three-argument overload below adds a UnitOfDistance and
   * forwards the same way.
   */
  public entity.ProximitySearchParameters createProximitySearchParams(java.lang.Boolean p0, java.lang.Integer p1) {
    return ((com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods"))
    .createProximitySearchParams(p0, p1);
  }

  public entity.ProximitySearchParameters createProximitySearchParams(java.lang.Boolean p0, java.lang.Integer p1, typekey.UnitOfDistance p2) {
    return ((com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods"))
    .createProximitySearchParams(p0, p1, p2);
  }

  /**
   * Reaches the internal KeyableBean methods interface even though this method is public on the
   * bean.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Address has no property reference in this class, so the value comes only from the
   * implementation under the CommonContactSearchCriteria name.
   */
  public entity.Address getAddress() {
    return ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .getAddress();
  }

  /**
   * The IType argument is passed through untouched; which Contact subtypes come back is decided by
   * the delegate.
   */
  public typekey.Contact[] getAvailableSubtypes(gw.lang.reflect.IType value) {
    return ((com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods"))
    .getAvailableSubtypes(value);
  }

  /**
   * Field getters follow this pattern: fetch the property info, read the value through the
   * internal view and cast it to the declared type, so a stored value of another type would raise
   * ClassCastException here.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public gw.entity.IEntityType getContactIntrinsicType() {
    return ((com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods"))
    .getContactIntrinsicType();
  }

  /**
   * Returns the stored Contact typekey directly, with no delegate involved.
   */
  public typekey.Contact getContactSubtype() {
    return (typekey.Contact)__getInternalInterface().getFieldValue(CONTACTSUBTYPE_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  /**
   * Link getter: the cast yields the User object, while getCreateUserID below reads the raw Key
   * column.
   */
  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  public gw.api.contact.ExternalContactSource getExternalContactSource() {
    return ((com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods"))
    .getExternalContactSource();
  }

  /**
   * Reads the field directly, while setFirstName writes through a delegate, so reading and writing
   * FirstName take different paths.
   */
  public java.lang.String getFirstName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(FIRSTNAME_PROP.get());
  }

  /**
   * getID goes through the KeyableBean delegate, while getId below reads the Id column directly;
   * the two differ only in letter case.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  /**
   * Reads the Id column through the internal view with no delegate call.
   */
  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  /**
   * Like FirstName, Keyword is read from the field but written through the
   * CommonContactSearchCriteria delegate.
   */
  public java.lang.String getKeyword() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(KEYWORD_PROP.get());
  }

  /**
   * OfficialId is read as a Key and has no setter in this class.
   */
  public gw.pl.persistence.core.Key getOfficialId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(OFFICIALID_PROP.get());
  }

  /**
   * Proximity centre and parameters have no property references here, so both getters rely wholly
   * on the delegate.
   */
  public entity.Address getProximitySearchCenter() {
    return ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .getProximitySearchCenter();
  }

  public entity.ProximitySearchParameters getProximitySearchParameters() {
    return ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .getProximitySearchParameters();
  }

  /**
   * The public ID is served by the KeyableBean delegate, not by a field of this class.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Typed as Object, so callers must cast the result themselves.
   */
  public java.lang.Object getSearchType() {
    return (java.lang.Object)__getInternalInterface().getFieldValue(SEARCHTYPE_PROP.get());
  }

  /**
   * Read as a Key, while setTaxID takes a String and goes through a delegate.
   */
  public gw.pl.persistence.core.Key getTaxID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(TAXID_PROP.get());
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
   * Read straight from the VendorType typekey field; the matching setter goes through a delegate.
   */
  public typekey.VendorType getVendorType() {
    return (typekey.VendorType)__getInternalInterface().getFieldValue(VENDORTYPE_PROP.get());
  }

  /**
   * The delegate decides whether the search is external; no field here is read for it.
   */
  public boolean isExternalSearch() {
    return ((com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods"))
    .isExternalSearch();
  }

  /**
   * Answered by the KeyableBean delegate.
   */
  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Returns a boxed Boolean, so a caller that unboxes it to boolean gets a NullPointerException if
   * the value is null.
   */
  public java.lang.Boolean isPreferredVendors() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(PREFERREDVENDORS_PROP.get());
  }

  /**
   * Answered by the implementation under the CommonContactSearchCriteria name.
   */
  public boolean isProximitySearch() {
    return ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .isProximitySearch();
  }

  /**
   * Passes the IType to the delegate, which decides whether this criteria targets that type.
   */
  public boolean isSearchFor(gw.lang.reflect.IType value) {
    return ((com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods"))
    .isSearchFor(value);
  }

  /**
   * Answered by the internal KeyableBean methods delegate despite being public here.
   */
  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  /**
   * The caller supplies the bundle provider for the search; the delegate builds and runs the query
   * and returns its result unchanged.
   */
  public gw.api.database.IQueryBeanResult performSearch(gw.pl.persistence.core.BundleProvider value) {
    return ((com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods"))
    .performSearch(value);
  }

  /**
   * refresh, remove and copy all go to the KeyableBeanPublicMethods implementation.
   */
  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Address is set only through the delegate; the bean has no Address field of its own to write.
   */
  public void setAddress(entity.Address value) {
    ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .setAddress(value);
  }

  /**
   * Writes the version column directly through the internal view, with no delegate involved.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  /**
   * City has no getter or property reference in this class; it can only be set, and only through
   * the delegate.
   */
  public void setCity(java.lang.String value) {
    ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .setCity(value);
  }

  /**
   * Direct field write of the Contact typekey, unlike setSearchableContactSubtype, which takes any
   * TypeKey and goes through a delegate.
   */
  public void setContactSubtype(typekey.Contact value) {
    __getInternalInterface().setFieldValue(CONTACTSUBTYPE_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * Goes through the delegate instead of writing FIRSTNAME_PROP, so any logic in that
   * implementation runs on every write.
   */
  public void setFirstName(java.lang.String value) {
    ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .setFirstName(value);
  }

  public void setKeyword(java.lang.String value) {
    ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .setKeyword(value);
  }

  /**
   * PostalCode, like City, has a setter here but no getter.
   */
  public void setPostalCode(java.lang.String value) {
    ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .setPostalCode(value);
  }

  /**
   * Writes through the delegate although isPreferredVendors reads the field directly.
   */
  public void setPreferredVendors(java.lang.Boolean value) {
    ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .setPreferredVendors(value);
  }

  public void setProximitySearchCenter(entity.Address value) {
    ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .setProximitySearchCenter(value);
  }

  public void setProximitySearchParameters(entity.ProximitySearchParameters value) {
    ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .setProximitySearchParameters(value);
  }

  /**
   * Delegated to KeyableBeanPublicMethods, which also serves getPublicID.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  /**
   * Takes the general TypeKey rather than typekey.Contact; the delegate decides how it is stored.
   */
  public void setSearchableContactSubtype(gw.entity.TypeKey value) {
    ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .setSearchableContactSubtype(value);
  }

  public void setState(typekey.State value) {
    ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .setState(value);
  }

  /**
   * Takes a String while getTaxID returns a Key, so the delegate does the conversion and storage.
   */
  public void setTaxID(java.lang.String value) {
    ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .setTaxID(value);
  }

  /**
   * UpdateTime and UpdateUser are written directly, but UpdateUserID has no setter in this class.
   */
  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * Delegated even though getVendorType reads the field straight.
   */
  public void setVendorType(typekey.VendorType value) {
    ((com.elnovio.pl.system.service.search.CommonContactSearchCriteria)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteria"))
    .setVendorType(value);
  }

  /**
   * All four arguments go to the delegate in order and its ProximitySearchParameters result is
   * returned as is.
   */
  public entity.ProximitySearchParameters setupProximitySearch(entity.Address p0, java.lang.Boolean p1, java.lang.Integer p2, typekey.UnitOfDistance p3) {
    return ((com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchCriteriaPublicMethods"))
    .setupProximitySearch(p0, p1, p2, p3);
  }

  /**
   * The only method routed to VersionablePublicMethods, matching the Versionable interface this
   * class implements.
   */
  public void touch() {
    ((com.elnovio.pl.domain.persistence.core.VersionablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods"))
    .touch();
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.ContactSearchCriteriaInternal {
    /**
     * Returns the outer bean's loader, so the view and the bean share one DelegateLoader and the
     * same implementation lookups.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ContactSearchCriteria.this.__getDelegateManager();
    }

    /**
     * Each public method of the view calls the same method on the outer bean, so it takes the same
     * field or delegate path as a direct call.
     */
    @Override
    public entity.KeyableBean copy() {
      return ContactSearchCriteria.this.copy();
    }

    @Override
    public entity.Address createProximitySearchCenter() {
      return ContactSearchCriteria.this.createProximitySearchCenter();
    }

    @Override
    public entity.Address createProximitySearchCenter(entity.Address value) {
      return ContactSearchCriteria.this.createProximitySearchCenter(value);
    }

    @Override
    public entity.ProximitySearchParameters createProximitySearchParams() {
      return ContactSearchCriteria.this.createProximitySearchParams();
    }

    @Override
    public entity.ProximitySearchParameters createProximitySearchParams(java.lang.Boolean p0, java.lang.Integer p1) {
      return ContactSearchCriteria.this.createProximitySearchParams(p0, p1);
    }

    @Override
    public entity.ProximitySearchParameters createProximitySearchParams(java.lang.Boolean p0, java.lang.Integer p1, typekey.UnitOfDistance p2) {
      return ContactSearchCriteria.this.createProximitySearchParams(p0, p1, p2);
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ContactSearchCriteria.this.downcast(value);
    }

    @Override
    public entity.Address getAddress() {
      return ContactSearchCriteria.this.getAddress();
    }

    @Override
    public typekey.Contact[] getAvailableSubtypes(gw.lang.reflect.IType value) {
      return ContactSearchCriteria.this.getAvailableSubtypes(value);
    }

    /**
     * Field accessors here also go through the outer bean, which reads the internal view again;
     * that is this same object once it has been created.
     */
    @Override
    public java.lang.Integer getBeanVersion() {
      return ContactSearchCriteria.this.getBeanVersion();
    }

    @Override
    public gw.entity.IEntityType getContactIntrinsicType() {
      return ContactSearchCriteria.this.getContactIntrinsicType();
    }

    @Override
    public typekey.Contact getContactSubtype() {
      return ContactSearchCriteria.this.getContactSubtype();
    }

    @Override
    public java.util.Date getCreateTime() {
      return ContactSearchCriteria.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return ContactSearchCriteria.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return ContactSearchCriteria.this.getCreateUserID();
    }

    @Override
    public gw.api.contact.ExternalContactSource getExternalContactSource() {
      return ContactSearchCriteria.this.getExternalContactSource();
    }

    @Override
    public java.lang.String getFirstName() {
      return ContactSearchCriteria.this.getFirstName();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return ContactSearchCriteria.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ContactSearchCriteria.this.getId();
    }

    @Override
    public java.lang.String getKeyword() {
      return ContactSearchCriteria.this.getKeyword();
    }

    @Override
    public gw.pl.persistence.core.Key getOfficialId() {
      return ContactSearchCriteria.this.getOfficialId();
    }

    @Override
    public entity.Address getProximitySearchCenter() {
      return ContactSearchCriteria.this.getProximitySearchCenter();
    }

    @Override
    public entity.ProximitySearchParameters getProximitySearchParameters() {
      return ContactSearchCriteria.this.getProximitySearchParameters();
    }

    @Override
    public java.lang.String getPublicID() {
      return ContactSearchCriteria.this.getPublicID();
    }

    @Override
    public java.lang.Object getSearchType() {
      return ContactSearchCriteria.this.getSearchType();
    }

    @Override
    public gw.pl.persistence.core.Key getTaxID() {
      return ContactSearchCriteria.this.getTaxID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return ContactSearchCriteria.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return ContactSearchCriteria.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return ContactSearchCriteria.this.getUpdateUserID();
    }

    @Override
    public typekey.VendorType getVendorType() {
      return ContactSearchCriteria.this.getVendorType();
    }

    @Override
    public boolean isExternalSearch() {
      return ContactSearchCriteria.this.isExternalSearch();
    }

    @Override
    public boolean isNew() {
      return ContactSearchCriteria.this.isNew();
    }

    @Override
    public java.lang.Boolean isPreferredVendors() {
      return ContactSearchCriteria.this.isPreferredVendors();
    }

    @Override
    public boolean isProximitySearch() {
      return ContactSearchCriteria.this.isProximitySearch();
    }

    @Override
    public boolean isSearchFor(gw.lang.reflect.IType value) {
      return ContactSearchCriteria.this.isSearchFor(value);
    }

    @Override
    public boolean isTemporary() {
      return ContactSearchCriteria.this.isTemporary();
    }

    @Override
    public gw.api.database.IQueryBeanResult performSearch(gw.pl.persistence.core.BundleProvider value) {
      return ContactSearchCriteria.this.performSearch(value);
    }

    @Override
    public entity.KeyableBean refresh() {
      return ContactSearchCriteria.this.refresh();
    }

    @Override
    public void remove() {
      ContactSearchCriteria.this.remove();
    }

    @Override
    public void setAddress(entity.Address value) {
      ContactSearchCriteria.this.setAddress(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      // Writes the version field through the outer setter, with no extra checks in the view.
      ContactSearchCriteria.this.setBeanVersion(value);
    }

    @Override
    public void setCity(java.lang.String value) {
      ContactSearchCriteria.this.setCity(value);
    }

    @Override
    public void setContactSubtype(typekey.Contact value) {
      ContactSearchCriteria.this.setContactSubtype(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      ContactSearchCriteria.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      ContactSearchCriteria.this.setCreateUser(value);
    }

    @Override
    public void setFirstName(java.lang.String value) {
      ContactSearchCriteria.this.setFirstName(value);
    }

    @Override
    public void setKeyword(java.lang.String value) {
      ContactSearchCriteria.this.setKeyword(value);
    }

    @Override
    public void setPostalCode(java.lang.String value) {
      ContactSearchCriteria.this.setPostalCode(value);
    }

    @Override
    public void setPreferredVendors(java.lang.Boolean value) {
      ContactSearchCriteria.this.setPreferredVendors(value);
    }

    @Override
    public void setProximitySearchCenter(entity.Address value) {
      ContactSearchCriteria.this.setProximitySearchCenter(value);
    }

    @Override
    public void setProximitySearchParameters(entity.ProximitySearchParameters value) {
      ContactSearchCriteria.this.setProximitySearchParameters(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ContactSearchCriteria.this.setPublicID(value);
    }

    /**
     * Forwarded to the outer bean, which hands the TypeKey to its delegate.
     */
    @Override
    public void setSearchableContactSubtype(gw.entity.TypeKey value) {
      ContactSearchCriteria.this.setSearchableContactSubtype(value);
    }

    @Override
    public void setState(typekey.State value) {
      ContactSearchCriteria.this.setState(value);
    }

    @Override
    public void setTaxID(java.lang.String value) {
      ContactSearchCriteria.this.setTaxID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      ContactSearchCriteria.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      ContactSearchCriteria.this.setUpdateUser(value);
    }

    @Override
    public void setVendorType(typekey.VendorType value) {
      ContactSearchCriteria.this.setVendorType(value);
    }

    @Override
    public entity.ProximitySearchParameters setupProximitySearch(entity.Address p0, java.lang.Boolean p1, java.lang.Integer p2, typekey.UnitOfDistance p3) {
      return ContactSearchCriteria.this.setupProximitySearch(p0, p1, p2, p3);
    }

    @Override
    public void touch() {
      ContactSearchCriteria.this.touch();
    }

    /**
     * Internal-only: the outer bean has no addCriteria, so only code holding this view can add the
     * bean's criteria to a TableObject.
     */
    @Override
    public void addCriteria(com.elnovio.pl.system.database.TableObject value) {
      ((com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaInternalMethods"))
      .addCriteria(value);
    }

    /**
     * Looked up under the CommonContactSearchCriteriaInternal name and returned as the delegate
     * produces it.
     */
    @Override
    public com.elnovio.pl.system.database.TableObject getJoinToAddressTable() {
      return ((com.elnovio.pl.system.service.search.CommonContactSearchCriteriaInternal)__getDelegateManager()
      .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteriaInternal"))
      .getJoinToAddressTable();
    }

    /**
     * Internal-only check answered by the ContactSearchCriteriaInternalMethods implementation.
     */
    @Override
    public boolean isSet() {
      return ((com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaInternalMethods"))
      .isSet();
    }

    /**
     * Internal-only step routed under the CommonContactSearchCriteriaInternal name; it returns
     * nothing, so its effect stays inside the delegate or the bean.
     */
    @Override
    public void prepareForProximitySearch() {
      ((com.elnovio.pl.system.service.search.CommonContactSearchCriteriaInternal)__getDelegateManager()
      .getImplementation("com.elnovio.pl.system.service.search.CommonContactSearchCriteriaInternal"))
      .prepareForProximitySearch();
    }

    /**
     * Returns the delegate's boolean result unchanged; this view adds no checks of its own.
     */
    @Override
    public boolean validate() {
      return ((com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.ContactSearchCriteriaInternalMethods"))
      .validate();
    }

  }
}
