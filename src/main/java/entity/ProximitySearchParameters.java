/*
 * Backs the proximity search parameters entity with a concrete bean whose state and behaviour are
 * reached by two routes. Column getters and setters pass a property info, obtained from the static
 * references keyed on TYPE, to a lazily built internal view. Label, validity, geocode, copy,
 * refresh, remove and touch calls look an implementation up by interface name in a lazily built
 * delegate loader. The static initializer fills the name-to-implementation map before it registers
 * a friend accessor, through which other code reaches delegates, the internal view and blank
 * instances. Beans are created either bound to a bundle or, through the Void constructor, empty.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ProximitySearchParameters entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ProximitySearchParameters")
public class ProximitySearchParameters
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable, com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods {
  /**
   * Resolved from the entity's qualified name. Every property reference below is built from TYPE,
   * and static fields initialize in textual order, so this field must stay first.
   */
  public static final EntityTypeReference<ProximitySearchParameters> TYPE = new EntityIntrinsicTypeReference<ProximitySearchParameters>("entity.ProximitySearchParameters");
  /**
   * Each reference pairs TYPE with a property name, and the accessors turn it into property info
   * by calling get(). Link properties (CreateUser, UpdateUser) and typekey properties
   * (GeocodeStatus, UnitOfDistance) use their own reference classes. Every other property here is
   * a column reference.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CORRECTEDSEARCHCENTER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CorrectedSearchCenter");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> GEOCODESTATUS_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "GeocodeStatus");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NUMBER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Number");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RADIUSSEARCHMAXRESULTS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RadiusSearchMaxResults");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SAVEDSEARCHCENTER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SavedSearchCenter");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SPATIALPOINT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SpatialPoint");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> UNITOFDISTANCE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "UnitOfDistance");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DISTANCEBASEDSEARCH_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DistanceBasedSearch");
  /**
   * Filled on the first __getDelegateManager call and reused after that. The internal view asks
   * the outer bean for it, so both views share this one loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Filled on the first __getInternalInterface call; every column getter and setter goes through
   * it.
   */
  private com.elnovio._generated.entity.ProximitySearchParametersInternal _internal;

  /**
   * Uses whatever the current transaction returns as the bundle provider, so the bean is
   * registered with that provider's bundle.
   */
  public ProximitySearchParameters() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Chains to the do-nothing Void constructor, then registers the bean with the provider's bundle
   * through initNewBeanInstance, passing an empty argument list. A null bundleProvider throws a
   * NullPointerException at getBundle() before any registration.
   */
  public ProximitySearchParameters(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Performs no setup at all, so a bean made this way is not registered with any bundle by this
   * class. newEmptyInstance relies on that.
   */
  protected ProximitySearchParameters(java.lang.Void dummy) {
  }

  /**
   * Called only from __getInternalInterface. A subclass may override it to supply a different
   * internal view, which is then cached in _internal.
   */
  protected com.elnovio._generated.entity.ProximitySearchParametersInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so a subclass can change the map the loader is built from (through __getDelegateMap)
   * but not the loader itself. The map is read once, on the first call; later calls return the
   * stored loader.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the class-wide map shared by every instance; it is read only when the loader is first
   * built.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Creates the internal view on first use and keeps it, so repeated field access and the friend
   * accessor reuse one object per bean.
   */
  protected com.elnovio._generated.entity.ProximitySearchParametersInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Blank final, assigned exactly once in the static block below, before the friend accessor is
   * registered.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are implementation class names; all ten
    // entries send their key to ProximitySearchParametersImpl. The strings passed to
    // getImplementation in the methods below must equal these keys exactly. A repeated key would
    // simply replace the earlier entry in the HashMap.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.contact.impl.ProximitySearchParametersImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.contact.impl.ProximitySearchParametersImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.contact.impl.ProximitySearchParametersImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.contact.impl.ProximitySearchParametersImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.contact.impl.ProximitySearchParametersImpl");
    mapping.put("com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods","com.elnovio.pl.domain.contact.impl.ProximitySearchParametersImpl");
    mapping.put("com.elnovio.pl.domain.contact.impl.ProximitySearchParametersInternalMethods","com.elnovio.pl.domain.contact.impl.ProximitySearchParametersImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.contact.impl.ProximitySearchParametersImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.contact.impl.ProximitySearchParametersImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.contact.impl.ProximitySearchParametersImpl");
    // Built after all entries are in place; the class literal ties the map to this entity class.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ProximitySearchParameters.class,mapping);
    // Registered after DELEGATE_MAP is set, so any accessor method that reads the map, such as
    // validateImplementations, finds it assigned.
    com.elnovio._generated.entity.ProximitySearchParametersInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ProximitySearchParameters,com.elnovio._generated.entity.ProximitySearchParametersInternal>() {
      @Override
      public Object getImplementation( ProximitySearchParameters dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ProximitySearchParametersInternal getInternalInterface( ProximitySearchParameters dlvBean ) {
        // A null bean gives null rather than an exception, so callers must check the result.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ProximitySearchParameters newEmptyInstance() {
        // Goes through the Void constructor, so the new instance skips initNewBeanInstance and
        // gets no bundle here.
        return new ProximitySearchParameters( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Works on the class-wide map rather than on any one bean, so it needs no instance.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Like every delegated method here, this fetches the implementation by interface name on each
   * call and casts it to that same interface. Keep the key string and the cast type naming the
   * same interface, and keep that name among the map's keys.
   */
  public boolean containsValidGeocodeForSearch() {
    return ((com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods"))
    .containsValidGeocodeForSearch();
  }

  /**
   * Copy goes to the KeyableBeanPublicMethods delegate and comes back typed as the general
   * KeyableBean, so callers must cast it if they need this entity type.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Looked up under the KeyableBeanInternalMethods key. That key is a separate map entry from the
   * public one, though both map to the same implementation class.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Column getters cast the untyped field value to the declared type. The cast succeeds only when
   * the stored value is of that type or null.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  /**
   * The two String columns, CorrectedSearchCenter and SavedSearchCenter, use the ForCodegen get
   * and set variants. Every other column here uses plain getFieldValue and setFieldValue, so keep
   * that pairing when changing these accessors.
   */
  public java.lang.String getCorrectedSearchCenter() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CORRECTEDSEARCHCENTER_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  /**
   * The creating user's key is read from its own column, separately from the CreateUser link read
   * just above.
   */
  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  public typekey.GeocodeStatus getGeocodeStatus() {
    return (typekey.GeocodeStatus)__getInternalInterface().getFieldValue(GEOCODESTATUS_PROP.get());
  }

  /**
   * getID is answered by the KeyableBeanPublicMethods delegate, whereas getId below reads the Id
   * column through the internal view. The two names differ only in case but take different paths.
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
   * The label is computed by the public-methods delegate; no column of this bean backs it here.
   */
  public java.lang.String getLabel() {
    return ((com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods"))
    .getLabel();
  }

  public java.lang.Integer getNumber() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(NUMBER_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.Integer getRadiusSearchMaxResults() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(RADIUSSEARCHMAXRESULTS_PROP.get());
  }

  public java.lang.String getSavedSearchCenter() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(SAVEDSEARCHCENTER_PROP.get());
  }

  public gw.api.database.spatial.SpatialPoint getSpatialPoint() {
    return (gw.api.database.spatial.SpatialPoint)__getInternalInterface().getFieldValue(SPATIALPOINT_PROP.get());
  }

  public typekey.UnitOfDistance getUnitOfDistance() {
    return (typekey.UnitOfDistance)__getInternalInterface().getFieldValue(UNITOFDISTANCE_PROP.get());
  }

  /**
   * The unit text comes from the delegate, not from a direct read of the UnitOfDistance column.
   */
  public java.lang.String getUnitsString() {
    return ((com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods"))
    .getUnitsString();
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
   * Returns a boxed Boolean, so the result can be null even though setDistanceBasedSearch only
   * takes a primitive.
   */
  public java.lang.Boolean isDistanceBasedSearch() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(DISTANCEBASEDSEARCH_PROP.get());
  }

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  public boolean isSearchValid() {
    return ((com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods"))
    .isSearchValid();
  }

  /**
   * isTemporary uses the internal keyable key, while isNew just above uses the public one.
   */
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
   * Writes the version column directly, whereas touch at the end of the class goes through a
   * delegate.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCorrectedSearchCenter(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(CORRECTEDSEARCHCENTER_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * The primitive is boxed for setFieldValue, so this setter always stores TRUE or FALSE, never
   * null.
   */
  public void setDistanceBasedSearch(boolean value) {
    __getInternalInterface().setFieldValue(DISTANCEBASEDSEARCH_PROP.get(),value);
  }

  /**
   * p0 and p1 are passed to the delegate unchanged and in order. Which fields they fill is decided
   * by the implementation, not here.
   */
  public void setGeocodeFieldsFromLatLong(java.math.BigDecimal p0, java.math.BigDecimal p1) {
    ((com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ProximitySearchParametersPublicMethods"))
    .setGeocodeFieldsFromLatLong(p0, p1);
  }

  public void setGeocodeStatus(typekey.GeocodeStatus value) {
    __getInternalInterface().setFieldValue(GEOCODESTATUS_PROP.get(),value);
  }

  /**
   * The int is boxed to Integer, so this setter cannot store null, although getNumber returns a
   * nullable Integer.
   */
  public void setNumber(int value) {
    __getInternalInterface().setFieldValue(NUMBER_PROP.get(),value);
  }

  /**
   * PublicID is written through the KeyableBeanPublicMethods delegate rather than through a
   * property reference.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setRadiusSearchMaxResults(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(RADIUSSEARCHMAXRESULTS_PROP.get(),value);
  }

  public void setSavedSearchCenter(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(SAVEDSEARCHCENTER_PROP.get(),value);
  }

  /**
   * Accepts any Object, but getSpatialPoint casts the stored value to SpatialPoint, so storing
   * another type makes that getter throw a ClassCastException. Pass a SpatialPoint or null.
   */
  public void setSpatialPoint(java.lang.Object value) {
    __getInternalInterface().setFieldValue(SPATIALPOINT_PROP.get(),value);
  }

  public void setUnitOfDistance(typekey.UnitOfDistance value) {
    __getInternalInterface().setFieldValue(UNITOFDISTANCE_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * The only method here looked up under the VersionablePublicMethods key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.ProximitySearchParametersInternal {
    /**
     * Returns the outer bean's loader rather than building one, so lookups from this view and from
     * the outer bean go through the same DelegateLoader.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ProximitySearchParameters.this.__getDelegateManager();
    }

    @Override
    public boolean containsValidGeocodeForSearch() {
      // Entity methods call back into the outer bean instead of the delegates. A subclass override
      // of an outer method is therefore what this view runs as well.
      return ProximitySearchParameters.this.containsValidGeocodeForSearch();
    }

    @Override
    public entity.KeyableBean copy() {
      return ProximitySearchParameters.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ProximitySearchParameters.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return ProximitySearchParameters.this.getBeanVersion();
    }

    @Override
    public java.lang.String getCorrectedSearchCenter() {
      return ProximitySearchParameters.this.getCorrectedSearchCenter();
    }

    @Override
    public java.util.Date getCreateTime() {
      return ProximitySearchParameters.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return ProximitySearchParameters.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return ProximitySearchParameters.this.getCreateUserID();
    }

    @Override
    public typekey.GeocodeStatus getGeocodeStatus() {
      return ProximitySearchParameters.this.getGeocodeStatus();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Keeps the outer class's getID and getId split: this one reaches the delegate, the next one
      // the Id column.
      return ProximitySearchParameters.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ProximitySearchParameters.this.getId();
    }

    @Override
    public java.lang.String getLabel() {
      return ProximitySearchParameters.this.getLabel();
    }

    @Override
    public java.lang.Integer getNumber() {
      return ProximitySearchParameters.this.getNumber();
    }

    @Override
    public java.lang.String getPublicID() {
      return ProximitySearchParameters.this.getPublicID();
    }

    @Override
    public java.lang.Integer getRadiusSearchMaxResults() {
      return ProximitySearchParameters.this.getRadiusSearchMaxResults();
    }

    @Override
    public java.lang.String getSavedSearchCenter() {
      return ProximitySearchParameters.this.getSavedSearchCenter();
    }

    @Override
    public gw.api.database.spatial.SpatialPoint getSpatialPoint() {
      return ProximitySearchParameters.this.getSpatialPoint();
    }

    @Override
    public typekey.UnitOfDistance getUnitOfDistance() {
      return ProximitySearchParameters.this.getUnitOfDistance();
    }

    @Override
    public java.lang.String getUnitsString() {
      return ProximitySearchParameters.this.getUnitsString();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return ProximitySearchParameters.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return ProximitySearchParameters.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return ProximitySearchParameters.this.getUpdateUserID();
    }

    @Override
    public java.lang.Boolean isDistanceBasedSearch() {
      return ProximitySearchParameters.this.isDistanceBasedSearch();
    }

    @Override
    public boolean isNew() {
      return ProximitySearchParameters.this.isNew();
    }

    @Override
    public boolean isSearchValid() {
      return ProximitySearchParameters.this.isSearchValid();
    }

    @Override
    public boolean isTemporary() {
      return ProximitySearchParameters.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ProximitySearchParameters.this.refresh();
    }

    @Override
    public void remove() {
      ProximitySearchParameters.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      ProximitySearchParameters.this.setBeanVersion(value);
    }

    @Override
    public void setCorrectedSearchCenter(java.lang.String value) {
      ProximitySearchParameters.this.setCorrectedSearchCenter(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      ProximitySearchParameters.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      ProximitySearchParameters.this.setCreateUser(value);
    }

    @Override
    public void setDistanceBasedSearch(boolean value) {
      ProximitySearchParameters.this.setDistanceBasedSearch(value);
    }

    @Override
    public void setGeocodeFieldsFromLatLong(java.math.BigDecimal p0, java.math.BigDecimal p1) {
      // Forwards both arguments unchanged to the outer method, and from there to the delegate.
      ProximitySearchParameters.this.setGeocodeFieldsFromLatLong(p0, p1);
    }

    @Override
    public void setGeocodeStatus(typekey.GeocodeStatus value) {
      ProximitySearchParameters.this.setGeocodeStatus(value);
    }

    @Override
    public void setNumber(int value) {
      ProximitySearchParameters.this.setNumber(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ProximitySearchParameters.this.setPublicID(value);
    }

    @Override
    public void setRadiusSearchMaxResults(java.lang.Integer value) {
      ProximitySearchParameters.this.setRadiusSearchMaxResults(value);
    }

    @Override
    public void setSavedSearchCenter(java.lang.String value) {
      ProximitySearchParameters.this.setSavedSearchCenter(value);
    }

    @Override
    public void setSpatialPoint(java.lang.Object value) {
      // Keeps the Object parameter type, so the outer setter's rule of passing only a SpatialPoint
      // or null applies here too.
      ProximitySearchParameters.this.setSpatialPoint(value);
    }

    @Override
    public void setUnitOfDistance(typekey.UnitOfDistance value) {
      ProximitySearchParameters.this.setUnitOfDistance(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      ProximitySearchParameters.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      ProximitySearchParameters.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Forwards to the outer touch, which uses the VersionablePublicMethods delegate.
      ProximitySearchParameters.this.touch();
    }

    /**
     * Exists only on this internal view; the outer class has no public counterpart, so callers
     * reach it through the internal interface, for example via the friend accessor. It is looked
     * up under the ProximitySearchParametersInternalMethods key, which the map also sends to the
     * same implementation class.
     */
    @Override
    public java.lang.String[] getIndicesForDrivingInfo() {
      return ((com.elnovio.pl.domain.contact.impl.ProximitySearchParametersInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.ProximitySearchParametersInternalMethods"))
      .getIndicesForDrivingInfo();
    }

    /**
     * Forwards p0, p1 and p2 unchanged and in order to the internal-methods delegate. T ties the
     * query's bean type to the result type, so a query over one entity type yields results of that
     * type.
     */
    @Override
    public <T extends entity.KeyableBean> gw.api.database.IQueryBeanResult<T> performSearch(com.elnovio.pl.system.database.impl.QueryImpl<T> p0, com.elnovio.pl.system.database.TableObjectColumn p1, java.lang.String p2) {
      return ((com.elnovio.pl.domain.contact.impl.ProximitySearchParametersInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.ProximitySearchParametersInternalMethods"))
      .performSearch(p0, p1, p2);
    }

  }
}
