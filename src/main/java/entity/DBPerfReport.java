/*
 * Defines the DBPerfReport persistent entity: a type reference, one property-info reference per
 * named column or link, and getters and setters for them. Plain field accessors read and write
 * values through a lazily built internal view (_Internal) that is bound to this instance.
 * Bean-level operations such as copy, getID, remove and touch instead look up an implementation
 * object by interface name in a DelegateLoader, cast it and call it. The static initializer builds
 * the name-to-implementation DelegateMap first and then registers a friend accessor that other
 * persistence code uses to reach the delegates, the internal view and empty instances. Both public
 * constructors pass through the do-nothing Void constructor and then initialize the bean against a
 * bundle.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DBPerfReport entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("DBPerfReport")
public class DBPerfReport
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Editable {
  /**
   * Resolved by the name "entity.DBPerfReport". Every *_PROP below is built from this TYPE plus a
   * property name, so it must be assigned before them, and textual order guarantees that.
   */
  public static final EntityTypeReference<DBPerfReport> TYPE = new EntityIntrinsicTypeReference<DBPerfReport>("entity.DBPerfReport");
  /**
   * Accessors call get() on these references each time they run, instead of holding a
   * property-info object in the bean.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ERRORMESSAGES_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ErrorMessages");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PUBLICID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PublicID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Status");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser and UpdateUser use the link cache because their getters return entity.User beans.
   * The separate CreateUserID and UpdateUserID column references return the matching Key values.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PERFDOWNLOAD_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PerfDownload");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until the first bean-level call. __getDelegateManager then creates it once and reuses it
   * for the life of the instance.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first field access. __getInternalInterface creates it once through
   * __createInternalInterface.
   */
  private com.elnovio._generated.entity.DBPerfReportInternal _internal;

  /**
   * Uses the current transaction as the bundle provider, so the new bean joins whatever bundle
   * that transaction supplies.
   */
  public DBPerfReport() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the Void constructor first so no setup happens twice, then hands this bean, the
   * provider's bundle and an empty argument list to BeanProxy to initialize it as a new instance.
   */
  public DBPerfReport(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no initialization. newEmptyInstance uses it to get an instance without the BeanProxy
   * new-bean setup that the public constructors perform.
   */
  protected DBPerfReport(java.lang.Void dummy) {
  }

  /**
   * Called only from __getInternalInterface. A subclass can override it to supply a different
   * internal view, and the result is cached in _internal.
   */
  protected com.elnovio._generated.entity.DBPerfReportInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so every caller, including _Internal, shares the one loader. It is built from this bean
   * and whatever __getDelegateMap returns at the first call.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * The loader reads this only once, at creation, so an override takes effect only if it is in
   * place before the first delegated call.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Lazy creation means an instance obtained by any constructor gets its view on first use. For
   * example, getStatus on a fresh bean creates _internal and then reads the Status field through
   * it.
   */
  protected com.elnovio._generated.entity.DBPerfReportInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned exactly once, in the static block below, before the friend accessor is registered.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are interface names and values are implementation class names. All eight entries point
    // to the same editable-bean proxy class. The key strings must match, character for character,
    // the names passed to getImplementation in the accessors below.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // The map has to exist before the accessor is registered, because the accessor's
    // validateImplementations reads DELEGATE_MAP.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(DBPerfReport.class,mapping);
    // Registers the friend accessor through which other persistence code reaches this class's
    // protected delegate manager and internal view.
    com.elnovio._generated.entity.DBPerfReportInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<DBPerfReport,com.elnovio._generated.entity.DBPerfReportInternal>() {
      @Override
      public Object getImplementation( DBPerfReport dlvBean, String delegatedType ) {
        // Forwards to the bean's shared loader, so friend code and this class's own delegated
        // methods get the same implementation object for a given type name.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.DBPerfReportInternal getInternalInterface( DBPerfReport dlvBean ) {
        // A null bean yields a null internal view instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public DBPerfReport newEmptyInstance() {
        // Skips bundle initialization. The caller receives a bare instance whose internal view and
        // delegate loader are still unbuilt.
        return new DBPerfReport( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Delegates validation of the name-to-class entries to the map itself.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Looks up the KeyableBeanPublicMethods implementation by name, casts it and calls copy. The
   * other delegated methods below follow the same lookup-cast-call pattern with their own
   * interface names.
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

  /**
   * Each getter fetches the raw Object stored for the property and casts it to the declared type.
   * A stored value of another type would fail here with ClassCastException.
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
   * Description and ErrorMessages are read with getFieldValueForCodegen, while the other plain
   * columns use getFieldValue. Their setters are paired the same way.
   */
  public java.lang.String getDescription() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  public java.lang.String getErrorMessages() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ERRORMESSAGES_PROP.get());
  }

  /**
   * getID goes through the KeyableBeanPublicMethods delegate, whereas getId below reads the ID
   * column directly from the field values. The two paths are separate, so changes to one do not
   * carry over to the other.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public gw.lang.Blob getPerfDownload() {
    return (gw.lang.Blob)__getInternalInterface().getFieldValue(PERFDOWNLOAD_PROP.get());
  }

  /**
   * Served by the delegate rather than read from the field values directly.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.util.Date getStartTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTTIME_PROP.get());
  }

  public java.lang.Integer getStatus() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(STATUS_PROP.get());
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
   * isNew comes from the public keyable-bean delegate. isTemporary, below, comes from the internal
   * keyable-bean methods delegate, which is a different map key.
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
   * Setters store the value under the property reference through the internal view. This class
   * offers no setters for ID, CreateUserID or UpdateUserID.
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
   * Writes with setFieldValueForCodegen, matching the getter for Description.
   */
  public void setDescription(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(DESCRIPTION_PROP.get(),value);
  }

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  public void setErrorMessages(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ERRORMESSAGES_PROP.get(),value);
  }

  public void setPerfDownload(gw.lang.Blob value) {
    __getInternalInterface().setFieldValue(PERFDOWNLOAD_PROP.get(),value);
  }

  /**
   * Like getPublicID, this goes through the delegate rather than writing the field directly.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  /**
   * Status is stored as a nullable Integer, so passing null is accepted by the signature.
   */
  public void setStatus(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(STATUS_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * The only method routed through VersionablePublicMethods. It depends on the map entry for that
   * interface added in the static block.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.DBPerfReportInternal {
    /**
     * Returns the outer bean's loader, so the internal view and the bean never hold separate
     * delegate instances.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return DBPerfReport.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // This and every method below forward to the outer instance. A call made through the
      // internal view therefore takes exactly the same field or delegate path as the public
      // method.
      return DBPerfReport.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return DBPerfReport.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return DBPerfReport.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return DBPerfReport.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return DBPerfReport.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return DBPerfReport.this.getCreateUserID();
    }

    @Override
    public java.lang.String getDescription() {
      return DBPerfReport.this.getDescription();
    }

    @Override
    public java.util.Date getEndTime() {
      return DBPerfReport.this.getEndTime();
    }

    @Override
    public java.lang.String getErrorMessages() {
      return DBPerfReport.this.getErrorMessages();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Forwards to the delegate-backed getID, not to the column-backed getId that follows.
      return DBPerfReport.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return DBPerfReport.this.getId();
    }

    @Override
    public gw.lang.Blob getPerfDownload() {
      return DBPerfReport.this.getPerfDownload();
    }

    @Override
    public java.lang.String getPublicID() {
      return DBPerfReport.this.getPublicID();
    }

    @Override
    public java.util.Date getStartTime() {
      return DBPerfReport.this.getStartTime();
    }

    @Override
    public java.lang.Integer getStatus() {
      return DBPerfReport.this.getStatus();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return DBPerfReport.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return DBPerfReport.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return DBPerfReport.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return DBPerfReport.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return DBPerfReport.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return DBPerfReport.this.refresh();
    }

    @Override
    public void remove() {
      // Forwards to the outer remove, which runs the KeyableBeanPublicMethods delegate.
      DBPerfReport.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      DBPerfReport.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      DBPerfReport.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      DBPerfReport.this.setCreateUser(value);
    }

    @Override
    public void setDescription(java.lang.String value) {
      DBPerfReport.this.setDescription(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      DBPerfReport.this.setEndTime(value);
    }

    @Override
    public void setErrorMessages(java.lang.String value) {
      DBPerfReport.this.setErrorMessages(value);
    }

    @Override
    public void setPerfDownload(gw.lang.Blob value) {
      DBPerfReport.this.setPerfDownload(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      // Ends in the delegate's setPublicID, not in a direct field write.
      DBPerfReport.this.setPublicID(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      DBPerfReport.this.setStartTime(value);
    }

    @Override
    public void setStatus(java.lang.Integer value) {
      DBPerfReport.this.setStatus(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      DBPerfReport.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      DBPerfReport.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Ends in the VersionablePublicMethods delegate through the outer touch.
      DBPerfReport.this.touch();
    }

  }
}
