/*
 * Implements the GeneralValidation entity, a ValidationIssue bean holding a level, an issue type,
 * a reason and a flow step id next to the version, id and create and update values. Those fields
 * are read and written through a lazily built _Internal view, while copy, key, refresh, remove,
 * touch and similar calls are resolved by interface name through a static delegate map, every
 * entry of which names AbstractEditableBeanProxy. Construction binds a new bean to a bundle; the
 * Void constructor, used by the friend accessor registered in the static block, does not.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GeneralValidation entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("GeneralValidation")
public class GeneralValidation
    extends com.elnovio.pl.persistence.code.BeanBase
    implements ValidationIssue {
  /**
   * TYPE names the entity itself by the string entity.GeneralValidation; it must be initialized
   * before the _PROP constants below, each of which is built from it.
   */
  public static final EntityTypeReference<GeneralValidation> TYPE = new EntityIntrinsicTypeReference<GeneralValidation>("entity.GeneralValidation");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * FlowStepId is a plain column, but its accessors use the ForCodegen variants of the field
   * calls, as Reason's do.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FLOWSTEPID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "FlowStepId");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  /**
   * Level and Type are typekey properties, so their infos come from TypekeyPropertyInfoCache
   * rather than the column or link caches.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> LEVEL_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Level");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> REASON_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Reason");
  /**
   * TYPE_PROP is the Type property of the issue, distinct from TYPE, the reference to the entity
   * type above.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> TYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Type");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Stays null until __getDelegateManager first runs, and is then kept for this bean.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Stays null until __getInternalInterface first runs; the _Internal it then holds borrows this
   * bean's loader.
   */
  private com.elnovio._generated.entity.GeneralValidationInternal _internal;

  /**
   * Takes the bundle from the current transaction, which is passed on as the BundleProvider.
   */
  public GeneralValidation() {
    this(gw.transaction.Transaction.getCurrent());
  }

  public GeneralValidation(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The Void constructor runs first and does nothing, so initNewBeanInstance receives a bean
    // with no fields set, together with the provider's bundle and an empty argument list.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Skips bundle initialization; the null Void argument only picks this overload.
   */
  protected GeneralValidation(java.lang.Void dummy) {
  }

  /**
   * In this class called only from __getInternalInterface; not final, so a subclass may return
   * another view.
   */
  protected com.elnovio._generated.entity.GeneralValidationInternal __createInternalInterface() {
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // Built on the first call from this bean and the map from __getDelegateMap; the method is
    // final, so subclasses can change the map but not this caching.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map; a subclass overriding this changes what the loader is built
   * from.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.GeneralValidationInternal __getInternalInterface() {
    // Same create-once pattern as the delegate loader, using __createInternalInterface for the
    // first instance.
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Written once by the static block and read afterwards, including by validateImplementations
   * below.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Maps each delegated interface name to the class that implements it; the strings used in the
    // getImplementation calls below must appear here as keys.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Each of the eight entries names AbstractEditableBeanProxy, so one implementation class
    // answers bean, bundle, Comparable, key and version calls alike.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Ties the map to GeneralValidation.class once all eight entries are in place.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(GeneralValidation.class,mapping);
    // Runs once at class initialization and hands GeneralValidationInternalAccess an accessor for
    // delegates, the internal view, bare instances and map validation.
    com.elnovio._generated.entity.GeneralValidationInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<GeneralValidation,com.elnovio._generated.entity.GeneralValidationInternal>() {
      @Override
      public Object getImplementation( GeneralValidation dlvBean, String delegatedType ) {
        // Needs a non-null bean, since it calls the bean's loader directly.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.GeneralValidationInternal getInternalInterface( GeneralValidation dlvBean ) {
        // Null in, null out: no internal view is created for a missing bean.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public GeneralValidation newEmptyInstance() {
        // Returns a bean built by the Void constructor, with no bundle and nothing lazily created
        // yet.
        return new GeneralValidation( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validation covers the static map shared by all GeneralValidation beans.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Looks up the KeyableBeanPublicMethods implementation by name, casts it and calls copy; the
   * result is typed only as KeyableBean.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Resolved through KeyableBeanInternalMethods, the same delegate as isTemporary.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Reads BeanVersion from the internal view and casts it to Integer; a stored value of another
   * type would throw ClassCastException here.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  /**
   * CreateUser is a link property, so the stored value is cast to User; CreateUserID is a separate
   * column holding a Key.
   */
  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  /**
   * Unlike the other getters, FlowStepId and Reason are read with getFieldValueForCodegen.
   */
  public java.lang.String getFlowStepId() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(FLOWSTEPID_PROP.get());
  }

  /**
   * getID comes from the key delegate while getId below reads the ID_PROP column, so the two
   * differ by path, not just by case.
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
   * Level is stored as a ValidationLevel typekey value and cast back to it.
   */
  public typekey.ValidationLevel getLevel() {
    return (typekey.ValidationLevel)__getInternalInterface().getFieldValue(LEVEL_PROP.get());
  }

  /**
   * PublicID has no _PROP constant and is handled wholly by the key delegate, for both read and
   * write.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.String getReason() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(REASON_PROP.get());
  }

  /**
   * Returns the issue type stored under TYPE_PROP, typed as ValidationIssueType; this getType does
   * not read the TYPE constant.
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

  /**
   * isNew, refresh and remove are delegate calls; none reads or writes a field of this class
   * directly.
   */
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
   * Removal leaves this bean's cached loader and internal view in place.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Setters write through the internal view; no setter is declared for Id, CreateUserID or
   * UpdateUserID.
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
   * Written with setFieldValueForCodegen, matching getFlowStepId.
   */
  public void setFlowStepId(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(FLOWSTEPID_PROP.get(),value);
  }

  /**
   * Level and Type use the plain setFieldValue.
   */
  public void setLevel(typekey.ValidationLevel value) {
    __getInternalInterface().setFieldValue(LEVEL_PROP.get(),value);
  }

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
   * The only method routed through VersionablePublicMethods.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.GeneralValidationInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // Reuses the outer bean's loader instead of creating one of its own.
      return GeneralValidation.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // Each override forwards to the outer bean's method of the same name; since _Internal does
      // not override getFieldValue or setFieldValue, an outer accessor that calls back into this
      // view does not loop.
      return GeneralValidation.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return GeneralValidation.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return GeneralValidation.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return GeneralValidation.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return GeneralValidation.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return GeneralValidation.this.getCreateUserID();
    }

    @Override
    public java.lang.String getFlowStepId() {
      return GeneralValidation.this.getFlowStepId();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return GeneralValidation.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      // Forwards to getId, the ID_PROP column read, not to the delegate-backed getID above.
      return GeneralValidation.this.getId();
    }

    @Override
    public typekey.ValidationLevel getLevel() {
      return GeneralValidation.this.getLevel();
    }

    @Override
    public java.lang.String getPublicID() {
      return GeneralValidation.this.getPublicID();
    }

    @Override
    public java.lang.String getReason() {
      return GeneralValidation.this.getReason();
    }

    @Override
    public typekey.ValidationIssueType getType() {
      // Returns the ValidationIssueType value, not the entity type reference.
      return GeneralValidation.this.getType();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return GeneralValidation.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return GeneralValidation.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return GeneralValidation.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return GeneralValidation.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return GeneralValidation.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return GeneralValidation.this.refresh();
    }

    @Override
    public void remove() {
      GeneralValidation.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      GeneralValidation.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      GeneralValidation.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      GeneralValidation.this.setCreateUser(value);
    }

    @Override
    public void setFlowStepId(java.lang.String value) {
      GeneralValidation.this.setFlowStepId(value);
    }

    @Override
    public void setLevel(typekey.ValidationLevel value) {
      GeneralValidation.this.setLevel(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      GeneralValidation.this.setPublicID(value);
    }

    @Override
    public void setReason(java.lang.String value) {
      // Calling the outer setter keeps Reason on the ForCodegen write path.
      GeneralValidation.this.setReason(value);
    }

    @Override
    public void setType(typekey.ValidationIssueType value) {
      GeneralValidation.this.setType(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      GeneralValidation.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      GeneralValidation.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Forwarded like the rest, so touch still reaches the VersionablePublicMethods delegate.
      GeneralValidation.this.touch();
    }

  }
}
