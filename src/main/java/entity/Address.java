/*
 * Models a persisted address bean, whose accessors and operations take one of two routes. Column
 * properties are read and written through a lazily built internal view, keyed by the property
 * references declared at the top. Behaviour such as geocoding, distance, identity and retirement
 * is looked up by interface name in DELEGATE_MAP, through a lazily built DelegateLoader, and cast
 * to that interface. The static initializer fills that map and registers a friend accessor, so
 * code outside the class can reach the internal view, the delegates and empty instances. The inner
 * internal view forwards back to the outer bean and adds three address operations that are
 * reachable only through it.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Address entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("Address")
public class Address
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Retireable, gw.api.address.AddressFillable, com.elnovio.pl.domain.contact.AddressPublicMethods {
  /**
   * Resolved by the name string "entity.Address". Every property reference below is built from
   * TYPE, and static fields initialize in textual order, so TYPE must stay declared before them or
   * they would receive null.
   */
  public static final EntityTypeReference<Address> TYPE = new EntityIntrinsicTypeReference<Address>("entity.Address");
  /**
   * Each property reference pairs TYPE with a property name, and accessors call get() on it at
   * every read or write to obtain the property info passed to the internal view. The cache class
   * matches the property kind: column caches for plain columns, typekey caches for Country,
   * GeocodeStatus and State, and link caches for CreateUser and UpdateUser.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSBOOKUID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressBookUID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSLINE1_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressLine1");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSLINE2_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressLine2");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSLINE3_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressLine3");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "City");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> COUNTRY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Country");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COUNTY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "County");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> GEOCODESTATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "GeocodeStatus");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOADCOMMANDID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LoadCommandID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> POSTALCODE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PostalCode");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SPATIALPOINT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SpatialPoint");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "State");
  /**
   * Of the properties from here down to RetiredValue, only BeanVersion, CreateTime, CreateUser,
   * UpdateTime and UpdateUser get setters in this class; Id, CreateUserID, UpdateUserID and
   * RetiredValue are read-only here, as are AddressBookUID and LoadCommandID above.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser is a link to a User bean, while CreateUserID just below is the key column.
   * getCreateUser and getCreateUserID read the two separately, and UpdateUser and UpdateUserID
   * follow the same pattern.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  /**
   * Null until the first call to __getDelegateManager, which builds it; after that it is reused
   * for every delegated method of this instance.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first call to __getInternalInterface creates it. Every column getter and setter
   * goes through this view.
   */
  private com.elnovio._generated.entity.AddressInternal _internal;

  public Address() {
    // Binds the new address to the current transaction, which is passed as the bundle provider.
    this(gw.transaction.Transaction.getCurrent());
  }

  public Address(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // Chains to the Void constructor, which does nothing, and only then has BeanProxy initialize
    // this instance as a new bean in the provider's bundle, with an empty argument list.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean without a bundle and without BeanProxy setup. The public constructor builds on
   * it, and newEmptyInstance returns instances made with it alone.
   */
  protected Address(java.lang.Void dummy) {
  }

  /**
   * Factory called once per instance by __getInternalInterface. A subclass that overrides it
   * changes the view that all column accessors use.
   */
  protected com.elnovio._generated.entity.AddressInternal __createInternalInterface() {
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // The loader is built from __getDelegateMap() on first use, so the map is read once per
    // instance. Because the method is final, every delegated call on this bean and on its internal
    // view goes through this same loader.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Hook for the map given to the loader. Here it returns the shared static DELEGATE_MAP.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.AddressInternal __getInternalInterface() {
    // Same lazy pattern as the loader: the view is created once and then returned on every later
    // call.
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Maps fully qualified interface names to the class that implements them for Address. It is
   * filled once in the static block below and shared by all instances.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // No implementation in the folders for: gw.api.address.AddressFillable.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Generic bean plumbing (bean internals, bean methods, Bean, BundleProvider, Comparable, and
    // the keyable and versionable methods) is served by AbstractEditableBeanProxy.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Address behaviour, both public and internal, goes to AddressImpl. RetireablePublicMethods
    // also goes there, so isRetired is answered by AddressImpl rather than by the bean proxy.
    mapping.put("com.elnovio.pl.domain.contact.AddressPublicMethods","com.elnovio.pl.domain.contact.impl.AddressImpl");
    mapping.put("com.elnovio.pl.domain.contact.impl.AddressInternalMethods","com.elnovio.pl.domain.contact.impl.AddressImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.domain.contact.impl.AddressImpl");
    // The map is built only after every put above. The friend accessor's validateImplementations
    // later checks it through DELEGATE_MAP.validateImplementations.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(Address.class,mapping);
    // Registers, once at class load, the accessor through which other code reaches what this class
    // keeps protected or private: its delegates, its internal view and empty instances.
    com.elnovio._generated.entity.AddressInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<Address,com.elnovio._generated.entity.AddressInternal>() {
      @Override
      public Object getImplementation( Address dlvBean, String delegatedType ) {
        // Uses the bean's own loader, so a lookup here yields what the bean's delegated methods
        // use for the same interface name.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.AddressInternal getInternalInterface( Address dlvBean ) {
        // A null bean yields null rather than a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public Address newEmptyInstance() {
        // Uses the Void constructor, so the instance has no bundle and no BeanProxy
        // initialization; any further setup is left to the caller.
        return new Address( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  public entity.KeyableBean copy() {
    // Every delegated method follows this shape: look up the implementation by the interface's
    // fully qualified name, cast it to that interface and call the same method. The string must
    // match a key put in the static mapping, and a mapped implementation that does not implement
    // the cast interface fails with ClassCastException. copy is served by
    // AbstractEditableBeanProxy.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    // Looked up under the internal keyable-bean interface even though the method is public; it is
    // the same proxy implementation as copy.
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  public entity.Address geocodeSynchronously() {
    // This method and the later geocoding, distance, map and location methods map to AddressImpl
    // through AddressPublicMethods.
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .geocodeSynchronously();
  }

  public entity.Address geocodeSynchronouslyIfNecessary() {
    // Same AddressImpl lookup as geocodeSynchronously; when geocoding actually runs is decided
    // inside AddressImpl.
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .geocodeSynchronouslyIfNecessary();
  }

  public String getAddressBookUID() {
    // Column getters read through the internal view and cast to the declared type, so a stored
    // value of another type makes the cast throw ClassCastException. AddressBookUID uses
    // getFieldValue, while the String columns AddressLine1-3, City, County and PostalCode use
    // getFieldValueForCodegen; their setters pair the same way.
    return (String)__getInternalInterface().getFieldValue(ADDRESSBOOKUID_PROP.get());
  }

  public java.lang.String getAddressLine1() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ADDRESSLINE1_PROP.get());
  }

  public java.lang.String getAddressLine2() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ADDRESSLINE2_PROP.get());
  }

  public java.lang.String getAddressLine3() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ADDRESSLINE3_PROP.get());
  }

  public java.lang.Integer getBeanVersion() {
    // Besides the direct setter below, BeanVersion also has touch(), which goes to the versionable
    // delegate instead of writing this column here.
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.lang.String getCity() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CITY_PROP.get());
  }

  public java.lang.String getCityStateZip() {
    // Not a column: the combined string is produced by AddressImpl.
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getCityStateZip();
  }

  public java.util.List<entity.Address> getCorrectionsFromGeocodingPlugin() {
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getCorrectionsFromGeocodingPlugin();
  }

  public java.util.List<entity.Address> getCorrectionsFromGeocodingPlugin(int value) {
    // The int is passed unchanged to AddressImpl, which defines its meaning.
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getCorrectionsFromGeocodingPlugin(value);
  }

  public typekey.Country getCountry() {
    // Country and State are typekey columns, read with getFieldValue and cast to their typekey
    // class.
    return (typekey.Country)__getInternalInterface().getFieldValue(COUNTRY_PROP.get());
  }

  public java.lang.String getCounty() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(COUNTY_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  public long getDistanceFrom(entity.Address value) {
    // The distance overloads take either another address or a BigDecimal pair, and the AsString
    // variants may also take a UnitOfDistance. All of them are computed by AddressImpl, and none
    // reads a column here.
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getDistanceFrom(value);
  }

  public long getDistanceFrom(java.math.BigDecimal p0, java.math.BigDecimal p1) {
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getDistanceFrom(p0, p1);
  }

  public java.lang.String getDistanceFromAsString(entity.Address p0, typekey.UnitOfDistance p1) {
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getDistanceFromAsString(p0, p1);
  }

  public java.lang.String getDistanceFromAsString(entity.Address value) {
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getDistanceFromAsString(value);
  }

  public java.lang.String getDistanceFromAsString(java.math.BigDecimal p0, java.math.BigDecimal p1) {
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getDistanceFromAsString(p0, p1);
  }

  public java.lang.String getDistanceFromAsString(java.math.BigDecimal p0, java.math.BigDecimal p1, typekey.UnitOfDistance p2) {
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getDistanceFromAsString(p0, p1, p2);
  }

  public typekey.GeocodeStatus getGeocodeStatus() {
    return (typekey.GeocodeStatus)__getInternalInterface().getFieldValue(GEOCODESTATUS_PROP.get());
  }

  public gw.pl.persistence.core.Key getID() {
    // getID asks the keyable-bean delegate (AbstractEditableBeanProxy), while getId below reads
    // the Id column directly. These are separate paths, and both return a Key.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.math.BigDecimal getLatitude() {
    // Latitude and longitude have no column reference in this class. AddressImpl supplies them,
    // while the stored location is the SpatialPoint column.
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getLatitude();
  }

  public java.lang.Integer getLoadCommandID() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(LOADCOMMANDID_PROP.get());
  }

  public java.math.BigDecimal getLongitude() {
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getLongitude();
  }

  public gw.api.contact.MapImageUrl getMap() throws java.rmi.RemoteException {
    // Declares RemoteException, so callers must handle it, including calls through the internal
    // view.
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getMap();
  }

  public gw.api.contact.MapImageUrl getMap(typekey.UnitOfDistance value) throws java.rmi.RemoteException {
    // Overload that passes a UnitOfDistance through to AddressImpl; it also declares
    // RemoteException.
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .getMap(value);
  }

  public java.lang.String getPostalCode() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(POSTALCODE_PROP.get());
  }

  public java.lang.String getPublicID() {
    // PublicID has no column reference here; both this getter and setPublicID go through the
    // keyable-bean delegate.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.Long getRetiredValue() {
    // Raw retirement column. isRetired, by contrast, is computed by AddressImpl rather than read
    // from here.
    return (java.lang.Long)__getInternalInterface().getFieldValue(RETIREDVALUE_PROP.get());
  }

  public gw.api.database.spatial.SpatialPoint getSpatialPoint() {
    return (gw.api.database.spatial.SpatialPoint)__getInternalInterface().getFieldValue(SPATIALPOINT_PROP.get());
  }

  public typekey.State getState() {
    return (typekey.State)__getInternalInterface().getFieldValue(STATE_PROP.get());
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

  public java.lang.Boolean hasLocationInformation() {
    // Boxed Boolean from AddressImpl; unboxing a null result would throw NullPointerException.
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .hasLocationInformation();
  }

  public boolean isFailureGeocoding() {
    // The three geocoding state checks are computed by AddressImpl, while getGeocodeStatus reads
    // the stored GeocodeStatus column; the two are separate paths.
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .isFailureGeocoding();
  }

  public boolean isNeverGeocoded() {
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .isNeverGeocoded();
  }

  public boolean isNew() {
    // isNew and isTemporary both come from the bean proxy, the first through the public keyable
    // interface and the second through the internal one.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  public java.lang.Boolean isRetired() {
    return ((com.elnovio.pl.domain.persistence.core.RetireablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods"))
    .isRetired();
  }

  public boolean isSuccessfullyGeocoded() {
    return ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .isSuccessfullyGeocoded();
  }

  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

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

  public void setAddressLine1(java.lang.String value) {
    // String setters use setFieldValueForCodegen to match their getters, and no value check
    // happens in this class.
    __getInternalInterface().setFieldValueForCodegen(ADDRESSLINE1_PROP.get(),value);
  }

  public void setAddressLine2(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ADDRESSLINE2_PROP.get(),value);
  }

  public void setAddressLine3(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ADDRESSLINE3_PROP.get(),value);
  }

  public void setBeanVersion(java.lang.Integer value) {
    // Writes BeanVersion directly through the internal view, unlike touch, which goes through the
    // versionable delegate.
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCity(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CITY_PROP.get(),value);
  }

  public void setCountry(typekey.Country value) {
    __getInternalInterface().setFieldValue(COUNTRY_PROP.get(),value);
  }

  public void setCounty(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(COUNTY_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  public void setGeocodeFieldsFromLatLong(java.math.BigDecimal p0, java.math.BigDecimal p1) {
    ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .setGeocodeFieldsFromLatLong(p0, p1);
  }

  public void setGeocodeFieldsFromSpatialPoint(gw.api.database.spatial.SpatialPoint value) {
    ((com.elnovio.pl.domain.contact.AddressPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.AddressPublicMethods"))
    .setGeocodeFieldsFromSpatialPoint(value);
  }

  public void setGeocodeStatus(typekey.GeocodeStatus value) {
    // Writes the stored geocode status directly, whereas the geocoding methods above reach
    // AddressImpl.
    __getInternalInterface().setFieldValue(GEOCODESTATUS_PROP.get(),value);
  }

  public void setPostalCode(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(POSTALCODE_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setSpatialPoint(java.lang.Object value) {
    // The parameter is Object, although getSpatialPoint casts to SpatialPoint. A value stored here
    // must therefore read back as a SpatialPoint or null for that getter to succeed.
    __getInternalInterface().setFieldValue(SPATIALPOINT_PROP.get(),value);
  }

  public void setState(typekey.State value) {
    __getInternalInterface().setFieldValue(STATE_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  public void touch() {
    ((com.elnovio.pl.domain.persistence.core.VersionablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods"))
    .touch();
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.AddressInternal {
    /**
     * Returns the outer bean's loader, so the view and the bean resolve delegates through one
     * DelegateLoader and one map.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return Address.this.__getDelegateManager();
    }

    /**
     * The forwarding methods call through Address.this and so dispatch virtually: a subclass that
     * overrides a public Address method also changes what callers of the internal view get.
     */
    @Override
    public entity.KeyableBean copy() {
      return Address.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return Address.this.downcast(value);
    }

    @Override
    public entity.Address geocodeSynchronously() {
      return Address.this.geocodeSynchronously();
    }

    @Override
    public entity.Address geocodeSynchronouslyIfNecessary() {
      return Address.this.geocodeSynchronouslyIfNecessary();
    }

    @Override
    public String getAddressBookUID() {
      return Address.this.getAddressBookUID();
    }

    @Override
    public java.lang.String getAddressLine1() {
      return Address.this.getAddressLine1();
    }

    @Override
    public java.lang.String getAddressLine2() {
      return Address.this.getAddressLine2();
    }

    @Override
    public java.lang.String getAddressLine3() {
      return Address.this.getAddressLine3();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return Address.this.getBeanVersion();
    }

    @Override
    public java.lang.String getCity() {
      return Address.this.getCity();
    }

    @Override
    public java.lang.String getCityStateZip() {
      return Address.this.getCityStateZip();
    }

    @Override
    public java.util.List<entity.Address> getCorrectionsFromGeocodingPlugin() {
      return Address.this.getCorrectionsFromGeocodingPlugin();
    }

    @Override
    public java.util.List<entity.Address> getCorrectionsFromGeocodingPlugin(int value) {
      return Address.this.getCorrectionsFromGeocodingPlugin(value);
    }

    @Override
    public typekey.Country getCountry() {
      return Address.this.getCountry();
    }

    @Override
    public java.lang.String getCounty() {
      return Address.this.getCounty();
    }

    @Override
    public java.util.Date getCreateTime() {
      return Address.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return Address.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return Address.this.getCreateUserID();
    }

    @Override
    public long getDistanceFrom(entity.Address value) {
      return Address.this.getDistanceFrom(value);
    }

    @Override
    public long getDistanceFrom(java.math.BigDecimal p0, java.math.BigDecimal p1) {
      return Address.this.getDistanceFrom(p0, p1);
    }

    @Override
    public java.lang.String getDistanceFromAsString(entity.Address p0, typekey.UnitOfDistance p1) {
      return Address.this.getDistanceFromAsString(p0, p1);
    }

    @Override
    public java.lang.String getDistanceFromAsString(entity.Address value) {
      return Address.this.getDistanceFromAsString(value);
    }

    @Override
    public java.lang.String getDistanceFromAsString(java.math.BigDecimal p0, java.math.BigDecimal p1) {
      return Address.this.getDistanceFromAsString(p0, p1);
    }

    @Override
    public java.lang.String getDistanceFromAsString(java.math.BigDecimal p0, java.math.BigDecimal p1, typekey.UnitOfDistance p2) {
      return Address.this.getDistanceFromAsString(p0, p1, p2);
    }

    @Override
    public typekey.GeocodeStatus getGeocodeStatus() {
      return Address.this.getGeocodeStatus();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return Address.this.getID();
    }

    /**
     * Kept distinct, like the outer pair: getID goes to the delegate and getId reads the Id
     * column.
     */
    @Override
    public gw.pl.persistence.core.Key getId() {
      return Address.this.getId();
    }

    @Override
    public java.math.BigDecimal getLatitude() {
      return Address.this.getLatitude();
    }

    @Override
    public java.math.BigDecimal getLongitude() {
      return Address.this.getLongitude();
    }

    @Override
    public gw.api.contact.MapImageUrl getMap() throws java.rmi.RemoteException {
      return Address.this.getMap();
    }

    @Override
    public gw.api.contact.MapImageUrl getMap(typekey.UnitOfDistance value) throws java.rmi.RemoteException {
      return Address.this.getMap(value);
    }

    @Override
    public java.lang.String getPostalCode() {
      return Address.this.getPostalCode();
    }

    @Override
    public java.lang.String getPublicID() {
      return Address.this.getPublicID();
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return Address.this.getRetiredValue();
    }

    @Override
    public gw.api.database.spatial.SpatialPoint getSpatialPoint() {
      return Address.this.getSpatialPoint();
    }

    @Override
    public typekey.State getState() {
      return Address.this.getState();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return Address.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return Address.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return Address.this.getUpdateUserID();
    }

    @Override
    public java.lang.Boolean hasLocationInformation() {
      return Address.this.hasLocationInformation();
    }

    @Override
    public boolean isFailureGeocoding() {
      return Address.this.isFailureGeocoding();
    }

    @Override
    public boolean isNeverGeocoded() {
      return Address.this.isNeverGeocoded();
    }

    @Override
    public boolean isNew() {
      return Address.this.isNew();
    }

    @Override
    public java.lang.Boolean isRetired() {
      return Address.this.isRetired();
    }

    @Override
    public boolean isSuccessfullyGeocoded() {
      return Address.this.isSuccessfullyGeocoded();
    }

    @Override
    public boolean isTemporary() {
      return Address.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return Address.this.refresh();
    }

    @Override
    public void remove() {
      Address.this.remove();
    }

    @Override
    public void setAddressLine1(java.lang.String value) {
      Address.this.setAddressLine1(value);
    }

    @Override
    public void setAddressLine2(java.lang.String value) {
      Address.this.setAddressLine2(value);
    }

    @Override
    public void setAddressLine3(java.lang.String value) {
      Address.this.setAddressLine3(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      Address.this.setBeanVersion(value);
    }

    @Override
    public void setCity(java.lang.String value) {
      Address.this.setCity(value);
    }

    @Override
    public void setCountry(typekey.Country value) {
      Address.this.setCountry(value);
    }

    @Override
    public void setCounty(java.lang.String value) {
      Address.this.setCounty(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      Address.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      Address.this.setCreateUser(value);
    }

    @Override
    public void setGeocodeFieldsFromLatLong(java.math.BigDecimal p0, java.math.BigDecimal p1) {
      Address.this.setGeocodeFieldsFromLatLong(p0, p1);
    }

    @Override
    public void setGeocodeFieldsFromSpatialPoint(gw.api.database.spatial.SpatialPoint value) {
      Address.this.setGeocodeFieldsFromSpatialPoint(value);
    }

    @Override
    public void setGeocodeStatus(typekey.GeocodeStatus value) {
      Address.this.setGeocodeStatus(value);
    }

    @Override
    public void setPostalCode(java.lang.String value) {
      Address.this.setPostalCode(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      Address.this.setPublicID(value);
    }

    /**
     * Passes the Object through unchanged, so the same SpatialPoint rule as for the outer setter
     * applies.
     */
    @Override
    public void setSpatialPoint(java.lang.Object value) {
      Address.this.setSpatialPoint(value);
    }

    @Override
    public void setState(typekey.State value) {
      Address.this.setState(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      Address.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      Address.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      Address.this.touch();
    }

    /**
     * Exists only on the internal view, with no counterpart on Address. It uses
     * AddressInternalMethods, which the map sends to AddressImpl, through the shared loader.
     */
    @Override
    public void geocodeForProximitySearch() {
      ((com.elnovio.pl.domain.contact.impl.AddressInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.AddressInternalMethods"))
      .geocodeForProximitySearch();
    }

    /**
     * Computed by AddressImpl and reachable only through this view.
     */
    @Override
    public java.lang.String getStandardizedString() {
      return ((com.elnovio.pl.domain.contact.impl.AddressInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.AddressInternalMethods"))
      .getStandardizedString();
    }

    /**
     * Answered by AddressImpl; the outer class offers no way to call it except through the
     * internal view.
     */
    @Override
    public boolean isSufficientlyCompleteToGeocode() {
      return ((com.elnovio.pl.domain.contact.impl.AddressInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.AddressInternalMethods"))
      .isSufficientlyCompleteToGeocode();
    }

  }
}
