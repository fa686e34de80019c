/*
 * Defines a persistent entity class that records a set of application, platform and extensions
 * version numbers. Column values are read and written through a lazily created internal view
 * (`_Internal`). Bean-level operations such as `copy`, `refresh`, `remove`, ID lookup and `touch`
 * go through a lazily created delegate loader, which finds an implementation by interface name in
 * the static `DELEGATE_MAP`. The static initializer builds that map and registers a friend
 * accessor. Framework code uses the accessor to reach delegates, the internal view, or a bare
 * instance made without bundle setup. Both lazy objects are created on first use and then kept for
 * the life of the instance.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpgradeDatamodelInfo entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("UpgradeDatamodelInfo")
public class UpgradeDatamodelInfo
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Editable, com.elnovio.commons.metadata.internal.version.MetadataVersionProvider {
  /**
   * Declared before every `_PROP` constant because static fields initialize in textual order, and
   * each property cache below is built from `TYPE`. Moving it lower would hand those caches a null
   * type.
   */
  public static final EntityTypeReference<UpgradeDatamodelInfo> TYPE = new EntityIntrinsicTypeReference<UpgradeDatamodelInfo>("entity.UpgradeDatamodelInfo");
  /**
   * Each `_PROP` is a cache that resolves a column's property info by the exact name string given.
   * Getters and setters call `.get()` on every access rather than holding the result. The short
   * "Vers" names are the only version columns that get setters here.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> APPLICATIONMAJORVERS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ApplicationMajorVers");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> APPLICATIONMINORVERS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ApplicationMinorVers");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXTENSIONSVERS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExtensionsVers");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLATFORMMAJORVERS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PlatformMajorVers");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLATFORMMINORVERS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PlatformMinorVers");
  /**
   * The long "Version" properties sit alongside the short "Vers" ones as separate columns. The
   * class reads them but never writes them, since no setter exists for any of them.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> APPLICATIONMAJORVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ApplicationMajorVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> APPLICATIONMINORVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ApplicationMinorVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * `CreateUser` is a link property, so its getter yields the linked `User` bean. `CreateUserID`
   * below is a plain column holding that user's key.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXTENSIONSVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExtensionsVersion");
  /**
   * Backs `getId`, which reads the column directly. `getID` instead asks the
   * `KeyableBeanPublicMethods` delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLATFORMMAJORVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PlatformMajorVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLATFORMMINORVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PlatformMinorVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Read through `getFieldValueForCodegen` rather than `getFieldValue`, unlike every other column
   * here, and it has no setter.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> VERSIONSTRING_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "VersionString");
  /**
   * Null until `__getDelegateManager` first runs; after that, the same loader serves this bean and
   * its `_Internal` view.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until `__getInternalInterface` first runs; every field getter and setter goes through
   * this one view.
   */
  private com.elnovio._generated.entity.UpgradeDatamodelInfoInternal _internal;

  /**
   * Uses the current transaction as the bundle provider, so the new bean joins whatever bundle
   * that transaction supplies.
   */
  public UpgradeDatamodelInfo() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Chains to the do-nothing `Void` constructor first, then lets `BeanProxy` initialize this as a
   * new bean in the provider's bundle, passing an empty argument list.
   */
  public UpgradeDatamodelInfo(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Performs no initialization. It backs both the bundle constructor and `newEmptyInstance`, which
   * yields an instance with no bundle setup.
   */
  protected UpgradeDatamodelInfo(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view, called once by `__getInternalInterface`. Overriding it changes
   * which view every field accessor uses.
   */
  protected com.elnovio._generated.entity.UpgradeDatamodelInfoInternal __createInternalInterface() {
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
   * Returns the one static map shared by all instances of this class.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * The first call creates and caches the view; later calls return the same object.
   */
  protected com.elnovio._generated.entity.UpgradeDatamodelInfoInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned only in the static block below, before the friend accessor that refers to it is
   * registered.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Maps each delegated interface name to the class that implements it. All eight entries name
    // the same editable-bean proxy class, so every delegated call lands on that proxy type.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Binds the name mapping to this class.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(UpgradeDatamodelInfo.class,mapping);
    // Runs once, when the class initializes. It hands the framework a way to reach this class's
    // protected members without exposing them publicly.
    com.elnovio._generated.entity.UpgradeDatamodelInfoInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<UpgradeDatamodelInfo,com.elnovio._generated.entity.UpgradeDatamodelInfoInternal>() {
      @Override
      public Object getImplementation( UpgradeDatamodelInfo dlvBean, String delegatedType ) {
        // `delegatedType` is an interface name string and must match a key in the mapping above.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.UpgradeDatamodelInfoInternal getInternalInterface( UpgradeDatamodelInfo dlvBean ) {
        // A null bean gives a null view instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public UpgradeDatamodelInfo newEmptyInstance() {
        // Skips bundle initialization, producing a bare instance.
        return new UpgradeDatamodelInfo( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * The name string passed to `getImplementation` must equal a mapping key. The result is cast to
   * the same interface, so the string and the cast must change together.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Goes through the internal-methods interface, not the public one used by `copy`.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * The stored value is cast to `Integer` and then unboxed to `int`. A null column value therefore
   * throws NullPointerException here, and the same holds for every int getter.
   */
  public int getApplicationMajorVers() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(APPLICATIONMAJORVERS_PROP.get());
  }

  public int getApplicationMajorVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(APPLICATIONMAJORVERSION_PROP.get());
  }

  public int getApplicationMinorVers() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(APPLICATIONMINORVERS_PROP.get());
  }

  public int getApplicationMinorVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(APPLICATIONMINORVERSION_PROP.get());
  }

  /**
   * Returns the boxed `Integer` unchanged, so a null version passes through to the caller.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  /**
   * Returns the linked `User` through the link property. Use `getCreateUserID` when only the key
   * is needed.
   */
  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  public int getExtensionsVers() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(EXTENSIONSVERS_PROP.get());
  }

  public int getExtensionsVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(EXTENSIONSVERSION_PROP.get());
  }

  /**
   * Answered by the delegate, whereas `getId` below reads the `Id` column directly. Both return a
   * `Key`.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public int getPlatformMajorVers() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(PLATFORMMAJORVERS_PROP.get());
  }

  public int getPlatformMajorVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(PLATFORMMAJORVERSION_PROP.get());
  }

  public int getPlatformMinorVers() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(PLATFORMMINORVERS_PROP.get());
  }

  public int getPlatformMinorVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(PLATFORMMINORVERSION_PROP.get());
  }

  /**
   * Answered by the delegate; no public-ID column is declared in this class.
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

  /**
   * The only getter that uses `getFieldValueForCodegen`.
   */
  public java.lang.String getVersionString() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(VERSIONSTRING_PROP.get());
  }

  /**
   * Answered by the public-methods delegate, while `isTemporary` uses the internal-methods one.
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
   * The `int` is boxed before it reaches `setFieldValue`, so this setter can never store null.
   * `setBeanVersion` below can.
   */
  public void setApplicationMajorVers(int value) {
    __getInternalInterface().setFieldValue(APPLICATIONMAJORVERS_PROP.get(),value);
  }

  public void setApplicationMinorVers(int value) {
    __getInternalInterface().setFieldValue(APPLICATIONMINORVERS_PROP.get(),value);
  }

  /**
   * Takes an `Integer`, so null is accepted and stored.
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

  public void setExtensionsVers(int value) {
    __getInternalInterface().setFieldValue(EXTENSIONSVERS_PROP.get(),value);
  }

  public void setPlatformMajorVers(int value) {
    __getInternalInterface().setFieldValue(PLATFORMMAJORVERS_PROP.get(),value);
  }

  public void setPlatformMinorVers(int value) {
    __getInternalInterface().setFieldValue(PLATFORMMINORVERS_PROP.get(),value);
  }

  /**
   * Goes to the delegate, not to a column.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * The only call that goes through `VersionablePublicMethods`.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.UpgradeDatamodelInfoInternal {
    /**
     * Returns the outer bean's loader, so the bean and its view share one set of delegate
     * instances.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return UpgradeDatamodelInfo.this.__getDelegateManager();
    }

    /**
     * Every method of this view forwards to the outer bean. Field reads therefore loop back
     * through `__getInternalInterface` into the inherited `getFieldValue`/`setFieldValue`.
     */
    @Override
    public entity.KeyableBean copy() {
      return UpgradeDatamodelInfo.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return UpgradeDatamodelInfo.this.downcast(value);
    }

    @Override
    public int getApplicationMajorVers() {
      return UpgradeDatamodelInfo.this.getApplicationMajorVers();
    }

    @Override
    public int getApplicationMajorVersion() {
      return UpgradeDatamodelInfo.this.getApplicationMajorVersion();
    }

    @Override
    public int getApplicationMinorVers() {
      return UpgradeDatamodelInfo.this.getApplicationMinorVers();
    }

    @Override
    public int getApplicationMinorVersion() {
      return UpgradeDatamodelInfo.this.getApplicationMinorVersion();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return UpgradeDatamodelInfo.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return UpgradeDatamodelInfo.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return UpgradeDatamodelInfo.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return UpgradeDatamodelInfo.this.getCreateUserID();
    }

    @Override
    public int getExtensionsVers() {
      return UpgradeDatamodelInfo.this.getExtensionsVers();
    }

    @Override
    public int getExtensionsVersion() {
      return UpgradeDatamodelInfo.this.getExtensionsVersion();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return UpgradeDatamodelInfo.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return UpgradeDatamodelInfo.this.getId();
    }

    @Override
    public int getPlatformMajorVers() {
      return UpgradeDatamodelInfo.this.getPlatformMajorVers();
    }

    @Override
    public int getPlatformMajorVersion() {
      return UpgradeDatamodelInfo.this.getPlatformMajorVersion();
    }

    @Override
    public int getPlatformMinorVers() {
      return UpgradeDatamodelInfo.this.getPlatformMinorVers();
    }

    @Override
    public int getPlatformMinorVersion() {
      return UpgradeDatamodelInfo.this.getPlatformMinorVersion();
    }

    @Override
    public java.lang.String getPublicID() {
      return UpgradeDatamodelInfo.this.getPublicID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return UpgradeDatamodelInfo.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return UpgradeDatamodelInfo.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return UpgradeDatamodelInfo.this.getUpdateUserID();
    }

    @Override
    public java.lang.String getVersionString() {
      return UpgradeDatamodelInfo.this.getVersionString();
    }

    @Override
    public boolean isNew() {
      return UpgradeDatamodelInfo.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return UpgradeDatamodelInfo.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return UpgradeDatamodelInfo.this.refresh();
    }

    @Override
    public void remove() {
      UpgradeDatamodelInfo.this.remove();
    }

    @Override
    public void setApplicationMajorVers(int value) {
      UpgradeDatamodelInfo.this.setApplicationMajorVers(value);
    }

    @Override
    public void setApplicationMinorVers(int value) {
      UpgradeDatamodelInfo.this.setApplicationMinorVers(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      UpgradeDatamodelInfo.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      UpgradeDatamodelInfo.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      UpgradeDatamodelInfo.this.setCreateUser(value);
    }

    @Override
    public void setExtensionsVers(int value) {
      UpgradeDatamodelInfo.this.setExtensionsVers(value);
    }

    @Override
    public void setPlatformMajorVers(int value) {
      UpgradeDatamodelInfo.this.setPlatformMajorVers(value);
    }

    @Override
    public void setPlatformMinorVers(int value) {
      UpgradeDatamodelInfo.this.setPlatformMinorVers(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      UpgradeDatamodelInfo.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      UpgradeDatamodelInfo.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      UpgradeDatamodelInfo.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      UpgradeDatamodelInfo.this.touch();
    }

  }
}
