/*
 * Represents one persistent address-autofill record as a bean whose state and behaviour travel by
 * two paths. Audit and key columns are read and written through a lazily built internal view,
 * keyed by the static property references. Address fields and key-level operations are forwarded,
 * by interface name, to implementation objects found through a lazily built DelegateLoader. The
 * static initializer builds the map from interface names to implementation classes and registers
 * an accessor that other code uses to reach a bean's delegates, its internal view and empty
 * instances. The inner _Internal class exposes the same members and forwards each back to the
 * outer bean, sharing its one delegate loader.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AddressAutofillEntity entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("AddressAutofillEntity")
public class AddressAutofillEntity
    extends com.elnovio.pl.persistence.code.BeanBase
    implements AddressAutofillable, gw.api.address.AddressFillable {
  /**
   * Every property reference below is built from this type reference, so it must stay declared
   * first, since they read it during static initialization in textual order.
   */
  public static final EntityTypeReference<AddressAutofillEntity> TYPE = new EntityIntrinsicTypeReference<AddressAutofillEntity>("entity.AddressAutofillEntity");
  /**
   * Each property reference pairs TYPE with a column or link name. Accessors call get() on it at
   * every read or write to obtain the property info handed to the internal view. Column entries
   * use ColumnPropertyInfoCache and the two user links use LinkPropertyInfoCache, matching the
   * IColumnPropertyInfo or ILinkPropertyInfo type each one yields.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser is a link to a User, while CREATEUSERID_PROP on the next line names a separate key
   * column; only the link has a setter in this class, and the same split holds for UpdateUser.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Created on first use by __getDelegateManager and reused afterwards; every other member,
   * including those in _Internal, reaches it only through that method.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Created on the first call to __getInternalInterface and reused, so all column reads and writes
   * of one bean go through the same _Internal object.
   */
  private com.elnovio._generated.entity.AddressAutofillEntityInternal _internal;

  /**
   * Passes whatever transaction is current at construction time to the next constructor as the
   * BundleProvider whose bundle the bean joins.
   */
  public AddressAutofillEntity() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor first, then asks BeanProxy to initialize this instance as a
   * new bean in the provider's bundle with an empty argument list. A null bundleProvider throws on
   * getBundle before any initialization happens.
   */
  public AddressAutofillEntity(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Performs no initialization; newEmptyInstance in the accessor below uses it to get an instance
   * without the BeanProxy step, and the public constructor uses it before running that step
   * itself.
   */
  protected AddressAutofillEntity(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view, called at most once per bean by __getInternalInterface; being
   * protected, a subclass can supply a different view.
   */
  protected com.elnovio._generated.entity.AddressAutofillEntityInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Builds the loader from this bean and whatever __getDelegateMap returns, only when none exists
   * yet. The method is final, so all delegated calls on a bean share this one loader.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Supplies the map to the loader. Returning the static map means every instance resolves the
   * same interface names to the same implementation classes unless a subclass overrides this hook.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.AddressAutofillEntityInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block below, after the mapping is filled. The String keys it holds
   * are the same interface names the methods below pass to getImplementation.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // No implementation in the folders for: gw.api.address.AddressFillable.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Each of the eight bean-level interfaces maps to the same proxy class,
    // AbstractEditableBeanProxy. The key strings must match the names passed to getImplementation
    // below character for character, since both sides are plain String keys.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // All entries are put into the local mapping before this call builds the map for the class.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(AddressAutofillEntity.class,mapping);
    // Registers the accessor that lets holders of FRIEND_ACCESSOR fetch a bean's delegate, its
    // internal view or an empty instance, and validate the map. It runs during class
    // initialization, after DELEGATE_MAP has been assigned.
    com.elnovio._generated.entity.AddressAutofillEntityInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<AddressAutofillEntity,com.elnovio._generated.entity.AddressAutofillEntityInternal>() {
      @Override
      public Object getImplementation( AddressAutofillEntity dlvBean, String delegatedType ) {
        // Goes through the bean's lazy loader, so asking for a delegate also creates the loader on
        // a bean that has none yet. A null bean throws here.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.AddressAutofillEntityInternal getInternalInterface( AddressAutofillEntity dlvBean ) {
        // A null bean yields null here instead of throwing.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public AddressAutofillEntity newEmptyInstance() {
        // Uses the Void constructor, so the instance skips BeanProxy initialization and has
        // neither loader nor internal view until first used.
        return new AddressAutofillEntity( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the static map shared by all instances, not any one bean's loader.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * copy, refresh, remove, getID, getPublicID, setPublicID and isNew forward to the
   * KeyableBeanPublicMethods delegate. Each call looks it up again by name through the loader, and
   * the cast throws ClassCastException if the object found does not implement that interface.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * downcast and isTemporary use the KeyableBeanInternalMethods delegate, under its own map key,
   * instead of the public one.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Each address getter and setter looks up the delegate under the AddressFillable interface name
   * and forwards the call unchanged. This class holds no address state of its own.
   */
  public java.lang.String getAddressLine1() {
    return ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .getAddressLine1();
  }

  public java.lang.String getAddressLine2() {
    return ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .getAddressLine2();
  }

  public java.lang.String getAddressLine3() {
    return ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .getAddressLine3();
  }

  /**
   * Column getters read through the internal view, pass the property info from the static
   * reference, and cast the result to the column's Java type.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.lang.String getCity() {
    return ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .getCity();
  }

  public typekey.Country getCountry() {
    return ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .getCountry();
  }

  public java.lang.String getCounty() {
    return ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .getCounty();
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  /**
   * Returns the linked User entity, whereas getCreateUserID below returns the raw Key from its own
   * column.
   */
  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  /**
   * getID, in capitals, asks the KeyableBeanPublicMethods delegate, while getId below reads the Id
   * column straight from the internal view; both return a Key, but by different paths.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.lang.String getPostalCode() {
    return ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .getPostalCode();
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public typekey.State getState() {
    return ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .getState();
  }

  /**
   * Read the same way as CreateTime, through the internal view with its own property reference.
   */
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

  /**
   * Forwards removal to the key delegate and returns nothing; what removal does to the bean's
   * bundle is decided there.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Unlike the column setters, address setters never touch the internal view directly; the value
   * goes only to the AddressFillable delegate.
   */
  public void setAddressLine1(java.lang.String value) {
    ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .setAddressLine1(value);
  }

  public void setAddressLine2(java.lang.String value) {
    ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .setAddressLine2(value);
  }

  public void setAddressLine3(java.lang.String value) {
    ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .setAddressLine3(value);
  }

  /**
   * Column setters hand the property info and the value to the internal view. Id, CreateUserID and
   * UpdateUserID have getters only in this class.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCity(java.lang.String value) {
    ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .setCity(value);
  }

  public void setCountry(typekey.Country value) {
    ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .setCountry(value);
  }

  public void setCounty(java.lang.String value) {
    ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .setCounty(value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  public void setPostalCode(java.lang.String value) {
    ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .setPostalCode(value);
  }

  /**
   * Sets the public ID through the key delegate, not through a column property reference, since no
   * PublicID property is declared here.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setState(typekey.State value) {
    ((gw.api.address.AddressFillable)__getDelegateManager()
    .getImplementation("gw.api.address.AddressFillable"))
    .setState(value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * touch is the only call routed to the VersionablePublicMethods delegate, under its own map key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.AddressAutofillEntityInternal {
    /**
     * Returns the outer bean's loader rather than building one, so the internal view and the bean
     * never hold separate delegate loaders.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return AddressAutofillEntity.this.__getDelegateManager();
    }

    /**
     * Each override here forwards to the outer method of the same name, so a call on the internal
     * view takes the outer bean's path: either a delegate lookup or a field access on this same
     * view.
     */
    @Override
    public entity.KeyableBean copy() {
      return AddressAutofillEntity.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return AddressAutofillEntity.this.downcast(value);
    }

    @Override
    public java.lang.String getAddressLine1() {
      return AddressAutofillEntity.this.getAddressLine1();
    }

    @Override
    public java.lang.String getAddressLine2() {
      return AddressAutofillEntity.this.getAddressLine2();
    }

    @Override
    public java.lang.String getAddressLine3() {
      return AddressAutofillEntity.this.getAddressLine3();
    }

    /**
     * For example, getBeanVersion here calls the outer getBeanVersion, which calls getFieldValue
     * on this very object with BEANVERSION_PROP's info. The round trip ends there because
     * getFieldValue is not overridden in this class.
     */
    @Override
    public java.lang.Integer getBeanVersion() {
      return AddressAutofillEntity.this.getBeanVersion();
    }

    @Override
    public java.lang.String getCity() {
      return AddressAutofillEntity.this.getCity();
    }

    @Override
    public typekey.Country getCountry() {
      return AddressAutofillEntity.this.getCountry();
    }

    @Override
    public java.lang.String getCounty() {
      return AddressAutofillEntity.this.getCounty();
    }

    @Override
    public java.util.Date getCreateTime() {
      return AddressAutofillEntity.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return AddressAutofillEntity.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return AddressAutofillEntity.this.getCreateUserID();
    }

    /**
     * getID and getId stay distinct here too: one reaches the key delegate, the other the Id
     * column.
     */
    @Override
    public gw.pl.persistence.core.Key getID() {
      return AddressAutofillEntity.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return AddressAutofillEntity.this.getId();
    }

    @Override
    public java.lang.String getPostalCode() {
      return AddressAutofillEntity.this.getPostalCode();
    }

    @Override
    public java.lang.String getPublicID() {
      return AddressAutofillEntity.this.getPublicID();
    }

    @Override
    public typekey.State getState() {
      return AddressAutofillEntity.this.getState();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return AddressAutofillEntity.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return AddressAutofillEntity.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return AddressAutofillEntity.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return AddressAutofillEntity.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return AddressAutofillEntity.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return AddressAutofillEntity.this.refresh();
    }

    /**
     * Forwards to the outer remove and from there to the key delegate.
     */
    @Override
    public void remove() {
      AddressAutofillEntity.this.remove();
    }

    @Override
    public void setAddressLine1(java.lang.String value) {
      AddressAutofillEntity.this.setAddressLine1(value);
    }

    @Override
    public void setAddressLine2(java.lang.String value) {
      AddressAutofillEntity.this.setAddressLine2(value);
    }

    @Override
    public void setAddressLine3(java.lang.String value) {
      AddressAutofillEntity.this.setAddressLine3(value);
    }

    /**
     * Goes back through the outer setter, which calls setFieldValue on this view, so the value
     * reaches the field by the same path as a direct call on the bean.
     */
    @Override
    public void setBeanVersion(java.lang.Integer value) {
      AddressAutofillEntity.this.setBeanVersion(value);
    }

    @Override
    public void setCity(java.lang.String value) {
      AddressAutofillEntity.this.setCity(value);
    }

    @Override
    public void setCountry(typekey.Country value) {
      AddressAutofillEntity.this.setCountry(value);
    }

    @Override
    public void setCounty(java.lang.String value) {
      AddressAutofillEntity.this.setCounty(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      AddressAutofillEntity.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      AddressAutofillEntity.this.setCreateUser(value);
    }

    @Override
    public void setPostalCode(java.lang.String value) {
      AddressAutofillEntity.this.setPostalCode(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      AddressAutofillEntity.this.setPublicID(value);
    }

    @Override
    public void setState(typekey.State value) {
      AddressAutofillEntity.this.setState(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      AddressAutofillEntity.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      AddressAutofillEntity.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Ends at the VersionablePublicMethods delegate by way of the outer touch.
      AddressAutofillEntity.this.touch();
    }

  }
}
