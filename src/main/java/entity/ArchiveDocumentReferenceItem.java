/*
 * Defines a persistent editable bean that points at another entity through two string columns,
 * ReferencedEntity and ReferencedEntityPublicID, alongside audit and version columns. Column
 * values are read and written through a lazily created internal view. Bean-level behaviour and
 * getReferencedBean are fetched at call time from a per-instance DelegateLoader. Its DELEGATE_MAP
 * sends the ArchiveDocumentReferenceItemPublicMethods key to ArchiveDocumentReferenceItemImpl and
 * every other key to AbstractEditableBeanProxy, and the static initializer builds that map before
 * registering the friend accessor.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ArchiveDocumentReferenceItem entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ArchiveDocumentReferenceItem")
public class ArchiveDocumentReferenceItem
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Editable, com.elnovio.pl.domain.extract.ArchiveDocumentReferenceItemPublicMethods {
  /**
   * Owner type for every PROP constant below; each accessor passes PROP.get() to the internal view
   * to select its property.
   */
  public static final EntityTypeReference<ArchiveDocumentReferenceItem> TYPE = new EntityIntrinsicTypeReference<ArchiveDocumentReferenceItem>("entity.ArchiveDocumentReferenceItem");
  /**
   * The two reference columns are read with getFieldValueForCodegen and written with
   * setFieldValueForCodegen. The audit and version columns use the plain getFieldValue and
   * setFieldValue pair.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> REFERENCEDENTITYPUBLICID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ReferencedEntityPublicID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> REFERENCEDENTITY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ReferencedEntity");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROOT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Root");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * Backs getId, the raw Id column. getID is answered by the KeyableBeanPublicMethods delegate
   * instead.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until the first call to __getDelegateManager, then one loader is kept for the life of
   * this bean.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first call to __getInternalInterface, then one _Internal view is reused for the
   * life of this bean.
   */
  private com.elnovio._generated.entity.ArchiveDocumentReferenceItemInternal _internal;

  /**
   * Passes the current transaction as the bundle provider, so the bean joins that transaction's
   * bundle.
   */
  public ArchiveDocumentReferenceItem() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the do-nothing Void constructor first, as Java requires, then has BeanProxy initialise
   * the object as a new bean in the provider's bundle with no extra arguments.
   */
  public ArchiveDocumentReferenceItem(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves both lazy fields null and performs no bean initialisation. It is used by the friend
   * accessor's newEmptyInstance.
   */
  protected ArchiveDocumentReferenceItem(java.lang.Void dummy) {
  }

  /**
   * Each call builds a new view. Callers go through __getInternalInterface so that one view is
   * kept per bean.
   */
  protected com.elnovio._generated.entity.ArchiveDocumentReferenceItemInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * This method is final, so the loader cannot be replaced by a subclass, although overriding
   * __getDelegateMap changes the map the loader is built from on first use.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Every column accessor reaches the row through this getter, which creates the view on the first
   * call.
   */
  protected com.elnovio._generated.entity.ArchiveDocumentReferenceItemInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block, before the accessor registration that reads it.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Maps interface names to implementation class names. The delegating methods look up these
    // exact key strings, so a key renamed here must also be renamed in those calls.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // Eight of the nine keys map to AbstractEditableBeanProxy. Only
    // ArchiveDocumentReferenceItemPublicMethods maps to ArchiveDocumentReferenceItemImpl, so
    // getReferencedBean resolves to a different class from copy, remove or touch.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.extract.ArchiveDocumentReferenceItemPublicMethods","com.elnovio.pl.domain.extract.impl.ArchiveDocumentReferenceItemImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    // Binds the map to the class object, so all instances share it through __getDelegateMap.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ArchiveDocumentReferenceItem.class,mapping);
    // getImplementation on this accessor dereferences the bean without a null check, while
    // getInternalInterface returns null for a null bean.
    com.elnovio._generated.entity.ArchiveDocumentReferenceItemInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ArchiveDocumentReferenceItem,com.elnovio._generated.entity.ArchiveDocumentReferenceItemInternal>() {
      @Override
      public Object getImplementation( ArchiveDocumentReferenceItem dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ArchiveDocumentReferenceItemInternal getInternalInterface( ArchiveDocumentReferenceItem dlvBean ) {
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ArchiveDocumentReferenceItem newEmptyInstance() {
        // Returns an uninitialised shell with no bundle, built by the Void constructor.
        return new ArchiveDocumentReferenceItem( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validation covers the whole static map and does not depend on any instance.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegation pattern: look up the implementation for one interface key in this bean's loader,
   * cast it to that interface, and call the same-named method. The cast succeeds only if the
   * mapped class implements the interface.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the internal-methods key, which maps to AbstractEditableBeanProxy like the public-methods
   * key.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * The stored value is cast to Integer; null passes through unchanged.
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
   * The result comes from the delegate, not from the Id column read by getId.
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
   * Reads no column here; the result is whatever ArchiveDocumentReferenceItemImpl returns for this
   * bean, since that is where the map sends this key.
   */
  public entity.KeyableBean getReferencedBean() {
    return ((com.elnovio.pl.domain.extract.ArchiveDocumentReferenceItemPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.extract.ArchiveDocumentReferenceItemPublicMethods"))
    .getReferencedBean();
  }

  /**
   * Returns the stored string cast from the codegen field read; a null column comes back as null.
   */
  public java.lang.String getReferencedEntity() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(REFERENCEDENTITY_PROP.get());
  }

  public java.lang.String getReferencedEntityPublicID() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(REFERENCEDENTITYPUBLICID_PROP.get());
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
   * Shares the internal-methods key with downcast.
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
   * PublicID has no PROP constant here, so both the read and the write go through the
   * KeyableBeanPublicMethods delegate.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  /**
   * Stores the string as given. Nothing in this method checks it against the
   * ReferencedEntityPublicID column or against getReferencedBean.
   */
  public void setReferencedEntity(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(REFERENCEDENTITY_PROP.get(),value);
  }

  public void setReferencedEntityPublicID(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(REFERENCEDENTITYPUBLICID_PROP.get(),value);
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.ArchiveDocumentReferenceItemInternal {
    /**
     * The view reuses the outer bean's loader, so the bean and its view resolve implementations
     * through the same object.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ArchiveDocumentReferenceItem.this.__getDelegateManager();
    }

    /**
     * Each override below forwards to the outer method of the same name. The field accessors then
     * land on getFieldValue or setFieldValue of this same view, inherited from
     * EditableBeanInternalBase.
     */
    @Override
    public entity.KeyableBean copy() {
      return ArchiveDocumentReferenceItem.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ArchiveDocumentReferenceItem.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return ArchiveDocumentReferenceItem.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return ArchiveDocumentReferenceItem.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return ArchiveDocumentReferenceItem.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return ArchiveDocumentReferenceItem.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return ArchiveDocumentReferenceItem.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ArchiveDocumentReferenceItem.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return ArchiveDocumentReferenceItem.this.getPublicID();
    }

    /**
     * Forwards to the outer method, which asks the ArchiveDocumentReferenceItemPublicMethods
     * delegate for the result.
     */
    @Override
    public entity.KeyableBean getReferencedBean() {
      return ArchiveDocumentReferenceItem.this.getReferencedBean();
    }

    @Override
    public java.lang.String getReferencedEntity() {
      return ArchiveDocumentReferenceItem.this.getReferencedEntity();
    }

    @Override
    public java.lang.String getReferencedEntityPublicID() {
      return ArchiveDocumentReferenceItem.this.getReferencedEntityPublicID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return ArchiveDocumentReferenceItem.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return ArchiveDocumentReferenceItem.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return ArchiveDocumentReferenceItem.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return ArchiveDocumentReferenceItem.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return ArchiveDocumentReferenceItem.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ArchiveDocumentReferenceItem.this.refresh();
    }

    @Override
    public void remove() {
      ArchiveDocumentReferenceItem.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      ArchiveDocumentReferenceItem.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      ArchiveDocumentReferenceItem.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      ArchiveDocumentReferenceItem.this.setCreateUser(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ArchiveDocumentReferenceItem.this.setPublicID(value);
    }

    /**
     * Forwarding keeps the codegen setter call in a single place, the outer setReferencedEntity.
     */
    @Override
    public void setReferencedEntity(java.lang.String value) {
      ArchiveDocumentReferenceItem.this.setReferencedEntity(value);
    }

    @Override
    public void setReferencedEntityPublicID(java.lang.String value) {
      ArchiveDocumentReferenceItem.this.setReferencedEntityPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      ArchiveDocumentReferenceItem.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      ArchiveDocumentReferenceItem.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Reaches the VersionablePublicMethods delegate through the outer bean's loader.
      ArchiveDocumentReferenceItem.this.touch();
    }

  }
}
