/*
 * Implements a versionable bean that gathers four arrays of child records, create, delete and
 * field-change operations plus validation warnings to ignore, alongside the usual audit columns.
 * Field and array access runs through the lazily built internal view, appending with
 * addArrayElement and reading with getFieldValue, while key, lifecycle and batch-building
 * behaviour goes to UpdateBatchImpl, which DELEGATE_MAP names for every delegated interface. The
 * batch-building calls, addCreateObjectUpdateOperation, its two siblings and toDebugString, exist
 * only on the internal view, so callers reach them through the friend accessor's
 * getInternalInterface rather than through the public class. The class initializer fills the map
 * before registering that accessor.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpdateBatch entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("UpdateBatch")
public class UpdateBatch
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable {
  /**
   * Must stay above the _PROP constants, which are built from it in textual order during class
   * initialisation.
   */
  public static final EntityTypeReference<UpdateBatch> TYPE = new EntityIntrinsicTypeReference<UpdateBatch>("entity.UpdateBatch");
  /**
   * The four child collections use ArrayPropertyInfoCache, which the add methods hand to
   * addArrayElement and the array getters hand to getFieldValue.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> CREATEUPDATEOPS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "CreateUpdateOps");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> DELETEUPDATEOPS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "DeleteUpdateOps");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> FIELDCHANGEUPDATEOPS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "FieldChangeUpdateOps");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> VALIDATIONWARNINGSTOIGNORE_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "ValidationWarningsToIgnore");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  /**
   * CreateUser and UpdateUser are links read back as User entities, while CREATEUSERID and
   * UPDATEUSERID below are plain columns holding a Key.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * Names the column "Id"; getId reads it directly, while getID goes through the delegate.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * Null until the first delegated call, including in instances made by the Void constructor; the
   * internal view shares this same loader.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first field or array access; every getter, setter and add method in this class
   * goes through it.
   */
  private com.elnovio._generated.entity.UpdateBatchInternal _internal;

  /**
   * Binds the new batch to the current transaction via Transaction.getCurrent().
   */
  public UpdateBatch() {
    this(gw.transaction.Transaction.getCurrent());
  }

  /**
   * Runs the empty Void constructor, then has BeanProxy place the new bean in the provider's
   * bundle with no extra arguments; a null provider throws a NullPointerException at getBundle.
   */
  public UpdateBatch(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Performs no setup, so both lazy fields stay null and BeanProxy initialisation is skipped;
   * newEmptyInstance relies on this.
   */
  protected UpdateBatch(java.lang.Void dummy) {
  }

  /**
   * Called only from __getInternalInterface, which keeps the result, so the view is built at most
   * once per instance on that path.
   */
  protected com.elnovio._generated.entity.UpdateBatchInternal __createInternalInterface() {
    return new _Internal();
  }

  /**
   * Final so the loader itself cannot be swapped; a subclass can still override __getDelegateMap
   * to change what the loader is built from.
   */
  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // First delegated call builds the loader from this bean and the map; later calls reuse it.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Consulted only when the loader is first built.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  /**
   * Same build-once pattern as the loader, for the internal view.
   */
  protected com.elnovio._generated.entity.UpdateBatchInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned by the static block once mapping is complete.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // Maps each delegated interface's qualified name to the class that implements it; every string
    // passed to getImplementation in this class must equal one of these keys.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    // All nine interfaces resolve to UpdateBatchImpl, so one implementation covers bean internals,
    // comparison, key, version and batch methods.
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.addressbook.impl.UpdateBatchImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.addressbook.impl.UpdateBatchImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.addressbook.impl.UpdateBatchImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.addressbook.impl.UpdateBatchImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.addressbook.impl.UpdateBatchImpl");
    // The four batch-building methods in _Internal look up this key, so it must stay in the map
    // for them to resolve.
    mapping.put("com.elnovio.pl.domain.addressbook.impl.UpdateBatchInternalMethods","com.elnovio.pl.domain.addressbook.impl.UpdateBatchImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.addressbook.impl.UpdateBatchImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.addressbook.impl.UpdateBatchImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.addressbook.impl.UpdateBatchImpl");
    // Built before the friend accessor is registered, so validateImplementations reached through
    // the accessor finds the map in place.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(UpdateBatch.class,mapping);
    // Registers the hooks other code uses for delegate lookup, the internal view, bare instances
    // and map validation.
    com.elnovio._generated.entity.UpdateBatchInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<UpdateBatch,com.elnovio._generated.entity.UpdateBatchInternal>() {
      @Override
      public Object getImplementation( UpdateBatch dlvBean, String delegatedType ) {
        // Goes through the bean's own loader, building it on first use.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.UpdateBatchInternal getInternalInterface( UpdateBatch dlvBean ) {
        // A null bean yields a null view instead of a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public UpdateBatch newEmptyInstance() {
        // Returns an instance that skips the BeanProxy setup done by the public constructors.
        return new UpdateBatch( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the class-wide map rather than any instance's loader.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  /**
   * Appends through addArrayElement, taking a CreateUpdateOp while getCreateUpdateOps returns the
   * array typed as UpdateOp[].
   */
  public void addToCreateUpdateOps(entity.CreateUpdateOp value) {
    __getInternalInterface().addArrayElement(CREATEUPDATEOPS_PROP.get(),value);
  }

  /**
   * Same append path as addToCreateUpdateOps, for the DeleteUpdateOps array.
   */
  public void addToDeleteUpdateOps(entity.DeleteUpdateOp value) {
    __getInternalInterface().addArrayElement(DELETEUPDATEOPS_PROP.get(),value);
  }

  /**
   * Same append path, for the FieldChangeUpdateOps array.
   */
  public void addToFieldChangeUpdateOps(entity.FieldChangeUpdateOp value) {
    __getInternalInterface().addArrayElement(FIELDCHANGEUPDATEOPS_PROP.get(),value);
  }

  /**
   * Same append path, for the ValidationWarningsToIgnore array of ValidationWarning elements.
   */
  public void addToValidationWarningsToIgnore(entity.ValidationWarning value) {
    __getInternalInterface().addArrayElement(VALIDATIONWARNINGSTOIGNORE_PROP.get(),value);
  }

  /**
   * Runs in UpdateBatchImpl through the KeyableBeanPublicMethods key; the copy is typed as
   * KeyableBean.
   */
  public entity.KeyableBean copy() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  /**
   * Uses the internal-methods key even though the method is public on the entity.
   */
  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  /**
   * The cast throws ClassCastException if the stored value is not an Integer.
   */
  public java.lang.Integer getBeanVersion() {
    return (java.lang.Integer)__getInternalInterface().getFieldValue(BEANVERSION_PROP.get());
  }

  public java.util.Date getCreateTime() {
    return (java.util.Date)__getInternalInterface().getFieldValue(CREATETIME_PROP.get());
  }

  /**
   * The cast to UpdateOp[] succeeds only if the stored array's runtime type is UpdateOp[] or an
   * array of one of its subtypes; any other type throws ClassCastException.
   */
  public entity.UpdateOp[] getCreateUpdateOps() {
    return (entity.UpdateOp[])__getInternalInterface().getFieldValue(CREATEUPDATEOPS_PROP.get());
  }

  public entity.User getCreateUser() {
    return (entity.User)__getInternalInterface().getFieldValue(CREATEUSER_PROP.get());
  }

  public gw.pl.persistence.core.Key getCreateUserID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(CREATEUSERID_PROP.get());
  }

  /**
   * Same read-and-cast path as getCreateUpdateOps, for DeleteUpdateOps.
   */
  public entity.UpdateOp[] getDeleteUpdateOps() {
    return (entity.UpdateOp[])__getInternalInterface().getFieldValue(DELETEUPDATEOPS_PROP.get());
  }

  /**
   * Same read-and-cast path, for FieldChangeUpdateOps.
   */
  public entity.UpdateOp[] getFieldChangeUpdateOps() {
    return (entity.UpdateOp[])__getInternalInterface().getFieldValue(FIELDCHANGEUPDATEOPS_PROP.get());
  }

  /**
   * Asks the delegate for the ID; compare getId, which reads the "Id" column.
   */
  public gw.pl.persistence.core.Key getID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  /**
   * Reads the stored "Id" column directly.
   */
  public gw.pl.persistence.core.Key getId() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  /**
   * Public ID has no column constant here; reading and writing both go through the delegate.
   */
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
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .isNew();
  }

  /**
   * Answered by the KeyableBeanInternalMethods delegate, unlike isNew, which uses the
   * public-methods key.
   */
  public boolean isTemporary() {
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .isTemporary();
  }

  /**
   * Returns KeyableBean, so callers cast to reach UpdateBatch methods.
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
   * Writes BeanVersion straight into the field, without the version delegate that touch uses.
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
   * Routed through the delegate that also answers getPublicID.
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
   * The only method here that looks up the VersionablePublicMethods key.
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
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.UpdateBatchInternal {
    /**
     * Returns the outer batch's loader, so the batch-building methods below and the outer bean's
     * delegated calls share one UpdateBatchImpl lookup.
     */
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      return UpdateBatch.this.__getDelegateManager();
    }

    /**
     * The add methods forward to the outer instance, so appends from the view and from the bean
     * reach the same array.
     */
    @Override
    public void addToCreateUpdateOps(entity.CreateUpdateOp value) {
      UpdateBatch.this.addToCreateUpdateOps(value);
    }

    @Override
    public void addToDeleteUpdateOps(entity.DeleteUpdateOp value) {
      UpdateBatch.this.addToDeleteUpdateOps(value);
    }

    @Override
    public void addToFieldChangeUpdateOps(entity.FieldChangeUpdateOp value) {
      UpdateBatch.this.addToFieldChangeUpdateOps(value);
    }

    @Override
    public void addToValidationWarningsToIgnore(entity.ValidationWarning value) {
      UpdateBatch.this.addToValidationWarningsToIgnore(value);
    }

    @Override
    public entity.KeyableBean copy() {
      return UpdateBatch.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return UpdateBatch.this.downcast(value);
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return UpdateBatch.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return UpdateBatch.this.getCreateTime();
    }

    /**
     * Forwards to the outer getter and its UpdateOp[] cast.
     */
    @Override
    public entity.UpdateOp[] getCreateUpdateOps() {
      return UpdateBatch.this.getCreateUpdateOps();
    }

    @Override
    public entity.User getCreateUser() {
      return UpdateBatch.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return UpdateBatch.this.getCreateUserID();
    }

    @Override
    public entity.UpdateOp[] getDeleteUpdateOps() {
      return UpdateBatch.this.getDeleteUpdateOps();
    }

    @Override
    public entity.UpdateOp[] getFieldChangeUpdateOps() {
      return UpdateBatch.this.getFieldChangeUpdateOps();
    }

    /**
     * Forwards to the outer getID, which still asks the delegate.
     */
    @Override
    public gw.pl.persistence.core.Key getID() {
      return UpdateBatch.this.getID();
    }

    /**
     * Forwards to the outer getId, which reads the column.
     */
    @Override
    public gw.pl.persistence.core.Key getId() {
      return UpdateBatch.this.getId();
    }

    @Override
    public java.lang.String getPublicID() {
      return UpdateBatch.this.getPublicID();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return UpdateBatch.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return UpdateBatch.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return UpdateBatch.this.getUpdateUserID();
    }

    @Override
    public boolean isNew() {
      return UpdateBatch.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return UpdateBatch.this.isTemporary();
    }

    @Override
    public entity.KeyableBean refresh() {
      return UpdateBatch.this.refresh();
    }

    @Override
    public void remove() {
      UpdateBatch.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      UpdateBatch.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      UpdateBatch.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      UpdateBatch.this.setCreateUser(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      UpdateBatch.this.setPublicID(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      UpdateBatch.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      UpdateBatch.this.setUpdateUser(value);
    }

    /**
     * Forwards to the outer touch and so to the version delegate.
     */
    @Override
    public void touch() {
      UpdateBatch.this.touch();
    }

    /**
     * Hands any Versionable to UpdateBatchImpl and returns its String result unchanged; these
     * batch methods are declared only on the internal view.
     */
    @Override
    public java.lang.String addCreateObjectUpdateOperation(entity.Versionable value) {
      // The unqualified __getDelegateManager resolves to _Internal's override, which returns the
      // outer bean's loader.
      return ((com.elnovio.pl.domain.addressbook.impl.UpdateBatchInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.addressbook.impl.UpdateBatchInternalMethods"))
      .addCreateObjectUpdateOperation(value);
    }

    /**
     * Passes p0 through p3 to the delegate in the same order; their roles are set by
     * UpdateBatchInternalMethods.
     */
    @Override
    public void addFieldChangeUpdateOperation(java.lang.String p0, java.lang.String p1, java.lang.String p2, java.lang.String p3) {
      ((com.elnovio.pl.domain.addressbook.impl.UpdateBatchInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.addressbook.impl.UpdateBatchInternalMethods"))
      .addFieldChangeUpdateOperation(p0, p1, p2, p3);
    }

    /**
     * Passes p0 and p1 on in order to the same delegate as the other batch-building calls.
     */
    @Override
    public void addRemoveObjectUpdateOperation(java.lang.String p0, java.lang.String p1) {
      ((com.elnovio.pl.domain.addressbook.impl.UpdateBatchInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.addressbook.impl.UpdateBatchInternalMethods"))
      .addRemoveObjectUpdateOperation(p0, p1);
    }

    /**
     * Produced entirely by the UpdateBatchImpl delegate, found through the
     * UpdateBatchInternalMethods key.
     */
    @Override
    public java.lang.String toDebugString() {
      return ((com.elnovio.pl.domain.addressbook.impl.UpdateBatchInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.addressbook.impl.UpdateBatchInternalMethods"))
      .toDebugString();
    }

  }
}
