/*
 * Represents one Parameter record: a named setting with a ParameterType and several typed value
 * columns (string, long text, int, boolean, date), read and written by property descriptor through
 * an internal view. Bean-level behaviour such as copy, refresh, remove, versioning and retirement
 * is forwarded by interface name to AbstractEditableRetireableBeanProxy. A static initializer
 * builds that mapping and registers a friend accessor for outside code. The loader and the
 * internal view are created lazily and reused. Only the internal view exposes getValue and
 * setValue, which go to ParameterImpl; the typed column accessors here do not consult
 * ParameterType.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Parameter entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("Parameter")
public class Parameter
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Retireable {
  /**
   * Every descriptor below is built from TYPE, and static fields initialise in textual order, so
   * this declaration must stay first; placed later, the descriptors would see a null TYPE.
   */
  public static final EntityTypeReference<Parameter> TYPE = new EntityIntrinsicTypeReference<Parameter>("entity.Parameter");
  /**
   * Column descriptor for the parameter's name, looked up by name on TYPE; the getter and setter
   * call get() on it each time.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PARAMETERNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParameterName");
  /**
   * Typekey descriptor, so getParameterType casts the stored value to typekey.ParameterType.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> PARAMETERTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ParameterType");
  /**
   * First of the typed value columns. StringValue, DateValue, IntValue, LongTextValue and
   * BooleanValue each get their own descriptor, and nothing in this class links the column in use
   * to ParameterType.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STRINGVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StringValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * Link descriptor: getCreateUser casts its value to entity.User, while CREATEUSERID_PROP below
   * is a column descriptor read as a Key.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DATEVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DateValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  /**
   * Integer column. Its setter takes a primitive int and its getter returns the Integer wrapper.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> INTVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "IntValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LONGTEXTVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LongTextValue");
  /**
   * RetiredValue column, read raw as a Long; isRetired asks the retireable delegate instead.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETIREDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetiredValue");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Boolean column. Its getter follows the isX naming and returns the Boolean wrapper, while
   * setBooleanValue takes a primitive.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BOOLEANVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BooleanValue");
  /**
   * Null until the first call to __getDelegateManager, then kept for this instance.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first call to __getInternalInterface; all column access goes through this
   * object.
   */
  private com.elnovio._generated.entity.ParameterInternal _internal;

  /**
   * Uses the current transaction as the bundle provider for the new bean.
   */
  public Parameter() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Chains to the Void constructor, which does nothing, then has BeanProxy initialise this as a
   * new bean in the provider's bundle with an empty list of extra arguments.
   */
  public Parameter(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Bare construction with no bundle and no BeanProxy setup, used by the friend accessor's
   * newEmptyInstance.
   */
  protected Parameter(java.lang.Void dummy) {
  }

  /**
   * Called by __getInternalInterface only while _internal is still null; a subclass can override
   * it to supply another view.
   */
  protected com.elnovio._generated.entity.ParameterInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Builds the loader once from this bean and __getDelegateMap; being final, it leaves
   * __getDelegateMap as the only hook for subclasses to change delegates.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the class-wide map, so every Parameter's loader is built from the same mapping unless
   * a subclass overrides this.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * The first call creates the view; every later call returns that same object.
   */
  protected com.elnovio._generated.entity.ParameterInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned once in the static block below from the name mapping.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are fully qualified interface names that must exactly match the strings the delegated
    // methods look up; values are implementation class names.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    // The one key that maps somewhere other than the shared proxy: ParameterInternalMethods goes
    // to ParameterImpl and backs getValue and setValue on the internal view.
    mapping.put("com.elnovio.pl.domain.parameter.impl.ParameterInternalMethods","com.elnovio.pl.domain.parameter.impl.ParameterImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    // Retirement resolves to AbstractEditableRetireableBeanProxy here, the same class as every key
    // except ParameterInternalMethods.
    mapping.put("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy");
    // Turns the string mapping into this class's DelegateMap; validateImplementations in the
    // accessor below reads this field.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(Parameter.class,mapping);
    // Registers a friend accessor that exposes the delegate lookup, the internal view, bare
    // construction and map validation to outside code.
    com.elnovio._generated.entity.ParameterInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<Parameter,com.elnovio._generated.entity.ParameterInternal>() {
      @Override
      public Object getImplementation( Parameter dlvBean, String delegatedType ) {
        // Goes through the bean's lazy loader, so the first call here for a bean also creates it.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ParameterInternal getInternalInterface( Parameter dlvBean ) {
        // A null bean gives a null view, not an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public Parameter newEmptyInstance() {
        // The returned instance has no bundle and has not been through BeanProxy initialisation.
        return new Parameter( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Checks the class-wide map rather than any one bean's loader.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Delegated methods: ask the loader for the implementation under an interface name, cast it to
   * that interface and call the same-named method. Here that is
   * AbstractEditableRetireableBeanProxy.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the internal KeyableBeanInternalMethods key, which also maps to the retireable proxy.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * Column getters: fetch the descriptor, read through the internal view, then cast. A stored
   * value of another type makes the cast throw ClassCastException.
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
   * Read and cast to java.util.Date; setDateValue takes a Date object, so unlike the int and
   * boolean setters it accepts null.
   */
  public java.util.Date getDateValue() {
    return (java.util.Date)__getInternalInterface().getFieldValue(DATEVALUE_PROP.get());
  }

  /**
   * getID asks the KeyableBeanPublicMethods delegate, while getId below reads the Id column
   * directly; the names differ only in case.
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
   * Returns the Integer wrapper, while setIntValue takes a primitive int that is boxed when
   * written, so this class offers no way to write null to this column.
   */
  public java.lang.Integer getIntValue() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(INTVALUE_PROP.get());
  }

  /**
   * Long text and the other String columns use the ForCodegen read and write variants, unlike the
   * non-String columns; keep each getter and setter pair on the same variant.
   */
  public java.lang.String getLongTextValue() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(LONGTEXTVALUE_PROP.get());
  }

  public java.lang.String getParameterName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(PARAMETERNAME_PROP.get());
  }

  /**
   * Read as a typekey; the value columns are not checked against it anywhere in this class.
   */
  public typekey.ParameterType getParameterType() {
    return (typekey.ParameterType)__getInternalInterface().getFieldValue(PARAMETERTYPE_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.lang.Long getRetiredValue() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(RETIREDVALUE_PROP.get());
  }

  public java.lang.String getStringValue() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(STRINGVALUE_PROP.get());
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

  public java.lang.Boolean isBooleanValue() {
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(BOOLEANVALUE_PROP.get());
  }

  public boolean isNew() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Answered by AbstractEditableRetireableBeanProxy per the map, the same class that handles isNew
   * and isTemporary.
   */
  public java.lang.Boolean isRetired() {
    return ((com.elnovio.pl.domain.persistence.core.RetireablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.RetireablePublicMethods"))
    .isRetired();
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
   * No return value; what removal does is up to the proxy.
   */
  public void remove() {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .remove();
  }

  /**
   * Column setters mirror the getters: descriptor plus value go to setFieldValue or
   * setFieldValueForCodegen on the internal view.
   */
  public void setBeanVersion(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  /**
   * Primitive boolean, autoboxed to Boolean before it reaches setFieldValue, so null cannot be
   * passed here.
   */
  public void setBooleanValue(boolean value) {
    __getInternalInterface().setFieldValue(BOOLEANVALUE_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  public void setDateValue(java.util.Date value) {
    __getInternalInterface().setFieldValue(DATEVALUE_PROP.get(),value);
  }

  /**
   * Primitive int, autoboxed to Integer on write, so getIntValue returns the value as an Integer.
   */
  public void setIntValue(int value) {
    __getInternalInterface().setFieldValue(INTVALUE_PROP.get(),value);
  }

  public void setLongTextValue(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(LONGTEXTVALUE_PROP.get(),value);
  }

  public void setParameterName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(PARAMETERNAME_PROP.get(),value);
  }

  public void setParameterType(typekey.ParameterType value) {
    __getInternalInterface().setFieldValue(PARAMETERTYPE_PROP.get(),value);
  }

  /**
   * Goes to the KeyableBeanPublicMethods delegate rather than through a column descriptor.
   */
  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setStringValue(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(STRINGVALUE_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * Goes to the VersionablePublicMethods delegate, the only method looked up under that key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableRetireableBeanInternalBase implements com.elnovio._generated.entity.ParameterInternal {
    /**
     * Shares the outer bean's loader, so getValue and setValue below reach the same ParameterImpl
     * instance the outer bean's loader would return.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return Parameter.this.__getDelegateManager();
    }

    /**
     * Each override below calls the same-named outer method, so descriptors and casts are chosen
     * in one place.
     */
    @Override
    public entity.KeyableBean copy() {
      return Parameter.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return Parameter.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      // The outer getter calls getFieldValue on this view, a different method, so the forwarding
      // does not recurse.
      return Parameter.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return Parameter.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return Parameter.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return Parameter.this.getCreateUserID();
    }

    @Override
    public java.util.Date getDateValue() {
      return Parameter.this.getDateValue();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // Forwards to the delegate path; getId, the next method, forwards to the column read.
      return Parameter.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return Parameter.this.getId();
    }

    @Override
    public java.lang.Integer getIntValue() {
      return Parameter.this.getIntValue();
    }

    @Override
    public java.lang.String getLongTextValue() {
      return Parameter.this.getLongTextValue();
    }

    @Override
    public java.lang.String getParameterName() {
      return Parameter.this.getParameterName();
    }

    @Override
    public typekey.ParameterType getParameterType() {
      return Parameter.this.getParameterType();
    }

    @Override
    public java.lang.String getPublicID() {
      return Parameter.this.getPublicID();
    }

    @Override
    public java.lang.Long getRetiredValue() {
      return Parameter.this.getRetiredValue();
    }

    @Override
    public java.lang.String getStringValue() {
      return Parameter.this.getStringValue();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return Parameter.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return Parameter.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return Parameter.this.getUpdateUserID();
    }

    @Override
    public java.lang.Boolean isBooleanValue() {
      // Returns the Boolean wrapper from the outer getter.
      return Parameter.this.isBooleanValue();
    }

    @Override
    public boolean isNew() {
      return Parameter.this.isNew();
    }

    @Override
    public java.lang.Boolean isRetired() {
      return Parameter.this.isRetired();
    }

    @Override
    public boolean isTemporary() {
      return Parameter.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return Parameter.this.refresh();
    }

    @Override
    public void remove() {
      Parameter.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      Parameter.this.setBeanVersion(value);
    }

    @Override
    public void setBooleanValue(boolean value) {
      // Primitive parameter, matching the outer setter's signature.
      Parameter.this.setBooleanValue(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      Parameter.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      Parameter.this.setCreateUser(value);
    }

    @Override
    public void setDateValue(java.util.Date value) {
      Parameter.this.setDateValue(value);
    }

    @Override
    public void setIntValue(int value) {
      // Primitive int, boxed by the outer setter on write.
      Parameter.this.setIntValue(value);
    }

    @Override
    public void setLongTextValue(java.lang.String value) {
      Parameter.this.setLongTextValue(value);
    }

    @Override
    public void setParameterName(java.lang.String value) {
      Parameter.this.setParameterName(value);
    }

    @Override
    public void setParameterType(typekey.ParameterType value) {
      Parameter.this.setParameterType(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      Parameter.this.setPublicID(value);
    }

    @Override
    public void setStringValue(java.lang.String value) {
      Parameter.this.setStringValue(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      Parameter.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      Parameter.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      Parameter.this.touch();
    }

    /**
     * Exists only on the internal view; it uses the loader from the override above, so
     * ParameterInternalMethods resolves to ParameterImpl.
     */
    @Override
    public java.lang.Object getValue() {
      return ((com.elnovio.pl.domain.parameter.impl.ParameterInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.parameter.impl.ParameterInternalMethods"))
      .getValue();
    }

    /**
     * Takes an untyped Object and passes it unchanged to ParameterImpl; none of the typed column
     * setters is called here.
     */
    @Override
    public void setValue(java.lang.Object value) {
      ((com.elnovio.pl.domain.parameter.impl.ParameterInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.parameter.impl.ParameterInternalMethods"))
      .setValue(value);
    }

  }
}
