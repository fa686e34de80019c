/*
 * Binds an official identifier of a contact to the persistence layer. Fields such as the contact
 * link, the ID value, the ID type, the state and the audit columns are read and written through an
 * internal view that is built on first use. Identity, retirement, versioning and the combined
 * insured-and-type text are looked up by interface name in DELEGATE_MAP, and the implementation
 * the DelegateLoader returns runs them. The static block builds that map and registers a friend
 * accessor. The inner _Internal class forwards every call back to the outer OfficialID, so both
 * views share one row and one set of delegates.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The OfficialID entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("OfficialID")
public class OfficialID
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Retireable, com.elnovio.pl.domain.contact.OfficialIDPublicMethods {
  /**
   * Must stay above the *_PROP fields, because static fields initialize in textual order and each
   * handle takes TYPE; placed lower, the handles would receive null.
   */
  public static final EntityTypeReference<OfficialID> TYPE = new EntityIntrinsicTypeReference<OfficialID>("entity.OfficialID");
  /**
   * Property handles keyed by type and name: Contact, CreateUser and UpdateUser are link handles,
   * OfficialIDType and State are typekey handles, and the rest are column handles.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Contact");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> OFFICIALIDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "OfficialIDValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Typekey handle; only setOfficialIDType uses it here, since getOfficialIDType reads through a
   * delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> OFFICIALIDTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "OfficialIDType");
  /**
   * Used only by setState; getState goes through a delegate instead.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "State");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  /**
   * Loader of delegate implementations, created on first use and shared with _Internal.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Cached internal view through which every field access in this class runs.
   */
  private com.elnovio._generated.entity.OfficialIDInternal _internal;

  /**
   * Uses the current transaction as the bundle provider for the new bean.
   */
  public OfficialID() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Calls the bare constructor, then registers the bean with the provider's bundle and an empty
   * argument list.
   */
  public OfficialID(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does nothing, so the instance has no bundle; newEmptyInstance and the other constructors rely
   * on this.
   */
  protected OfficialID(java.lang.Void dummy) {
  }

  /**
   * Called once per bean by __getInternalInterface, which keeps the result.
   */
  protected com.elnovio._generated.entity.OfficialIDInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Builds the loader from this bean and its map on the first call and reuses it afterwards.
   * Because the method is final, subclasses can change only the map, through __getDelegateMap.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Read only when the loader is first built, so a bean with an existing loader keeps its original
   * map.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Returns the same internal view on every call after the first.
   */
  protected com.elnovio._generated.entity.OfficialIDInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Interface-name-to-implementation map; assigned once in the static block.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // No implementation in the folders for: com.elnovio.pl.domain.contact.OfficialIDBase.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Bean, bundle, comparison, key and version interfaces all go to the editable bean proxy.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // OfficialID's own public methods go to OfficialIDImpl, so getOfficialIDInsuredAndType runs
    // there.
    mapping.put("com.elnovio.pl.domain.contact.OfficialIDPublicMethods","com.elnovio.pl.domain.contact.impl.OfficialIDImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Retirement is served by OfficialIDImpl, not by the proxy.
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.domain.contact.impl.OfficialIDImpl");
    // Assigned before the accessor is registered, because validateImplementations reads it.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(OfficialID.class,mapping);
    // Registers the friend accessor through which other code reaches an OfficialID's delegates,
    // internal view and empty instances.
    com.elnovio._generated.entity.OfficialIDInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<OfficialID,com.elnovio._generated.entity.OfficialIDInternal>() {
      @Override
      public Object getImplementation( OfficialID dlvBean, String delegatedType ) {
        // The bean's own loader, created if needed, looks up the implementation for the given
        // interface name.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.OfficialIDInternal getInternalInterface( OfficialID dlvBean ) {
        // A null bean gives null rather than throwing.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public OfficialID newEmptyInstance() {
        // Builds an instance with no bundle and no fields set.
        return new OfficialID( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the class-wide map rather than one bean.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * The key delegate copies the bean. Each delegated method below works the same way: look up by
   * exact interface name, cast, call.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * The target entity type passes unchanged to the internal key delegate.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Raw version column; a stored value that is not an Integer would throw ClassCastException on
   * the cast.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  /**
   * Link to the owning Contact, read straight from the row.
   */
  public entity.Contact getContact() {
    return (entity.Contact)__getInternalInterface().getFieldValue(CONTACT_PROP.get());
  }

  /**
   * Audit fields in this class (CreateTime, CreateUser, CreateUserID, UpdateTime, UpdateUser,
   * UpdateUserID) are all read straight from the row.
   */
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
   * Goes through the key delegate, while getId below reads the Id column directly.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  /**
   * Raw Id column value, with no delegate.
   */
  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  /**
   * OfficialIDImpl builds this text; no column backs it here.
   */
  public java.lang.String getOfficialIDInsuredAndType() {
    return ((com.elnovio.pl.domain.contact.OfficialIDPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.OfficialIDPublicMethods"))
    .getOfficialIDInsuredAndType();
  }

  /**
   * Looked up through the OfficialIDBase interface name, while setOfficialIDType writes the column
   * directly, so reads and writes of the type take different paths.
   */
  public typekey.OfficialIDType getOfficialIDType() {
    return ((com.elnovio.pl.domain.contact.OfficialIDBase)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.OfficialIDBase"))
    .getOfficialIDType();
  }

  /**
   * String column read through getFieldValueForCodegen, the same path that setOfficialIDValue uses
   * for writing.
   */
  public java.lang.String getOfficialIDValue() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(OFFICIALIDVALUE_PROP.get());
  }

  /**
   * The key delegate owns the public ID for reads and, in setPublicID, for writes.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Raw retirement column as a Long; isRetired asks OfficialIDImpl for a Boolean instead.
   */
  public java.lang.Long getRetiredValue() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(RETIREDVALUE_PROP.get());
  }

  /**
   * Looked up through the OfficialIDBase interface name, while setState writes the State column
   * directly.
   */
  public typekey.Jurisdiction getState() {
    return ((com.elnovio.pl.domain.contact.OfficialIDBase)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.OfficialIDBase"))
    .getState();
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
   * The key delegate answers whether the bean is new.
   */
  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Boxed answer from the Retireable delegate, which is OfficialIDImpl.
   */
  public java.lang.Boolean isRetired() {
    return ((com.elnovio.pl.domain.persistence.core.RetireablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods"))
    .isRetired();
  }

  /**
   * Served by the internal key delegate, the bean proxy.
   */
  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  /**
   * The result is typed KeyableBean, so a caller needing an OfficialID must cast it.
   */
  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  /**
   * Removal is handled entirely by the key delegate.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Writes the version column as given, without any check.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * Writes the typekey column through its typekey handle.
   */
  public void setOfficialIDType(typekey.OfficialIDType value) {
    __getInternalInterface().setFieldValue(OFFICIALIDTYPE_PROP.get(),value);
  }

  /**
   * Uses setFieldValueForCodegen, the write path this class uses only for the String value column.
   */
  public void setOfficialIDValue(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(OFFICIALIDVALUE_PROP.get(),value);
  }

  /**
   * Goes to the key delegate instead of writing a column.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  /**
   * Stores the jurisdiction typekey in the State column.
   */
  public void setState(typekey.Jurisdiction value) {
    __getInternalInterface().setFieldValue(STATE_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * The Versionable delegate, the bean proxy, handles touch.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.OfficialIDInternal {
    /**
     * Returns the outer bean's loader, so both views share one set of delegates.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return OfficialID.this.__getDelegateManager();
    }

    /**
     * This method and every forwarding method after it call the matching outer method, so
     * behaviour is defined once and both views agree.
     */
    @Override
    public entity.KeyableBean copy() {
      return OfficialID.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return OfficialID.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return OfficialID.this.getBeanVersion();
    }

    @Override
    public entity.Contact getContact() {
      return OfficialID.this.getContact();
    }

    @Override
    public java.util.Date getCreateTime() {
      return OfficialID.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return OfficialID.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return OfficialID.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Keeps the outer split: getID uses the delegate, getId reads the column.
      return OfficialID.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return OfficialID.this.getId();
    }

    @Override
    public java.lang.String getOfficialIDInsuredAndType() {
      return OfficialID.this.getOfficialIDInsuredAndType();
    }

    @Override
    public typekey.OfficialIDType getOfficialIDType() {
      // Goes through the outer getter, so the OfficialIDBase delegate serves it.
      return OfficialID.this.getOfficialIDType();
    }

    @Override
    public java.lang.String getOfficialIDValue() {
      return OfficialID.this.getOfficialIDValue();
    }

    @Override
    public java.lang.String getPublicID() {
      return OfficialID.this.getPublicID();
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return OfficialID.this.getRetiredValue();
    }

    @Override
    public typekey.Jurisdiction getState() {
      // The outer getState runs, so the lookup goes through the OfficialIDBase delegate.
      return OfficialID.this.getState();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return OfficialID.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return OfficialID.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return OfficialID.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return OfficialID.this.isNew();
    }

    @Override
    public java.lang.Boolean isRetired() {
      return OfficialID.this.isRetired();
    }

    @Override
    public boolean isTemporary() {
      return OfficialID.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return OfficialID.this.refresh();
    }

    @Override
    public void remove() {
      // Removal passes through the outer bean to the key delegate.
      OfficialID.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      OfficialID.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      OfficialID.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      OfficialID.this.setCreateUser(value);
    }

    @Override
    public void setOfficialIDType(typekey.OfficialIDType value) {
      // The outer setter writes the type column directly.
      OfficialID.this.setOfficialIDType(value);
    }

    @Override
    public void setOfficialIDValue(java.lang.String value) {
      OfficialID.this.setOfficialIDValue(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      OfficialID.this.setPublicID(value);
    }

    @Override
    public void setState(typekey.Jurisdiction value) {
      OfficialID.this.setState(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      OfficialID.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      OfficialID.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Forwards to the outer touch and so to the Versionable delegate.
      OfficialID.this.touch();
    }

  }
}
