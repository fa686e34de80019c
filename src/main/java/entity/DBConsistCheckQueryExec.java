/*
 * Maps one stored query-execution record of a database consistency check onto typed Java
 * properties. Column getters, and most setters, read or write the bean's field storage through a
 * lazily built internal interface, keyed by the static property references. Identity, lifecycle
 * and four string setters are handled differently: a lazily built delegate loader resolves them by
 * interface name through DELEGATE_MAP. The static initializer fills that map and registers a
 * friend accessor. Through that accessor, code outside the class reaches the delegates, the
 * internal interface and a bare instance. The inner _Internal class hands each call back to the
 * outer bean.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DBConsistCheckQueryExec entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("DBConsistCheckQueryExec")
public class DBConsistCheckQueryExec
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean, com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods {
  /**
   * Static fields initialize in textual order, so TYPE is set before the property references below
   * pass it to their caches.
   */
  public static final EntityTypeReference<DBConsistCheckQueryExec> TYPE = new EntityIntrinsicTypeReference<DBConsistCheckQueryExec>("entity.DBConsistCheckQueryExec");
  /**
   * Each reference pairs TYPE with a property name string, and getters call get() on it at every
   * access. The name must match the entity's property exactly, because the compiler cannot check a
   * string. The cache class follows the property kind: typekey here, link for DBConsistCheckRun,
   * column for all the rest.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> CONSISTENCYCHECKTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ConsistencyCheckType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> DBCONSISTCHECKRUN_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "DBConsistCheckRun");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMROWS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NumRows");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> QUERYTEXT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "QueryText");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> QUERYTOIDENTIFYROWS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "QueryToIdentifyRows");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SQLFAILUREMSG_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SQLFailureMsg");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TABLENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TableName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DURATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Duration");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FINGERPRINT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Fingerprint");
  /**
   * Backs getId, which reads the field storage directly. getID instead asks the
   * KeyableBeanPublicMethods delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DBCONSISTCHECKRUNID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DBConsistCheckRunID");
  /**
   * Null until the first __getDelegateManager call, then reused for this bean's lifetime;
   * _Internal hands out this same loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call; every direct field getter and setter goes
   * through the object stored here.
   */
  private com.elnovio._generated.entity.DBConsistCheckQueryExecInternal _internal;

  /**
   * Uses the current transaction as the BundleProvider for the constructor below, so the new bean
   * joins that transaction's bundle.
   */
  public DBConsistCheckQueryExec() {
    this(gw.transaction.Transaction.getCurrent());
  }

  public DBConsistCheckQueryExec(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The cast selects the empty Void constructor. A bare null would match both this constructor
    // and the Void one, and Java would reject the call as ambiguous.
    this((java.lang.Void)null);
    // Runs after the bare object exists and passes it, the provider's bundle and an empty argument
    // list to BeanProxy.initNewBeanInstance.
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no setup, so an object built here, as newEmptyInstance builds it, has no bundle and has
   * not gone through initNewBeanInstance. The Void parameter only gives the constructor a distinct
   * signature.
   */
  protected DBConsistCheckQueryExec(java.lang.Void dummy) {
  }

  /**
   * Returns a fresh _Internal on each call. Only __getInternalInterface caches the result, so a
   * direct call bypasses that cache.
   */
  protected com.elnovio._generated.entity.DBConsistCheckQueryExecInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Lazy: the first call builds the loader from this bean and __getDelegateMap(), and later calls
   * return the stored loader. The method is final, so a subclass can change only the map it is
   * built from, not the caching.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Read only when the loader is first built. A subclass override therefore has no effect once
   * __getDelegateManager has run for this bean.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.DBConsistCheckQueryExecInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Shared by all instances and assigned exactly once, in the static block below.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are the interface names that accessors pass to getImplementation, and values name the
    // implementing class. All eight keys here point at DBConsistCheckQueryExecImpl. So copy(),
    // which asks for the KeyableBeanPublicMethods name, and setQueryText, which asks for the
    // DBConsistCheckQueryExecPublicMethods name, both resolve to that one class name.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.database.impl.DBConsistCheckQueryExecImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.database.impl.DBConsistCheckQueryExecImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.database.impl.DBConsistCheckQueryExecImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.database.impl.DBConsistCheckQueryExecImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.database.impl.DBConsistCheckQueryExecImpl");
    mapping.put("com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods","com.elnovio.pl.domain.database.impl.DBConsistCheckQueryExecImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.database.impl.DBConsistCheckQueryExecImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.database.impl.DBConsistCheckQueryExecImpl");
    // Assigned before the accessor below is registered, so the accessor's validateImplementations
    // finds the map set whenever it is called.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(DBConsistCheckQueryExec.class,mapping);
    // Registers four hooks for code outside this class: delegate lookup by interface name, the
    // cached internal interface, an uninitialized instance and map validation.
    com.elnovio._generated.entity.DBConsistCheckQueryExecInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<DBConsistCheckQueryExec,com.elnovio._generated.entity.DBConsistCheckQueryExecInternal>() {
      @Override
      public Object getImplementation( DBConsistCheckQueryExec dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.DBConsistCheckQueryExecInternal getInternalInterface( DBConsistCheckQueryExec dlvBean ) {
        // A null bean yields null here rather than a NullPointerException from the dereference
        // below.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public DBConsistCheckQueryExec newEmptyInstance() {
        // Goes through the Void constructor, so the instance gets no bundle and no
        // initNewBeanInstance call.
        return new DBConsistCheckQueryExec( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Every delegated method follows this shape: look up the implementation by an interface-name
   * string, cast it to that interface, then call it. The string must equal a key in DELEGATE_MAP,
   * and the named class must implement the interface, or the cast fails at run time.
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
   * Field getters cast the stored value to their declared type, so a stored value of another type
   * throws ClassCastException here. String-typed getters use getFieldValueForCodegen, while the
   * others use getFieldValue.
   */
  public typekey.ConsistencyCheckType getConsistencyCheckType() {
    return (typekey.ConsistencyCheckType)__getInternalInterface().getFieldValue(CONSISTENCYCHECKTYPE_PROP.get());
  }

  public java.lang.String getDescription() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public java.math.BigDecimal getDuration() {
    return (java.math.BigDecimal)__getInternalInterface().getFieldValue(DURATION_PROP.get());
  }

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  public java.lang.String getFingerprint() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(FINGERPRINT_PROP.get());
  }

  /**
   * Not the same path as getId below: this value comes from the delegate, while getId reads
   * ID_PROP from field storage.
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
   * Returns the boxed Integer, while setNumRows takes a primitive int, which cannot be null.
   */
  public java.lang.Integer getNumRows() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(NUMROWS_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.String getQueryText() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(QUERYTEXT_PROP.get());
  }

  public java.lang.String getQueryToIdentifyRows() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(QUERYTOIDENTIFYROWS_PROP.get());
  }

  public java.lang.String getSQLFailureMsg() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(SQLFAILUREMSG_PROP.get());
  }

  public java.util.Date getStartTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTTIME_PROP.get());
  }

  public java.lang.String getTableName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(TABLENAME_PROP.get());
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

  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Accepts any Object; getConsistencyCheckType casts whatever it reads back to
   * typekey.ConsistencyCheckType.
   */
  public void setConsistencyCheckType(java.lang.Object value) {
    __getInternalInterface().setFieldValue(CONSISTENCYCHECKTYPE_PROP.get(),value);
  }

  /**
   * The run link and its key column each have their own setter, and this class declares no getter
   * for either.
   */
  public void setDBConsistCheckRun(entity.DBConsistCheckRun value) {
    __getInternalInterface().setFieldValue(DBCONSISTCHECKRUN_PROP.get(),value);
  }

  public void setDBConsistCheckRunID(gw.pl.persistence.core.Key value) {
    __getInternalInterface().setFieldValue(DBCONSISTCHECKRUNID_PROP.get(),value);
  }

  /**
   * This setter and those for QueryText, QueryToIdentifyRows and SQLFailureMsg go to the
   * DBConsistCheckQueryExecPublicMethods delegate, yet their getters read the field directly. Any
   * handling of the value on write therefore lives in that delegate.
   */
  public void setDescription(java.lang.String value) {
    ((com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods"))
    .setDescription(value);
  }

  public void setDuration(java.math.BigDecimal value) {
    __getInternalInterface().setFieldValue(DURATION_PROP.get(),value);
  }

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  public void setFingerprint(java.lang.String value) {
    // Writes through setFieldValueForCodegen, the same call family getFingerprint reads with.
    // setDescription, for a field of the same kind, goes to the delegate instead.
    __getInternalInterface().setFieldValueForCodegen(FINGERPRINT_PROP.get(),value);
  }

  public void setNumRows(int value) {
    __getInternalInterface().setFieldValue(NUMROWS_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setQueryText(java.lang.String value) {
    ((com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods"))
    .setQueryText(value);
  }

  public void setQueryToIdentifyRows(java.lang.String value) {
    ((com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods"))
    .setQueryToIdentifyRows(value);
  }

  public void setSQLFailureMsg(java.lang.String value) {
    ((com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.database.DBConsistCheckQueryExecPublicMethods"))
    .setSQLFailureMsg(value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  /**
   * Accepts any Object, while getTableName casts the stored value to String.
   */
  public void setTableName(java.lang.Object value) {
    __getInternalInterface().setFieldValue(TABLENAME_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.DBConsistCheckQueryExecInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // Returns the outer bean's loader, so lookups made through this view and through the bean
      // use one loader and one map.
      return DBConsistCheckQueryExec.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // Like every override below, this forwards to the outer method of the same name. Whether a
      // call reaches field storage or a delegate is decided only in the outer class.
      return DBConsistCheckQueryExec.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return DBConsistCheckQueryExec.this.downcast(value);
    }

    @Override
    public typekey.ConsistencyCheckType getConsistencyCheckType() {
      return DBConsistCheckQueryExec.this.getConsistencyCheckType();
    }

    @Override
    public java.lang.String getDescription() {
      return DBConsistCheckQueryExec.this.getDescription();
    }

    @Override
    public java.math.BigDecimal getDuration() {
      return DBConsistCheckQueryExec.this.getDuration();
    }

    @Override
    public java.util.Date getEndTime() {
      return DBConsistCheckQueryExec.this.getEndTime();
    }

    @Override
    public java.lang.String getFingerprint() {
      return DBConsistCheckQueryExec.this.getFingerprint();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return DBConsistCheckQueryExec.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return DBConsistCheckQueryExec.this.getId();
    }

    @Override
    public java.lang.Integer getNumRows() {
      return DBConsistCheckQueryExec.this.getNumRows();
    }

    @Override
    public java.lang.String getPublicID() {
      return DBConsistCheckQueryExec.this.getPublicID();
    }

    @Override
    public java.lang.String getQueryText() {
      return DBConsistCheckQueryExec.this.getQueryText();
    }

    @Override
    public java.lang.String getQueryToIdentifyRows() {
      return DBConsistCheckQueryExec.this.getQueryToIdentifyRows();
    }

    @Override
    public java.lang.String getSQLFailureMsg() {
      return DBConsistCheckQueryExec.this.getSQLFailureMsg();
    }

    @Override
    public java.util.Date getStartTime() {
      return DBConsistCheckQueryExec.this.getStartTime();
    }

    @Override
    public java.lang.String getTableName() {
      return DBConsistCheckQueryExec.this.getTableName();
    }

    @Override
    public boolean isNew() {
      return DBConsistCheckQueryExec.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return DBConsistCheckQueryExec.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return DBConsistCheckQueryExec.this.refresh();
    }

    @Override
    public void remove() {
      DBConsistCheckQueryExec.this.remove();
    }

    @Override
    public void setConsistencyCheckType(java.lang.Object value) {
      DBConsistCheckQueryExec.this.setConsistencyCheckType(value);
    }

    @Override
    public void setDBConsistCheckRun(entity.DBConsistCheckRun value) {
      DBConsistCheckQueryExec.this.setDBConsistCheckRun(value);
    }

    @Override
    public void setDBConsistCheckRunID(gw.pl.persistence.core.Key value) {
      DBConsistCheckQueryExec.this.setDBConsistCheckRunID(value);
    }

    @Override
    public void setDescription(java.lang.String value) {
      // Reaches the outer setDescription and so the delegate, not field storage.
      DBConsistCheckQueryExec.this.setDescription(value);
    }

    @Override
    public void setDuration(java.math.BigDecimal value) {
      DBConsistCheckQueryExec.this.setDuration(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      DBConsistCheckQueryExec.this.setEndTime(value);
    }

    @Override
    public void setFingerprint(java.lang.String value) {
      DBConsistCheckQueryExec.this.setFingerprint(value);
    }

    @Override
    public void setNumRows(int value) {
      // Passes the primitive int through unchanged to the outer setter.
      DBConsistCheckQueryExec.this.setNumRows(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      DBConsistCheckQueryExec.this.setPublicID(value);
    }

    @Override
    public void setQueryText(java.lang.String value) {
      DBConsistCheckQueryExec.this.setQueryText(value);
    }

    @Override
    public void setQueryToIdentifyRows(java.lang.String value) {
      DBConsistCheckQueryExec.this.setQueryToIdentifyRows(value);
    }

    @Override
    public void setSQLFailureMsg(java.lang.String value) {
      DBConsistCheckQueryExec.this.setSQLFailureMsg(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      DBConsistCheckQueryExec.this.setStartTime(value);
    }

    @Override
    public void setTableName(java.lang.Object value) {
      DBConsistCheckQueryExec.this.setTableName(value);
    }

  }
}
