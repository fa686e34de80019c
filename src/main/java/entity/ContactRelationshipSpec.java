/*
 * Defines an entity bean that keeps its own column, link and array values in the bean's row and
 * hands its bean-level behaviour to delegate objects. Reads and writes go through a lazily created
 * internal view using the static property references declared first. Calls such as copy, remove or
 * touch look up an implementation by interface name in a per-instance DelegateLoader. That loader
 * is built from one shared static DelegateMap. The map is filled, together with a friend accessor,
 * in the static block when the class loads. A nested internal view shares the outer loader and
 * adds the source and target ContactRel typekey accessors.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactRelationshipSpec entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ContactRelationshipSpec")
public class ContactRelationshipSpec
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable {
  /**
   * Java runs static initializers in text order, so TYPE is set before every *_PROP reference
   * below is built from it; moving a property above TYPE would hand it a null type.
   */
  public static final EntityTypeReference<ContactRelationshipSpec> TYPE = new EntityIntrinsicTypeReference<ContactRelationshipSpec>("entity.ContactRelationshipSpec");
  /**
   * SourceRelationships and TargetRelationships are array properties. The getters return the whole
   * array, while the add and remove methods change one element at a time through the internal
   * view.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> SOURCERELATIONSHIPS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "SourceRelationships");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> TARGETRELATIONSHIPS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "TargetRelationships");
  /**
   * Each accessor calls get() on its reference at the moment of access and passes the result to
   * getFieldValue or setFieldValue, so no property info is held in an instance field.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser is a link to a User, while CreateUserID is a separate column read as a Key. This
   * class gives a setter only for the link; the ID columns have getters alone, and so does Id.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * Id is the column that getId reads straight from the row; getID instead asks the
   * KeyableBeanPublicMethods delegate, so the two can be served by different code.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Stays null until the first __getDelegateManager call, then holds this instance's loader for
   * the rest of its life. The internal view reuses it rather than building its own.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Stays null until __getInternalInterface first needs it; after that, every accessor on this
   * bean goes through this one object.
   */
  private com.elnovio._generated.entity.ContactRelationshipSpecInternal _internal;

  /**
   * Uses the provider returned by Transaction.getCurrent(). If that is null, the next constructor
   * fails with a NullPointerException at getBundle before the bean is initialized.
   */
  public ContactRelationshipSpec() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Chains to the do-nothing constructor first, so both lazy fields start null. Only then does it
   * ask BeanProxy to attach the bean to the provider's bundle, passing an empty argument list.
   */
  public ContactRelationshipSpec(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no work at all. It leaves the bean unattached to any bundle and leaves both lazy fields
   * null. The Void parameter only sets this signature apart, and callers pass null;
   * newEmptyInstance relies on it to skip BeanProxy setup.
   */
  protected ContactRelationshipSpec(java.lang.Void dummy) {
  }

  /**
   * Called only by __getInternalInterface, and only once per bean. Because it is protected and not
   * final, a subclass can return a different implementation of the internal interface.
   */
  protected com.elnovio._generated.entity.ContactRelationshipSpecInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Builds the loader from __getDelegateMap() on the first call, then returns the cached one.
   * Since this method is final and the result is cached, an override of __getDelegateMap takes
   * effect only if it already returns its map by that first call.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Every instance returns the same static map, but __getDelegateManager still builds a separate
   * loader for each bean from it.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Lazy creation: the first accessor call on a bean creates the view; later calls, including
   * those from the friend accessor, get the same object.
   */
  protected com.elnovio._generated.entity.ContactRelationshipSpecInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Being static final, this must be assigned exactly once, and that happens in the static block
   * below.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Each key is the name of an interface the bean exposes, and each value names the class that
    // implements it for this entity; all nine keys here map to ContactRelationshipSpecImpl. The
    // strings that the methods below pass to getImplementation must match these keys exactly.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecImpl");
    mapping.put("com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecInternalMethods","com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecImpl");
    // Assigned only after all nine puts and before the accessor is registered. As a result, a
    // later validateImplementations call through that accessor finds the map already set.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ContactRelationshipSpec.class,mapping);
    // Registers an accessor through which other code can reach a bean's delegate implementations
    // or internal view, or create an empty instance, without these being public methods of the
    // entity.
    com.elnovio._generated.entity.ContactRelationshipSpecInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ContactRelationshipSpec,com.elnovio._generated.entity.ContactRelationshipSpecInternal>() {
      @Override
      public Object getImplementation( ContactRelationshipSpec dlvBean, String delegatedType ) {
        // Unlike getInternalInterface, this has no null check, so a null bean throws a
        // NullPointerException here.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ContactRelationshipSpecInternal getInternalInterface( ContactRelationshipSpec dlvBean ) {
        // A null bean yields null rather than an exception, and no internal view is created.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ContactRelationshipSpec newEmptyInstance() {
        // Goes through the Void constructor, so the returned bean has no bundle and
        // BeanProxy.initNewBeanInstance has not run for it.
        return new ContactRelationshipSpec( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checking is left entirely to the shared map; this accessor adds nothing of its own.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Appends one element through addArrayElement; getSourceRelationships then returns the array as
   * the row holds it.
   */
  public void addToSourceRelationships(entity.ContactRelationshipSpecRel value) {
    __getInternalInterface().addArrayElement(SOURCERELATIONSHIPS_PROP.get(),value);
  }

  public void addToTargetRelationships(entity.ContactRelationshipSpecRel value) {
    __getInternalInterface().addArrayElement(TARGETRELATIONSHIPS_PROP.get(),value);
  }

  /**
   * Looks up the KeyableBeanPublicMethods delegate by name, casts it to that interface and returns
   * its copy, typed only as KeyableBean.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the KeyableBeanInternalMethods key rather than the public one, as isTemporary does; the
   * value passed in chooses the target entity type.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * The cast is checked at run time, so a stored value that is not an Integer throws a
   * ClassCastException; the other getters cast the same way.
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
   * Unlike getId, this does not read the Id column. It returns whatever the
   * KeyableBeanPublicMethods delegate reports.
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
   * PublicID has no *_PROP reference in this class; both its getter and its setter go through the
   * delegate rather than the row.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  /**
   * The stored value is cast to a ContactRelationshipSpecRel array; elements are added and removed
   * through the add and removeFrom methods.
   */
  public entity.ContactRelationshipSpecRel[] getSourceRelationships() {
    return (entity.ContactRelationshipSpecRel[])__getInternalInterface().getFieldValue(SOURCERELATIONSHIPS_PROP.get());
  }

  public entity.ContactRelationshipSpecRel[] getTargetRelationships() {
    return (entity.ContactRelationshipSpecRel[])__getInternalInterface().getFieldValue(TARGETRELATIONSHIPS_PROP.get());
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
   * isNew uses the public delegate key, while isTemporary below uses the internal key; both keys
   * map to the same class in DELEGATE_MAP.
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
   * Returns the delegate's KeyableBean result rather than this object, so callers should use the
   * value it returns.
   */
  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  /**
   * Removal is left entirely to the delegate; this class neither clears fields nor releases its
   * cached loader or view.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Removes the given element from the SourceRelationships array through removeArrayElement.
   */
  public void removeFromSourceRelationships(entity.ContactRelationshipSpecRel value) {
    __getInternalInterface().removeArrayElement(SOURCERELATIONSHIPS_PROP.get(),value);
  }

  public void removeFromTargetRelationships(entity.ContactRelationshipSpecRel value) {
    __getInternalInterface().removeArrayElement(TARGETRELATIONSHIPS_PROP.get(),value);
  }

  /**
   * Writes the BeanVersion column directly. touch is a separate, delegated operation and does not
   * call this setter.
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
   * Unlike the other setters, this writes nothing to the row itself. It hands the value to the
   * KeyableBeanPublicMethods delegate.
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
   * The only method in this class that uses the VersionablePublicMethods key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.ContactRelationshipSpecInternal {
    /**
     * Returns the outer bean's loader, so both views share one loader and its implementations
     * instead of building a second set.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ContactRelationshipSpec.this.__getDelegateManager();
    }

    /**
     * This forwarder and those below up to touch pass each call to the outer bean. The outer
     * accessors reach the row through getFieldValue, setFieldValue and the array methods, not
     * through these forwarders.
     */
    @Override
    public void addToSourceRelationships(entity.ContactRelationshipSpecRel value) {
      ContactRelationshipSpec.this.addToSourceRelationships(value);
    }

    @Override
    public void addToTargetRelationships(entity.ContactRelationshipSpecRel value) {
      ContactRelationshipSpec.this.addToTargetRelationships(value);
    }

    @Override
    public entity.KeyableBean copy() {
      return ContactRelationshipSpec.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ContactRelationshipSpec.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return ContactRelationshipSpec.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return ContactRelationshipSpec.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return ContactRelationshipSpec.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return ContactRelationshipSpec.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return ContactRelationshipSpec.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ContactRelationshipSpec.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return ContactRelationshipSpec.this.getPublicID();
    }

    @Override
    public entity.ContactRelationshipSpecRel[] getSourceRelationships() {
      return ContactRelationshipSpec.this.getSourceRelationships();
    }

    @Override
    public entity.ContactRelationshipSpecRel[] getTargetRelationships() {
      return ContactRelationshipSpec.this.getTargetRelationships();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return ContactRelationshipSpec.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return ContactRelationshipSpec.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return ContactRelationshipSpec.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return ContactRelationshipSpec.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return ContactRelationshipSpec.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ContactRelationshipSpec.this.refresh();
    }

    @Override
    public void remove() {
      ContactRelationshipSpec.this.remove();
    }

    @Override
    public void removeFromSourceRelationships(entity.ContactRelationshipSpecRel value) {
      ContactRelationshipSpec.this.removeFromSourceRelationships(value);
    }

    @Override
    public void removeFromTargetRelationships(entity.ContactRelationshipSpecRel value) {
      ContactRelationshipSpec.this.removeFromTargetRelationships(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      ContactRelationshipSpec.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      ContactRelationshipSpec.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      ContactRelationshipSpec.this.setCreateUser(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ContactRelationshipSpec.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      ContactRelationshipSpec.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      ContactRelationshipSpec.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      ContactRelationshipSpec.this.touch();
    }

    /**
     * Available only on the internal view; the outer class has no such method and declares no
     * property for it. The value comes from the ContactRelationshipSpecInternalMethods delegate.
     */
    @Override
    public typekey.ContactRel[] getSourceContactRels() {
      return ((com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecInternalMethods"))
      .getSourceContactRels();
    }

    @Override
    public typekey.ContactRel[] getTargetContactRels() {
      return ((com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecInternalMethods"))
      .getTargetContactRels();
    }

    /**
     * Hands the whole array to the delegate; nothing is written through setFieldValue here.
     */
    @Override
    public void setSourceContactRels(typekey.ContactRel[] value) {
      ((com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecInternalMethods"))
      .setSourceContactRels(value);
    }

    /**
     * Hands the value to the same delegate key as setSourceContactRels, for the target side.
     */
    @Override
    public void setTargetContactRels(typekey.ContactRel[] value) {
      ((com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.contact.impl.ContactRelationshipSpecInternalMethods"))
      .setTargetContactRels(value);
    }

  }
}
