/*
 * Implements the document template search criteria bean: it stores language, effective date,
 * version, ID and audit columns, and runs template searches. Column reads and writes go through a
 * lazily built _Internal view using the *_PROP property info. Searches, key, copy, refresh, remove
 * and touch look up an implementation by interface name in a DelegateLoader built from
 * DELEGATE_MAP, where every entry points at DocumentTemplateSearchCriteriaImpl. The static
 * initializer builds that map and registers a friend accessor for reaching delegates, the internal
 * view and empty instances. Public constructors bind each new instance to a bundle through
 * BeanProxy.initNewBeanInstance.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DocumentTemplateSearchCriteria entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("DocumentTemplateSearchCriteria")
public class DocumentTemplateSearchCriteria
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable, com.elnovio.pl.domain.document.DocumentTemplateSearchCriteriaPublicMethods {
  /**
   * Type handle keyed by the entity name string; each *_PROP below is built from it plus a
   * property name.
   */
  public static final EntityTypeReference<DocumentTemplateSearchCriteria> TYPE = new EntityIntrinsicTypeReference<DocumentTemplateSearchCriteria>("entity.DocumentTemplateSearchCriteria");
  /**
   * Property info for one column, found by name; getBeanVersion and setBeanVersion pass its get()
   * result to the internal view.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  /**
   * The property name is the lower-case string effectivedate, and the lookup uses this exact
   * string, which geteffectivedate mirrors in its own name.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EFFECTIVEDATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "effectivedate");
  /**
   * Named ID here; getId reads this column directly, while getID asks the KeyableBeanPublicMethods
   * delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * Typekey property info, so getLanguage casts the stored value to LanguageType.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> LANGUAGE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Language");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser and UpdateUser are link properties holding User entities; the *USERID_PROP columns
   * next to them are read as Key values.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until the first __getDelegateManager call, then reused; _Internal returns this same
   * loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call, then reused by every field getter and
   * setter.
   */
  private com.elnovio._generated.entity.DocumentTemplateSearchCriteriaInternal _internal;

  /**
   * Binds the new bean to the bundle of the current transaction via the bundle-provider
   * constructor.
   */
  public DocumentTemplateSearchCriteria() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor, then initNewBeanInstance attaches the bean to the provider's
   * bundle with an empty argument list; a null bundleProvider throws NullPointerException at
   * getBundle.
   */
  public DocumentTemplateSearchCriteria(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Builds an instance with no bundle setup; newEmptyInstance uses it directly and the public
   * constructors chain to it first. The Void parameter only keeps its signature apart from theirs.
   */
  protected DocumentTemplateSearchCriteria(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view; __getInternalInterface calls it once and caches the result.
   */
  protected com.elnovio._generated.entity.DocumentTemplateSearchCriteriaInternal __createInternalInterface() {
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Lets __getDelegateManager take its map from an overriding subclass; here it returns the shared
   * static map.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * The first call creates the view, later calls return the cached one; all column accessors
   * depend on it.
   */
  protected com.elnovio._generated.entity.DocumentTemplateSearchCriteriaInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Shared by all instances; maps each delegated interface name to its implementing class.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // All ten entries point at DocumentTemplateSearchCriteriaImpl, so one implementation class
    // answers bean, key, versioning and search calls alike.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaImpl");
    // The entry both performSearch overloads look up.
    mapping.put("com.elnovio.pl.domain.document.DocumentTemplateSearchCriteriaPublicMethods","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaImpl");
    // Looked up only by convertCriteriaToMap in _Internal, so that conversion is reachable through
    // the internal view and not through a public method of this class.
    mapping.put("com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaInternalMethods","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaImpl");
    // Used only by touch.
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaImpl");
    // Assigned before the accessor below is registered, so a validateImplementations call made
    // through that accessor finds the map set.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(DocumentTemplateSearchCriteria.class,mapping);
    // Registers the hooks other code uses to reach a bean's delegates and internal view and to
    // create empty instances.
    com.elnovio._generated.entity.DocumentTemplateSearchCriteriaInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<DocumentTemplateSearchCriteria,com.elnovio._generated.entity.DocumentTemplateSearchCriteriaInternal>() {
      @Override
      public Object getImplementation( DocumentTemplateSearchCriteria dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.DocumentTemplateSearchCriteriaInternal getInternalInterface( DocumentTemplateSearchCriteria dlvBean ) {
        // A null bean yields null here instead of a NullPointerException from the call below.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public DocumentTemplateSearchCriteria newEmptyInstance() {
        // Uses the Void constructor, so the instance is not bound to any bundle.
        return new DocumentTemplateSearchCriteria( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the shared map's implementations; it works on the class-wide map, not on any one
        // bean.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Looks up the KeyableBeanPublicMethods implementation by name and calls it; the loader is built
   * on this call if no earlier call made it.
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
   * Reads the column through the internal view and casts the result; a stored value of another
   * type throws ClassCastException here.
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
   * Unlike getId, this asks the delegate for the key instead of reading the ID column.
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
   * Casts the stored typekey value to LanguageType; the result is null if the field holds null.
   */
  public typekey.LanguageType getLanguage() {
    return (typekey.LanguageType)__getInternalInterface().getFieldValue(LANGUAGE_PROP.get());
  }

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

  /**
   * The accessor keeps the property's lower-case spelling, so callers must use geteffectivedate as
   * written.
   */
  public java.util.Date geteffectivedate() {
    return (java.util.Date)__getInternalInterface().getFieldValue(EFFECTIVEDATE_PROP.get());
  }

  /**
   * Answered by the delegate, not by any column of this bean.
   */
  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Goes to the internal-methods entry, which maps to the same implementation class as the public
   * one.
   */
  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  /**
   * Hands the symbol provider to the delegate's search and returns its array as given; this class
   * adds no filtering, sorting or paging.
   */
  public entity.DocumentTemplateSearchResults[] performSearch(gw.document.SymbolProvider value) {
    return ((com.elnovio.pl.domain.document.DocumentTemplateSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentTemplateSearchCriteriaPublicMethods"))
    .performSearch(value);
  }

  /**
   * Same search taking a page location instead; the overload is chosen at compile time from the
   * argument's static type, so a bare null argument does not compile without a cast.
   */
  public entity.DocumentTemplateSearchResults[] performSearch(pcf.api.Location value) {
    return ((com.elnovio.pl.domain.document.DocumentTemplateSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentTemplateSearchCriteriaPublicMethods"))
    .performSearch(value);
  }

  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  /**
   * Removal is left entirely to the delegate.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Writes the value as given through the internal view; no null or range check is made here.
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
   * Public ID goes through the delegate rather than setFieldValue, since this class defines no
   * PublicID property constant.
   */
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
   * The only method here that uses the VersionablePublicMethods entry.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.DocumentTemplateSearchCriteriaInternal {
    /**
     * Returns the outer bean's loader, so this view and the bean resolve delegates through the
     * same loader.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return DocumentTemplateSearchCriteria.this.__getDelegateManager();
    }

    /**
     * Forwards to the outer bean, as the overrides below do, so changing an outer method also
     * changes this view.
     */
    @Override
    public entity.KeyableBean copy() {
      return DocumentTemplateSearchCriteria.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return DocumentTemplateSearchCriteria.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return DocumentTemplateSearchCriteria.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return DocumentTemplateSearchCriteria.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return DocumentTemplateSearchCriteria.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return DocumentTemplateSearchCriteria.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return DocumentTemplateSearchCriteria.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return DocumentTemplateSearchCriteria.this.getId();
    }

    @Override
    public typekey.LanguageType getLanguage() {
      return DocumentTemplateSearchCriteria.this.getLanguage();
    }

    @Override
    public java.lang.String getPublicID() {
      return DocumentTemplateSearchCriteria.this.getPublicID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return DocumentTemplateSearchCriteria.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return DocumentTemplateSearchCriteria.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return DocumentTemplateSearchCriteria.this.getUpdateUserID();
    }

    @Override
    public java.util.Date geteffectivedate() {
      return DocumentTemplateSearchCriteria.this.geteffectivedate();
    }

    @Override
    public boolean isNew() {
      return DocumentTemplateSearchCriteria.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return DocumentTemplateSearchCriteria.this.isTemporary();
    }

    /**
     * Forwards to the outer performSearch, which in turn asks the public-methods delegate.
     */
    @Override
    public entity.DocumentTemplateSearchResults[] performSearch(gw.document.SymbolProvider value) {
      return DocumentTemplateSearchCriteria.this.performSearch(value);
    }

    @Override
    public entity.DocumentTemplateSearchResults[] performSearch(pcf.api.Location value) {
      return DocumentTemplateSearchCriteria.this.performSearch(value);
    }

    @Override
    public entity.KeyableBean refresh() {
      return DocumentTemplateSearchCriteria.this.refresh();
    }

    @Override
    public void remove() {
      DocumentTemplateSearchCriteria.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      DocumentTemplateSearchCriteria.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      DocumentTemplateSearchCriteria.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      DocumentTemplateSearchCriteria.this.setCreateUser(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      DocumentTemplateSearchCriteria.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      DocumentTemplateSearchCriteria.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      DocumentTemplateSearchCriteria.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      DocumentTemplateSearchCriteria.this.touch();
    }

    /**
     * The only method of this view not forwarded to the outer bean: it calls __getDelegateManager,
     * which here returns the outer loader, and asks the internal-methods delegate to turn the
     * given property set into a string map.
     */
    @Override
    public java.util.Map<java.lang.String,java.lang.String> convertCriteriaToMap(java.util.Set<gw.entity.IEntityPropertyInfo> value) {
      return ((com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.document.impl.DocumentTemplateSearchCriteriaInternalMethods"))
      .convertCriteriaToMap(value);
    }

  }
}
