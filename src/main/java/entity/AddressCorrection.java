/*
 * Defines a persistent bean that stores address values, corrected address values, a link to an
 * Address, and standard audit and version columns. Column, link and typekey values are read and
 * written through a lazily built internal view, keyed by the static PROP references. Bean-level
 * behaviour such as copy, refresh, remove, touch and public-ID handling is fetched at call time
 * from a per-instance DelegateLoader built on DELEGATE_MAP, whose entries all point to
 * AddressCorrectionImpl. The static initializer fills that map and then registers a friend
 * accessor through which framework code reaches the delegates, the internal view and empty
 * instances.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AddressCorrection entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("AddressCorrection")
public class AddressCorrection
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Extractable, OverlapTable, Versionable {
  /**
   * Owner type for every PROP constant below. Each constant names one property of this entity by
   * string, and the accessors pass PROP.get() to the internal view to read or write that property.
   */
  public static final EntityTypeReference<AddressCorrection> TYPE = new EntityIntrinsicTypeReference<AddressCorrection>("entity.AddressCorrection");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser and UpdateUser are link properties read as entity.User. CreateUserID and
   * UpdateUserID are separate column properties read as Key, so each pair is served by a different
   * PROP constant.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * Backs getId, which reads the raw Id column. getID, with an upper-case D, asks the
   * KeyableBeanPublicMethods delegate instead, so the two values come from different code paths.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Address is a link to an entity.Address and is written with setFieldValue, whereas the
   * String-typed address columns below are written with setFieldValueForCodegen.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ADDRESS_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Address");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSLINE1_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressLine1");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSLINE2_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressLine2");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "City");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CORRECTEDADDRESSLINE1_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CorrectedAddressLine1");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CORRECTEDADDRESSLINE2_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CorrectedAddressLine2");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CORRECTEDCITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CorrectedCity");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CORRECTEDCOUNTRY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CorrectedCountry");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CORRECTEDCOUNTY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CorrectedCounty");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CORRECTEDPOSTALCODE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CorrectedPostalCode");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CORRECTEDSTATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CorrectedState");
  /**
   * Country and State are typekey properties whose setters take typekey values, while
   * CorrectedCountry and CorrectedState are plain string columns with String setters.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> COUNTRY_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Country");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COUNTY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "County");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> POSTALCODE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PostalCode");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "State");
  /**
   * Created on the first call to __getDelegateManager and reused afterwards, so each bean instance
   * holds at most one loader. It is null in every new instance, including shells from the Void
   * constructor.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Cached by __getInternalInterface: null until the first field access, then the same _Internal
   * object for the rest of the bean's life.
   */
  private com.elnovio._generated.entity.AddressCorrectionInternal _internal;

  /**
   * Passes Transaction.getCurrent() to the bundle constructor, so a bean built this way joins the
   * bundle of the current transaction.
   */
  public AddressCorrection() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Builds the bare object first, because Java requires the this(...) call before any other
   * statement. It then has BeanProxy initialise the object as a new bean in the provider's bundle,
   * with an empty argument list.
   */
  public AddressCorrection(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // Routes through the Void constructor, which sets nothing, so both lazy fields are still null
    // when initNewBeanInstance runs.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Produces an uninitialised shell with no bundle binding. The friend accessor's newEmptyInstance
   * uses it, and the Void parameter only separates this overload from the public constructors.
   */
  protected AddressCorrection(java.lang.Void dummy) {
  }

  /**
   * Factory kept apart from the caching getter so that a subclass can supply its own view. Each
   * call returns a new object, so callers should go through __getInternalInterface to keep one
   * view per bean.
   */
  protected com.elnovio._generated.entity.AddressCorrectionInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * This method is final, so subclasses cannot replace the loader itself, but they can change the
   * map it is built from by overriding __getDelegateMap. The loader is built from this bean and
   * that map on the first call.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map, so every instance of this class hands the same map to its own
   * loader.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Every column getter and setter calls this method. The first call creates the view through
   * __createInternalInterface, and later calls return the cached one.
   */
  protected com.elnovio._generated.entity.AddressCorrectionInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block below, before the friend accessor is registered.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully-qualified interface names and values are fully-qualified implementation class
    // names. The delegating methods pass the same key strings to getImplementation, so the keys
    // here and the strings in those calls must match character for character.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // In this entity all nine keys map to AddressCorrectionImpl, so the public, internal and
    // Bean-level interfaces all resolve to that one class.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.contact.impl.AddressCorrectionImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.contact.impl.AddressCorrectionImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.contact.impl.AddressCorrectionImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.contact.impl.AddressCorrectionImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.contact.impl.AddressCorrectionImpl");
    mapping.put("com.elnovio.pl.domain.contact.impl.AddressCorrectionInternalMethods","com.elnovio.pl.domain.contact.impl.AddressCorrectionImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.contact.impl.AddressCorrectionImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.contact.impl.AddressCorrectionImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.contact.impl.AddressCorrectionImpl");
    // The map is bound to AddressCorrection.class rather than to an instance, which is why it can
    // be held in a static field and shared by all beans of this type.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(AddressCorrection.class,mapping);
    // Registers the accessor once, when the class is initialised. Its getImplementation
    // dereferences the bean directly, so a null bean ends in a NullPointerException.
    // getInternalInterface, by contrast, returns null when given a null bean.
    com.elnovio._generated.entity.AddressCorrectionInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<AddressCorrection,com.elnovio._generated.entity.AddressCorrectionInternal>() {
      @Override
      public Object getImplementation( AddressCorrection dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.AddressCorrectionInternal getInternalInterface( AddressCorrection dlvBean ) {
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      // The result comes from the Void constructor, so it has no bundle and has not been through
      // BeanProxy initialisation.
      @Override
      public AddressCorrection newEmptyInstance() {
        return new AddressCorrection( (Void) null );
      }

      // Validates the whole static map, with no need for any bean instance.
      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Each delegated method follows this pattern: fetch the implementation for one interface key
   * from this bean's loader, cast it to that interface, and call the method of the same name. The
   * cast succeeds only if the mapped class implements that interface.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the KeyableBeanInternalMethods key rather than the public-methods key, although both keys
   * map to AddressCorrectionImpl here.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Column getters cast the stored value to the declared type, so a value of another type in the
   * row would raise ClassCastException here. A null value passes the cast and is returned as null.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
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

  /**
   * The result comes from the delegate rather than from the Id column that getId reads.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  /**
   * PublicID has no PROP constant in this class, so both getPublicID and setPublicID go through
   * the KeyableBeanPublicMethods delegate.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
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

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Shares the internal-methods key with downcast. All the other bean-state queries here use the
   * public-methods key.
   */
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

  /**
   * Link, typekey, audit, BeanVersion and Object-typed setters use setFieldValue. The String-typed
   * address columns use setFieldValueForCodegen instead.
   */
  public void setAddress(entity.Address value) {
    __getInternalInterface().setFieldValue(ADDRESS_PROP.get(),value);
  }

  /**
   * Written with setFieldValueForCodegen, the same call used for City, County, PostalCode and
   * every String-typed Corrected column.
   */
  public void setAddressLine1(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ADDRESSLINE1_PROP.get(),value);
  }

  /**
   * Declared to take Object, so setFieldValue receives whatever value the caller passes, with no
   * String typing at this point. setCorrectedAddressLine2 has the same signature.
   */
  public void setAddressLine2(java.lang.Object value) {
    __getInternalInterface().setFieldValue(ADDRESSLINE2_PROP.get(),value);
  }

  /**
   * Stores the given version directly; this method does not compare it with the current value.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCity(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CITY_PROP.get(),value);
  }

  public void setCorrectedAddressLine1(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CORRECTEDADDRESSLINE1_PROP.get(),value);
  }

  public void setCorrectedAddressLine2(java.lang.Object value) {
    __getInternalInterface().setFieldValue(CORRECTEDADDRESSLINE2_PROP.get(),value);
  }

  public void setCorrectedCity(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CORRECTEDCITY_PROP.get(),value);
  }

  public void setCorrectedCountry(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CORRECTEDCOUNTRY_PROP.get(),value);
  }

  public void setCorrectedCounty(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CORRECTEDCOUNTY_PROP.get(),value);
  }

  public void setCorrectedPostalCode(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CORRECTEDPOSTALCODE_PROP.get(),value);
  }

  public void setCorrectedState(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CORRECTEDSTATE_PROP.get(),value);
  }

  /**
   * Takes a typekey.Country. CorrectedCountry, by contrast, is set as a plain String.
   */
  public void setCountry(typekey.Country value) {
    __getInternalInterface().setFieldValue(COUNTRY_PROP.get(),value);
  }

  public void setCounty(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(COUNTY_PROP.get(),value);
  }

  /**
   * Audit setters only store the given value. Nothing shown in this class calls them itself.
   */
  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  public void setPostalCode(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(POSTALCODE_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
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

  /**
   * touch is the only method in this class that uses the VersionablePublicMethods key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.AddressCorrectionInternal {
    /**
     * The view returns the outer bean's loader instead of creating its own, so the bean and its
     * view resolve implementations through one loader.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return AddressCorrection.this.__getDelegateManager();
    }

    /**
     * Each override below forwards to the outer method of the same name. The outer getters and
     * setters then call getFieldValue or setFieldValue on this same cached view, and those methods
     * come from EditableBeanInternalBase.
     */
    @Override
    public entity.KeyableBean copy() {
      return AddressCorrection.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return AddressCorrection.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return AddressCorrection.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return AddressCorrection.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return AddressCorrection.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return AddressCorrection.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return AddressCorrection.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return AddressCorrection.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return AddressCorrection.this.getPublicID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return AddressCorrection.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return AddressCorrection.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return AddressCorrection.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return AddressCorrection.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return AddressCorrection.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return AddressCorrection.this.refresh();
    }

    @Override
    public void remove() {
      AddressCorrection.this.remove();
    }

    @Override
    public void setAddress(entity.Address value) {
      AddressCorrection.this.setAddress(value);
    }

    @Override
    public void setAddressLine1(java.lang.String value) {
      AddressCorrection.this.setAddressLine1(value);
    }

    @Override
    public void setAddressLine2(java.lang.Object value) {
      AddressCorrection.this.setAddressLine2(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      AddressCorrection.this.setBeanVersion(value);
    }

    @Override
    public void setCity(java.lang.String value) {
      AddressCorrection.this.setCity(value);
    }

    @Override
    public void setCorrectedAddressLine1(java.lang.String value) {
      AddressCorrection.this.setCorrectedAddressLine1(value);
    }

    @Override
    public void setCorrectedAddressLine2(java.lang.Object value) {
      AddressCorrection.this.setCorrectedAddressLine2(value);
    }

    @Override
    public void setCorrectedCity(java.lang.String value) {
      AddressCorrection.this.setCorrectedCity(value);
    }

    @Override
    public void setCorrectedCountry(java.lang.String value) {
      AddressCorrection.this.setCorrectedCountry(value);
    }

    @Override
    public void setCorrectedCounty(java.lang.String value) {
      AddressCorrection.this.setCorrectedCounty(value);
    }

    @Override
    public void setCorrectedPostalCode(java.lang.String value) {
      AddressCorrection.this.setCorrectedPostalCode(value);
    }

    @Override
    public void setCorrectedState(java.lang.String value) {
      AddressCorrection.this.setCorrectedState(value);
    }

    @Override
    public void setCountry(typekey.Country value) {
      AddressCorrection.this.setCountry(value);
    }

    @Override
    public void setCounty(java.lang.String value) {
      AddressCorrection.this.setCounty(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      AddressCorrection.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      AddressCorrection.this.setCreateUser(value);
    }

    @Override
    public void setPostalCode(java.lang.String value) {
      AddressCorrection.this.setPostalCode(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      AddressCorrection.this.setPublicID(value);
    }

    @Override
    public void setState(typekey.State value) {
      AddressCorrection.this.setState(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      AddressCorrection.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      AddressCorrection.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Forwarding keeps the VersionablePublicMethods lookup in one place, the outer touch.
      AddressCorrection.this.touch();
    }

    /**
     * setReference appears only on the internal view. It does not forward to the outer bean, but
     * asks the loader for the AddressCorrectionInternalMethods key, which also maps to
     * AddressCorrectionImpl.
     */
    @Override
    public void setReference(entity.KeyableBean value) {
      ((com.elnovio.pl.domain.contact.impl.AddressCorrectionInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.AddressCorrectionInternalMethods"))
      .setReference(value);
    }

  }
}
