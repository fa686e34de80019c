/*
 * Defines a persistent bean that records a field validation issue: the field name, bad value,
 * reason, flow step id, a ValidationLevel and a ValidationIssueType, plus version and audit
 * columns. Column reads and writes go through a lazily built internal interface. Keying, copy,
 * refresh, remove and touch are resolved by interface name in a static delegate map and forwarded
 * to the returned implementation. The static initializer builds that map and registers the friend
 * accessor used to reach delegates, the internal interface or a blank instance. The nested
 * _Internal class sends every accessor back to the outer bean, so both views use one row and one
 * loader.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The FieldValidation entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("FieldValidation")
public class FieldValidation
    extends com.elnovio.pl.persistence.code.BeanBase
    implements ValidationIssue {
  /**
   * Must stay above the property caches, which all take it as their first argument; a forward
   * reference by simple name in a static initializer does not compile.
   */
  public static final EntityTypeReference<FieldValidation> TYPE = new EntityIntrinsicTypeReference<FieldValidation>("entity.FieldValidation");
  /**
   * Each *_PROP field pairs TYPE with a property name, and accessors call get() on it to fetch the
   * info passed to the internal interface. The caches come in three kinds: column caches, link
   * caches (CreateUser, UpdateUser) and typekey caches (Level, Type).
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BADVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BadValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FIELDNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "FieldName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FLOWSTEPID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "FlowStepId");
  /**
   * Read raw by getId; getID instead asks the KeyableBeanPublicMethods delegate, and this class
   * has no setter for Id.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  /**
   * Typekey property read back as typekey.ValidationLevel; like Type below, it goes through
   * getFieldValue and not the ForCodegen path.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> LEVEL_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Level");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> REASON_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Reason");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> TYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Type");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Built on the first __getDelegateManager call and reused afterwards; null before that.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Built on the first __getInternalInterface call; all column getters and setters go through it.
   */
  private com.elnovio._generated.entity.FieldValidationInternal _internal;

  /**
   * Uses Transaction.getCurrent() as the bundle provider, so the new bean joins the current
   * transaction's bundle.
   */
  public FieldValidation() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Chains to the empty Void constructor, then hands this instance and the provider's bundle to
   * initNewBeanInstance with an empty argument list. A null provider throws NullPointerException
   * at getBundle before any registration.
   */
  public FieldValidation(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Performs no setup and attaches to no bundle; used by newEmptyInstance and as the first step of
   * the bundle constructor.
   */
  protected FieldValidation(java.lang.Void dummy) {
  }

  /**
   * __getInternalInterface calls this once and caches the result, so an override changes the
   * object behind every column accessor.
   */
  protected com.elnovio._generated.entity.FieldValidationInternal __createInternalInterface() {
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map; an override matters only if it is in place before the loader is
   * first built.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Lazily creates and caches the internal view; the first call fixes which object serves all
   * later column reads and writes.
   */
  protected com.elnovio._generated.entity.FieldValidationInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Set exactly once in the static block below and shared by all FieldValidation instances.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // All eight interface-name keys map to AbstractEditableBeanProxy. The names used in
    // getImplementation calls below (KeyableBeanPublicMethods, KeyableBeanInternalMethods,
    // VersionablePublicMethods) must appear here exactly as written.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Created after every entry is added; the class literal ties the map to FieldValidation.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(FieldValidation.class,mapping);
    // Must run after DELEGATE_MAP is assigned, because validateImplementations reads it; runs
    // once, when the class is initialized.
    com.elnovio._generated.entity.FieldValidationInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<FieldValidation,com.elnovio._generated.entity.FieldValidationInternal>() {
      @Override
      public Object getImplementation( FieldValidation dlvBean, String delegatedType ) {
        // Looks the name up through the bean's own loader, creating the loader on first use.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.FieldValidationInternal getInternalInterface( FieldValidation dlvBean ) {
        // Null input gives null output instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public FieldValidation newEmptyInstance() {
        // Built with the Void constructor, so the instance is not in any bundle.
        return new FieldValidation( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Obtains the KeyableBeanPublicMethods implementation from the loader, casts it and calls copy;
   * getID, getPublicID, isNew, refresh, remove and setPublicID repeat this pattern.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Same pattern with the KeyableBeanInternalMethods key, shared with isTemporary.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * String columns (BadValue, FieldName, FlowStepId, Reason) are read with getFieldValueForCodegen
   * and written with setFieldValueForCodegen.
   */
  public java.lang.String getBadValue() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(BADVALUE_PROP.get());
  }

  /**
   * Reads through getFieldValue and casts the result, so a stored value of another type throws
   * ClassCastException.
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

  public java.lang.String getFieldName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(FIELDNAME_PROP.get());
  }

  public java.lang.String getFlowStepId() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(FLOWSTEPID_PROP.get());
  }

  /**
   * Obtains the key from the delegate rather than the Id column that getId reads.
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
   * A typekey property, read with getFieldValue and cast to ValidationLevel.
   */
  public typekey.ValidationLevel getLevel() {
    return (typekey.ValidationLevel)__getInternalInterface().getFieldValue(LEVEL_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.String getReason() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(REASON_PROP.get());
  }

  /**
   * Also a typekey, read with getFieldValue and cast to ValidationIssueType; this is a property
   * accessor, not the TYPE constant.
   */
  public typekey.ValidationIssueType getType() {
    return (typekey.ValidationIssueType)__getInternalInterface().getFieldValue(TYPE_PROP.get());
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
   * Resolved through the internal-methods delegate, while isNew uses the public one.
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

  public void setBadValue(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(BADVALUE_PROP.get(),value);
  }

  /**
   * Writes through setFieldValue. This class has no setter for Id, CreateUserID or UpdateUserID.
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

  public void setFieldName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(FIELDNAME_PROP.get(),value);
  }

  public void setFlowStepId(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(FLOWSTEPID_PROP.get(),value);
  }

  /**
   * Typekey values are written with setFieldValue, matching getLevel.
   */
  public void setLevel(typekey.ValidationLevel value) {
    __getInternalInterface().setFieldValue(LEVEL_PROP.get(),value);
  }

  /**
   * Routed to the delegate, not a column property, mirroring getPublicID.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setReason(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(REASON_PROP.get(),value);
  }

  public void setType(typekey.ValidationIssueType value) {
    __getInternalInterface().setFieldValue(TYPE_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * The only call here that resolves the VersionablePublicMethods key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.FieldValidationInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // Hands back the outer bean's loader, so delegate lookups from either view hit the same
      // object.
      return FieldValidation.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // Each override forwards to the outer bean's method of the same name.
      return FieldValidation.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return FieldValidation.this.downcast(value);
    }

    @Override
    public java.lang.String getBadValue() {
      return FieldValidation.this.getBadValue();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return FieldValidation.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return FieldValidation.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return FieldValidation.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return FieldValidation.this.getCreateUserID();
    }

    @Override
    public java.lang.String getFieldName() {
      // The outer getFieldName calls getFieldValueForCodegen on this same object, a method
      // inherited from EditableBeanInternalBase and not overridden here, so the forwarding does
      // not recurse.
      return FieldValidation.this.getFieldName();
    }

    @Override
    public java.lang.String getFlowStepId() {
      return FieldValidation.this.getFlowStepId();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return FieldValidation.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return FieldValidation.this.getId();
    }

    @Override
    public typekey.ValidationLevel getLevel() {
      // Returns whatever the outer getLevel reads from the shared row.
      return FieldValidation.this.getLevel();
    }

    @Override
    public java.lang.String getPublicID() {
      return FieldValidation.this.getPublicID();
    }

    @Override
    public java.lang.String getReason() {
      return FieldValidation.this.getReason();
    }

    @Override
    public typekey.ValidationIssueType getType() {
      return FieldValidation.this.getType();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return FieldValidation.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return FieldValidation.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return FieldValidation.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return FieldValidation.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return FieldValidation.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return FieldValidation.this.refresh();
    }

    @Override
    public void remove() {
      FieldValidation.this.remove();
    }

    @Override
    public void setBadValue(java.lang.String value) {
      FieldValidation.this.setBadValue(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      FieldValidation.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      FieldValidation.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      FieldValidation.this.setCreateUser(value);
    }

    @Override
    public void setFieldName(java.lang.String value) {
      FieldValidation.this.setFieldName(value);
    }

    @Override
    public void setFlowStepId(java.lang.String value) {
      FieldValidation.this.setFlowStepId(value);
    }

    @Override
    public void setLevel(typekey.ValidationLevel value) {
      // The outer setter calls setFieldValue on this object, so the new level is stored in the row
      // the outer bean reads.
      FieldValidation.this.setLevel(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      FieldValidation.this.setPublicID(value);
    }

    @Override
    public void setReason(java.lang.String value) {
      FieldValidation.this.setReason(value);
    }

    @Override
    public void setType(typekey.ValidationIssueType value) {
      FieldValidation.this.setType(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      FieldValidation.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      FieldValidation.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Forwards to the outer touch, which calls the VersionablePublicMethods delegate.
      FieldValidation.this.touch();
    }

  }
}
