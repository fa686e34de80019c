/*
 * Represents a load command as a bean. Its column, link, typekey and array values are read and
 * written through a lazily built internal interface, keyed by the static property references.
 * Identity, lifecycle and the ordered-query methods are instead looked up by interface name in a
 * delegate loader, which resolves them through DELEGATE_MAP. The static initializer builds that
 * map and registers a friend accessor, so framework code can reach the delegates, the internal
 * view and empty instances. Both lazy fields start null and are filled on first use. The inner
 * _Internal class routes each call back to the outer bean, so both views share one state.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadCommand entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("LoadCommand")
public class LoadCommand
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean, com.elnovio.pl.domain.staging.LoadCommandPublicMethods {
  /**
   * Type reference for this entity, passed as the owner of each property reference below so that
   * each one resolves its property on this type.
   */
  public static final EntityTypeReference<LoadCommand> TYPE = new EntityIntrinsicTypeReference<LoadCommand>("entity.LoadCommand");
  /**
   * Each *_PROP constant pairs this type with a property name string and resolves the property
   * info on get(). The accessors pass that info to the internal interface, so changing a name
   * string changes which stored value the matching getters and setters touch.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * Array properties such as this one come back from their getters as typed arrays. Elements of
   * this one are added one at a time through addToParameterNameValuePairs, which calls
   * addArrayElement, rather than through a setter.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> PARAMETERNAMEVALUEPAIRS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "ParameterNameValuePairs");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> CALLBACKS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "Callbacks");
  /**
   * Link property. getCallingUser casts its value to User, and setCallingUserID writes a key to
   * this same property.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CALLINGUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CallingUser");
  /**
   * Typekey property holding a LoadCommandType, read and written by getCommandType and
   * setCommandType.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> COMMANDTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "CommandType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> ENCRYPTTABLES_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "EncryptTables");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ERRORCOUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ErrorCount");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> INSERTSELECTS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "InsertSelects");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> INTEGRITYCHECKS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "IntegrityChecks");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RECREATEINDEXES_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RecreateIndexes");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> ROWCOUNTS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "RowCounts");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> STEPS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "Steps");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> UPDATEDBSTATISTICSCOMMANDS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "UpdateDBStatisticsCommands");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CALLINGUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CallingUserID");
  /**
   * Delegate loader, null until the first __getDelegateManager call creates it. The delegated
   * methods, the friend accessor and _Internal all go through this one instance.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Internal view, null until __getInternalInterface builds it through __createInternalInterface.
   * Field getters and setters read and write through it.
   */
  private com.elnovio._generated.entity.LoadCommandInternal _internal;

  /**
   * Creates a new bean in the current transaction's bundle by passing that transaction as the
   * bundle provider to the next constructor.
   */
  public LoadCommand() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Builds the bare object through the Void constructor, then has the bean proxy initialise it as
   * a new instance in the provider's bundle with an empty argument list. The bundle is read once
   * here, so the bean joins whichever bundle the provider returns at this moment.
   */
  public LoadCommand(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does nothing, leaving both lazy fields null and the bean outside any bundle. The Void
   * parameter only sets it apart from the public constructors. newEmptyInstance in the friend
   * accessor uses it to make shells that the framework fills itself.
   */
  protected LoadCommand(java.lang.Void dummy) {
  }

  /**
   * Factory hook for the internal view, called once by __getInternalInterface. A subclass can
   * override it to supply its own LoadCommandInternal.
   */
  protected com.elnovio._generated.entity.LoadCommandInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Creates the loader on the first call from this bean and whatever __getDelegateMap returns,
   * then reuses it. Because the method is final, subclasses can change which map is used but not
   * how the loader is cached.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map. A subclass override changes delegation only if it is in place
   * before the first delegated call, since the loader captures the map once.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Builds the internal view on the first call and returns the same object afterwards, so every
   * field read and write goes through one instance.
   */
  protected com.elnovio._generated.entity.LoadCommandInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Maps interface names to the class that implements them for this entity. It is filled once in
   * the static block below and shared by all instances.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // The map gets eight entries, each naming LoadCommandImpl, so that class serves every
    // delegated call, from bean internals to the ordered queries. Keys are full interface names
    // and must match, character for character, the strings the delegating methods pass to
    // getImplementation.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.staging.impl.LoadCommandImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.staging.impl.LoadCommandImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.staging.impl.LoadCommandImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.staging.impl.LoadCommandImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.staging.impl.LoadCommandImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.staging.impl.LoadCommandImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.staging.impl.LoadCommandImpl");
    mapping.put("com.elnovio.pl.domain.staging.LoadCommandPublicMethods","com.elnovio.pl.domain.staging.impl.LoadCommandImpl");
    // Turns the mapping into the DelegateMap for this class; the HashMap is not touched again
    // after this line.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(LoadCommand.class,mapping);
    // Registers hooks that let framework code reach this bean's delegates, internal view and empty
    // instances without public methods. This runs during class initialisation after DELEGATE_MAP
    // is assigned, so validateImplementations sees the complete map.
    com.elnovio._generated.entity.LoadCommandInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<LoadCommand,com.elnovio._generated.entity.LoadCommandInternal>() {
      @Override
      public Object getImplementation( LoadCommand dlvBean, String delegatedType ) {
        // Goes through the bean's own lazily built loader, so a first call here creates that
        // loader.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.LoadCommandInternal getInternalInterface( LoadCommand dlvBean ) {
        // A null bean yields a null internal view instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public LoadCommand newEmptyInstance() {
        // Uses the Void constructor, so the instance is not initialised in any bundle.
        return new LoadCommand( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the shared static map rather than any single instance.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Appends one LoadParameter to the ParameterNameValuePairs array through the internal view.
   */
  public void addToParameterNameValuePairs(entity.LoadParameter value) {
    __getInternalInterface().addArrayElement(PARAMETERNAMEVALUEPAIRS_PROP.get(),value);
  }

  /**
   * Delegated methods like this one fetch the implementation registered under the named interface
   * and call the same method on it. The name string must be a key in DELEGATE_MAP.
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
   * Field getters like this one read the stored value by its property info and cast it to the
   * declared type. A stored value of another type fails with ClassCastException.
   */
  public entity.LoadCallback[] getCallbacks() {
    return (entity.LoadCallback[])__getInternalInterface().getFieldValue(CALLBACKS_PROP.get());
  }

  public entity.User getCallingUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CALLINGUSER_PROP.get());
  }

  public typekey.LoadCommandType getCommandType() {
    return (typekey.LoadCommandType)__getInternalInterface().getFieldValue(COMMANDTYPE_PROP.get());
  }

  /**
   * Reads through getFieldValueForCodegen rather than getFieldValue, unlike the other getters in
   * this class.
   */
  public java.lang.String getDescription() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public entity.LoadEncryptTable[] getEncryptTables() {
    return (entity.LoadEncryptTable[])__getInternalInterface().getFieldValue(ENCRYPTTABLES_PROP.get());
  }

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  /**
   * Returns the boxed value, so an unset count comes back as null. setErrorCount takes a primitive
   * int and boxes it when storing.
   */
  public java.lang.Integer getErrorCount() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(ERRORCOUNT_PROP.get());
  }

  /**
   * getID asks the KeyableBeanPublicMethods delegate, while getId below reads the ID column
   * straight through the internal view; the two take separate paths.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public entity.LoadInsertSelect[] getInsertSelects() {
    return (entity.LoadInsertSelect[])__getInternalInterface().getFieldValue(INSERTSELECTS_PROP.get());
  }

  public entity.LoadIntegrityCheck[] getIntegrityChecks() {
    return (entity.LoadIntegrityCheck[])__getInternalInterface().getFieldValue(INTEGRITYCHECKS_PROP.get());
  }

  /**
   * The four ordered getters all come from the LoadCommandPublicMethods delegate. Callbacks come
   * back as an array, while inserts, integrity checks and row counts come back as query results.
   */
  public entity.LoadCallback[] getOrderedCallbacks() {
    return ((com.elnovio.pl.domain.staging.LoadCommandPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.staging.LoadCommandPublicMethods"))
    .getOrderedCallbacks();
  }

  public gw.api.database.IQueryBeanResult<entity.LoadInsertSelect> getOrderedInserts() {
    return ((com.elnovio.pl.domain.staging.LoadCommandPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.staging.LoadCommandPublicMethods"))
    .getOrderedInserts();
  }

  public gw.api.database.IQueryBeanResult<entity.LoadIntegrityCheck> getOrderedIntegrityChecks() {
    return ((com.elnovio.pl.domain.staging.LoadCommandPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.staging.LoadCommandPublicMethods"))
    .getOrderedIntegrityChecks();
  }

  public gw.api.database.IQueryBeanResult<entity.LoadRowCount> getOrderedRowCounts() {
    return ((com.elnovio.pl.domain.staging.LoadCommandPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.staging.LoadCommandPublicMethods"))
    .getOrderedRowCounts();
  }

  public entity.LoadParameter[] getParameterNameValuePairs() {
    return (entity.LoadParameter[])__getInternalInterface().getFieldValue(PARAMETERNAMEVALUEPAIRS_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Stored boxed as a Long that may be null, while setRecreateIndexes takes a primitive long.
   */
  public java.lang.Long getRecreateIndexes() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(RECREATEINDEXES_PROP.get());
  }

  public entity.LoadRowCount[] getRowCounts() {
    return (entity.LoadRowCount[])__getInternalInterface().getFieldValue(ROWCOUNTS_PROP.get());
  }

  public java.util.Date getStartTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTTIME_PROP.get());
  }

  public entity.LoadStep[] getSteps() {
    return (entity.LoadStep[])__getInternalInterface().getFieldValue(STEPS_PROP.get());
  }

  public entity.UpdateDBStatisticsCommand[] getUpdateDBStatisticsCommands() {
    return (entity.UpdateDBStatisticsCommand[])__getInternalInterface().getFieldValue(UPDATEDBSTATISTICSCOMMANDS_PROP.get());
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
   * The delegate performs the removal; nothing is returned here.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Writes the given key to the CallingUser link property, the same property that getCallingUser
   * reads back as a User.
   */
  public void setCallingUserID(gw.pl.persistence.core.Key value) {
    __getInternalInterface().setFieldValue(CALLINGUSER_PROP.get(),value);
  }

  /**
   * Setters like this one store the value under its property info through the internal view.
   */
  public void setCommandType(typekey.LoadCommandType value) {
    __getInternalInterface().setFieldValue(COMMANDTYPE_PROP.get(),value);
  }

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  public void setErrorCount(int value) {
    __getInternalInterface().setFieldValue(ERRORCOUNT_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setRecreateIndexes(long value) {
    __getInternalInterface().setFieldValue(RECREATEINDEXES_PROP.get(),value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.LoadCommandInternal {
    /**
     * Returns the outer bean's loader, so the internal view and the bean share one set of delegate
     * implementations instead of building a second.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return LoadCommand.this.__getDelegateManager();
    }

    /**
     * Each override below forwards to the outer method of the same name, so a change to a field
     * path or a delegate only needs making in the outer class.
     */
    @Override
    public void addToParameterNameValuePairs(entity.LoadParameter value) {
      LoadCommand.this.addToParameterNameValuePairs(value);
    }

    @Override
    public entity.KeyableBean copy() {
      return LoadCommand.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return LoadCommand.this.downcast(value);
    }

    @Override
    public entity.LoadCallback[] getCallbacks() {
      return LoadCommand.this.getCallbacks();
    }

    @Override
    public entity.User getCallingUser() {
      return LoadCommand.this.getCallingUser();
    }

    @Override
    public typekey.LoadCommandType getCommandType() {
      return LoadCommand.this.getCommandType();
    }

    @Override
    public java.lang.String getDescription() {
      return LoadCommand.this.getDescription();
    }

    @Override
    public entity.LoadEncryptTable[] getEncryptTables() {
      return LoadCommand.this.getEncryptTables();
    }

    @Override
    public java.util.Date getEndTime() {
      return LoadCommand.this.getEndTime();
    }

    @Override
    public java.lang.Integer getErrorCount() {
      return LoadCommand.this.getErrorCount();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return LoadCommand.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return LoadCommand.this.getId();
    }

    @Override
    public entity.LoadInsertSelect[] getInsertSelects() {
      return LoadCommand.this.getInsertSelects();
    }

    @Override
    public entity.LoadIntegrityCheck[] getIntegrityChecks() {
      return LoadCommand.this.getIntegrityChecks();
    }

    @Override
    public entity.LoadCallback[] getOrderedCallbacks() {
      return LoadCommand.this.getOrderedCallbacks();
    }

    @Override
    public gw.api.database.IQueryBeanResult<entity.LoadInsertSelect> getOrderedInserts() {
      return LoadCommand.this.getOrderedInserts();
    }

    @Override
    public gw.api.database.IQueryBeanResult<entity.LoadIntegrityCheck> getOrderedIntegrityChecks() {
      return LoadCommand.this.getOrderedIntegrityChecks();
    }

    @Override
    public gw.api.database.IQueryBeanResult<entity.LoadRowCount> getOrderedRowCounts() {
      return LoadCommand.this.getOrderedRowCounts();
    }

    @Override
    public entity.LoadParameter[] getParameterNameValuePairs() {
      return LoadCommand.this.getParameterNameValuePairs();
    }

    @Override
    public java.lang.String getPublicID() {
      return LoadCommand.this.getPublicID();
    }

    @Override
    public java.lang.Long getRecreateIndexes() {
      return LoadCommand.this.getRecreateIndexes();
    }

    @Override
    public entity.LoadRowCount[] getRowCounts() {
      return LoadCommand.this.getRowCounts();
    }

    @Override
    public java.util.Date getStartTime() {
      return LoadCommand.this.getStartTime();
    }

    @Override
    public entity.LoadStep[] getSteps() {
      return LoadCommand.this.getSteps();
    }

    @Override
    public entity.UpdateDBStatisticsCommand[] getUpdateDBStatisticsCommands() {
      return LoadCommand.this.getUpdateDBStatisticsCommands();
    }

    @Override
    public boolean isNew() {
      return LoadCommand.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return LoadCommand.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return LoadCommand.this.refresh();
    }

    @Override
    public void remove() {
      LoadCommand.this.remove();
    }

    @Override
    public void setCallingUserID(gw.pl.persistence.core.Key value) {
      LoadCommand.this.setCallingUserID(value);
    }

    @Override
    public void setCommandType(typekey.LoadCommandType value) {
      LoadCommand.this.setCommandType(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      LoadCommand.this.setEndTime(value);
    }

    @Override
    public void setErrorCount(int value) {
      LoadCommand.this.setErrorCount(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      LoadCommand.this.setPublicID(value);
    }

    @Override
    public void setRecreateIndexes(long value) {
      LoadCommand.this.setRecreateIndexes(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      LoadCommand.this.setStartTime(value);
    }

  }
}
