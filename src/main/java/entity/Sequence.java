/*
 * Holds a Sequence record that pairs a string key with a long number, along with version, creation
 * and update audit columns. Column getters and setters read and write through a lazily created
 * _Internal view. Identity, copy, refresh, remove and touch calls are instead looked up by
 * interface name in a DelegateLoader built from the static DELEGATE_MAP. The static initializer
 * builds that map, sending every listed interface to AbstractEditableBeanProxy, and then registers
 * a friend accessor that other code uses to reach the delegates, the internal view or a bare
 * instance. The bundle constructor attaches a new bean to its bundle through
 * BeanProxy.initNewBeanInstance.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Sequence entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("Sequence")
public class Sequence
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Editable {
  /**
   * Every *_PROP descriptor below is built against TYPE, so TYPE must be set first; Java
   * initializes static fields in textual order, which keeps it ahead of them.
   */
  public static final EntityTypeReference<Sequence> TYPE = new EntityIntrinsicTypeReference<Sequence>("entity.Sequence");
  /**
   * Column descriptor read directly by getId. getID, by contrast, asks the
   * KeyableBeanPublicMethods delegate. Each accessor calls get() on its descriptor at every read
   * or write instead of holding the result.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SEQUENCEKEY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SequenceKey");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SEQUENCENUMBER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SequenceNumber");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CREATEUSER_PROP and UPDATEUSER_PROP are link descriptors whose values are cast to User. The
   * matching *USERID_PROP columns hold Keys and have getters but no setters in this class.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until the first __getDelegateManager call, then reused for the life of the bean. The
   * _Internal view asks the outer bean for this same loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call. After that, every column getter and setter
   * goes through this one object.
   */
  private com.elnovio._generated.entity.SequenceInternal _internal;

  /**
   * Uses the current transaction as the BundleProvider, so the new bean joins whatever bundle that
   * transaction supplies.
   */
  public Sequence() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor first, then attaches the bean to the provider's bundle with an
   * empty argument list. A null provider fails with NullPointerException at getBundle().
   */
  public Sequence(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Does no bundle setup at all. newEmptyInstance in the friend accessor relies on it, and the
   * Void parameter only tells it apart from the public constructors.
   */
  protected Sequence(java.lang.Void dummy) {
  }

  /**
   * Called once, by __getInternalInterface. A subclass overriding this hook changes which object
   * all column access flows through.
   */
  protected com.elnovio._generated.entity.SequenceInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Declared final, so every delegate lookup ends at this one cached loader, including the path
   * through _Internal's override. The loader captures __getDelegateMap() only on first use, so
   * overriding that method has effect only before the first delegated call.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the single static map, so every Sequence instance resolves its delegates from the same
   * interface-to-class table.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.SequenceInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned exactly once in the static block below, and before the friend accessor is registered,
   * so validateImplementations always sees it set.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Keys are the interface names that the delegated methods pass to getImplementation; values
    // name the class that serves them. All eight keys here map to AbstractEditableBeanProxy. A new
    // delegated method that looks up a different interface name needs a matching key added here.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.system.entity.proxy.AbstractEditableBeanProxy");
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(Sequence.class,mapping);
    // Registers the bridge through which code outside this class reaches the protected delegate
    // and internal-view methods. It must run after DELEGATE_MAP is assigned, because
    // validateImplementations reads that field.
    com.elnovio._generated.entity.SequenceInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<Sequence,com.elnovio._generated.entity.SequenceInternal>() {
      @Override
      public Object getImplementation( Sequence dlvBean, String delegatedType ) {
        // Goes through the bean's own cached loader, so the first call creates it. A null bean
        // throws NullPointerException here, unlike getInternalInterface below.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.SequenceInternal getInternalInterface( Sequence dlvBean ) {
        // A null bean yields null rather than an exception.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public Sequence newEmptyInstance() {
        // Uses the Void constructor, so the returned instance has no bundle attached.
        return new Sequence( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Fetches the implementation registered under the KeyableBeanPublicMethods name, casts it to
   * that interface and returns its copy. Every delegated method below follows this same lookup,
   * cast and call pattern.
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
   * Asks the keyable delegate for the key, whereas getId below reads the ID column directly
   * through the internal view.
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
   * Only SequenceKey, the single String column here, uses the ForCodegen get and set variants. The
   * other columns use plain getFieldValue and setFieldValue.
   */
  public java.lang.String getSequenceKey() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(SEQUENCEKEY_PROP.get());
  }

  /**
   * The stored Long is unboxed to long, so a null field value throws NullPointerException here.
   */
  public long getSequenceNumber() {
    return (java.lang.Long)__getInternalInterface().getFieldValue(SEQUENCENUMBER_PROP.get());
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
   * isTemporary is resolved under the internal-methods key, while isNew uses the public-methods
   * key. Both keys map to the same class.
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
   * Setters pass the value straight to the internal view; this class performs no checks on it.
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

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setSequenceKey(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(SEQUENCEKEY_PROP.get(),value);
  }

  /**
   * The long argument is autoboxed to Long before it is stored.
   */
  public void setSequenceNumber(long value) {
    __getInternalInterface().setFieldValue(SEQUENCENUMBER_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  /**
   * The only method routed through the VersionablePublicMethods key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.SequenceInternal {
    /**
     * Hands back the outer bean's loader, so the view and the bean never build separate delegate
     * sets.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return Sequence.this.__getDelegateManager();
    }

    /**
     * Forwards through Sequence.this with normal virtual dispatch. If a subclass overrides a
     * public method, calls made through this view pick up that override as well.
     */
    @Override
    public entity.KeyableBean copy() {
      return Sequence.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return Sequence.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return Sequence.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return Sequence.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return Sequence.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return Sequence.this.getCreateUserID();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return Sequence.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return Sequence.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return Sequence.this.getPublicID();
    }

    @Override
    public java.lang.String getSequenceKey() {
      return Sequence.this.getSequenceKey();
    }

    @Override
    public long getSequenceNumber() {
      // Unboxing happens in the outer getter, so a null stored number throws here too.
      return Sequence.this.getSequenceNumber();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return Sequence.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return Sequence.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return Sequence.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return Sequence.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return Sequence.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return Sequence.this.refresh();
    }

    @Override
    public void remove() {
      Sequence.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      Sequence.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      Sequence.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      Sequence.this.setCreateUser(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      Sequence.this.setPublicID(value);
    }

    @Override
    public void setSequenceKey(java.lang.String value) {
      Sequence.this.setSequenceKey(value);
    }

    @Override
    public void setSequenceNumber(long value) {
      Sequence.this.setSequenceNumber(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      Sequence.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      Sequence.this.setUpdateUser(value);
    }

    @Override
    public void touch() {
      Sequence.this.touch();
    }

  }
}
