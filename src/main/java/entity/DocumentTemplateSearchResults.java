/*
 * Holds one document-template search result as a bean with a name, a template ID and a language,
 * plus create/update audit columns and a version number. Each column accessor resolves a cached
 * property-info reference and reads or writes it through a lazily built internal interface.
 * Keyed-bean operations such as copy, refresh, remove, touch and loadDescriptor are looked up by
 * interface name in a delegate loader built from the static DELEGATE_MAP. The inner _Internal
 * class implements the internal interface by calling back into the outer instance and shares its
 * loader; among the shown classes, it alone exposes getLocale and populateFromDescriptor. The
 * static initializer fills DELEGATE_MAP before it registers the friend accessor, which other code
 * uses to reach internals, create empty instances and validate the map.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DocumentTemplateSearchResults entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("DocumentTemplateSearchResults")
public class DocumentTemplateSearchResults
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable, com.elnovio.pl.domain.document.DocumentTemplateSearchResultsPublicMethods {
  /**
   * Type handle that every *_PROP cache below is keyed by. Java runs static initializers in
   * textual order, so TYPE is already set when those caches are built from it.
   */
  public static final EntityTypeReference<DocumentTemplateSearchResults> TYPE = new EntityIntrinsicTypeReference<DocumentTemplateSearchResults>("entity.DocumentTemplateSearchResults");
  /**
   * Each *_PROP field pairs TYPE with one property name, and the accessors call get() on it at
   * every use to obtain the property info they pass to the internal view. CreateUser and
   * UpdateUser use the link cache, Language uses the typekey cache, and the rest use the column
   * cache.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> LANGUAGE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Language");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TEMPLATEID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TemplateID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Built on the first call to __getDelegateManager and reused after that, so this bean and its
   * _Internal view resolve delegates through one loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Set on the first call to __getInternalInterface, and every column getter and setter goes
   * through it.
   */
  private com.elnovio._generated.entity.DocumentTemplateSearchResultsInternal _internal;

  /**
   * Binds the new bean to the current transaction by passing it as the BundleProvider to the
   * constructor below.
   */
  public DocumentTemplateSearchResults() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor first, so no state is set yet, and then registers this
   * instance as a new bean in the provider's bundle with an empty argument list. A null provider
   * fails at getBundle.
   */
  public DocumentTemplateSearchResults(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Creates an instance without registering it in any bundle. The Void parameter only selects this
   * overload, and newEmptyInstance in the friend accessor relies on it.
   */
  protected DocumentTemplateSearchResults(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view. It is protected, so a subclass can return a different view,
   * which __getInternalInterface then caches.
   */
  protected com.elnovio._generated.entity.DocumentTemplateSearchResultsInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * This method is final, so every subclass shares its lazy creation. The map it uses comes from
   * the overridable __getDelegateMap and is read only on the first call.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the class-wide map. A subclass that overrides this changes which implementations its
   * loader resolves, but only if the loader has not been built yet.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.DocumentTemplateSearchResultsInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned exactly once, in the static block below. It maps interface names to the class that
   * implements them for this entity.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // All ten interface names map to DocumentTemplateSearchResultsImpl. So copy, getPublicID,
    // touch, loadDescriptor and the internal-only locale and descriptor methods all resolve to the
    // same implementation class.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsImpl");
    mapping.put("com.elnovio.pl.domain.document.DocumentTemplateSearchResultsPublicMethods","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsImpl");
    mapping.put("com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsInternalMethods","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsImpl");
    // Assigned before the accessor registration below, so DELEGATE_MAP is already set when
    // validateImplementations reads it.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(DocumentTemplateSearchResults.class,mapping);
    // Registers the hooks other code uses to reach this entity's non-public parts: delegate lookup
    // by interface name, the internal view, empty-instance creation and map validation.
    com.elnovio._generated.entity.DocumentTemplateSearchResultsInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<DocumentTemplateSearchResults,com.elnovio._generated.entity.DocumentTemplateSearchResultsInternal>() {
      @Override
      public Object getImplementation( DocumentTemplateSearchResults dlvBean, String delegatedType ) {
        // Uses the bean's own loader, so a lookup here matches what the bean's public methods get.
        // For example, passing the KeyableBeanPublicMethods name yields the same object that
        // getPublicID casts and calls.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.DocumentTemplateSearchResultsInternal getInternalInterface( DocumentTemplateSearchResults dlvBean ) {
        // A null bean yields a null internal view instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public DocumentTemplateSearchResults newEmptyInstance() {
        // Uses the Void constructor, so the returned instance is not registered in any bundle.
        return new DocumentTemplateSearchResults( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated methods fetch their implementation by fully qualified interface name and cast to
   * that interface. The string must match a key put into DELEGATE_MAP exactly.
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
   * Column getters read the field through the internal view and cast it. A stored value of another
   * type would raise a ClassCastException at the cast.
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
   * Unlike getId below, getID asks the keyable-bean delegate for the key instead of reading the Id
   * column.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  /**
   * Reads the Id column straight from the bean's fields through ID_PROP.
   */
  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public typekey.LanguageType getLanguage() {
    return (typekey.LanguageType)__getInternalInterface().getFieldValue(LANGUAGE_PROP.get());
  }

  /**
   * Name and TemplateID use the ForCodegen variants of the field accessors, while the other
   * columns use the plain ones.
   */
  public java.lang.String getName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(NAME_PROP.get());
  }

  /**
   * The public ID is handled by the delegate; no *_PROP field in this class names it.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.String getTemplateID() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(TEMPLATEID_PROP.get());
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
   * isNew and isTemporary come from two different delegate interfaces, one public and one
   * internal, and both map to the same implementation class.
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

  /**
   * The only method of the entity's own public interface. It returns whatever descriptor the
   * mapped implementation produces.
   */
  public gw.plugin.document.IDocumentTemplateDescriptor loadDescriptor() {
    return ((com.elnovio.pl.domain.document.DocumentTemplateSearchResultsPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.document.DocumentTemplateSearchResultsPublicMethods"))
    .loadDescriptor();
  }

  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  /**
   * Removal is done by the delegate, not by a field write in this class.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Setters write through the internal view and check nothing here, so null or any other value
   * reaches setFieldValue as given.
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

  public void setLanguage(typekey.LanguageType value) {
    __getInternalInterface().setFieldValue(LANGUAGE_PROP.get(),value);
  }

  /**
   * Written with the ForCodegen variant, matching getName.
   */
  public void setName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(NAME_PROP.get(),value);
  }

  /**
   * Goes through the same delegate as getPublicID, so reads and writes of the public ID take the
   * same path.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setTemplateID(java.lang.String value) {
    // Uses the ForCodegen setter, matching getTemplateID.
    __getInternalInterface().setFieldValueForCodegen(TEMPLATEID_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * The only call in this class routed through the VersionablePublicMethods interface.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.DocumentTemplateSearchResultsInternal {
    /**
     * Returns the outer loader, so the view and the entity resolve delegates from one shared,
     * lazily built instance.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return DocumentTemplateSearchResults.this.__getDelegateManager();
    }

    /**
     * Each override below calls the outer method of the same name. Behavior is therefore defined
     * once, and the view keeps no field state of its own.
     */
    @Override
    public entity.KeyableBean copy() {
      return DocumentTemplateSearchResults.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return DocumentTemplateSearchResults.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return DocumentTemplateSearchResults.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return DocumentTemplateSearchResults.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return DocumentTemplateSearchResults.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return DocumentTemplateSearchResults.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return DocumentTemplateSearchResults.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return DocumentTemplateSearchResults.this.getId();
    }

    @Override
    public typekey.LanguageType getLanguage() {
      return DocumentTemplateSearchResults.this.getLanguage();
    }

    @Override
    public java.lang.String getName() {
      return DocumentTemplateSearchResults.this.getName();
    }

    @Override
    public java.lang.String getPublicID() {
      return DocumentTemplateSearchResults.this.getPublicID();
    }

    @Override
    public java.lang.String getTemplateID() {
      return DocumentTemplateSearchResults.this.getTemplateID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return DocumentTemplateSearchResults.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return DocumentTemplateSearchResults.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return DocumentTemplateSearchResults.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return DocumentTemplateSearchResults.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return DocumentTemplateSearchResults.this.isTemporary();
    }

    @Override
    public gw.plugin.document.IDocumentTemplateDescriptor loadDescriptor() {
      return DocumentTemplateSearchResults.this.loadDescriptor();
    }

    @Override
    public entity.KeyableBean refresh() {
      return DocumentTemplateSearchResults.this.refresh();
    }

    @Override
    public void remove() {
      DocumentTemplateSearchResults.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      DocumentTemplateSearchResults.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      DocumentTemplateSearchResults.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      DocumentTemplateSearchResults.this.setCreateUser(value);
    }

    @Override
    public void setLanguage(typekey.LanguageType value) {
      DocumentTemplateSearchResults.this.setLanguage(value);
    }

    @Override
    public void setName(java.lang.String value) {
      DocumentTemplateSearchResults.this.setName(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      DocumentTemplateSearchResults.this.setPublicID(value);
    }

    @Override
    public void setTemplateID(java.lang.String value) {
      DocumentTemplateSearchResults.this.setTemplateID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      DocumentTemplateSearchResults.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      DocumentTemplateSearchResults.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      DocumentTemplateSearchResults.this.touch();
    }

    /**
     * Reachable only through the internal view. It resolves through the internal-methods interface
     * name, which DELEGATE_MAP maps to DocumentTemplateSearchResultsImpl.
     */
    @Override
    public com.elnovio.commons.metadata.i18n.config.GWLocale getLocale() {
      return ((com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsInternalMethods"))
      .getLocale();
    }

    /**
     * Also internal-only. It passes the given descriptor to the mapped implementation, taking the
     * same lookup path as getLocale.
     */
    @Override
    public void populateFromDescriptor(gw.plugin.document.IDocumentTemplateDescriptor value) {
      ((com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.document.impl.DocumentTemplateSearchResultsInternalMethods"))
      .populateFromDescriptor(value);
    }

  }
}
