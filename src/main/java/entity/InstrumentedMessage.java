/*
 * Models the InstrumentedMessage persistent entity, which also acts as a profiler data source. Its
 * timing, destination, server, name and profiler-data columns are read and written through a
 * lazily built internal view, while bean-level operations and profiler queries are looked up by
 * interface name from a per-instance delegate loader. DELEGATE_MAP, set once in the static block,
 * sends each of its eight keys to AbstractEditableBeanProxy, and the profiler methods look up the
 * "gw.api.profiler.ProfilerDataSource" key. The static block also registers a friend accessor for
 * the internal view, delegates and empty instances, and the nested _Internal class forwards every
 * call back to the outer bean.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The InstrumentedMessage entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("InstrumentedMessage")
public class InstrumentedMessage
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Editable, gw.api.profiler.ProfilerDataSource {
  /**
   * Declared ahead of the property references because static fields initialise in textual order
   * and each *_PROP below reads TYPE.
   */
  public static final EntityTypeReference<InstrumentedMessage> TYPE = new EntityIntrinsicTypeReference<InstrumentedMessage>("entity.InstrumentedMessage");
  /**
   * Each *_PROP pairs this type with a property name, and the accessors call get() on it at every
   * access for the info they pass to the internal view. DestinationID is an Integer column, while
   * ServerId and Name are Strings read through the ForCodegen path.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESTINATIONID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DestinationID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  /**
   * The ProfilerData column is read directly by getProfilerData. It is written directly only by
   * the Object overload of setProfilerData; the Blob overload goes to a delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROFILERDATA_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProfilerData");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SERVERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ServerId");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser and UpdateUser are link properties that yield a User, each stored beside a plain
   * key column with the same name plus ID.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * getId reads this column, while getID goes to the KeyableBeanPublicMethods delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until the first __getDelegateManager call, then reused for the life of this bean,
   * including by _Internal.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call. Every field accessor then goes through the
   * same object.
   */
  private com.elnovio._generated.entity.InstrumentedMessageInternal _internal;

  /**
   * Takes the current transaction as the bundle provider, so the new bean is initialised against
   * that transaction's bundle.
   */
  public InstrumentedMessage() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Java forces the this(...) call first, so the empty Void constructor runs before
   * BeanProxy.initNewBeanInstance initialises the bean with the provider's bundle and an empty
   * argument list.
   */
  public InstrumentedMessage(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Performs no initialisation. Callers must write (Void) null, because a bare null would fit both
   * this and the BundleProvider constructor and would not compile.
   */
  protected InstrumentedMessage(java.lang.Void dummy) {
  }

  /**
   * Called only from __getInternalInterface, at most once per bean, and open to subclass override.
   */
  protected com.elnovio._generated.entity.InstrumentedMessageInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Builds the loader from this bean and __getDelegateMap() on first call and returns that same
   * loader afterwards. The method is final, so this rule cannot be changed by subclasses.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the static map shared by all instances. A subclass override matters only if it is in
   * place before the loader is first built.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Creates the view on the first call and returns the same object on every later call.
   */
  protected com.elnovio._generated.entity.InstrumentedMessageInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned exactly once, in the static block, before the friend accessor that reads it is
   * registered.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // No implementation in the folders for: gw.api.profiler.ProfilerDataSource.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Keys are interface names and values the class that implements them. Every entry here names
    // AbstractEditableBeanProxy, and the key strings used by the methods below must match these
    // exactly.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // The map is built from InstrumentedMessage.class and the name mapping. It must be assigned
    // here because the field is final and static.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(InstrumentedMessage.class,mapping);
    // Runs once, at class initialisation, handing InstrumentedMessageInternalAccess an object that
    // can reach this class's protected helpers for any InstrumentedMessage.
    com.elnovio._generated.entity.InstrumentedMessageInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<InstrumentedMessage,com.elnovio._generated.entity.InstrumentedMessageInternal>() {
      @Override
      public Object getImplementation( InstrumentedMessage dlvBean, String delegatedType ) {
        // Uses the bean's own loader, creating it if needed, so outside callers share it with the
        // bean's methods.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.InstrumentedMessageInternal getInternalInterface( InstrumentedMessage dlvBean ) {
        // A null bean yields null rather than a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public InstrumentedMessage newEmptyInstance() {
        // The Void constructor gives an instance with no bundle and no BeanProxy initialisation.
        return new InstrumentedMessage( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validation is left wholly to the shared map.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated methods cast the object the loader returns for the named key to that interface and
   * call the matching method. A key string that does not fit the cast is only detected when the
   * call runs.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * downcast and isTemporary use the KeyableBeanInternalMethods key rather than the public one.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Profiler queries such as this one all look up the ProfilerDataSource key and pass their
   * arguments through unchanged.
   */
  public gw.api.profiler.GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getAggregatedQuerySummaries();
  }

  /**
   * Field getters read through the internal view and cast to the declared type. BeanVersion is a
   * boxed Integer, so unboxing a null would throw.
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
   * The String argument is passed to the delegate untouched.
   */
  public gw.api.profiler.DbmsReportZipProvider getDbmsCounterZipProvider(java.lang.String value) {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getDbmsCounterZipProvider(value);
  }

  /**
   * DestinationID comes back as a boxed Integer, so a null value cannot be unboxed safely by the
   * caller.
   */
  public java.lang.Integer getDestinationID() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(DESTINATIONID_PROP.get());
  }

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  /**
   * Name has a getter but no setter in this class, and it is read through the ForCodegen path used
   * for String columns.
   */
  public java.lang.String getName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(NAME_PROP.get());
  }

  public gw.lang.Blob getProfilerData() {
    return (gw.lang.Blob)__getInternalInterface().getFieldValue(PROFILERDATA_PROP.get());
  }

  /**
   * The no-argument form and the ProfilerStack form below use the same delegate key and differ
   * only in the argument passed on.
   */
  public gw.api.profiler.ProfilerFrameGroupSource getProfilerFrameGroupSource() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getProfilerFrameGroupSource();
  }

  public gw.api.profiler.ProfilerFrameGroupSource getProfilerFrameGroupSource(gw.api.profiler.ProfilerStack value) {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getProfilerFrameGroupSource(value);
  }

  public gw.api.profiler.ProfilerStack[] getProfilerStacks() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getProfilerStacks();
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * ServerId is read and written through the ForCodegen variants, like the other String column,
   * Name.
   */
  public java.lang.String getServerId() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(SERVERID_PROP.get());
  }

  public gw.api.profiler.StackQuerySummary[] getStackQuerySummaries() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getStackQuerySummaries();
  }

  /**
   * Returns the same element type as getAggregatedQuerySummaries, not the StackQuerySummary type
   * of getStackQuerySummaries.
   */
  public gw.api.profiler.GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(java.lang.String value) {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getStackQuerySummariesNear(value);
  }

  public gw.api.profiler.ProfilerStackGroup[] getStacksGroupedByName() {
    return ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .getStacksGroupedByName();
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
   * Setters mirror the getters, passing the value to setFieldValue with the same property info.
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

  public void setDestinationID(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(DESTINATIONID_PROP.get(),value);
  }

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  /**
   * Overloads are chosen by the argument's static type. setProfilerData(blob), with blob declared
   * as a Blob, picks this method and goes to the ProfilerDataSource delegate, while
   * setProfilerData((Object) blob) picks the overload below.
   */
  public void setProfilerData(gw.lang.Blob value) {
    ((gw.api.profiler.ProfilerDataSource)__getDelegateManager()
    .getImplementation("gw.api.profiler.ProfilerDataSource"))
    .setProfilerData(value);
  }

  /**
   * Writes the ProfilerData column directly for any value whose static type is not Blob.
   */
  public void setProfilerData(java.lang.Object value) {
    __getInternalInterface().setFieldValue(PROFILERDATA_PROP.get(),value);
  }

  /**
   * PublicID has no column reference here, so both directions go to the KeyableBeanPublicMethods
   * delegate.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setServerId(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(SERVERID_PROP.get(),value);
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
   * touch is the only method here that uses the VersionablePublicMethods key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.InstrumentedMessageInternal {
    /**
     * Returns the outer bean's loader, so the entity and its internal view share one delegate
     * manager.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return InstrumentedMessage.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // This override and those after it only forward to the same method on the outer bean, so any
      // change in behaviour belongs in the outer method.
      return InstrumentedMessage.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return InstrumentedMessage.this.downcast(value);
    }

    @Override
    public gw.api.profiler.GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries() {
      return InstrumentedMessage.this.getAggregatedQuerySummaries();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return InstrumentedMessage.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return InstrumentedMessage.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return InstrumentedMessage.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return InstrumentedMessage.this.getCreateUserID();
    }

    @Override
    public gw.api.profiler.DbmsReportZipProvider getDbmsCounterZipProvider(java.lang.String value) {
      return InstrumentedMessage.this.getDbmsCounterZipProvider(value);
    }

    @Override
    public java.lang.Integer getDestinationID() {
      return InstrumentedMessage.this.getDestinationID();
    }

    @Override
    public java.util.Date getEndTime() {
      return InstrumentedMessage.this.getEndTime();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return InstrumentedMessage.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return InstrumentedMessage.this.getId();
    }

    @Override
    public java.lang.String getName() {
      return InstrumentedMessage.this.getName();
    }

    @Override
    public gw.lang.Blob getProfilerData() {
      return InstrumentedMessage.this.getProfilerData();
    }

    @Override
    public gw.api.profiler.ProfilerFrameGroupSource getProfilerFrameGroupSource() {
      return InstrumentedMessage.this.getProfilerFrameGroupSource();
    }

    @Override
    public gw.api.profiler.ProfilerFrameGroupSource getProfilerFrameGroupSource(gw.api.profiler.ProfilerStack value) {
      return InstrumentedMessage.this.getProfilerFrameGroupSource(value);
    }

    @Override
    public gw.api.profiler.ProfilerStack[] getProfilerStacks() {
      return InstrumentedMessage.this.getProfilerStacks();
    }

    @Override
    public java.lang.String getPublicID() {
      return InstrumentedMessage.this.getPublicID();
    }

    @Override
    public java.lang.String getServerId() {
      return InstrumentedMessage.this.getServerId();
    }

    @Override
    public gw.api.profiler.StackQuerySummary[] getStackQuerySummaries() {
      return InstrumentedMessage.this.getStackQuerySummaries();
    }

    @Override
    public gw.api.profiler.GloballyAggregatedQuerySummary[] getStackQuerySummariesNear(java.lang.String value) {
      return InstrumentedMessage.this.getStackQuerySummariesNear(value);
    }

    @Override
    public gw.api.profiler.ProfilerStackGroup[] getStacksGroupedByName() {
      return InstrumentedMessage.this.getStacksGroupedByName();
    }

    @Override
    public java.util.Date getStartTime() {
      return InstrumentedMessage.this.getStartTime();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return InstrumentedMessage.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return InstrumentedMessage.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return InstrumentedMessage.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return InstrumentedMessage.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return InstrumentedMessage.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return InstrumentedMessage.this.refresh();
    }

    @Override
    public void remove() {
      InstrumentedMessage.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      InstrumentedMessage.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      InstrumentedMessage.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      InstrumentedMessage.this.setCreateUser(value);
    }

    @Override
    public void setDestinationID(java.lang.Integer value) {
      InstrumentedMessage.this.setDestinationID(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      InstrumentedMessage.this.setEndTime(value);
    }

    @Override
    public void setProfilerData(gw.lang.Blob value) {
      // value is declared as a Blob, so this reaches the outer Blob overload and its delegate.
      InstrumentedMessage.this.setProfilerData(value);
    }

    @Override
    public void setProfilerData(java.lang.Object value) {
      // value is declared as an Object, so this reaches the outer column write even when a Blob is
      // passed at run time. The call does not loop back into this view.
      InstrumentedMessage.this.setProfilerData(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      InstrumentedMessage.this.setPublicID(value);
    }

    @Override
    public void setServerId(java.lang.String value) {
      InstrumentedMessage.this.setServerId(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      InstrumentedMessage.this.setStartTime(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      InstrumentedMessage.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      InstrumentedMessage.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      InstrumentedMessage.this.touch();
    }

  }
}
