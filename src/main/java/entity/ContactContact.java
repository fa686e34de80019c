/*
 * ContactContact is a persistent entity row holding a source contact link, a related contact link
 * and a relationship typekey, along with the usual version, create and update bookkeeping columns.
 * Column-backed getters and setters read and write through the internal interface's getFieldValue
 * and setFieldValue, keyed by property info taken from the *_PROP references. Every behavioural
 * method is found by interface name in the delegate loader built from DELEGATE_MAP; these are
 * copy, refresh, remove, touch, public ID and the bidirectional relationship helpers. The delegate
 * loader and the internal view are each created on first use and then reused by that instance. A
 * static initializer builds the map and registers a friend accessor that lets other code reach the
 * internal view, the delegates and a bare instance.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactContact entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ContactContact")
public class ContactContact
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable, com.elnovio.pl.domain.contact.ContactContactPublicMethods, CommonContactContact {
  /**
   * TYPE must be initialised before the property references below, because each of them takes it;
   * static field order guarantees this.
   */
  public static final EntityTypeReference<ContactContact> TYPE = new EntityIntrinsicTypeReference<ContactContact>("entity.ContactContact");
  /**
   * Each *_PROP pairs TYPE with a property name. Accessors call get() on every access to obtain
   * the property info that they pass to getFieldValue or setFieldValue.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> RELATEDCONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "RelatedContact");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> RELATIONSHIP_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Relationship");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> SOURCECONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "SourceContact");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  /**
   * CreateUserID, Id and UpdateUserID have getters only. No setter for them exists in this class,
   * so their values are written through the internal interface or elsewhere.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until the first delegated call; __getDelegateManager fills it once and returns the same
   * loader afterwards.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until first needed; __getInternalInterface fills it through the overridable
   * __createInternalInterface.
   */
  private com.elnovio._generated.entity.ContactContactInternal _internal;

  /**
   * Binds the new bean to the current transaction, which serves as the bundle provider for the
   * constructor below.
   */
  public ContactContact() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the do-nothing Void constructor first, then hands this instance, the provider's bundle
   * and an empty argument list to initNewBeanInstance.
   */
  public ContactContact(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Performs no setup, so an instance made this way skips initNewBeanInstance; newEmptyInstance in
   * the friend accessor relies on this.
   */
  protected ContactContact(java.lang.Void dummy) {
  }

  /**
   * Protected so a subclass can supply its own internal view; the default _Internal forwards to
   * this outer instance.
   */
  protected com.elnovio._generated.entity.ContactContactInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Builds the loader from this bean and __getDelegateMap on the first call only. A subclass that
   * overrides __getDelegateMap therefore changes the map only if the override is in place before
   * the first delegated call.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the one static map shared by every ContactContact instance.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * The first call creates the view; later calls return the same object, so all column reads and
   * writes on this bean go through one internal view.
   */
  protected com.elnovio._generated.entity.ContactContactInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned exactly once, in the static block below, before any instance can use it.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are the implementing class name. All ten
    // keys map to the same implementation class, so every delegated method here is served by one
    // implementation type.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.contact.impl.ContactContactImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.contact.impl.ContactContactImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.contact.impl.ContactContactImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.contact.impl.ContactContactImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.contact.impl.ContactContactImpl");
    mapping.put("com.elnovio.pl.domain.contact.CommonContactContactPublicMethods","com.elnovio.pl.domain.contact.impl.ContactContactImpl");
    mapping.put("com.elnovio.pl.domain.contact.ContactContactPublicMethods","com.elnovio.pl.domain.contact.impl.ContactContactImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.contact.impl.ContactContactImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.contact.impl.ContactContactImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.contact.impl.ContactContactImpl");
    // The map is built against ContactContact.class, so it belongs to this entity class and not to
    // a subclass.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ContactContact.class,mapping);
    // Registration happens during class initialisation, so the accessor is ready as soon as this
    // class has loaded.
    com.elnovio._generated.entity.ContactContactInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ContactContact,com.elnovio._generated.entity.ContactContactInternal>() {
      @Override
      public Object getImplementation( ContactContact dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ContactContactInternal getInternalInterface( ContactContact dlvBean ) {
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ContactContact newEmptyInstance() {
        return new ContactContact( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * The string passed to getImplementation matches a key in the static mapping exactly, and the
   * result is cast to that same interface. Renaming a key in one place without the other breaks
   * the lookup.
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
   * Column getters cast the untyped field value to the column's Java type. A null value passes
   * through the cast unchanged, while a value of another type would throw ClassCastException here.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  /**
   * Goes through the ContactContactPublicMethods delegate and passes the given contact unchanged.
   */
  public typekey.ContactBidiRel getBidiRel(entity.Contact value) {
    return ((com.elnovio.pl.domain.contact.ContactContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactContactPublicMethods"))
    .getBidiRel(value);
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
   * getID goes through the KeyableBeanPublicMethods delegate, while getId below reads the Id
   * column directly, so the two can take different paths.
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
   * This is the only method routed through the CommonContactContactPublicMethods key.
   */
  public typekey.ContactBidiRel getOtherBidiRel(entity.CommonContact p0, typekey.ContactBidiRel p1) {
    return ((com.elnovio.pl.domain.contact.CommonContactContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.CommonContactContactPublicMethods"))
    .getOtherBidiRel(p0, p1);
  }

  /**
   * Asks the delegate for the type of the other party, given one side of the relationship.
   */
  public gw.lang.reflect.IType getOtherCommonContactType(entity.CommonContact value) {
    return ((com.elnovio.pl.domain.contact.ContactContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactContactPublicMethods"))
    .getOtherCommonContactType(value);
  }

  public entity.Contact getOtherContact(entity.Contact value) {
    return ((com.elnovio.pl.domain.contact.ContactContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactContactPublicMethods"))
    .getOtherContact(value);
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * Link getters return the linked entity, cast from the field value.
   */
  public entity.Contact getRelatedContact() {
    return (entity.Contact)__getInternalInterface().getFieldValue(RELATEDCONTACT_PROP.get());
  }

  /**
   * Returns the relationship typekey as stored in the Relationship column.
   */
  public typekey.ContactRel getRelationship() {
    return (typekey.ContactRel)__getInternalInterface().getFieldValue(RELATIONSHIP_PROP.get());
  }

  public entity.Contact getSourceContact() {
    return (entity.Contact)__getInternalInterface().getFieldValue(SOURCECONTACT_PROP.get());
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
   * isNew uses the public-methods delegate, while isTemporary below uses the internal-methods key,
   * even though both resolve to the same implementation class.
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
   * Returns the KeyableBean produced by the delegate, not necessarily this same object.
   */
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
   * Column setters pass the value straight to setFieldValue with no checks in this class, so null
   * is handed on as is.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  /**
   * The contact and the typekey are both forwarded in order to the delegate.
   */
  public void setBidiRel(entity.Contact p0, typekey.ContactBidiRel p1) {
    ((com.elnovio.pl.domain.contact.ContactContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactContactPublicMethods"))
    .setBidiRel(p0, p1);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * Takes two contacts and leaves their handling to the delegate.
   */
  public void setOtherContact(entity.Contact p0, entity.Contact p1) {
    ((com.elnovio.pl.domain.contact.ContactContactPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.contact.ContactContactPublicMethods"))
    .setOtherContact(p0, p1);
  }

  /**
   * Unlike the column setters, the public ID is written through the delegate and not directly to a
   * column.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setRelatedContact(entity.Contact value) {
    __getInternalInterface().setFieldValue(RELATEDCONTACT_PROP.get(),value);
  }

  public void setRelationship(typekey.ContactRel value) {
    __getInternalInterface().setFieldValue(RELATIONSHIP_PROP.get(),value);
  }

  public void setSourceContact(entity.Contact value) {
    __getInternalInterface().setFieldValue(SOURCECONTACT_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * This is the only call routed through the VersionablePublicMethods key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.ContactContactInternal {
    /**
     * Returns the outer bean's loader, so the internal view and the outer bean share the same
     * delegate instances and never build a second loader.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ContactContact.this.__getDelegateManager();
    }

    /**
     * Each override here simply forwards to the outer bean's method of the same name.
     */
    @Override
    public entity.KeyableBean copy() {
      return ContactContact.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ContactContact.this.downcast(value);
    }

    /**
     * The outer getter calls back into this object's inherited getFieldValue. That method is not
     * forwarded, so the call does not loop.
     */
    @Override
    public java.lang.Integer getBeanVersion() {
      return ContactContact.this.getBeanVersion();
    }

    @Override
    public typekey.ContactBidiRel getBidiRel(entity.Contact value) {
      return ContactContact.this.getBidiRel(value);
    }

    @Override
    public java.util.Date getCreateTime() {
      return ContactContact.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return ContactContact.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return ContactContact.this.getCreateUserID();
    }

    /**
     * getID and getId keep their separate outer paths: the delegate for one and the Id column for
     * the other.
     */
    @Override
    public gw.pl.persistence.core.Key getID() {
      return ContactContact.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ContactContact.this.getId();
    }

    @Override
    public gw.lang.reflect.IType getOtherCommonContactType(entity.CommonContact value) {
      return ContactContact.this.getOtherCommonContactType(value);
    }

    @Override
    public entity.Contact getOtherContact(entity.Contact value) {
      return ContactContact.this.getOtherContact(value);
    }

    @Override
    public java.lang.String getPublicID() {
      return ContactContact.this.getPublicID();
    }

    @Override
    public entity.Contact getRelatedContact() {
      return ContactContact.this.getRelatedContact();
    }

    @Override
    public typekey.ContactRel getRelationship() {
      return ContactContact.this.getRelationship();
    }

    @Override
    public entity.Contact getSourceContact() {
      return ContactContact.this.getSourceContact();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return ContactContact.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return ContactContact.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return ContactContact.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return ContactContact.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return ContactContact.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ContactContact.this.refresh();
    }

    /**
     * Removal is forwarded to the outer bean, which hands it to the delegate.
     */
    @Override
    public void remove() {
      ContactContact.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      ContactContact.this.setBeanVersion(value);
    }

    @Override
    public void setBidiRel(entity.Contact p0, typekey.ContactBidiRel p1) {
      ContactContact.this.setBidiRel(p0, p1);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      ContactContact.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      ContactContact.this.setCreateUser(value);
    }

    /**
     * Both contact arguments are forwarded in their original order.
     */
    @Override
    public void setOtherContact(entity.Contact p0, entity.Contact p1) {
      ContactContact.this.setOtherContact(p0, p1);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ContactContact.this.setPublicID(value);
    }

    @Override
    public void setRelatedContact(entity.Contact value) {
      ContactContact.this.setRelatedContact(value);
    }

    @Override
    public void setRelationship(typekey.ContactRel value) {
      ContactContact.this.setRelationship(value);
    }

    @Override
    public void setSourceContact(entity.Contact value) {
      ContactContact.this.setSourceContact(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      ContactContact.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      ContactContact.this.setUpdateUser(value);
    }

    /**
     * Forwards to the outer touch, which goes through the VersionablePublicMethods delegate.
     */
    @Override
    public void touch() {
      ContactContact.this.touch();
    }

  }
}
