/*
 * Defines the LoadStep entity bean, which implements OrdereddLoaderObject and TimedLoaderObject
 * over row-backed fields and delegated behaviour. Plain getters and setters read and write the
 * bean's row through an _Internal view, keyed by the cached property references. Identity, copy,
 * refresh, remove, touch, duration and ordered-operation calls go to the implementation class that
 * DELEGATE_MAP names for each interface, reached through a DelegateLoader built on first use. The
 * static block builds that map and registers a friend accessor that gives other code the internal
 * view, delegate lookup and an uninitialised instance. The bean and its _Internal view resolve
 * delegates through the same loader.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadStep entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("LoadStep")
public class LoadStep
    extends com.elnovio.pl.persistence.code.BeanBase
    implements OrdereddLoaderObject, TimedLoaderObject, com.elnovio.pl.domain.staging.LoadStepPublicMethods {
  /**
   * Type handle passed to every property reference below; it must stay declared above them, since
   * static fields are initialised in text order.
   */
  public static final EntityTypeReference<LoadStep> TYPE = new EntityIntrinsicTypeReference<LoadStep>("entity.LoadStep");
  /**
   * Link property for the parent step: setParentStep writes it as a LoadStep bean, while
   * getParentStepID reads its raw stored key.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PARENTSTEP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "ParentStep");
  /**
   * Array property holding this step's LoadOperation rows; addToOperations appends to it one
   * element at a time and getOperations reads the whole array.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> OPERATIONS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "Operations");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECUTIONORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecutionOrder");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> LOADCOMMAND_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadCommand");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STEPTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "StepType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Built on the first call to __getDelegateManager and then reused; the _Internal view returns
   * this same loader, so one bean never ends up with two.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Created on the first call to __getInternalInterface and reused, so each bean has a single
   * internal view for all field access.
   */
  private com.elnovio._generated.entity.LoadStepInternal _internal;

  /**
   * Binds the new bean to the current transaction by passing Transaction.getCurrent() to the
   * BundleProvider constructor.
   */
  public LoadStep() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * The Void constructor runs first, as Java requires this() to lead, leaving a bare object;
   * initNewBeanInstance then attaches it to the provider's bundle with an empty argument list.
   */
  public LoadStep(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Builds a shell that skips initNewBeanInstance; newEmptyInstance in the friend accessor uses
   * it, leaving the caller to attach and fill the bean.
   */
  protected LoadStep(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view; __getInternalInterface calls it only when no view is cached
   * yet.
   */
  protected com.elnovio._generated.entity.LoadStepInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so the loader itself cannot be swapped; because it is built from __getDelegateMap, a
   * subclass changes its delegates by overriding that method instead.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the single static map, so every LoadStep instance delegates to the same implementation
   * classes unless a subclass overrides this method.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.LoadStepInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Maps interface names to implementation class names; it has no initialiser and is assigned once
   * in the static block below.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Every key maps to LoadStepImpl, so each delegated interface, including LoadStepPublicMethods
    // for duration and ordered operations, is served by that one class.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.staging.impl.LoadStepImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.staging.impl.LoadStepImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.staging.impl.LoadStepImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.staging.impl.LoadStepImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.staging.impl.LoadStepImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.staging.impl.LoadStepImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.staging.impl.LoadStepImpl");
    mapping.put("com.elnovio.pl.domain.staging.LoadStepPublicMethods","com.elnovio.pl.domain.staging.impl.LoadStepImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.staging.impl.LoadStepImpl");
    // Assigned ahead of the accessor registration below, whose validateImplementations callback
    // reads this field.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(LoadStep.class,mapping);
    // Registers the hooks other code uses to reach this bean's internals without public methods:
    // delegate lookup by interface name, the internal view, an empty instance and map validation.
    com.elnovio._generated.entity.LoadStepInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<LoadStep,com.elnovio._generated.entity.LoadStepInternal>() {
      @Override
      public Object getImplementation( LoadStep dlvBean, String delegatedType ) {
        // Needs a non-null bean, since the call goes through its __getDelegateManager, which
        // builds the loader if it does not exist yet.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.LoadStepInternal getInternalInterface( LoadStep dlvBean ) {
        // A null bean yields a null internal view rather than an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public LoadStep newEmptyInstance() {
        // Goes through the Void constructor, so no bundle is attached and initNewBeanInstance is
        // not run.
        return new LoadStep( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the classes named in the map; what counts as valid is decided inside DelegateMap.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Adds one LoadOperation to the Operations array property through addArrayElement rather than by
   * writing a whole new array.
   */
  public void addToOperations(entity.LoadOperation value) {
    __getInternalInterface().addArrayElement(OPERATIONS_PROP.get(),value);
  }

  /**
   * Each delegated method looks up its implementation by an interface name string and casts the
   * result to that interface; the string must match a key in DELEGATE_MAP.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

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
   * No Duration property reference is declared in this class, so the result comes wholly from the
   * LoadStepPublicMethods delegate.
   */
  public java.lang.Integer getDuration() {
    return ((com.elnovio.pl.domain.staging.LoadStepPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.staging.LoadStepPublicMethods"))
    .getDuration();
  }

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  public java.lang.Integer getExecutionOrder() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(EXECUTIONORDER_PROP.get());
  }

  /**
   * Upper-case getID goes through KeyableBeanPublicMethods, while getId below reads the Id column
   * directly via ID_PROP; they are separate paths.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public entity.LoadCommand getLoadCommand() {
    return (entity.LoadCommand)__getInternalInterface().getFieldValue(LOADCOMMAND_PROP.get());
  }

  /**
   * Casts the stored array property to LoadOperation[] with no sorting here; getOrderedOps is the
   * delegated route to an ordered query result.
   */
  public entity.LoadOperation[] getOperations() {
    return (entity.LoadOperation[])__getInternalInterface().getFieldValue(OPERATIONS_PROP.get());
  }

  /**
   * Returns a query result rather than an array, obtained from the LoadStepPublicMethods delegate.
   */
  public gw.api.database.IQueryBeanResult getOrderedOps() {
    return ((com.elnovio.pl.domain.staging.LoadStepPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.staging.LoadStepPublicMethods"))
    .getOrderedOps();
  }

  /**
   * Uses getRawFieldValue on the link and casts to Key, where link reads such as getCreateUser use
   * getFieldValue and cast to the bean type.
   */
  public gw.pl.persistence.core.Key getParentStepID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getRawFieldValue(PARENTSTEP_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.util.Date getStartTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTTIME_PROP.get());
  }

  public typekey.LoadStepType getStepType() {
    return (typekey.LoadStepType)__getInternalInterface().getFieldValue(STEPTYPE_PROP.get());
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
   * isNew comes from the public KeyableBeanPublicMethods delegate, isTemporary below from the
   * internal KeyableBeanInternalMethods one; both keys map to LoadStepImpl.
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

  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Writes the version column directly; touch, by contrast, goes through the
   * VersionablePublicMethods delegate.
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

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  /**
   * Takes a primitive, so this setter cannot store null, though getExecutionOrder returns an
   * Integer.
   */
  public void setExecutionOrder(int value) {
    __getInternalInterface().setFieldValue(EXECUTIONORDER_PROP.get(),value);
  }

  /**
   * Writes a Key into the LoadCommand link property, which getLoadCommand reads back cast to
   * entity.LoadCommand.
   */
  public void setLoadCommandID(gw.pl.persistence.core.Key value) {
    __getInternalInterface().setFieldValue(LOADCOMMAND_PROP.get(),value);
  }

  /**
   * Stores the parent as a bean in the link property that getParentStepID reads back as a Key.
   */
  public void setParentStep(entity.LoadStep value) {
    __getInternalInterface().setFieldValue(PARENTSTEP_PROP.get(),value);
  }

  /**
   * Public ID writes go to the KeyableBeanPublicMethods delegate, not to a column property of this
   * class.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  public void setStepType(typekey.LoadStepType value) {
    __getInternalInterface().setFieldValue(STEPTYPE_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * Served by the VersionablePublicMethods entry in DELEGATE_MAP, which maps to LoadStepImpl.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.LoadStepInternal {
    /**
     * Returns the outer bean's loader, so this view and the bean share one DelegateLoader instead
     * of building a second.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return LoadStep.this.__getDelegateManager();
    }

    @Override
    public void addToOperations(entity.LoadOperation value) {
      // Each override forwards to the outer bean, so calls through this view reach the same row
      // accessors and delegates as the bean's public methods.
      LoadStep.this.addToOperations(value);
    }

    @Override
    public entity.KeyableBean copy() {
      return LoadStep.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return LoadStep.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return LoadStep.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return LoadStep.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return LoadStep.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return LoadStep.this.getCreateUserID();
    }

    @Override
    public java.lang.Integer getDuration() {
      return LoadStep.this.getDuration();
    }

    @Override
    public java.util.Date getEndTime() {
      return LoadStep.this.getEndTime();
    }

    @Override
    public java.lang.Integer getExecutionOrder() {
      return LoadStep.this.getExecutionOrder();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return LoadStep.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return LoadStep.this.getId();
    }

    @Override
    public entity.LoadCommand getLoadCommand() {
      return LoadStep.this.getLoadCommand();
    }

    @Override
    public entity.LoadOperation[] getOperations() {
      return LoadStep.this.getOperations();
    }

    @Override
    public gw.api.database.IQueryBeanResult getOrderedOps() {
      return LoadStep.this.getOrderedOps();
    }

    @Override
    public gw.pl.persistence.core.Key getParentStepID() {
      return LoadStep.this.getParentStepID();
    }

    @Override
    public java.lang.String getPublicID() {
      return LoadStep.this.getPublicID();
    }

    @Override
    public java.util.Date getStartTime() {
      return LoadStep.this.getStartTime();
    }

    @Override
    public typekey.LoadStepType getStepType() {
      return LoadStep.this.getStepType();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return LoadStep.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return LoadStep.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return LoadStep.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return LoadStep.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return LoadStep.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return LoadStep.this.refresh();
    }

    @Override
    public void remove() {
      LoadStep.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      LoadStep.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      LoadStep.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      LoadStep.this.setCreateUser(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      LoadStep.this.setEndTime(value);
    }

    @Override
    public void setExecutionOrder(int value) {
      // Forwards the primitive unchanged; it is boxed only when the outer setter writes it to the
      // row.
      LoadStep.this.setExecutionOrder(value);
    }

    @Override
    public void setLoadCommandID(gw.pl.persistence.core.Key value) {
      LoadStep.this.setLoadCommandID(value);
    }

    @Override
    public void setParentStep(entity.LoadStep value) {
      LoadStep.this.setParentStep(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      LoadStep.this.setPublicID(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      LoadStep.this.setStartTime(value);
    }

    @Override
    public void setStepType(typekey.LoadStepType value) {
      LoadStep.this.setStepType(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      LoadStep.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      LoadStep.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Reaches the outer bean's VersionablePublicMethods delegate, the same one a direct call to
      // touch uses.
      LoadStep.this.touch();
    }

  }
}
