/*
 * Implements a versioned bean that holds assignment criteria built from user attributes. Stored
 * fields, such as the criteria array, the version and the audit columns, are read and written
 * through an internal view keyed by cached property references. Every other method is forwarded to
 * an implementation looked up by interface name. The static block maps each delegated interface
 * name to an implementation class and registers a friend accessor that other code uses to reach
 * this bean's internal view and delegates and to create empty instances. The delegate loader and
 * the internal view are each built on first use and then kept per instance.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AttributeBasedAssignmentCriteria entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("AttributeBasedAssignmentCriteria")
public class AttributeBasedAssignmentCriteria
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable, com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods {
  /**
   * Type handle that the static property caches below need while the class initializes, so it
   * stays first.
   */
  public static final EntityTypeReference<AttributeBasedAssignmentCriteria> TYPE = new EntityIntrinsicTypeReference<AttributeBasedAssignmentCriteria>("entity.AttributeBasedAssignmentCriteria");
  /**
   * AttributeCriteria is an array property: elements are appended one at a time through
   * addToAttributeCriteria and read back together as an array.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> ATTRIBUTECRITERIA_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "AttributeCriteria");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * Id names the stored key column. getID below does not read it; it goes to the
   * KeyableBeanPublicMethods delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Built on the first __getDelegateManager call and kept for the life of the bean.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Built on first use by __getInternalInterface; every field getter and setter routes through it.
   */
  private com.elnovio._generated.entity.AttributeBasedAssignmentCriteriaInternal _internal;

  public AttributeBasedAssignmentCriteria() {
    // Uses the bundle provider returned by Transaction.getCurrent() and passes it to the provider
    // constructor.
    this(gw.transaction.Transaction.getCurrent());
  }

  public AttributeBasedAssignmentCriteria(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The cast selects the Void overload, which does nothing; a bare null would match both
    // one-argument constructors.
    this((java.lang.Void)null);
    // Registers the shell as a new bean in the provider's bundle once the no-op constructor has
    // returned; the empty list passes no extra arguments.
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Builds an empty shell with no bundle registration. newEmptyInstance in the friend accessor
   * uses it.
   */
  protected AttributeBasedAssignmentCriteria(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view. __getInternalInterface calls it once and caches the result, and
   * a subclass may override it.
   */
  protected com.elnovio._generated.entity.AttributeBasedAssignmentCriteriaInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so a subclass can change routing only through __getDelegateMap. The loader is built
   * from this bean and that map.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // Null means this is the first call, so __getDelegateMap is consulted only once per bean.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map, so every instance uses the same interface-to-implementation
   * table unless a subclass overrides this.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.AttributeBasedAssignmentCriteriaInternal __getInternalInterface() {
    // Lazy creation means a bean made by newEmptyInstance still gets its view on its first field
    // access.
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block below. Keys are delegated interface names and values are
   * implementation class names.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // All nine interface names map to the same implementation class, so one class backs every
    // delegated call.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.assignment.impl.AttributeBasedAssignmentCriteriaImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.assignment.impl.AttributeBasedAssignmentCriteriaImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.assignment.impl.AttributeBasedAssignmentCriteriaImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.assignment.impl.AttributeBasedAssignmentCriteriaImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.assignment.impl.AttributeBasedAssignmentCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods","com.elnovio.pl.domain.assignment.impl.AttributeBasedAssignmentCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.assignment.impl.AttributeBasedAssignmentCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.assignment.impl.AttributeBasedAssignmentCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.assignment.impl.AttributeBasedAssignmentCriteriaImpl");
    // DELEGATE_MAP is assigned before the accessor is registered, so it is already set if init
    // calls validateImplementations during registration.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(AttributeBasedAssignmentCriteria.class,mapping);
    // Registers the accessor that lets other code reach this bean's delegates and internal view,
    // which are protected here, and build empty instances.
    com.elnovio._generated.entity.AttributeBasedAssignmentCriteriaInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<AttributeBasedAssignmentCriteria,com.elnovio._generated.entity.AttributeBasedAssignmentCriteriaInternal>() {
      @Override
      public Object getImplementation( AttributeBasedAssignmentCriteria dlvBean, String delegatedType ) {
        // Looks up a delegate by interface name, such as the KeyableBeanPublicMethods name,
        // through the bean's lazily built loader.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.AttributeBasedAssignmentCriteriaInternal getInternalInterface( AttributeBasedAssignmentCriteria dlvBean ) {
        // A null bean yields a null internal view instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public AttributeBasedAssignmentCriteria newEmptyInstance() {
        // Uses the Void constructor, so the instance gets no bundle and no BeanProxy
        // initialisation.
        return new AttributeBasedAssignmentCriteria( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Passes the call to DelegateMap.validateImplementations on the shared map.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  public void addToAttributeCriteria(entity.AttributeCriteriaElement value) {
    // Appends to the stored array through the internal view's addArrayElement, not through a
    // delegate.
    __getInternalInterface().addArrayElement(ATTRIBUTECRITERIA_PROP.get(),value);
  }

  /**
   * Each add-user-attribute method fetches the AttributeBasedAssignmentCriteriaPublicMethods
   * delegate by name and forwards its arguments unchanged; the criteria logic is in that
   * implementation.
   */
  public void addUserAttribute(entity.Attribute value) {
    ((com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods"))
    .addUserAttribute(value);
  }

  public void addUserAttributeField(typekey.UserAttributeType p0, com.elnovio.pl.system.gosu.enums.AttributeFields p1, java.lang.String p2, typekey.State p3, com.elnovio.pl.system.gosu.enums.RelationalOperator p4, java.lang.Integer p5) {
    ((com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods"))
    .addUserAttributeField(p0, p1, p2, p3, p4, p5);
  }

  public void addUserAttributeState(entity.Attribute p0, typekey.State p1) {
    ((com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods"))
    .addUserAttributeState(p0, p1);
  }

  public void addUserAttributeStateValue(entity.Attribute p0, typekey.State p1, com.elnovio.pl.system.gosu.enums.RelationalOperator p2, java.lang.Integer p3) {
    ((com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods"))
    .addUserAttributeStateValue(p0, p1, p2, p3);
  }

  public void addUserAttributeValue(entity.Attribute p0, com.elnovio.pl.system.gosu.enums.RelationalOperator p1, java.lang.Integer p2) {
    ((com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods"))
    .addUserAttributeValue(p0, p1, p2);
  }

  public entity.KeyableBean copy() {
    // Delegated to the KeyableBeanPublicMethods implementation, as getID, getPublicID, isNew,
    // refresh, remove and setPublicID below are.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    // downcast and isTemporary go to the KeyableBeanInternalMethods delegate rather than the
    // public one.
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  public entity.AttributeCriteriaElement[] getAttributeCriteria() {
    // Field reads fetch the raw value by property reference and cast it; a stored value of another
    // type would throw ClassCastException here.
    return (entity.AttributeCriteriaElement[])__getInternalInterface().getFieldValue(ATTRIBUTECRITERIA_PROP.get());
  }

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

  public gw.pl.persistence.core.Key getID() {
    // getID comes from the delegate, while getId below reads the stored Id column directly; these
    // are two separate paths.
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
    // isNew, refresh and remove each ask the loader for the delegate again on every call; only the
    // loader itself is cached.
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

  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  public void setBeanVersion(java.lang.Integer value) {
    // Field setters write through the internal view. BeanVersion and the audit columns can be set
    // here, but Id and the user ID keys have no setter.
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  /**
   * PublicID has no cached property here, so both its getter and its setter go through the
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
   * The only call routed to the VersionablePublicMethods delegate.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.AttributeBasedAssignmentCriteriaInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // Shares the outer bean's loader, so delegate lookups from this view and from the bean reach
      // the same implementations.
      return AttributeBasedAssignmentCriteria.this.__getDelegateManager();
    }

    @Override
    public void addToAttributeCriteria(entity.AttributeCriteriaElement value) {
      // Each override forwards to the outer bean's method. This does not loop, because the outer
      // field methods call getFieldValue, setFieldValue and addArrayElement on this view, never
      // these same-named overrides.
      AttributeBasedAssignmentCriteria.this.addToAttributeCriteria(value);
    }

    @Override
    public void addUserAttribute(entity.Attribute value) {
      AttributeBasedAssignmentCriteria.this.addUserAttribute(value);
    }

    @Override
    public void addUserAttributeField(typekey.UserAttributeType p0, com.elnovio.pl.system.gosu.enums.AttributeFields p1, java.lang.String p2, typekey.State p3, com.elnovio.pl.system.gosu.enums.RelationalOperator p4, java.lang.Integer p5) {
      AttributeBasedAssignmentCriteria.this.addUserAttributeField(p0, p1, p2, p3, p4, p5);
    }

    @Override
    public void addUserAttributeState(entity.Attribute p0, typekey.State p1) {
      AttributeBasedAssignmentCriteria.this.addUserAttributeState(p0, p1);
    }

    @Override
    public void addUserAttributeStateValue(entity.Attribute p0, typekey.State p1, com.elnovio.pl.system.gosu.enums.RelationalOperator p2, java.lang.Integer p3) {
      AttributeBasedAssignmentCriteria.this.addUserAttributeStateValue(p0, p1, p2, p3);
    }

    @Override
    public void addUserAttributeValue(entity.Attribute p0, com.elnovio.pl.system.gosu.enums.RelationalOperator p1, java.lang.Integer p2) {
      AttributeBasedAssignmentCriteria.this.addUserAttributeValue(p0, p1, p2);
    }

    @Override
    public entity.KeyableBean copy() {
      return AttributeBasedAssignmentCriteria.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return AttributeBasedAssignmentCriteria.this.downcast(value);
    }

    @Override
    public entity.AttributeCriteriaElement[] getAttributeCriteria() {
      return AttributeBasedAssignmentCriteria.this.getAttributeCriteria();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return AttributeBasedAssignmentCriteria.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return AttributeBasedAssignmentCriteria.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return AttributeBasedAssignmentCriteria.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return AttributeBasedAssignmentCriteria.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Callers using the internal view get the delegated getID, not the stored Id.
      return AttributeBasedAssignmentCriteria.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return AttributeBasedAssignmentCriteria.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return AttributeBasedAssignmentCriteria.this.getPublicID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return AttributeBasedAssignmentCriteria.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return AttributeBasedAssignmentCriteria.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return AttributeBasedAssignmentCriteria.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return AttributeBasedAssignmentCriteria.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return AttributeBasedAssignmentCriteria.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return AttributeBasedAssignmentCriteria.this.refresh();
    }

    @Override
    public void remove() {
      AttributeBasedAssignmentCriteria.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      AttributeBasedAssignmentCriteria.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      AttributeBasedAssignmentCriteria.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      AttributeBasedAssignmentCriteria.this.setCreateUser(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      AttributeBasedAssignmentCriteria.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      AttributeBasedAssignmentCriteria.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      AttributeBasedAssignmentCriteria.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      // Last forwarder. Any method added to both the outer class and its internal interface needs
      // a matching override in this class.
      AttributeBasedAssignmentCriteria.this.touch();
    }

  }
}
