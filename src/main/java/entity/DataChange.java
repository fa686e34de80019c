/*
 * Presents one data-change record as a typed bean. Column reads and writes go through a lazily
 * created internal interface keyed by the static property references. Execution, immediate discard
 * and key-level actions are looked up by interface name in a per-instance DelegateLoader built
 * from DELEGATE_MAP. In this entity every map entry names the same implementation, DataChangeImpl.
 * The static initializer registers a friend accessor for outside code, and the inner _Internal
 * view shares the outer bean's loader and forwards calls back to the outer instance.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DataChange entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("DataChange")
public class DataChange
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean, com.elnovio.pl.domain.history.DataChangePublicMethods {
  /**
   * Every property reference below is built from this TYPE, so all of them resolve against the
   * entity named by this string.
   */
  public static final EntityTypeReference<DataChange> TYPE = new EntityIntrinsicTypeReference<DataChange>("entity.DataChange");
  /**
   * CreateUser and ExecuteUser are links to User and use the link variant; CreateUserID is the
   * matching column reference for the creating user.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXTERNALREFERENCE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExternalReference");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> GOSU_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Gosu");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RESULT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Result");
  /**
   * The only typekey property here; getStatus casts what it reads to DataChangeStatus.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Status");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateDate");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXECUTEDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecuteDate");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> EXECUTEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "ExecuteUser");
  /**
   * Null until __getDelegateManager first runs, then shared with the _Internal view.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until __getInternalInterface first runs; all field access passes through it.
   */
  private com.elnovio._generated.entity.DataChangeInternal _internal;

  /**
   * Uses the current transaction as the BundleProvider, so the new bean joins that bundle.
   */
  public DataChange() {
    this(gw.transaction.Transaction.getCurrent());
  }

  public DataChange(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The Void cast picks the empty constructor; a bare null would be ambiguous between the two
    // single-argument constructors.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean without a bundle; newEmptyInstance relies on this.
   */
  protected DataChange(java.lang.Void dummy) {
  }

  protected com.elnovio._generated.entity.DataChangeInternal __createInternalInterface() {
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // Built on the first delegated call from whatever __getDelegateMap returns then, and reused
    // afterwards.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.DataChangeInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // All eight interface keys map to DataChangeImpl. A lookup by any of these names, including
    // DataChangePublicMethods for execute and discardImmediate, resolves to that class.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.history.impl.DataChangeImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.history.impl.DataChangeImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.history.impl.DataChangeImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.history.impl.DataChangeImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.history.impl.DataChangeImpl");
    mapping.put("com.elnovio.pl.domain.history.DataChangePublicMethods","com.elnovio.pl.domain.history.impl.DataChangeImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.history.impl.DataChangeImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.history.impl.DataChangeImpl");
    // Assigned before the accessor is registered, so validateImplementations always finds the map
    // set.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(DataChange.class,mapping);
    com.elnovio._generated.entity.DataChangeInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<DataChange,com.elnovio._generated.entity.DataChangeInternal>() {
      @Override
      public Object getImplementation( DataChange dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.DataChangeInternal getInternalInterface( DataChange dlvBean ) {
        // A null bean gives a null internal interface rather than a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public DataChange newEmptyInstance() {
        // Skips initNewBeanInstance, so the bean comes back with no bundle attached.
        return new DataChange( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Goes to the DataChangePublicMethods delegate, which this class also implements directly as an
   * interface.
   */
  public void discardImmediate() {
    ((com.elnovio.pl.domain.history.DataChangePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.history.DataChangePublicMethods"))
    .discardImmediate();
  }

  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Runs through the same DataChangePublicMethods delegate as discardImmediate.
   */
  public void execute() {
    ((com.elnovio.pl.domain.history.DataChangePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.history.DataChangePublicMethods"))
    .execute();
  }

  /**
   * Reads the link property and casts it to User. getCreateUserID below reads the separate ID
   * column as a Key.
   */
  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  /**
   * ExternalReference, Gosu and Result are read with getFieldValueForCodegen, and the string
   * setters use setFieldValueForCodegen. setResult, however, uses plain setFieldValue.
   */
  public java.lang.String getExternalReference() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(EXTERNALREFERENCE_PROP.get());
  }

  public java.lang.String getGosu() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(GOSU_PROP.get());
  }

  /**
   * getID goes to the delegate, while getId below reads the Id column directly.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Casts to String, so a non-String Result value would throw ClassCastException here.
   */
  public java.lang.String getResult() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(RESULT_PROP.get());
  }

  public typekey.DataChangeStatus getStatus() {
    return (typekey.DataChangeStatus)__getInternalInterface().getFieldValue(STATUS_PROP.get());
  }

  /**
   * isNew and isTemporary use two different interface keys, but here both resolve to
   * DataChangeImpl.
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
   * CreateDate, Description, ExecuteDate and ExecuteUser have setters but no getters in this
   * class; writes go straight to their property references.
   */
  public void setCreateDate(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATEDATE_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  public void setDescription(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(DESCRIPTION_PROP.get(),value);
  }

  public void setExecuteDate(java.util.Date value) {
    __getInternalInterface().setFieldValue(EXECUTEDATE_PROP.get(),value);
  }

  public void setExecuteUser(entity.User value) {
    __getInternalInterface().setFieldValue(EXECUTEUSER_PROP.get(),value);
  }

  public void setExternalReference(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(EXTERNALREFERENCE_PROP.get(),value);
  }

  public void setGosu(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(GOSU_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  /**
   * Takes any Object and stores it through setFieldValue unchanged, while getResult reads the
   * column back with a String cast.
   */
  public void setResult(java.lang.Object value) {
    __getInternalInterface().setFieldValue(RESULT_PROP.get(),value);
  }

  /**
   * Writes the typekey value directly, with no delegate involved.
   */
  public void setStatus(typekey.DataChangeStatus value) {
    __getInternalInterface().setFieldValue(STATUS_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.DataChangeInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // Hands back the outer bean's loader, so this view and the outer bean resolve delegates
      // through one DelegateLoader.
      return DataChange.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // DataChange.this.copy() is a virtual call, so an override in a subclass of DataChange is
      // also used through this view.
      return DataChange.this.copy();
    }

    @Override
    public void discardImmediate() {
      DataChange.this.discardImmediate();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return DataChange.this.downcast(value);
    }

    @Override
    public void execute() {
      // Forwards to the outer execute, which reaches DataChangeImpl through the shared loader.
      DataChange.this.execute();
    }

    @Override
    public java.lang.String getExternalReference() {
      return DataChange.this.getExternalReference();
    }

    @Override
    public java.lang.String getGosu() {
      return DataChange.this.getGosu();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return DataChange.this.getID();
    }

    /**
     * getID and getId are forwarded separately and keep their own routes: delegate for getID,
     * column read for getId.
     */
    @Override
    public gw.pl.persistence.core.Key getId() {
      return DataChange.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return DataChange.this.getPublicID();
    }

    @Override
    public java.lang.String getResult() {
      return DataChange.this.getResult();
    }

    @Override
    public typekey.DataChangeStatus getStatus() {
      return DataChange.this.getStatus();
    }

    @Override
    public boolean isNew() {
      return DataChange.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return DataChange.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return DataChange.this.refresh();
    }

    @Override
    public void remove() {
      DataChange.this.remove();
    }

    @Override
    public void setCreateDate(java.util.Date value) {
      DataChange.this.setCreateDate(value);
    }

    @Override
    public void setDescription(java.lang.String value) {
      DataChange.this.setDescription(value);
    }

    @Override
    public void setExecuteDate(java.util.Date value) {
      DataChange.this.setExecuteDate(value);
    }

    @Override
    public void setExecuteUser(entity.User value) {
      DataChange.this.setExecuteUser(value);
    }

    @Override
    public void setExternalReference(java.lang.String value) {
      DataChange.this.setExternalReference(value);
    }

    @Override
    public void setGosu(java.lang.String value) {
      DataChange.this.setGosu(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      DataChange.this.setPublicID(value);
    }

    /**
     * Forwards the untyped value to the outer setResult, which stores it through setFieldValue.
     */
    @Override
    public void setResult(java.lang.Object value) {
      DataChange.this.setResult(value);
    }

    /**
     * Forwarded setters end in the outer bean's setFieldValue call. _Internal declares no
     * setFieldValue itself, so there is no loop back into this view.
     */
    @Override
    public void setStatus(typekey.DataChangeStatus value) {
      DataChange.this.setStatus(value);
    }

  }
}
