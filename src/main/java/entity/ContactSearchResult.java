/*
 * Defines the ContactSearchResult entity bean, which holds a search's result type, its total count
 * and its contact results. Plain properties are read and written through a lazily built _Internal
 * view, using getFieldValue and setFieldValue keyed by the matching *_PROP reference. Results,
 * identity, copy, refresh, remove and touch are instead looked up by interface name in a
 * DelegateLoader built from the static DELEGATE_MAP, where every entry names
 * ContactSearchResultImpl. The static block fills that map and registers a friend accessor that
 * gives other code the internal view, a delegate, or an instance that was never initialised.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactSearchResult entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ContactSearchResult")
public class ContactSearchResult
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable, com.elnovio.pl.domain.contact.ContactSearchResultPublicMethods {
  /**
   * Must stay above the *_PROP fields: static fields are initialised in textual order, so each
   * cache would otherwise be built with a null TYPE.
   */
  public static final EntityTypeReference<ContactSearchResult> TYPE = new EntityIntrinsicTypeReference<ContactSearchResult>("entity.ContactSearchResult");
  /**
   * Each *_PROP pairs TYPE with a property name, and accessors call .get() on every access to
   * obtain the property info. The Column, Link or Typekey class chosen matches the generic info
   * type of the field.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser is a link that getCreateUser returns as a User, while CREATEUSERID_PROP below is a
   * separate column that getCreateUserID returns as a Key.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> SEARCHRESULTTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "SearchResultType");
  /**
   * Stored as an Integer but exposed as a primitive int, so getTotalResults unboxes and
   * setTotalResults boxes.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TOTALRESULTS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TotalResults");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until the first __getDelegateManager call and then reused, so every delegate lookup on
   * this bean goes through one loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call, after which both the accessors and the
   * friend accessor share this one view.
   */
  private com.elnovio._generated.entity.ContactSearchResultInternal _internal;

  /**
   * Uses the current transaction as the bundle provider, so a transaction must be current when
   * this constructor runs.
   */
  public ContactSearchResult() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor first, then has BeanProxy set this bean up in the provider's
   * bundle with an empty argument list.
   */
  public ContactSearchResult(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no initialisation at all; the friend accessor's newEmptyInstance uses it to get a bean
   * that initNewBeanInstance never touched.
   */
  protected ContactSearchResult(java.lang.Void dummy) {
  }

  /**
   * Factory behind __getInternalInterface; a subclass can override it to supply its own internal
   * view.
   */
  protected com.elnovio._generated.entity.ContactSearchResultInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so the lazy set-up here cannot be replaced; the map comes from __getDelegateMap, which
   * is read only once, when the loader is built.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map. An override only takes effect if it is in place before the
   * first delegate call, because the loader is built once.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Builds the view on first use, so every later call, including calls from the friend accessor,
   * gets the same object.
   */
  protected com.elnovio._generated.entity.ContactSearchResultInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned exactly once, in the static block below.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are interface names and values are implementation class names; all ten entries here
    // name ContactSearchResultImpl. Each key string used by a delegating method below must appear
    // here.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.contact.impl.ContactSearchResultImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.contact.impl.ContactSearchResultImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.contact.impl.ContactSearchResultImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.contact.impl.ContactSearchResultImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.contact.impl.ContactSearchResultImpl");
    mapping.put("com.elnovio.pl.domain.contact.ContactSearchResultPublicMethods","com.elnovio.pl.domain.contact.impl.ContactSearchResultImpl");
    mapping.put("com.elnovio.pl.domain.contact.impl.ContactSearchResultInternalMethods","com.elnovio.pl.domain.contact.impl.ContactSearchResultImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.contact.impl.ContactSearchResultImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.contact.impl.ContactSearchResultImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.contact.impl.ContactSearchResultImpl");
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ContactSearchResult.class,mapping);
    // Registers the access object through which code outside this class reaches the private
    // delegate loader, the internal view and the empty constructor.
    com.elnovio._generated.entity.ContactSearchResultInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ContactSearchResult,com.elnovio._generated.entity.ContactSearchResultInternal>() {
      @Override
      public Object getImplementation( ContactSearchResult dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ContactSearchResultInternal getInternalInterface( ContactSearchResult dlvBean ) {
        // A null bean yields null rather than an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ContactSearchResult newEmptyInstance() {
        return new ContactSearchResult( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Each delegating method looks up the implementation under one interface-name key and casts it
   * to that interface. For example, ContactSearchResultPublicMethods resolves to
   * ContactSearchResultImpl, which then receives the call.
   */
  public void addToResults(entity.Contact value) {
    ((com.elnovio.pl.domain.contact.ContactSearchResultPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchResultPublicMethods"))
    .addToResults(value);
  }

  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the KeyableBeanInternalMethods key, unlike copy, which uses the public
   * KeyableBeanPublicMethods key.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Each field getter reads through the internal view and casts the stored Object to the declared
   * type.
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
   * getID goes to the KeyableBeanPublicMethods delegate, whereas getId below reads the Id column
   * directly.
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
   * No PublicID property reference exists in this class, so both reading and writing it go through
   * the delegate.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Results have no *_PROP entry here; the delegate supplies them, and _Internal.getResultsStore
   * exposes their backing store.
   */
  public entity.Contact[] getResults() {
    return ((com.elnovio.pl.domain.contact.ContactSearchResultPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchResultPublicMethods"))
    .getResults();
  }

  public typekey.ContactSearchResultType getSearchResultType() {
    return (typekey.ContactSearchResultType)__getInternalInterface().getFieldValue(SEARCHRESULTTYPE_PROP.get());
  }

  /**
   * If the stored value is null, unboxing to int throws NullPointerException rather than returning
   * 0.
   */
  public int getTotalResults() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(TOTALRESULTS_PROP.get());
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

  /**
   * Uses the internal-methods key, whereas isNew uses the public one.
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
   * Each field setter writes the value through the internal view under its property reference. Id,
   * CreateUserID and UpdateUserID have getters but no setters in this class.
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
   * Writes through the delegate, like getPublicID.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setResults(entity.Contact[] value) {
    ((com.elnovio.pl.domain.contact.ContactSearchResultPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactSearchResultPublicMethods"))
    .setResults(value);
  }

  public void setSearchResultType(typekey.ContactSearchResultType value) {
    __getInternalInterface().setFieldValue(SEARCHRESULTTYPE_PROP.get(),value);
  }

  /**
   * The int is boxed to Integer before it is stored.
   */
  public void setTotalResults(int value) {
    __getInternalInterface().setFieldValue(TOTALRESULTS_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * Resolved under the VersionablePublicMethods key, matching the Versionable interface this class
   * implements.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.ContactSearchResultInternal {
    /**
     * Shares the outer bean's loader, so the view and the bean never build separate delegate
     * instances.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ContactSearchResult.this.__getDelegateManager();
    }

    /**
     * Each override except getResultsStore forwards to the outer bean's method of the same name,
     * so the view and the bean see the same fields and delegates.
     */
    @Override
    public void addToResults(entity.Contact value) {
      ContactSearchResult.this.addToResults(value);
    }

    @Override
    public entity.KeyableBean copy() {
      return ContactSearchResult.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ContactSearchResult.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return ContactSearchResult.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return ContactSearchResult.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return ContactSearchResult.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return ContactSearchResult.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return ContactSearchResult.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ContactSearchResult.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return ContactSearchResult.this.getPublicID();
    }

    @Override
    public entity.Contact[] getResults() {
      return ContactSearchResult.this.getResults();
    }

    @Override
    public typekey.ContactSearchResultType getSearchResultType() {
      return ContactSearchResult.this.getSearchResultType();
    }

    @Override
    public int getTotalResults() {
      return ContactSearchResult.this.getTotalResults();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return ContactSearchResult.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return ContactSearchResult.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return ContactSearchResult.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return ContactSearchResult.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return ContactSearchResult.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ContactSearchResult.this.refresh();
    }

    @Override
    public void remove() {
      ContactSearchResult.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      ContactSearchResult.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      ContactSearchResult.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      ContactSearchResult.this.setCreateUser(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ContactSearchResult.this.setPublicID(value);
    }

    @Override
    public void setResults(entity.Contact[] value) {
      ContactSearchResult.this.setResults(value);
    }

    @Override
    public void setSearchResultType(typekey.ContactSearchResultType value) {
      ContactSearchResult.this.setSearchResultType(value);
    }

    @Override
    public void setTotalResults(int value) {
      ContactSearchResult.this.setTotalResults(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      ContactSearchResult.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      ContactSearchResult.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      ContactSearchResult.this.touch();
    }

    /**
     * The only member of this view that skips the outer bean; it resolves the
     * ContactSearchResultInternalMethods delegate directly.
     */
    @Override
    public com.elnovio.pl.system.entity.proxy.NPArrayStore getResultsStore() {
      return ((com.elnovio.pl.domain.contact.impl.ContactSearchResultInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.ContactSearchResultInternalMethods"))
      .getResultsStore();
    }

  }
}
