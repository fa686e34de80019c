/*
 * Implements the LoadCallback entity as a bean class in which each call takes one of two routes.
 * Stored fields are read and written through a lazily built internal interface that looks values
 * up by the cached property descriptors declared first. Identity, copying, removal, duration and
 * ordered results go instead through a lazily built DelegateLoader that is keyed by interface
 * name. A static DELEGATE_MAP sends all nine listed interface names to LoadCallbackImpl. The
 * static block also registers a friend accessor that lets other code reach a bean's internal view,
 * a delegate or an empty instance. The inner _Internal class mirrors the public methods by
 * forwarding to the outer bean, and it shares that bean's DelegateLoader.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadCallback entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("LoadCallback")
public class LoadCallback
    extends com.elnovio.pl.persistence.code.BeanBase
    implements TimedLoaderObject, com.elnovio.pl.domain.staging.LoadCallbackPublicMethods {
  /**
   * TYPE must stay above the property caches: static initializers run in text order, and each
   * cache below receives TYPE in its constructor, so declaring it later would hand them null.
   */
  public static final EntityTypeReference<LoadCallback> TYPE = new EntityIntrinsicTypeReference<LoadCallback>("entity.LoadCallback");
  /**
   * Each cache pairs TYPE with a property name and is resolved with get() at call time. Its kind
   * (column, array, link or typekey) matches the getter's return type; for example,
   * CallbackResults is an array cache and getCallbackResults returns LoadCallbackResult[].
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> CALLBACKRESULTS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "CallbackResults");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECUTIONORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecutionOrder");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> EXECUTIONTIME_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ExecutionTime");
  /**
   * The Id field is read directly by getId, while getID goes through the KeyableBeanPublicMethods
   * delegate, so the two calls take different routes.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> LOADOPERATION_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadOperation");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> LOADCOMMAND_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadCommand");
  /**
   * Both fields start null and are set on first use by __getDelegateManager and
   * __getInternalInterface; nothing else assigns them.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  private com.elnovio._generated.entity.LoadCallbackInternal _internal;

  /**
   * Binds the new bean to whatever Transaction.getCurrent() returns by passing it on to the
   * BundleProvider constructor.
   */
  public LoadCallback() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor first, then has BeanProxy set the bean up as new in the
   * provider's bundle with an empty argument list. A null provider fails at getBundle() with a
   * NullPointerException.
   */
  public LoadCallback(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Builds a bare instance with no bundle and no BeanProxy setup. The Void parameter only tells
   * this overload apart from the BundleProvider one, and callers pass null; newEmptyInstance and
   * the public constructor both rely on it.
   */
  protected LoadCallback(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view; __getInternalInterface calls it once and caches the result.
   */
  protected com.elnovio._generated.entity.LoadCallbackInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * The method is final, so subclasses can change routing only by overriding __getDelegateMap.
   * That map is read just once, on the first call, and every later call returns the same loader.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      // newInstance receives this bean as well as the map, so each bean gets its own loader while
      // the map is shared by every LoadCallback.
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.LoadCallbackInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * A blank static final, assigned exactly once in the static block below from the mapping of
   * interface names to implementation class names.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are implementation class names. Each
    // getImplementation call in this class passes one of these keys as a string literal, so a key
    // spelled differently there would match no entry.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.staging.impl.LoadCallbackImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.staging.impl.LoadCallbackImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.staging.impl.LoadCallbackImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.staging.impl.LoadCallbackImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.staging.impl.LoadCallbackImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.staging.impl.LoadCallbackImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.staging.impl.LoadCallbackImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.staging.impl.LoadCallbackImpl");
    mapping.put("com.elnovio.pl.domain.staging.LoadCallbackPublicMethods","com.elnovio.pl.domain.staging.impl.LoadCallbackImpl");
    // DELEGATE_MAP is assigned before the friend accessor is registered, so the accessor's
    // validateImplementations finds it already set.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(LoadCallback.class,mapping);
    // Registers hooks on LoadCallbackInternalAccess.FRIEND_ACCESSOR so that code outside this
    // class can reach a bean's delegates, its internal view and an empty instance without public
    // methods for them.
    com.elnovio._generated.entity.LoadCallbackInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<LoadCallback,com.elnovio._generated.entity.LoadCallbackInternal>() {
      @Override
      public Object getImplementation( LoadCallback dlvBean, String delegatedType ) {
        // Goes through the bean's own DelegateLoader, which is created on first use.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.LoadCallbackInternal getInternalInterface( LoadCallback dlvBean ) {
        // A null bean yields null instead of an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public LoadCallback newEmptyInstance() {
        // Uses the Void constructor, so the instance has no bundle and BeanProxy setup is skipped.
        return new LoadCallback( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Passes straight to DELEGATE_MAP.validateImplementations, which covers all nine entries.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated call: copy() asks the loader for the KeyableBeanPublicMethods key, which
   * DELEGATE_MAP maps to LoadCallbackImpl, then casts the result to that interface and calls copy
   * on it.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * downcast uses the KeyableBeanInternalMethods key, not the public one; both keys map to
   * LoadCallbackImpl.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Field read: get() resolves the cached descriptor, the internal interface returns the stored
   * value, and the cast gives it a type. A stored value of any other type would throw
   * ClassCastException.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public entity.LoadCallbackResult[] getCallbackResults() {
    return (entity.LoadCallbackResult[])__getInternalInterface().getFieldValue(CALLBACKRESULTS_PROP.get());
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
   * Description and Name use the ForCodegen variants of the field accessors, unlike every other
   * field here.
   */
  public java.lang.String getDescription() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  /**
   * Duration comes from the LoadCallbackPublicMethods delegate; there is no duration property
   * cache in this class.
   */
  public java.lang.Integer getDuration() {
    return ((com.elnovio.pl.domain.staging.LoadCallbackPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.staging.LoadCallbackPublicMethods"))
    .getDuration();
  }

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  public java.lang.Integer getExecutionOrder() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(EXECUTIONORDER_PROP.get());
  }

  public typekey.LoaderCallbackTimeType getExecutionTime() {
    return (typekey.LoaderCallbackTimeType)__getInternalInterface().getFieldValue(EXECUTIONTIME_PROP.get());
  }

  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  /**
   * Reads the Id field directly; getID above asks the delegate instead.
   */
  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public entity.LoadOperation getLoadOperation() {
    return (entity.LoadOperation)__getInternalInterface().getFieldValue(LOADOPERATION_PROP.get());
  }

  public java.lang.String getName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(NAME_PROP.get());
  }

  /**
   * Ordered results come from the delegate as an IQueryBeanResult, separately from the
   * field-backed CallbackResults array.
   */
  public gw.api.database.IQueryBeanResult getOrderedResults() {
    return ((com.elnovio.pl.domain.staging.LoadCallbackPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.staging.LoadCallbackPublicMethods"))
    .getOrderedResults();
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.util.Date getStartTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTTIME_PROP.get());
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
   * isTemporary goes to KeyableBeanInternalMethods while isNew goes to KeyableBeanPublicMethods.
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

  /**
   * Unlike refresh and copy, which return a KeyableBean, remove hands the call to the delegate and
   * returns nothing.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Writes the version field directly, while touch below is left to the Versionable delegate.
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

  public void setDescription(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(DESCRIPTION_PROP.get(),value);
  }

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  /**
   * Takes a primitive int, so null cannot be set even though getExecutionOrder returns Integer;
   * the value is boxed on its way to setFieldValue.
   */
  public void setExecutionOrder(int value) {
    __getInternalInterface().setFieldValue(EXECUTIONORDER_PROP.get(),value);
  }

  public void setExecutionTime(typekey.LoaderCallbackTimeType value) {
    __getInternalInterface().setFieldValue(EXECUTIONTIME_PROP.get(),value);
  }

  /**
   * LoadCommand can be set, but this class has no getter to read it back.
   */
  public void setLoadCommand(entity.LoadCommand value) {
    __getInternalInterface().setFieldValue(LOADCOMMAND_PROP.get(),value);
  }

  public void setLoadOperation(entity.LoadOperation value) {
    __getInternalInterface().setFieldValue(LOADOPERATION_PROP.get(),value);
  }

  public void setName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(NAME_PROP.get(),value);
  }

  /**
   * Public id writes go to the delegate, unlike the other setters, which write fields through the
   * internal interface.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * touch is served by the VersionablePublicMethods entry, the only use of that key in this class.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.LoadCallbackInternal {
    /**
     * Returns the outer bean's loader so that the internal view and the bean share one
     * DelegateLoader and its delegates.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return LoadCallback.this.__getDelegateManager();
    }

    /**
     * Each override below forwards to the matching outer method, so a call through the internal
     * view takes the same route, field or delegate, as the public call.
     */
    @Override
    public entity.KeyableBean copy() {
      return LoadCallback.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return LoadCallback.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return LoadCallback.this.getBeanVersion();
    }

    @Override
    public entity.LoadCallbackResult[] getCallbackResults() {
      return LoadCallback.this.getCallbackResults();
    }

    @Override
    public java.util.Date getCreateTime() {
      return LoadCallback.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return LoadCallback.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return LoadCallback.this.getCreateUserID();
    }

    @Override
    public java.lang.String getDescription() {
      return LoadCallback.this.getDescription();
    }

    /**
     * Forwarding to the outer getDuration means this call also ends at the
     * LoadCallbackPublicMethods delegate.
     */
    @Override
    public java.lang.Integer getDuration() {
      return LoadCallback.this.getDuration();
    }

    @Override
    public java.util.Date getEndTime() {
      return LoadCallback.this.getEndTime();
    }

    @Override
    public java.lang.Integer getExecutionOrder() {
      return LoadCallback.this.getExecutionOrder();
    }

    @Override
    public typekey.LoaderCallbackTimeType getExecutionTime() {
      return LoadCallback.this.getExecutionTime();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return LoadCallback.this.getID();
    }

    /**
     * getId here still reads the Id field, while the getID override above still asks the delegate.
     */
    @Override
    public gw.pl.persistence.core.Key getId() {
      return LoadCallback.this.getId();
    }

    @Override
    public entity.LoadOperation getLoadOperation() {
      return LoadCallback.this.getLoadOperation();
    }

    @Override
    public java.lang.String getName() {
      return LoadCallback.this.getName();
    }

    @Override
    public gw.api.database.IQueryBeanResult getOrderedResults() {
      return LoadCallback.this.getOrderedResults();
    }

    @Override
    public java.lang.String getPublicID() {
      return LoadCallback.this.getPublicID();
    }

    @Override
    public java.util.Date getStartTime() {
      return LoadCallback.this.getStartTime();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return LoadCallback.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return LoadCallback.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return LoadCallback.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return LoadCallback.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return LoadCallback.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return LoadCallback.this.refresh();
    }

    @Override
    public void remove() {
      LoadCallback.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      LoadCallback.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      LoadCallback.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      LoadCallback.this.setCreateUser(value);
    }

    @Override
    public void setDescription(java.lang.String value) {
      LoadCallback.this.setDescription(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      LoadCallback.this.setEndTime(value);
    }

    /**
     * Keeps the int parameter of the outer setExecutionOrder, so null cannot be passed through
     * this view either.
     */
    @Override
    public void setExecutionOrder(int value) {
      LoadCallback.this.setExecutionOrder(value);
    }

    @Override
    public void setExecutionTime(typekey.LoaderCallbackTimeType value) {
      LoadCallback.this.setExecutionTime(value);
    }

    /**
     * The internal view can set LoadCommand but, like the outer class, has no getter for it.
     */
    @Override
    public void setLoadCommand(entity.LoadCommand value) {
      LoadCallback.this.setLoadCommand(value);
    }

    @Override
    public void setLoadOperation(entity.LoadOperation value) {
      LoadCallback.this.setLoadOperation(value);
    }

    @Override
    public void setName(java.lang.String value) {
      LoadCallback.this.setName(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      LoadCallback.this.setPublicID(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      LoadCallback.this.setStartTime(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      LoadCallback.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      LoadCallback.this.setUpdateUser(value);
    }

    /**
     * Last forward: touch reaches the VersionablePublicMethods delegate by way of the outer bean.
     */
    @Override
    public void touch() {
      LoadCallback.this.touch();
    }

  }
}
