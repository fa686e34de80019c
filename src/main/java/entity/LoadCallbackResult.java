/*
 * Defines a persistent bean type whose property values are read and written by property info
 * through a lazily created internal view. Key, version and lifecycle operations such as copy,
 * refresh, remove and touch are looked up by interface name in a class-wide delegate map and cast
 * to that interface before the call. A static initializer builds that map once and registers a
 * friend accessor, through which outside code can reach the internal view, delegate
 * implementations and a bare instance. Each bean fills two fields lazily: its delegate loader and
 * its internal view. The view forwards its entity methods back to the outer bean and uses the same
 * loader, so both paths end in the same field calls and delegates.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadCallbackResult entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("LoadCallbackResult")
public class LoadCallbackResult
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Editable {
  /**
   * Type reference resolved from the entity name string; every property cache below is built from
   * it.
   */
  public static final EntityTypeReference<LoadCallbackResult> TYPE = new EntityIntrinsicTypeReference<LoadCallbackResult>("entity.LoadCallbackResult");
  /**
   * Each constant pairs TYPE with a property name and yields its property info through get(),
   * which the accessors call on every read and write. LoadCallback, CreateUser and UpdateUser use
   * the link cache and the rest the column cache, and these strings are the names the accessors
   * reach values by.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> LOADCALLBACK_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadCallback");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AFFECTEDROWCOUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AffectedRowCount");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECUTIONORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecutionOrder");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SQLTEXT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SQLText");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until __getDelegateManager first runs; after that it holds one loader and is never reset
   * in this class.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until __getInternalInterface first runs, then reused for every field read and write on
   * this bean.
   */
  private com.elnovio._generated.entity.LoadCallbackResultInternal _internal;

  public LoadCallbackResult() {
    // Binds the new bean to the current transaction as its bundle provider; if getCurrent()
    // returns null, the next constructor throws a NullPointerException at getBundle().
    this(gw.transaction.Transaction.getCurrent());
  }

  public LoadCallbackResult(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // Java requires this(...) to come first, so the do-nothing constructor runs before anything
    // else and leaves both lazy fields null. The proxy call then sets the bean up in the
    // provider's bundle with an empty argument list.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean with no bundle and no proxy setup. The bundle constructor and the friend
   * accessor's newEmptyInstance both start here.
   */
  protected LoadCallbackResult(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view. __getInternalInterface calls it once per bean and caches the
   * result, and a subclass can override it to supply another view.
   */
  protected com.elnovio._generated.entity.LoadCallbackResultInternal __createInternalInterface() {
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // Built on first use from this bean and __getDelegateMap(). Because the loader is cached,
    // __getDelegateMap is consulted only on that first call. The method is final, so subclasses
    // can change the map but not this caching.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the class-wide map, so all instances share one map while each keeps its own loader.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.LoadCallbackResultInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block below; every instance and the friend accessor's
   * validateImplementations use it.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are interface names and values are implementation class names. All eight keys map to
    // the same editable bean proxy class, and each name passed to getImplementation below is one
    // of these keys.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Builds the shared map from this class and the name pairs; this must finish before the
    // accessor below can validate it.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(LoadCallbackResult.class,mapping);
    // Runs once, when the class initializes, so the accessor is registered before any bean of this
    // type can be built.
    com.elnovio._generated.entity.LoadCallbackResultInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<LoadCallbackResult,com.elnovio._generated.entity.LoadCallbackResultInternal>() {
      @Override
      public Object getImplementation( LoadCallbackResult dlvBean, String delegatedType ) {
        // Looks the type name up through the bean's own loader and creates that loader if the bean
        // has none yet.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.LoadCallbackResultInternal getInternalInterface( LoadCallbackResult dlvBean ) {
        // A null bean yields a null view instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public LoadCallbackResult newEmptyInstance() {
        // Goes through the Void constructor, so the returned instance has no bundle and no proxy
        // setup.
        return new LoadCallbackResult( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Fetches the delegate registered under the interface name, casts it to that interface and calls
   * it. Every delegated method below has this same shape and differs only in the key and the call.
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

  public java.lang.Integer getAffectedRowCount() {
    // Reads through the internal view by property info, and the cast passes a null value through
    // unchanged. The other column getters work the same way.
    return (java.lang.Integer)__getInternalInterface().getFieldValue(AFFECTEDROWCOUNT_PROP.get());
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

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  public java.lang.Integer getExecutionOrder() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(EXECUTIONORDER_PROP.get());
  }

  public gw.pl.persistence.core.Key getID() {
    // Answered by the keyable delegate, while getId below reads the Id column straight from the
    // internal view. The two are separate paths.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.lang.String getName() {
    // Name and SQLText are the only properties read and written with the ForCodegen variants of
    // the field calls; every other accessor uses getFieldValue or setFieldValue.
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(NAME_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.String getSQLText() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(SQLTEXT_PROP.get());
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
    // Answered by the delegate, not by any column read on this bean.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  public boolean isTemporary() {
    // Besides downcast, the only method that looks up the KeyableBeanInternalMethods delegate.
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

  public void setAffectedRowCount(int value) {
    // Takes a primitive int, which is boxed on the way in, so this setter can't store null even
    // though the getter returns an Integer. setExecutionOrder behaves the same way, while
    // setBeanVersion takes an Integer and can pass null.
    __getInternalInterface().setFieldValue(AFFECTEDROWCOUNT_PROP.get(),value);
  }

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

  public void setExecutionOrder(int value) {
    __getInternalInterface().setFieldValue(EXECUTIONORDER_PROP.get(),value);
  }

  public void setLoadCallback(entity.LoadCallback value) {
    // Writes the link through its link property info, the same field call that the column setters
    // use.
    __getInternalInterface().setFieldValue(LOADCALLBACK_PROP.get(),value);
  }

  public void setName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(NAME_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setSQLText(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(SQLTEXT_PROP.get(),value);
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

  public void touch() {
    ((com.elnovio.pl.domain.persistence.core.VersionablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods"))
    .touch();
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.LoadCallbackResultInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // Returns the outer bean's loader, so both views use one loader instance and never build a
      // second.
      return LoadCallbackResult.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // From here on, each method forwards to the outer bean, so a call made through the view
      // follows the same path as a direct call.
      return LoadCallbackResult.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return LoadCallbackResult.this.downcast(value);
    }

    @Override
    public java.lang.Integer getAffectedRowCount() {
      // There is no loop here. The outer getter calls getFieldValue on this view, not
      // getAffectedRowCount, so the read ends in the field call that the view inherits. The other
      // forwarded getters and setters end the same way.
      return LoadCallbackResult.this.getAffectedRowCount();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return LoadCallbackResult.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return LoadCallbackResult.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return LoadCallbackResult.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return LoadCallbackResult.this.getCreateUserID();
    }

    @Override
    public java.util.Date getEndTime() {
      return LoadCallbackResult.this.getEndTime();
    }

    @Override
    public java.lang.Integer getExecutionOrder() {
      return LoadCallbackResult.this.getExecutionOrder();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Reaches the keyable delegate through the outer getID, not the Id column that getId reads.
      return LoadCallbackResult.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return LoadCallbackResult.this.getId();
    }

    @Override
    public java.lang.String getName() {
      return LoadCallbackResult.this.getName();
    }

    @Override
    public java.lang.String getPublicID() {
      return LoadCallbackResult.this.getPublicID();
    }

    @Override
    public java.lang.String getSQLText() {
      return LoadCallbackResult.this.getSQLText();
    }

    @Override
    public java.util.Date getStartTime() {
      return LoadCallbackResult.this.getStartTime();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return LoadCallbackResult.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return LoadCallbackResult.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return LoadCallbackResult.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return LoadCallbackResult.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return LoadCallbackResult.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return LoadCallbackResult.this.refresh();
    }

    @Override
    public void remove() {
      LoadCallbackResult.this.remove();
    }

    @Override
    public void setAffectedRowCount(int value) {
      // Forwarding keeps the outer int parameter, so a null can't be set this way either.
      LoadCallbackResult.this.setAffectedRowCount(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      LoadCallbackResult.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      LoadCallbackResult.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      LoadCallbackResult.this.setCreateUser(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      LoadCallbackResult.this.setEndTime(value);
    }

    @Override
    public void setExecutionOrder(int value) {
      LoadCallbackResult.this.setExecutionOrder(value);
    }

    @Override
    public void setLoadCallback(entity.LoadCallback value) {
      LoadCallbackResult.this.setLoadCallback(value);
    }

    @Override
    public void setName(java.lang.String value) {
      LoadCallbackResult.this.setName(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      // Ends in the keyable delegate through the outer setPublicID, not in a field write.
      LoadCallbackResult.this.setPublicID(value);
    }

    @Override
    public void setSQLText(java.lang.String value) {
      LoadCallbackResult.this.setSQLText(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      LoadCallbackResult.this.setStartTime(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      LoadCallbackResult.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      LoadCallbackResult.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Ends in the versionable delegate through the outer touch.
      LoadCallbackResult.this.touch();
    }

  }
}
