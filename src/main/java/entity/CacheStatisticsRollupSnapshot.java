/*
 * Holds one cache-statistics rollup row and routes its calls two ways. The setters, setServerId
 * and getId go straight to field storage through the internal interface. The remaining getters and
 * the identity, copy, refresh and removal calls ask a DelegateLoader for the implementation
 * registered under an interface name, then cast it. The loader and the internal view are each
 * created on first use and then kept for that bean. The static initializer builds the class-wide
 * DELEGATE_MAP before it registers the friend accessor that hands out delegates, internal views
 * and empty instances.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The CacheStatisticsRollupSnapshot entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("CacheStatisticsRollupSnapshot")
public class CacheStatisticsRollupSnapshot
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean, com.elnovio.pl.domain.cache2.CacheStatisticsRollupSnapshotPublicMethods {
  /**
   * Type reference for the name entity.CacheStatisticsRollupSnapshot; each *_PROP below resolves
   * its property name against it.
   */
  public static final EntityTypeReference<CacheStatisticsRollupSnapshot> TYPE = new EntityIntrinsicTypeReference<CacheStatisticsRollupSnapshot>("entity.CacheStatisticsRollupSnapshot");
  /**
   * Used only by setServerId; this class declares no ServerId getter.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SERVERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ServerId");
  /**
   * Written by setSliceTimestamp, while getSliceTimestamp asks a delegate and does not use this
   * constant.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SLICETIMESTAMP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SliceTimestamp");
  /**
   * Read directly by getId; getID with a capital D goes to the KeyableBeanPublicMethods delegate
   * instead.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  /**
   * The four Average* constants serve only the setters. Each matching getter is answered through
   * the CacheStatisticsRollupSnapshotData delegate name.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AVERAGENUMHITS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AverageNumHits");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AVERAGENUMMISSES_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AverageNumMisses");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AVERAGENUMMISSESWHENCACHEFULL_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AverageNumMissesWhenCacheFull");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> AVERAGESPACERETAINED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AverageSpaceRetained");
  /**
   * Null until the first __getDelegateManager call, then kept for the life of the bean.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Internal view made on the first __getInternalInterface call; every field write in this class
   * goes through it.
   */
  private com.elnovio._generated.entity.CacheStatisticsRollupSnapshotInternal _internal;

  /**
   * Passes the current transaction as the bundle provider, so the new bean joins that
   * transaction's bundle.
   */
  public CacheStatisticsRollupSnapshot() {
    this(gw.transaction.Transaction.getCurrent());
  }

  public CacheStatisticsRollupSnapshot(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // Runs the empty Void constructor first. initNewBeanInstance then places the bean in the
    // provider's bundle with an empty argument list.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no setup and joins no bundle; newEmptyInstance in the friend accessor uses it to get a
   * bare instance.
   */
  protected CacheStatisticsRollupSnapshot(java.lang.Void dummy) {
  }

  /**
   * Called once per bean by __getInternalInterface, so overriding it changes the view used by
   * every field accessor.
   */
  protected com.elnovio._generated.entity.CacheStatisticsRollupSnapshotInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so all subclasses share this lazy setup. The loader is built from this bean and
   * __getDelegateMap on the first call, and the same loader is returned afterwards.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Read only when the loader is first created, so an override affects a bean only if it is in
   * place before that bean's first delegated call.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Creates the view through __createInternalInterface on the first call and returns that same
   * view afterwards.
   */
  protected com.elnovio._generated.entity.CacheStatisticsRollupSnapshotInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * One map for the whole class, shared by all instances and assigned once in the static block.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // No implementation in the folders for: com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // All eight keys point at CacheStatisticsRollupSnapshotImpl, so any delegated call below made
    // under one of these names reaches that class. For example, getCSVLine asks for
    // CacheStatisticsRollupSnapshotPublicMethods and is served by it.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.cache2.impl.CacheStatisticsRollupSnapshotImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.cache2.impl.CacheStatisticsRollupSnapshotImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.cache2.impl.CacheStatisticsRollupSnapshotImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.cache2.impl.CacheStatisticsRollupSnapshotImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.cache2.impl.CacheStatisticsRollupSnapshotImpl");
    mapping.put("com.elnovio.pl.domain.cache2.CacheStatisticsRollupSnapshotPublicMethods","com.elnovio.pl.domain.cache2.impl.CacheStatisticsRollupSnapshotImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.cache2.impl.CacheStatisticsRollupSnapshotImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.cache2.impl.CacheStatisticsRollupSnapshotImpl");
    // Assigned before the accessor is registered, so validateImplementations and any loader built
    // through the accessor see the filled map.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(CacheStatisticsRollupSnapshot.class,mapping);
    // Registers the friend accessor through which other code reaches a bean's delegates and
    // internal view and creates empty instances, without those members being public.
    com.elnovio._generated.entity.CacheStatisticsRollupSnapshotInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<CacheStatisticsRollupSnapshot,com.elnovio._generated.entity.CacheStatisticsRollupSnapshotInternal>() {
      @Override
      public Object getImplementation( CacheStatisticsRollupSnapshot dlvBean, String delegatedType ) {
        // Uses the bean's own loader and builds it if this is the bean's first delegated call.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.CacheStatisticsRollupSnapshotInternal getInternalInterface( CacheStatisticsRollupSnapshot dlvBean ) {
        // A null bean gives null rather than a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public CacheStatisticsRollupSnapshot newEmptyInstance() {
        // Uses the Void constructor, so the instance has no bundle and initNewBeanInstance is
        // never called for it.
        return new CacheStatisticsRollupSnapshot( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the class-wide map, not any single bean.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * The result is typed as KeyableBean, so callers that need the snapshot type must cast it.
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
   * Asks the loader for the CacheStatisticsRollupSnapshotData name and casts the result. The
   * getter returns a Long object, while setAverageNumHits takes a primitive long, so that setter
   * cannot store a null.
   */
  public java.lang.Long getAverageNumHits() {
    return ((com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData"))
    .getAverageNumHits();
  }

  public java.lang.Long getAverageNumMisses() {
    return ((com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData"))
    .getAverageNumMisses();
  }

  public java.lang.Long getAverageNumMissesWhenCacheFull() {
    return ((com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData"))
    .getAverageNumMissesWhenCacheFull();
  }

  public java.lang.Long getAverageSpaceRetained() {
    return ((com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData"))
    .getAverageSpaceRetained();
  }

  /**
   * Answered by CacheStatisticsRollupSnapshotImpl through the PublicMethods name, per the map.
   */
  public java.lang.String getCSVLine() {
    return ((com.elnovio.pl.domain.cache2.CacheStatisticsRollupSnapshotPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.cache2.CacheStatisticsRollupSnapshotPublicMethods"))
    .getCSVLine();
  }

  /**
   * Delegated identity key; getId below reads the Id column directly, so the two may come from
   * different sources.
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
   * Delegated read of the slice time, while setSliceTimestamp writes the SliceTimestamp column
   * directly.
   */
  public java.util.Date getSliceTimestamp() {
    return ((com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData)__getDelegateManager()
    .getImplementation("com.elnovio.pl.system.cache2.CacheStatisticsRollupSnapshotData"))
    .getSliceTimestamp();
  }

  /**
   * isNew and isTemporary ask under different names, one public and one internal, though both
   * names map to the same Impl class.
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
   * Removal is done entirely by the delegate; no field is touched here.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Direct column write through the internal view using setFieldValue, as every setter here does
   * except setServerId and setPublicID.
   */
  public void setAverageNumHits(long value) {
    __getInternalInterface().setFieldValue(AVERAGENUMHITS_PROP.get(),value);
  }

  public void setAverageNumMisses(long value) {
    __getInternalInterface().setFieldValue(AVERAGENUMMISSES_PROP.get(),value);
  }

  public void setAverageNumMissesWhenCacheFull(long value) {
    __getInternalInterface().setFieldValue(AVERAGENUMMISSESWHENCACHEFULL_PROP.get(),value);
  }

  public void setAverageSpaceRetained(long value) {
    __getInternalInterface().setFieldValue(AVERAGESPACERETAINED_PROP.get(),value);
  }

  /**
   * Delegated through KeyableBeanPublicMethods, unlike the column setters around it.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  /**
   * The only setter in this class that uses setFieldValueForCodegen.
   */
  public void setServerId(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(SERVERID_PROP.get(),value);
  }

  public void setSliceTimestamp(java.util.Date value) {
    __getInternalInterface().setFieldValue(SLICETIMESTAMP_PROP.get(),value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.CacheStatisticsRollupSnapshotInternal {
    /**
     * Returns the outer bean's loader, so delegate calls made through the view and through the
     * bean use one loader.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return CacheStatisticsRollupSnapshot.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      // The forwarders below carry no logic of their own; each ends in the outer method of the
      // same name.
      return CacheStatisticsRollupSnapshot.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return CacheStatisticsRollupSnapshot.this.downcast(value);
    }

    @Override
    public java.lang.Long getAverageNumHits() {
      return CacheStatisticsRollupSnapshot.this.getAverageNumHits();
    }

    @Override
    public java.lang.Long getAverageNumMisses() {
      return CacheStatisticsRollupSnapshot.this.getAverageNumMisses();
    }

    @Override
    public java.lang.Long getAverageNumMissesWhenCacheFull() {
      return CacheStatisticsRollupSnapshot.this.getAverageNumMissesWhenCacheFull();
    }

    @Override
    public java.lang.Long getAverageSpaceRetained() {
      return CacheStatisticsRollupSnapshot.this.getAverageSpaceRetained();
    }

    @Override
    public java.lang.String getCSVLine() {
      return CacheStatisticsRollupSnapshot.this.getCSVLine();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return CacheStatisticsRollupSnapshot.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return CacheStatisticsRollupSnapshot.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return CacheStatisticsRollupSnapshot.this.getPublicID();
    }

    @Override
    public java.util.Date getSliceTimestamp() {
      return CacheStatisticsRollupSnapshot.this.getSliceTimestamp();
    }

    @Override
    public boolean isNew() {
      return CacheStatisticsRollupSnapshot.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return CacheStatisticsRollupSnapshot.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return CacheStatisticsRollupSnapshot.this.refresh();
    }

    @Override
    public void remove() {
      CacheStatisticsRollupSnapshot.this.remove();
    }

    @Override
    public void setAverageNumHits(long value) {
      // The outer setter writes through the view's inherited setFieldValue, not through this
      // override, so the forwarding does not loop.
      CacheStatisticsRollupSnapshot.this.setAverageNumHits(value);
    }

    @Override
    public void setAverageNumMisses(long value) {
      CacheStatisticsRollupSnapshot.this.setAverageNumMisses(value);
    }

    @Override
    public void setAverageNumMissesWhenCacheFull(long value) {
      CacheStatisticsRollupSnapshot.this.setAverageNumMissesWhenCacheFull(value);
    }

    @Override
    public void setAverageSpaceRetained(long value) {
      CacheStatisticsRollupSnapshot.this.setAverageSpaceRetained(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      CacheStatisticsRollupSnapshot.this.setPublicID(value);
    }

    @Override
    public void setServerId(java.lang.String value) {
      // Calls made through the view keep the setFieldValueForCodegen write used by the outer
      // setServerId.
      CacheStatisticsRollupSnapshot.this.setServerId(value);
    }

    @Override
    public void setSliceTimestamp(java.util.Date value) {
      CacheStatisticsRollupSnapshot.this.setSliceTimestamp(value);
    }

  }
}
