/*
 * Models one LoadEncryptTable row: a table name, the columns to encrypt, select and update
 * statements, start and end times, an affected row count, a timed chunk size, a link to a
 * LoadCommand and an array of LoadEncryptChunk children. Property getters and setters pass each
 * *_PROP descriptor to a lazily created _Internal object, whose inherited field methods do the
 * reads and writes. Identity, copy, refresh, removal and the time-ordered chunk query are looked
 * up by interface name through a lazily created DelegateLoader built from the static DELEGATE_MAP,
 * whose every key names LoadEncryptTableImpl. The static initializer also registers a friend
 * accessor that exposes the delegates, the internal view and empty instances.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadEncryptTable entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("LoadEncryptTable")
public class LoadEncryptTable
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean, com.elnovio.pl.domain.staging.LoadEncryptTablePublicMethods {
  /**
   * Identifies the entity type by the string entity.LoadEncryptTable; every *_PROP below is keyed
   * by this TYPE plus a property name, and its get() yields the property info that the accessors
   * hand to the internal interface.
   */
  public static final EntityTypeReference<LoadEncryptTable> TYPE = new EntityIntrinsicTypeReference<LoadEncryptTable>("entity.LoadEncryptTable");
  /**
   * Array property holding the LoadEncryptChunk children; addToLoadEncryptChunks appends one
   * element through addArrayElement, and getLoadEncryptChunks reads the whole array back.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> LOADENCRYPTCHUNKS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "LoadEncryptChunks");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AFFECTEDROWCOUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AffectedRowCount");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COLUMNSTOENCRYPT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ColumnsToEncrypt");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SELECTSTMT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SelectStmt");
  /**
   * The name string and the accessors both use the spelling SizeOfTimedChuck, and the property is
   * found by that string, so a rename has to change the string and the accessors together.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SIZEOFTIMEDCHUCK_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SizeOfTimedChuck");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TABLENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TableName");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATESTMT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateStmt");
  /**
   * Link property to the LoadCommand: setLoadCommandID writes it from a Key, while getLoadCommand
   * casts the value it holds to LoadCommand.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> LOADCOMMAND_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadCommand");
  /**
   * Null until the first __getDelegateManager call, then kept for the bean's life; _Internal
   * reaches this same loader through the outer instance.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call; every field getter and setter goes through
   * this one object.
   */
  private com.elnovio._generated.entity.LoadEncryptTableInternal _internal;

  /**
   * Ties the new bean to the bundle of the current transaction, passed in as the BundleProvider.
   */
  public LoadEncryptTable() {
    this(gw.transaction.Transaction.getCurrent());
  }

  public LoadEncryptTable(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The cast picks the Void overload, since a bare null would match both single-argument
    // constructors; that overload does nothing, so all setup comes from the next line.
    this((java.lang.Void)null);
    // Registers this fresh instance with the provider's bundle and an empty argument list; a null
    // bundleProvider fails here with NullPointerException.
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Builds a bare instance with no bundle setup and both lazy fields null; newEmptyInstance in the
   * friend accessor relies on it.
   */
  protected LoadEncryptTable(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view; the inner _Internal is bound to this instance, and
   * __getInternalInterface caches what it returns.
   */
  protected com.elnovio._generated.entity.LoadEncryptTableInternal __createInternalInterface() {
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // Built on first use from this bean and __getDelegateMap(); because the result is cached and
    // the method is final, a subclass can change the map only by overriding __getDelegateMap, and
    // that takes effect only before this first call.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    // Every instance shares the one static map.
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.LoadEncryptTableInternal __getInternalInterface() {
    // Lazy creation, so a bean made by the Void constructor still gets its internal view on the
    // first accessor call.
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block below; maps each delegated interface name to the class that
   * implements it.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values implementation class names; all eight
    // keys name LoadEncryptTableImpl, so every delegated call below, from getID to
    // findLoadEncryptChunksInTimeOrder, is served by that class.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.staging.impl.LoadEncryptTableImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.staging.impl.LoadEncryptTableImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.staging.impl.LoadEncryptTableImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.staging.impl.LoadEncryptTableImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.staging.impl.LoadEncryptTableImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.staging.impl.LoadEncryptTableImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.staging.impl.LoadEncryptTableImpl");
    mapping.put("com.elnovio.pl.domain.staging.LoadEncryptTablePublicMethods","com.elnovio.pl.domain.staging.impl.LoadEncryptTableImpl");
    // Binds the mapping to LoadEncryptTable.class; the accessor registered next reads this map in
    // validateImplementations.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(LoadEncryptTable.class,mapping);
    // Registers an access object whose four methods open the protected delegate manager, the
    // internal view and the Void constructor to code holding FRIEND_ACCESSOR.
    com.elnovio._generated.entity.LoadEncryptTableInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<LoadEncryptTable,com.elnovio._generated.entity.LoadEncryptTableInternal>() {
      @Override
      public Object getImplementation( LoadEncryptTable dlvBean, String delegatedType ) {
        // Looks the implementation up by interface name in the bean's own loader, creating the
        // loader if needed.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.LoadEncryptTableInternal getInternalInterface( LoadEncryptTable dlvBean ) {
        // A null bean gives a null internal view instead of an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public LoadEncryptTable newEmptyInstance() {
        // Skips initNewBeanInstance, so this code does not attach the result to any bundle.
        return new LoadEncryptTable( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the shared map, not any one instance.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  public void addToLoadEncryptChunks(entity.LoadEncryptChunk value) {
    __getInternalInterface().addArrayElement(LOADENCRYPTCHUNKS_PROP.get(),value);
  }

  /**
   * Each delegated method follows this shape: fetch the implementation under the interface name
   * used as a DELEGATE_MAP key, cast it to that same interface and call the same-named method on
   * it.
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
   * The time ordering is done by the LoadEncryptTablePublicMethods implementation, not by sorting
   * the array from getLoadEncryptChunks.
   */
  public gw.api.database.IQueryBeanResult<entity.LoadEncryptChunk> findLoadEncryptChunksInTimeOrder() {
    return ((com.elnovio.pl.domain.staging.LoadEncryptTablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.staging.LoadEncryptTablePublicMethods"))
    .findLoadEncryptChunksInTimeOrder();
  }

  /**
   * Being an Integer, it can pass a null field value through, while setAffectedRowCount accepts
   * only an int.
   */
  public java.lang.Integer getAffectedRowCount() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(AFFECTEDROWCOUNT_PROP.get());
  }

  /**
   * String fields use the ForCodegen read and write variants, while the other fields use
   * getFieldValue and setFieldValue.
   */
  public java.lang.String getColumnsToEncrypt() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(COLUMNSTOENCRYPT_PROP.get());
  }

  public java.util.Date getEndTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(ENDTIME_PROP.get());
  }

  /**
   * getID comes from the KeyableBeanPublicMethods implementation, while getId below reads the Id
   * column straight from the field storage.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public entity.LoadCommand getLoadCommand() {
    return (entity.LoadCommand)__getInternalInterface().getFieldValue(LOADCOMMAND_PROP.get());
  }

  public entity.LoadEncryptChunk[] getLoadEncryptChunks() {
    return (entity.LoadEncryptChunk[])__getInternalInterface().getFieldValue(LOADENCRYPTCHUNKS_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.String getSelectStmt() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(SELECTSTMT_PROP.get());
  }

  /**
   * The Integer cast is unboxed to int, so a null field value here throws NullPointerException.
   */
  public int getSizeOfTimedChuck() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(SIZEOFTIMEDCHUCK_PROP.get());
  }

  public java.util.Date getStartTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTTIME_PROP.get());
  }

  public java.lang.String getTableName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(TABLENAME_PROP.get());
  }

  public java.lang.String getUpdateStmt() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(UPDATESTMT_PROP.get());
  }

  /**
   * isNew and isTemporary come from two different map keys, the public and the internal keyable
   * methods, both served by LoadEncryptTableImpl.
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

  /**
   * Removal is left wholly to the implementation; this class keeps no state for it.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * The int is boxed to Integer before storing, so this setter cannot clear the field to null.
   */
  public void setAffectedRowCount(int value) {
    __getInternalInterface().setFieldValue(AFFECTEDROWCOUNT_PROP.get(),value);
  }

  public void setColumnsToEncrypt(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(COLUMNSTOENCRYPT_PROP.get(),value);
  }

  public void setEndTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(ENDTIME_PROP.get(),value);
  }

  /**
   * Takes the LoadCommand's Key, not the entity, and stores it under the same LOADCOMMAND_PROP
   * that getLoadCommand reads.
   */
  public void setLoadCommandID(gw.pl.persistence.core.Key value) {
    __getInternalInterface().setFieldValue(LOADCOMMAND_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setSelectStmt(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(SELECTSTMT_PROP.get(),value);
  }

  /**
   * Like setAffectedRowCount, this boxes an int, so the field cannot be set to null here;
   * getSizeOfTimedChuck reads it back as an int.
   */
  public void setSizeOfTimedChuck(int value) {
    __getInternalInterface().setFieldValue(SIZEOFTIMEDCHUCK_PROP.get(),value);
  }

  public void setStartTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTTIME_PROP.get(),value);
  }

  public void setTableName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(TABLENAME_PROP.get(),value);
  }

  public void setUpdateStmt(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(UPDATESTMT_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.LoadEncryptTableInternal {
    /**
     * Returns the outer bean's loader, so the internal view and the bean share one DelegateLoader
     * and never build a second.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return LoadEncryptTable.this.__getDelegateManager();
    }

    @Override
    public void addToLoadEncryptChunks(entity.LoadEncryptChunk value) {
      // Every method in this class forwards to the same-named method of the outer bean, and a
      // field setter still ends in the internal view. Example: _Internal.setTableName(v) calls
      // LoadEncryptTable.setTableName(v), which calls __getInternalInterface(), gets this same
      // _Internal and runs its inherited setFieldValueForCodegen, not an override here, so the
      // call does not loop.
      LoadEncryptTable.this.addToLoadEncryptChunks(value);
    }

    @Override
    public entity.KeyableBean copy() {
      return LoadEncryptTable.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return LoadEncryptTable.this.downcast(value);
    }

    @Override
    public gw.api.database.IQueryBeanResult<entity.LoadEncryptChunk> findLoadEncryptChunksInTimeOrder() {
      return LoadEncryptTable.this.findLoadEncryptChunksInTimeOrder();
    }

    @Override
    public java.lang.Integer getAffectedRowCount() {
      return LoadEncryptTable.this.getAffectedRowCount();
    }

    @Override
    public java.lang.String getColumnsToEncrypt() {
      return LoadEncryptTable.this.getColumnsToEncrypt();
    }

    @Override
    public java.util.Date getEndTime() {
      return LoadEncryptTable.this.getEndTime();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return LoadEncryptTable.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return LoadEncryptTable.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return LoadEncryptTable.this.getPublicID();
    }

    @Override
    public java.lang.String getSelectStmt() {
      return LoadEncryptTable.this.getSelectStmt();
    }

    @Override
    public int getSizeOfTimedChuck() {
      return LoadEncryptTable.this.getSizeOfTimedChuck();
    }

    @Override
    public java.util.Date getStartTime() {
      return LoadEncryptTable.this.getStartTime();
    }

    @Override
    public java.lang.String getTableName() {
      return LoadEncryptTable.this.getTableName();
    }

    @Override
    public java.lang.String getUpdateStmt() {
      return LoadEncryptTable.this.getUpdateStmt();
    }

    @Override
    public boolean isNew() {
      return LoadEncryptTable.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return LoadEncryptTable.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return LoadEncryptTable.this.refresh();
    }

    @Override
    public void remove() {
      LoadEncryptTable.this.remove();
    }

    @Override
    public void setAffectedRowCount(int value) {
      // Takes an int to match the outer setter, while the matching getter returns Integer.
      LoadEncryptTable.this.setAffectedRowCount(value);
    }

    @Override
    public void setColumnsToEncrypt(java.lang.String value) {
      LoadEncryptTable.this.setColumnsToEncrypt(value);
    }

    @Override
    public void setEndTime(java.util.Date value) {
      LoadEncryptTable.this.setEndTime(value);
    }

    @Override
    public void setLoadCommandID(gw.pl.persistence.core.Key value) {
      LoadEncryptTable.this.setLoadCommandID(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      LoadEncryptTable.this.setPublicID(value);
    }

    @Override
    public void setSelectStmt(java.lang.String value) {
      LoadEncryptTable.this.setSelectStmt(value);
    }

    @Override
    public void setSizeOfTimedChuck(int value) {
      LoadEncryptTable.this.setSizeOfTimedChuck(value);
    }

    @Override
    public void setStartTime(java.util.Date value) {
      LoadEncryptTable.this.setStartTime(value);
    }

    @Override
    public void setTableName(java.lang.String value) {
      LoadEncryptTable.this.setTableName(value);
    }

    @Override
    public void setUpdateStmt(java.lang.String value) {
      LoadEncryptTable.this.setUpdateStmt(value);
    }

  }
}
