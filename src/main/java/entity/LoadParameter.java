/*
 * Represents one named parameter with a string value as a persistent bean. It is linked to a load
 * command and carries creation and update times and users. Name and value are read and written
 * through the ForCodegen variants of the internal view's field accessors, while the other columns
 * use getFieldValue and setFieldValue, all keyed by the static property references. Identity,
 * copy, refresh, remove and touch calls go to the implementation that the lazily built
 * DelegateLoader finds through DELEGATE_MAP. A static block fills that map and registers a friend
 * accessor for the internal view, the delegates and empty instances.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadParameter entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("LoadParameter")
public class LoadParameter
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Editable {
  /**
   * Must precede every _PROP field, because static fields initialize in textual order and each
   * property cache is built from TYPE.
   */
  public static final EntityTypeReference<LoadParameter> TYPE = new EntityIntrinsicTypeReference<LoadParameter>("entity.LoadParameter");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  /**
   * ParameterName and ParameterValue are the two properties whose getters and setters use the
   * ForCodegen accessors.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PARAMETERNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParameterName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PARAMETERVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParameterValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Declared last among the property references yet still initialized before the static block,
   * which comes later in the file. Only setLoadCommand uses it.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> LOADCOMMAND_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadCommand");
  /**
   * Filled on the first __getDelegateManager call and reused after that.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Filled on the first __getInternalInterface call and reused after that.
   */
  private com.elnovio._generated.entity.LoadParameterInternal _internal;

  /**
   * Uses the current transaction as the bundle provider. A null current transaction fails at
   * getBundle in the next constructor.
   */
  public LoadParameter() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Chains to the Void constructor and then registers the bean with its provider's bundle, passing
   * no extra arguments.
   */
  public LoadParameter(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean unregistered; newEmptyInstance relies on this to build a bare instance.
   */
  protected LoadParameter(java.lang.Void dummy) {
  }

  protected com.elnovio._generated.entity.LoadParameterInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * The first call builds the loader from __getDelegateMap(); later calls return the cached one.
   * Being final, subclasses cannot change the caching.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Read only once per bean, because __getDelegateManager caches the loader it builds from this
   * value.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Lazily creates the view that every field getter and setter uses.
   */
  protected com.elnovio._generated.entity.LoadParameterInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Every interface name maps to the same implementation class, so all delegated calls reach one
    // implementation type. The names passed to getImplementation below are taken from these keys.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Binds the mapping to LoadParameter.class before the friend accessor that reads it is
    // registered.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(LoadParameter.class,mapping);
    // Runs once at class initialization and registers how other code reaches this entity's
    // internals.
    com.elnovio._generated.entity.LoadParameterInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<LoadParameter,com.elnovio._generated.entity.LoadParameterInternal>() {
      @Override
      public Object getImplementation( LoadParameter dlvBean, String delegatedType ) {
        // A null bean throws here, because the loader is fetched from the bean itself.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.LoadParameterInternal getInternalInterface( LoadParameter dlvBean ) {
        // Returns null for a null bean rather than throwing.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public LoadParameter newEmptyInstance() {
        // The instance has no bundle from this call, because the Void constructor skips
        // initNewBeanInstance.
        return new LoadParameter( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the class names in DELEGATE_MAP, not anything held by a bean.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Looks up the KeyableBeanPublicMethods implementation, casts it and calls copy; a cast mismatch
   * throws ClassCastException.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the internal keyable entry of the map, which isTemporary uses as well.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Getters return the stored value cast to the declared wrapper type, so null passes through
   * unchanged.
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
   * Goes through the delegate, while getId reads the Id column through ID_PROP.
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
   * The value comes from getFieldValueForCodegen, the counterpart of the setter's
   * setFieldValueForCodegen.
   */
  public java.lang.String getParameterName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(PARAMETERNAME_PROP.get());
  }

  public java.lang.String getParameterValue() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(PARAMETERVALUE_PROP.get());
  }

  /**
   * PublicID has no property reference here; the delegate handles both reading and writing it.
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
   * Has no return value; the effect depends on the keyable delegate.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Every setter in this entity takes a reference type, so each one can pass null to the field
   * store.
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
   * The only write path for the LoadCommand link; the class has no getter for it.
   */
  public void setLoadCommand(entity.LoadCommand value) {
    __getInternalInterface().setFieldValue(LOADCOMMAND_PROP.get(),value);
  }

  /**
   * Pairs with getParameterName, since both use the ForCodegen accessors.
   */
  public void setParameterName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(PARAMETERNAME_PROP.get(),value);
  }

  public void setParameterValue(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(PARAMETERVALUE_PROP.get(),value);
  }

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
   * Uses the VersionablePublicMethods entry, unlike the other delegated calls, which use the
   * keyable entries.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.LoadParameterInternal {
    /**
     * Hands back the outer bean's loader so the bean and its view share delegates.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return LoadParameter.this.__getDelegateManager();
    }

    /**
     * Each override below calls the outer method of the same name. Field storage comes from the
     * inherited getFieldValue and setFieldValue, which are not forwarded.
     */
    @Override
    public entity.KeyableBean copy() {
      return LoadParameter.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return LoadParameter.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return LoadParameter.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return LoadParameter.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return LoadParameter.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return LoadParameter.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return LoadParameter.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return LoadParameter.this.getId();
    }

    /**
     * Forwarding keeps the ForCodegen read path that the outer getter uses.
     */
    @Override
    public java.lang.String getParameterName() {
      return LoadParameter.this.getParameterName();
    }

    @Override
    public java.lang.String getParameterValue() {
      return LoadParameter.this.getParameterValue();
    }

    @Override
    public java.lang.String getPublicID() {
      return LoadParameter.this.getPublicID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return LoadParameter.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return LoadParameter.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return LoadParameter.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return LoadParameter.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return LoadParameter.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return LoadParameter.this.refresh();
    }

    @Override
    public void remove() {
      LoadParameter.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      LoadParameter.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      LoadParameter.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      LoadParameter.this.setCreateUser(value);
    }

    /**
     * Exposes the outer-only LoadCommand write to holders of the internal view.
     */
    @Override
    public void setLoadCommand(entity.LoadCommand value) {
      LoadParameter.this.setLoadCommand(value);
    }

    @Override
    public void setParameterName(java.lang.String value) {
      LoadParameter.this.setParameterName(value);
    }

    @Override
    public void setParameterValue(java.lang.String value) {
      LoadParameter.this.setParameterValue(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      LoadParameter.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      LoadParameter.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      LoadParameter.this.setUpdateUser(value);
    }

    /**
     * Forwards to the outer touch, which uses the shared versioning delegate.
     */
    @Override
    public void touch() {
      LoadParameter.this.touch();
    }

  }
}
