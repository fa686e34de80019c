/*
 * Stores one run of the database consistency check: its timing, thread count and schema-version
 * columns. Through its delegate it also gives counts and lists of DBConsistCheckQueryExec records.
 * Plain columns are read and written through a lazily built internal interface. Identity,
 * lifecycle, every query-exec aggregate and getTotalNumChecks come from implementations that a
 * cached delegate loader finds by interface name in DELEGATE_MAP. The static initializer builds
 * that map and registers a friend accessor for outside code. The inner _Internal class hands every
 * call back to the outer bean and shares its loader.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DBConsistCheckRun entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("DBConsistCheckRun")
public class DBConsistCheckRun
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean, com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods {
  /**
   * Declared first so that, under textual static initialization order, each property cache below
   * receives a non-null TYPE.
   */
  public static final EntityTypeReference<DBConsistCheckRun> TYPE = new EntityIntrinsicTypeReference<DBConsistCheckRun>("entity.DBConsistCheckRun");
  /**
   * Each property name string must match the entity's property exactly, since nothing checks it at
   * compile time. Every property in this class uses the column cache; none is a link or a typekey.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PUBLICID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PublicID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  /**
   * setTotalNumChecks writes through this reference, while getTotalNumChecks asks the delegate
   * instead of reading it.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TOTALNUMCHECKS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TotalNumChecks");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DURATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Duration");
  /**
   * This and the four other schema-version references back Integer getters and setters. Because
   * the setters take Integer, null can be passed, unlike setNumberOfThreads, which takes an int.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXTENSIONSSCHEMAVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExtensionsSchemaVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MAJORSCHEMAVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MajorSchemaVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MINORSCHEMAVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MinorSchemaVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMBEROFTHREADS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NumberOfThreads");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLATFORMMAJORSCHEMAVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PlatformMajorSchemaVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PLATFORMMINORSCHEMAVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PlatformMinorSchemaVersion");
  /**
   * Built on the first __getDelegateManager call and then kept; _Internal returns this same
   * loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Built on the first __getInternalInterface call; every direct field read and write in this
   * class goes through it.
   */
  private com.elnovio._generated.entity.DBConsistCheckRunInternal _internal;

  public DBConsistCheckRun() {
    // The current transaction serves as the BundleProvider, so the new run is created in that
    // transaction's bundle.
    this(gw.transaction.Transaction.getCurrent());
  }

  public DBConsistCheckRun(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // Casting null to Void picks the empty constructor; an uncast null would be ambiguous between
    // it and this one. The bundle setup follows on the bare object.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the object without a bundle and without initNewBeanInstance. The friend accessor's
   * newEmptyInstance relies on this constructor.
   */
  protected DBConsistCheckRun(java.lang.Void dummy) {
  }

  protected com.elnovio._generated.entity.DBConsistCheckRunInternal __createInternalInterface() {
    // A new _Internal per call; callers normally go through __getInternalInterface, which keeps
    // the first one.
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // The first call builds the loader from this bean and the map from __getDelegateMap(), and
    // every later call reuses it. Because the method is final, the caching cannot be overridden.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Consulted only while the loader is being built, so an override must be in place before this
   * bean's first delegated call.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.DBConsistCheckRunInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * One map for all runs, set once when the class initializes.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // All eight interface names map to DBConsistCheckRunImpl. For example, getNumErrorExecs asks
    // for the DBConsistCheckRunPublicMethods name, and isNew asks for the KeyableBeanPublicMethods
    // name; both get an implementation from that class name.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.database.impl.DBConsistCheckRunImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.database.impl.DBConsistCheckRunImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.database.impl.DBConsistCheckRunImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.database.impl.DBConsistCheckRunImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.database.impl.DBConsistCheckRunImpl");
    mapping.put("com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods","com.elnovio.pl.domain.database.impl.DBConsistCheckRunImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.database.impl.DBConsistCheckRunImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.database.impl.DBConsistCheckRunImpl");
    // Set before the accessor is registered, so validateImplementations in the accessor never
    // reads an unassigned map.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(DBConsistCheckRun.class,mapping);
    // Exposes this class's private lookups to outside code: delegates by interface name, the
    // internal interface, bare instances and a check of the map.
    com.elnovio._generated.entity.DBConsistCheckRunInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<DBConsistCheckRun,com.elnovio._generated.entity.DBConsistCheckRunInternal>() {
      @Override
      public Object getImplementation( DBConsistCheckRun dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.DBConsistCheckRunInternal getInternalInterface( DBConsistCheckRun dlvBean ) {
        // Returns null for a null bean instead of throwing on the call below.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public DBConsistCheckRun newEmptyInstance() {
        // Produces an instance with no bundle, built through the Void constructor.
        return new DBConsistCheckRun( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated calls look up the implementation by interface-name string and cast it. A name absent
   * from DELEGATE_MAP, or a class that does not implement the interface, only fails at run time.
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
   * The list of DBConsistCheckQueryExec records comes from the DBConsistCheckRunPublicMethods
   * delegate; no field of this bean holds it.
   */
  public java.util.List<entity.DBConsistCheckQueryExec> getAllQueryExecs() {
    return ((com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods"))
    .getAllQueryExecs();
  }

  public java.lang.String getDescription() {
    // String fields here are read with getFieldValueForCodegen, while the numeric, date and key
    // fields use getFieldValue.
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public java.math.BigDecimal getDuration() {
    return (java.math.BigDecimal)__getInternalInterface().getFieldValue(DURATION_PROP.get());
  }

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  /**
   * Returns the stored value cast to Integer. If another type were stored, the cast would throw
   * ClassCastException.
   */
  public java.lang.Integer getExtensionsSchemaVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(EXTENSIONSSCHEMAVERSION_PROP.get());
  }

  /**
   * Comes from the delegate; getId just below reads ID_PROP from field storage.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.lang.Integer getMajorSchemaVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(MAJORSCHEMAVERSION_PROP.get());
  }

  public java.lang.Integer getMinorSchemaVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(MINORSCHEMAVERSION_PROP.get());
  }

  /**
   * This and the four counts after it come from the same delegate and return primitive int, not
   * the boxed Integer the column getters return.
   */
  public int getNumAllExec() {
    return ((com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods"))
    .getNumAllExec();
  }

  public int getNumErrorExecs() {
    return ((com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods"))
    .getNumErrorExecs();
  }

  public int getNumExecsFinished() {
    return ((com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods"))
    .getNumExecsFinished();
  }

  public int getNumExecsInProgress() {
    return ((com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods"))
    .getNumExecsInProgress();
  }

  public int getNumExecsNotStarted() {
    return ((com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods"))
    .getNumExecsNotStarted();
  }

  /**
   * Returns Integer, while setNumberOfThreads takes an int; a stored null can be read back, but it
   * cannot be written through that setter.
   */
  public java.lang.Integer getNumberOfThreads() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(NUMBEROFTHREADS_PROP.get());
  }

  public java.lang.Integer getPlatformMajorSchemaVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(PLATFORMMAJORSCHEMAVERSION_PROP.get());
  }

  public java.lang.Integer getPlatformMinorSchemaVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(PLATFORMMINORSCHEMAVERSION_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Supplied by the delegate as a list of DBConsistCheckQueryExec. getNumErrorExecs is a separate
   * delegated call, not derived here from this list.
   */
  public java.util.List<entity.DBConsistCheckQueryExec> getQueryExecsWithErrors() {
    return ((com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods"))
    .getQueryExecsWithErrors();
  }

  public java.util.Date getStartTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTTIME_PROP.get());
  }

  /**
   * Read from the delegate even though setTotalNumChecks writes the TotalNumChecks field directly.
   * Code that sets the field and reads it back gets whatever the delegate returns.
   */
  public java.lang.Integer getTotalNumChecks() {
    return ((com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.database.DBConsistCheckRunPublicMethods"))
    .getTotalNumChecks();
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

  public void setDescription(java.lang.String value) {
    // Only the Description setter uses setFieldValueForCodegen; all the other direct setters here
    // use setFieldValue.
    __getInternalInterface().setFieldValueForCodegen(DESCRIPTION_PROP.get(),value);
  }

  public void setDuration(java.math.BigDecimal value) {
    __getInternalInterface().setFieldValue(DURATION_PROP.get(),value);
  }

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  public void setExtensionsSchemaVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(EXTENSIONSSCHEMAVERSION_PROP.get(),value);
  }

  public void setMajorSchemaVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(MAJORSCHEMAVERSION_PROP.get(),value);
  }

  public void setMinorSchemaVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(MINORSCHEMAVERSION_PROP.get(),value);
  }

  public void setNumberOfThreads(int value) {
    // Takes a primitive int, so this setter cannot store null in the field.
    __getInternalInterface().setFieldValue(NUMBEROFTHREADS_PROP.get(),value);
  }

  public void setPlatformMajorSchemaVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(PLATFORMMAJORSCHEMAVERSION_PROP.get(),value);
  }

  public void setPlatformMinorSchemaVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(PLATFORMMINORSCHEMAVERSION_PROP.get(),value);
  }

  /**
   * The only setter in this class that goes through a delegate; PUBLICID_PROP is not used by
   * either public-ID accessor.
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
   * Writes the column directly with an int, while the matching getter is delegated and returns
   * Integer.
   */
  public void setTotalNumChecks(int value) {
    __getInternalInterface().setFieldValue(TOTALNUMCHECKS_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.DBConsistCheckRunInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // Shares the outer bean's loader, so this view and the bean resolve delegates through one
      // cached loader.
      return DBConsistCheckRun.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // Each override below calls the outer method of the same name. Routing to field storage or a
      // delegate is therefore decided only in the outer class.
      return DBConsistCheckRun.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return DBConsistCheckRun.this.downcast(value);
    }

    @Override
    public java.util.List<entity.DBConsistCheckQueryExec> getAllQueryExecs() {
      // Reaches the outer getAllQueryExecs and so the delegate.
      return DBConsistCheckRun.this.getAllQueryExecs();
    }

    @Override
    public java.lang.String getDescription() {
      return DBConsistCheckRun.this.getDescription();
    }

    @Override
    public java.math.BigDecimal getDuration() {
      return DBConsistCheckRun.this.getDuration();
    }

    @Override
    public java.util.Date getEndTime() {
      return DBConsistCheckRun.this.getEndTime();
    }

    @Override
    public java.lang.Integer getExtensionsSchemaVersion() {
      return DBConsistCheckRun.this.getExtensionsSchemaVersion();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return DBConsistCheckRun.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return DBConsistCheckRun.this.getId();
    }

    @Override
    public java.lang.Integer getMajorSchemaVersion() {
      return DBConsistCheckRun.this.getMajorSchemaVersion();
    }

    @Override
    public java.lang.Integer getMinorSchemaVersion() {
      return DBConsistCheckRun.this.getMinorSchemaVersion();
    }

    @Override
    public int getNumAllExec() {
      // Forwards to the outer count, which the delegate computes.
      return DBConsistCheckRun.this.getNumAllExec();
    }

    @Override
    public int getNumErrorExecs() {
      return DBConsistCheckRun.this.getNumErrorExecs();
    }

    @Override
    public int getNumExecsFinished() {
      return DBConsistCheckRun.this.getNumExecsFinished();
    }

    @Override
    public int getNumExecsInProgress() {
      return DBConsistCheckRun.this.getNumExecsInProgress();
    }

    @Override
    public int getNumExecsNotStarted() {
      return DBConsistCheckRun.this.getNumExecsNotStarted();
    }

    @Override
    public java.lang.Integer getNumberOfThreads() {
      return DBConsistCheckRun.this.getNumberOfThreads();
    }

    @Override
    public java.lang.Integer getPlatformMajorSchemaVersion() {
      return DBConsistCheckRun.this.getPlatformMajorSchemaVersion();
    }

    @Override
    public java.lang.Integer getPlatformMinorSchemaVersion() {
      return DBConsistCheckRun.this.getPlatformMinorSchemaVersion();
    }

    @Override
    public java.lang.String getPublicID() {
      return DBConsistCheckRun.this.getPublicID();
    }

    @Override
    public java.util.List<entity.DBConsistCheckQueryExec> getQueryExecsWithErrors() {
      return DBConsistCheckRun.this.getQueryExecsWithErrors();
    }

    @Override
    public java.util.Date getStartTime() {
      return DBConsistCheckRun.this.getStartTime();
    }

    @Override
    public java.lang.Integer getTotalNumChecks() {
      // Through the outer method this reaches the delegate, not the TotalNumChecks field.
      return DBConsistCheckRun.this.getTotalNumChecks();
    }

    @Override
    public boolean isNew() {
      return DBConsistCheckRun.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return DBConsistCheckRun.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return DBConsistCheckRun.this.refresh();
    }

    @Override
    public void remove() {
      DBConsistCheckRun.this.remove();
    }

    @Override
    public void setDescription(java.lang.String value) {
      DBConsistCheckRun.this.setDescription(value);
    }

    @Override
    public void setDuration(java.math.BigDecimal value) {
      DBConsistCheckRun.this.setDuration(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      DBConsistCheckRun.this.setEndTime(value);
    }

    @Override
    public void setExtensionsSchemaVersion(java.lang.Integer value) {
      DBConsistCheckRun.this.setExtensionsSchemaVersion(value);
    }

    @Override
    public void setMajorSchemaVersion(java.lang.Integer value) {
      DBConsistCheckRun.this.setMajorSchemaVersion(value);
    }

    @Override
    public void setMinorSchemaVersion(java.lang.Integer value) {
      DBConsistCheckRun.this.setMinorSchemaVersion(value);
    }

    @Override
    public void setNumberOfThreads(int value) {
      // Passes the int unchanged to the outer setter.
      DBConsistCheckRun.this.setNumberOfThreads(value);
    }

    @Override
    public void setPlatformMajorSchemaVersion(java.lang.Integer value) {
      DBConsistCheckRun.this.setPlatformMajorSchemaVersion(value);
    }

    @Override
    public void setPlatformMinorSchemaVersion(java.lang.Integer value) {
      DBConsistCheckRun.this.setPlatformMinorSchemaVersion(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      DBConsistCheckRun.this.setPublicID(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      DBConsistCheckRun.this.setStartTime(value);
    }

    @Override
    public void setTotalNumChecks(int value) {
      // Reaches the outer setter, which writes the field directly.
      DBConsistCheckRun.this.setTotalNumChecks(value);
    }

  }
}
