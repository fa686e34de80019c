/*
 * Defines the ArchiveFailure entity bean; it stores a failure string and an Id, and hands every
 * other operation to ArchiveFailureImpl. The structure matches the other beans: static property
 * references resolved by name against TYPE, getters and setters that go through a cached internal
 * view, and delegated methods that ask a lazily built DelegateLoader for an implementation by
 * interface name. Unlike an editable bean, it implements KeyableBean, and its static map sends all
 * eight interface names to ArchiveFailureImpl. Failure counting, clearing and the RootInfo lookup
 * have no stored property and exist only through that delegate.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ArchiveFailure entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("ArchiveFailure")
public class ArchiveFailure
    extends com.elnovio.pl.persistence.code.BeanBase
    implements KeyableBean, com.elnovio.pl.domain.archiving.ArchiveFailurePublicMethods {
  /**
   * Must stay above the two property references, because their static initializers read TYPE in
   * textual order.
   */
  public static final EntityTypeReference<ArchiveFailure> TYPE = new EntityIntrinsicTypeReference<ArchiveFailure>("entity.ArchiveFailure");
  /**
   * This property is read and written only through the ForCodegen variants of the field accessors.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ARCHIVEFAILURE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ArchiveFailure");
  /**
   * Resolved under the name "Id"; getId reads it directly, while getID goes through the delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  /**
   * Created on the first delegated call by __getDelegateManager, then reused.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Created on first use by __getInternalInterface; both fields start null for every constructor.
   */
  private com.elnovio._generated.entity.ArchiveFailureInternal _internal;

  /**
   * Binds the bean to the bundle provider returned by Transaction.getCurrent() at construction
   * time.
   */
  public ArchiveFailure() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor first, then registers the bean with the provider's bundle
   * through initNewBeanInstance, passing no extra arguments.
   */
  public ArchiveFailure(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Performs no setup; newEmptyInstance relies on it to produce a bean without a bundle.
   */
  protected ArchiveFailure(java.lang.Void dummy) {
  }

  protected com.elnovio._generated.entity.ArchiveFailureInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final, so all delegated calls share one loader, built from this bean and DELEGATE_MAP.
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

  protected com.elnovio._generated.entity.ArchiveFailureInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Every key maps to ArchiveFailureImpl, including the Bean, BundleProvider and Comparable
    // names, so one implementation class serves both bean-level and failure-specific calls.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.archiving.impl.ArchiveFailureImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.archiving.impl.ArchiveFailureImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.archiving.impl.ArchiveFailureImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.archiving.impl.ArchiveFailureImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.archiving.impl.ArchiveFailureImpl");
    mapping.put("com.elnovio.pl.domain.archiving.ArchiveFailurePublicMethods","com.elnovio.pl.domain.archiving.impl.ArchiveFailureImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.archiving.impl.ArchiveFailureImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.archiving.impl.ArchiveFailureImpl");
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(ArchiveFailure.class,mapping);
    // Registers the accessor once, at class initialisation, giving outside code the implementation
    // lookup, the internal view and empty instances.
    com.elnovio._generated.entity.ArchiveFailureInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<ArchiveFailure,com.elnovio._generated.entity.ArchiveFailureInternal>() {
      @Override
      public Object getImplementation( ArchiveFailure dlvBean, String delegatedType ) {
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.ArchiveFailureInternal getInternalInterface( ArchiveFailure dlvBean ) {
        // A null bean yields null instead of throwing.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public ArchiveFailure newEmptyInstance() {
        return new ArchiveFailure( (Void) null );
      }

      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Has no stored property behind it; the result depends entirely on ArchiveFailureImpl.
   */
  public void clearFailures() {
    ((com.elnovio.pl.domain.archiving.ArchiveFailurePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.archiving.ArchiveFailurePublicMethods"))
    .clearFailures();
  }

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
   * Reads with getFieldValueForCodegen, unlike getId, which uses getFieldValue.
   */
  public java.lang.String getArchiveFailure() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ARCHIVEFAILURE_PROP.get());
  }

  /**
   * The count is computed by the delegate; this class holds no counter field.
   */
  public int getFailureCount() {
    return ((com.elnovio.pl.domain.archiving.ArchiveFailurePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.archiving.ArchiveFailurePublicMethods"))
    .getFailureCount();
  }

  /**
   * Passes the int argument unchanged to the delegate, which builds the returned list of RootInfo
   * beans.
   */
  public java.util.List<entity.RootInfo> getFirstRootInfosWithFailure(int value) {
    return ((com.elnovio.pl.domain.archiving.ArchiveFailurePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.archiving.ArchiveFailurePublicMethods"))
    .getFirstRootInfosWithFailure(value);
  }

  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  /**
   * Returns the stored Id column value directly, without consulting the delegate.
   */
  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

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
   * Writes with setFieldValueForCodegen, the counterpart of the read in getArchiveFailure.
   */
  public void setArchiveFailure(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ARCHIVEFAILURE_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.KeyableBeanInternalBase implements com.elnovio._generated.entity.ArchiveFailureInternal {
    /**
     * Shares the outer bean's loader, so both views resolve the same ArchiveFailureImpl instance.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return ArchiveFailure.this.__getDelegateManager();
    }

    /**
     * This and each override below forward to the outer bean's method of the same name, so
     * internal callers take the same path as public ones.
     */
    @Override
    public void clearFailures() {
      ArchiveFailure.this.clearFailures();
    }

    @Override
    public entity.KeyableBean copy() {
      return ArchiveFailure.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return ArchiveFailure.this.downcast(value);
    }

    @Override
    public java.lang.String getArchiveFailure() {
      return ArchiveFailure.this.getArchiveFailure();
    }

    @Override
    public int getFailureCount() {
      return ArchiveFailure.this.getFailureCount();
    }

    @Override
    public java.util.List<entity.RootInfo> getFirstRootInfosWithFailure(int value) {
      return ArchiveFailure.this.getFirstRootInfosWithFailure(value);
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      return ArchiveFailure.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return ArchiveFailure.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return ArchiveFailure.this.getPublicID();
    }

    @Override
    public boolean isNew() {
      return ArchiveFailure.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return ArchiveFailure.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return ArchiveFailure.this.refresh();
    }

    @Override
    public void remove() {
      ArchiveFailure.this.remove();
    }

    @Override
    public void setArchiveFailure(java.lang.String value) {
      ArchiveFailure.this.setArchiveFailure(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      ArchiveFailure.this.setPublicID(value);
    }

  }
}
