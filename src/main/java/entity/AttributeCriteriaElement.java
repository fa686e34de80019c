/*
 * Maps one stored criteria row onto typed Java accessors and routes bean-level behaviour to an
 * implementation class. Property getters and setters read and write through the lazily created
 * _Internal view, keyed by the *_PROP descriptors. Calls such as copy, refresh, remove, touch and
 * getID look up an implementation object in the DelegateLoader by interface name. The static
 * initializer builds DELEGATE_MAP, which sends all nine listed interface names to one
 * implementation class. It also registers a friend accessor, so framework code can reach the
 * internal view, create empty instances and validate the map.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AttributeCriteriaElement entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("AttributeCriteriaElement")
public class AttributeCriteriaElement
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable {
  /**
   * Type handle shared by every *_PROP descriptor below, each of which pairs it with a property
   * name.
   */
  public static final EntityTypeReference<AttributeCriteriaElement> TYPE = new EntityIntrinsicTypeReference<AttributeCriteriaElement>("entity.AttributeCriteriaElement");
  /**
   * Descriptors come in three kinds: link caches for entity references (Attribute, CreateUser,
   * UpdateUser), typekey caches for AttributeType and State, and column caches for plain values.
   * Accessors call get() on them at each use.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ATTRIBUTE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Attribute");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ATTRIBUTEFIELD_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AttributeField");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> ATTRIBUTETYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "AttributeType");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ATTRIBUTEVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AttributeValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * Id is read straight from the row by getId, while getID instead asks the keyable-bean delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> OPERATOR_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Operator");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "State");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> USERFIELD_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UserField");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> VALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Value");
  /**
   * Set on the first call to __getDelegateManager and reused afterwards. _Internal reaches the
   * same field through the outer instance, so both views share one loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Set on the first call to __getInternalInterface; every property accessor of this class goes
   * through it.
   */
  private com.elnovio._generated.entity.AttributeCriteriaElementInternal _internal;

  /**
   * Binds the new bean to the current transaction, which is passed as the bundle provider to the
   * next constructor.
   */
  public AttributeCriteriaElement() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the no-op constructor first, then registers this instance as a new bean in the provider's
   * bundle with an empty argument list.
   */
  public AttributeCriteriaElement(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // The Void cast is what selects the protected no-op constructor. A bare null would match both
    // this constructor and the Void one and would not compile.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean unregistered in any bundle. The friend accessor's newEmptyInstance uses it, so
   * framework code gets an instance without the bundle setup done above.
   */
  protected AttributeCriteriaElement(java.lang.Void dummy) {
  }

  /**
   * Factory for the internal view, called once by __getInternalInterface; a subclass can override
   * it to return a different AttributeCriteriaElementInternal.
   */
  protected com.elnovio._generated.entity.AttributeCriteriaElementInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so every caller, including _Internal, resolves delegates through this one loader. The
   * map comes from the overridable __getDelegateMap and is read once, when the loader is built.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the class-wide map; a subclass can override this to route interfaces to other
   * implementations.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Lazily creates the view on the first property access. Later calls return the same object, so
   * whatever the view holds lasts as long as the bean.
   */
  protected com.elnovio._generated.entity.AttributeCriteriaElementInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Blank final assigned in the static block below before the friend accessor is registered, so
   * validateImplementations always finds it assigned.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names and values are the implementing class. Each of the
    // nine entries points at the same implementation class, so getImplementation with any of these
    // names is served by that class.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementImpl");
    mapping.put("com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementInternalMethods","com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementImpl");
    // Each key string used by a delegating method below appears in this map. For example, touch
    // asks for the VersionablePublicMethods name added above.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(AttributeCriteriaElement.class,mapping);
    // Gives framework code a way into protected members without making them public: delegate
    // lookup, the internal view, empty instances and map validation.
    com.elnovio._generated.entity.AttributeCriteriaElementInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<AttributeCriteriaElement,com.elnovio._generated.entity.AttributeCriteriaElementInternal>() {
      @Override
      public Object getImplementation( AttributeCriteriaElement dlvBean, String delegatedType ) {
        // Goes through the bean's own lazily built loader, so a lookup here creates the loader if
        // nothing has done so yet.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.AttributeCriteriaElementInternal getInternalInterface( AttributeCriteriaElement dlvBean ) {
        // A null bean yields null instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        // Builds the view on demand, just as a property accessor would.
        return dlvBean.__getInternalInterface();
      }

      @Override
      public AttributeCriteriaElement newEmptyInstance() {
        // Uses the Void constructor, so the instance is not registered in any bundle.
        return new AttributeCriteriaElement( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the class-wide map, not any map a subclass returns from __getDelegateMap.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegates to the KeyableBeanPublicMethods implementation. The cast relies on the map sending
   * that name to a class implementing the interface; otherwise a ClassCastException follows.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Delegated like copy, but through the internal keyable-bean methods.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Reads the link property and casts the stored value to Attribute. A stored value of another
   * type raises ClassCastException.
   */
  public entity.Attribute getAttribute() {
    return (entity.Attribute)__getInternalInterface().getFieldValue(ATTRIBUTE_PROP.get());
  }

  /**
   * The String properties (AttributeField, AttributeValue, Operator, UserField) use the codegen
   * variants of the field getter and setter. All other properties use getFieldValue and
   * setFieldValue.
   */
  public java.lang.String getAttributeField() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ATTRIBUTEFIELD_PROP.get());
  }

  /**
   * Typekey property, read through the typekey descriptor and cast to UserAttributeType.
   */
  public typekey.UserAttributeType getAttributeType() {
    return (typekey.UserAttributeType)__getInternalInterface().getFieldValue(ATTRIBUTETYPE_PROP.get());
  }

  public java.lang.String getAttributeValue() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ATTRIBUTEVALUE_PROP.get());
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

  /**
   * Differs from getId below, which reads the Id column directly instead of asking the delegate.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  /**
   * Read-only through this class: no setter is declared here for Id, CreateUserID or UpdateUserID.
   */
  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.lang.String getOperator() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(OPERATOR_PROP.get());
  }

  /**
   * Public ID has no *_PROP descriptor, so both its getter and setPublicID go to the delegate.
   */
  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public typekey.State getState() {
    return (typekey.State)__getInternalInterface().getFieldValue(STATE_PROP.get());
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

  public java.lang.String getUserField() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(USERFIELD_PROP.get());
  }

  /**
   * Value is a column typed Integer, separate from AttributeValue, which is a String.
   */
  public java.lang.Integer getValue() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(VALUE_PROP.get());
  }

  /**
   * isNew and isTemporary use different delegates: public keyable-bean methods here, internal ones
   * in isTemporary.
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
   * Delegated; the result is typed as KeyableBean rather than as this class.
   */
  public entity.KeyableBean refresh() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .refresh();
  }

  /**
   * Removal is handled entirely by the delegate; the only fields this class holds are the loader
   * and the view.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Setters write through the same internal view and descriptor that the matching getter reads
   * with.
   */
  public void setAttribute(entity.Attribute value) {
    __getInternalInterface().setFieldValue(ATTRIBUTE_PROP.get(),value);
  }

  public void setAttributeField(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ATTRIBUTEFIELD_PROP.get(),value);
  }

  public void setAttributeType(typekey.UserAttributeType value) {
    __getInternalInterface().setFieldValue(ATTRIBUTETYPE_PROP.get(),value);
  }

  public void setAttributeValue(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ATTRIBUTEVALUE_PROP.get(),value);
  }

  /**
   * Writes the BeanVersion column directly, whereas touch goes to the VersionablePublicMethods
   * delegate.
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

  public void setOperator(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(OPERATOR_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setState(typekey.State value) {
    __getInternalInterface().setFieldValue(STATE_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  public void setValue(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(VALUE_PROP.get(),value);
  }

  /**
   * The only method delegated to VersionablePublicMethods; no field is written here.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.AttributeCriteriaElementInternal {
    /**
     * Returns the outer bean's loader, so the view never builds a second one.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return AttributeCriteriaElement.this.__getDelegateManager();
    }

    /**
     * Each forwarder below calls the outer method of the same name. A property read through the
     * view therefore ends in the outer getter, which reads via __getInternalInterface.
     */
    @Override
    public entity.KeyableBean copy() {
      return AttributeCriteriaElement.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return AttributeCriteriaElement.this.downcast(value);
    }

    @Override
    public entity.Attribute getAttribute() {
      return AttributeCriteriaElement.this.getAttribute();
    }

    @Override
    public java.lang.String getAttributeField() {
      return AttributeCriteriaElement.this.getAttributeField();
    }

    @Override
    public typekey.UserAttributeType getAttributeType() {
      return AttributeCriteriaElement.this.getAttributeType();
    }

    @Override
    public java.lang.String getAttributeValue() {
      return AttributeCriteriaElement.this.getAttributeValue();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return AttributeCriteriaElement.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return AttributeCriteriaElement.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return AttributeCriteriaElement.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return AttributeCriteriaElement.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return AttributeCriteriaElement.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return AttributeCriteriaElement.this.getId();
    }

    @Override
    public java.lang.String getOperator() {
      return AttributeCriteriaElement.this.getOperator();
    }

    @Override
    public java.lang.String getPublicID() {
      return AttributeCriteriaElement.this.getPublicID();
    }

    @Override
    public typekey.State getState() {
      return AttributeCriteriaElement.this.getState();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return AttributeCriteriaElement.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return AttributeCriteriaElement.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return AttributeCriteriaElement.this.getUpdateUserID();
    }

    @Override
    public java.lang.String getUserField() {
      return AttributeCriteriaElement.this.getUserField();
    }

    @Override
    public java.lang.Integer getValue() {
      return AttributeCriteriaElement.this.getValue();
    }

    @Override
    public boolean isNew() {
      return AttributeCriteriaElement.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return AttributeCriteriaElement.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return AttributeCriteriaElement.this.refresh();
    }

    @Override
    public void remove() {
      AttributeCriteriaElement.this.remove();
    }

    @Override
    public void setAttribute(entity.Attribute value) {
      AttributeCriteriaElement.this.setAttribute(value);
    }

    @Override
    public void setAttributeField(java.lang.String value) {
      AttributeCriteriaElement.this.setAttributeField(value);
    }

    @Override
    public void setAttributeType(typekey.UserAttributeType value) {
      AttributeCriteriaElement.this.setAttributeType(value);
    }

    @Override
    public void setAttributeValue(java.lang.String value) {
      AttributeCriteriaElement.this.setAttributeValue(value);
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      AttributeCriteriaElement.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      AttributeCriteriaElement.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      AttributeCriteriaElement.this.setCreateUser(value);
    }

    @Override
    public void setOperator(java.lang.String value) {
      AttributeCriteriaElement.this.setOperator(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      AttributeCriteriaElement.this.setPublicID(value);
    }

    @Override
    public void setState(typekey.State value) {
      AttributeCriteriaElement.this.setState(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      AttributeCriteriaElement.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      AttributeCriteriaElement.this.setUpdateUser(value);
    }

    @Override
    public void setValue(java.lang.Integer value) {
      AttributeCriteriaElement.this.setValue(value);
    }

    @Override
    public void touch() {
      AttributeCriteriaElement.this.touch();
    }

    /**
     * The one method in the view with no outer counterpart here; it goes straight to the
     * AttributeCriteriaElementInternalMethods delegate.
     */
    @Override
    public com.elnovio.commons.util.Relop getRelopOperator() {
      return ((com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.assignment.impl.AttributeCriteriaElementInternalMethods"))
      .getRelopOperator();
    }

  }
}
