/*
 * Models a search-criteria entity bean. Filter values (start and update date ranges, workflow
 * type, state, active state, handler, current step, process version and a checked-out flag) are
 * columns reached through an internal interface. Search execution, the lists of available steps,
 * types and versions, step-name localisation and the workflow type setter are answered by the
 * implementation that DELEGATE_MAP names for every listed interface. The delegate loader and the
 * internal view are built on first use and kept. The inner _Internal forwards to the outer bean
 * and adds addCriteria, which reaches the internal-methods delegate directly.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WorkflowSearchCriteria entity: its type, the properties callers name and their accessors. Field values live
 * in the bean's row; other methods go to the implementations named in DELEGATE_MAP.
 */
@ExtendedType
@SimplePropertyProcessing
@gw.entity.EntityName("WorkflowSearchCriteria")
public class WorkflowSearchCriteria
    extends com.elnovio.pl.persistence.code.BeanBase
    implements Versionable, com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods {
  /**
   * TYPE must stay first because every _PROP below is built from it and static fields initialise
   * in textual order.
   */
  public static final EntityTypeReference<WorkflowSearchCriteria> TYPE = new EntityIntrinsicTypeReference<WorkflowSearchCriteria>("entity.WorkflowSearchCriteria");
  /**
   * Workflowtype, ActiveState, Handler and State are typekey properties; CreateUser and UpdateUser
   * are links; the rest are columns.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> WORKFLOWTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Workflowtype");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> ACTIVESTATE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "ActiveState");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BEANVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CREATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "CreateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreateUserID");
  /**
   * CurrentStep has only a getter here, which uses the ForCodegen read variant.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CURRENTSTEP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CurrentStep");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> HANDLER_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Handler");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  /**
   * ParentID is read as a Key and has no setter in this class.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PARENTID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParentID");
  /**
   * The setter for ProcessVersion accepts any Object, while getProcessVersion casts to Integer;
   * storing a non-Integer makes that getter throw ClassCastException.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PROCESSVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ProcessVersion");
  /**
   * The start and update date bounds are four independent columns; only the start pair has setters
   * here, and nothing in this class compares a From value with its To value.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTDATEFROM_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartDateFrom");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTDATETO_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartDateTo");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> STATE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "State");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEDATEFROM_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateDateFrom");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEDATETO_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateDateTo");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATETIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateTime");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> UPDATEUSER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpdateUser");
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPDATEUSERID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpdateUserID");
  /**
   * CheckedOut is exposed as a boxed Boolean through isCheckedOut, with no setter in this class.
   */
  public static final gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CHECKEDOUT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CheckedOut");
  /**
   * Null until the first __getDelegateManager call creates the loader; reused afterwards.
   */
  private com.elnovio.pl.persistence.code.DelegateLoader _delegateManager;
  /**
   * Null until the first __getInternalInterface call; every column accessor goes through it.
   */
  private com.elnovio._generated.entity.WorkflowSearchCriteriaInternal _internal;

  public WorkflowSearchCriteria() {
    // Binds the new bean to the bundle provided by the current transaction.
    this(gw.transaction.Transaction.getCurrent());
  }

  public WorkflowSearchCriteria(gw.pl.persistence.core.BundleProvider bundleProvider) {
    // Builds the bare bean first, then has BeanProxy.initNewBeanInstance attach it to the
    // provider's bundle with an empty argument list.
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),java.util.Arrays.asList(new Object[0]));
  }

  /**
   * Leaves the bean with no bundle; newEmptyInstance in the friend accessor uses it, and the Void
   * parameter only keeps the signature apart from the public constructors.
   */
  protected WorkflowSearchCriteria(java.lang.Void dummy) {
  }

  protected com.elnovio._generated.entity.WorkflowSearchCriteriaInternal __createInternalInterface() {
    // Called only from __getInternalInterface; overriding it swaps the view every column accessor
    // and addCriteria use.
    return new _Internal();
  }

  @Override
  protected final com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
    // The loader is built on first use from this bean and __getDelegateMap and kept, so the map in
    // effect at that moment serves the bean for its lifetime.
    if(_delegateManager == null) {
      _delegateManager = com.elnovio.pl.persistence.code.DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }

  /**
   * Returns the shared static map; a subclass may return another, read only when the loader is
   * first created.
   */
  protected com.elnovio.pl.persistence.code.DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }

  protected com.elnovio._generated.entity.WorkflowSearchCriteriaInternal __getInternalInterface() {
    // The view is created once and cached, so every call returns the same _Internal object.
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }

  /**
   * Assigned in the static block before the friend accessor is registered, so validation and each
   * loader see a non-null map.
   */
  private final static com.elnovio.pl.persistence.code.DelegateMap DELEGATE_MAP;

  static {
    // All ten keys name WorkflowSearchCriteriaImpl. The tenth,
    // WorkflowSearchCriteriaInternalMethods, is the key that _Internal.addCriteria looks up; each
    // getImplementation string below must match a key exactly.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaImpl");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaImpl");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaImpl");
    mapping.put("java.lang.Comparable","com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods","com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods","com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods","com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods","com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaImpl");
    mapping.put("com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaInternalMethods","com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaImpl");
    // Pairs the mapping with this class before any bean can build a loader from it.
    DELEGATE_MAP = com.elnovio.pl.persistence.code.DelegateMap.newInstance(WorkflowSearchCriteria.class,mapping);
    // Gives code outside this class delegate lookup, the internal view, blank instances and a
    // validation hook.
    com.elnovio._generated.entity.WorkflowSearchCriteriaInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess<WorkflowSearchCriteria,com.elnovio._generated.entity.WorkflowSearchCriteriaInternal>() {
      @Override
      public Object getImplementation( WorkflowSearchCriteria dlvBean, String delegatedType ) {
        // Uses the bean's own loader, creating it on this call if the bean has not yet done so.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.WorkflowSearchCriteriaInternal getInternalInterface( WorkflowSearchCriteria dlvBean ) {
        // A null bean yields null rather than a NullPointerException.
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public WorkflowSearchCriteria newEmptyInstance() {
        // Built through the Void constructor, so the instance is attached to no bundle.
        return new WorkflowSearchCriteria( (Void) null );
      }

      @Override
      public void validateImplementations() {
        // Validates the static map shared by all beans of this class.
        DELEGATE_MAP.validateImplementations();
      }
    });
  }

  public entity.KeyableBean copy() {
    // Delegated methods fetch their implementation by interface name and cast it; an
    // implementation of the wrong type makes the cast throw ClassCastException when called.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .copy();
  }

  public entity.KeyableBean downcast(gw.entity.IEntityType value) {
    // Uses the internal keyable-bean interface, unlike copy and refresh.
    return ((com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods"))
    .downcast(value);
  }

  public typekey.WorkflowActiveState getActiveState() {
    // Column getters cast the stored value to their return type, so a value of another type fails
    // here with ClassCastException.
    return (typekey.WorkflowActiveState)__getInternalInterface().getFieldValue(ACTIVESTATE_PROP.get());
  }

  public java.lang.String[] getAvailableSteps() {
    // The step list is produced entirely by the WorkflowSearchCriteriaPublicMethods
    // implementation; this class stores no list.
    return ((com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods"))
    .getAvailableSteps();
  }

  public typekey.Workflow[] getAvailableTypes() {
    // Computed by the delegate like getAvailableSteps; nothing here filters or caches the array.
    return ((com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods"))
    .getAvailableTypes();
  }

  public java.lang.Integer[] getAvailableVersions() {
    // Also delegated; the returned array comes straight from the implementation.
    return ((com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods"))
    .getAvailableVersions();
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

  public java.lang.String getCurrentStep() {
    // Read with the ForCodegen variant; the other column getters use getFieldValue.
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(CURRENTSTEP_PROP.get());
  }

  public typekey.WorkflowHandler getHandler() {
    return (typekey.WorkflowHandler)__getInternalInterface().getFieldValue(HANDLER_PROP.get());
  }

  public gw.pl.persistence.core.Key getID() {
    // Asks the delegate, whereas getId reads the Id column directly.
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getID();
  }

  public gw.pl.persistence.core.Key getId() {
    // Reads the raw Id column; see getID for the delegated path.
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(ID_PROP.get());
  }

  public gw.pl.persistence.core.Key getParentID() {
    return (gw.pl.persistence.core.Key)__getInternalInterface().getFieldValue(PARENTID_PROP.get());
  }

  public java.lang.Integer getProcessVersion() {
    // Cast to Integer even though setProcessVersion accepts any Object.
    return (java.lang.Integer)__getInternalInterface().getFieldValue(PROCESSVERSION_PROP.get());
  }

  public java.lang.String getPublicID() {
    return ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .getPublicID();
  }

  public java.util.Date getStartDateFrom() {
    // A null result is passed through as stored; this class adds no default bound.
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTDATEFROM_PROP.get());
  }

  public java.util.Date getStartDateTo() {
    return (java.util.Date)__getInternalInterface().getFieldValue(STARTDATETO_PROP.get());
  }

  public typekey.WorkflowState getState() {
    return (typekey.WorkflowState)__getInternalInterface().getFieldValue(STATE_PROP.get());
  }

  public java.util.Date getUpdateDateFrom() {
    return (java.util.Date)__getInternalInterface().getFieldValue(UPDATEDATEFROM_PROP.get());
  }

  public java.util.Date getUpdateDateTo() {
    return (java.util.Date)__getInternalInterface().getFieldValue(UPDATEDATETO_PROP.get());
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

  public typekey.Workflow getWorkflowtype() {
    // Read from the column, but setWorkflowtype writes through the delegate, so what this returns
    // after a set depends on that implementation.
    return (typekey.Workflow)__getInternalInterface().getFieldValue(WORKFLOWTYPE_PROP.get());
  }

  public java.lang.Boolean isCheckedOut() {
    // Returns the boxed value; a caller that unboxes it to boolean gets a NullPointerException
    // when the stored value is null.
    return (java.lang.Boolean)__getInternalInterface().getFieldValue(CHECKEDOUT_PROP.get());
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

  public java.lang.String localizedStepName(java.lang.String value) {
    // Takes a step value and returns the delegate's localised name; this class passes the argument
    // through unchanged.
    return ((com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods"))
    .localizedStepName(value);
  }

  public gw.api.database.IQueryBeanResult performSearch() {
    // The query is built and run by the WorkflowSearchCriteriaPublicMethods implementation, so the
    // column values set on this bean beforehand are what it has to work with.
    return ((com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods"))
    .performSearch();
  }

  public entity.KeyableBean refresh() {
    // Returns the bean typed as KeyableBean; callers needing WorkflowSearchCriteria must cast.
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
    // Setters pass the value to the internal view unchanged, with no null, range or type check in
    // this class.
    __getInternalInterface().setFieldValue(BEANVERSION_PROP.get(),value);
  }

  public void setCreateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(CREATETIME_PROP.get(),value);
  }

  public void setCreateUser(entity.User value) {
    __getInternalInterface().setFieldValue(CREATEUSER_PROP.get(),value);
  }

  public void setProcessVersion(java.lang.Object value) {
    // The Object parameter is passed on as is; its type is checked only when getProcessVersion
    // casts it.
    __getInternalInterface().setFieldValue(PROCESSVERSION_PROP.get(),value);
  }

  public void setPublicID(java.lang.String value) {
    ((com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.KeyableBeanPublicMethods"))
    .setPublicID(value);
  }

  public void setStartDateFrom(java.util.Date value) {
    // Written independently of StartDateTo; nothing here orders the two.
    __getInternalInterface().setFieldValue(STARTDATEFROM_PROP.get(),value);
  }

  public void setStartDateTo(java.util.Date value) {
    __getInternalInterface().setFieldValue(STARTDATETO_PROP.get(),value);
  }

  public void setUpdateTime(java.util.Date value) {
    __getInternalInterface().setFieldValue(UPDATETIME_PROP.get(),value);
  }

  public void setUpdateUser(entity.User value) {
    __getInternalInterface().setFieldValue(UPDATEUSER_PROP.get(),value);
  }

  public void setWorkflowtype(typekey.Workflow value) {
    ((com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.workflow.WorkflowSearchCriteriaPublicMethods"))
    .setWorkflowtype(value);
  }

  public void touch() {
    ((com.elnovio.pl.domain.persistence.core.VersionablePublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.persistence.core.VersionablePublicMethods"))
    .touch();
  }

  /**
   * Internal view of this bean: bean-level calls go to the delegates, the entity's own methods to
   * the outer instance.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.EditableBeanInternalBase implements com.elnovio._generated.entity.WorkflowSearchCriteriaInternal {
    @Override
    protected com.elnovio.pl.persistence.code.DelegateLoader __getDelegateManager() {
      // Returns the outer bean's loader so both views share one set of delegate implementations.
      return WorkflowSearchCriteria.this.__getDelegateManager();
    }

    @Override
    public entity.KeyableBean copy() {
      return WorkflowSearchCriteria.this.copy();
    }

    @Override
    public entity.KeyableBean downcast(gw.entity.IEntityType value) {
      return WorkflowSearchCriteria.this.downcast(value);
    }

    @Override
    public typekey.WorkflowActiveState getActiveState() {
      // Forwarding does not loop: the outer getter calls getFieldValue on this view, not
      // getActiveState.
      return WorkflowSearchCriteria.this.getActiveState();
    }

    @Override
    public java.lang.String[] getAvailableSteps() {
      return WorkflowSearchCriteria.this.getAvailableSteps();
    }

    @Override
    public typekey.Workflow[] getAvailableTypes() {
      return WorkflowSearchCriteria.this.getAvailableTypes();
    }

    @Override
    public java.lang.Integer[] getAvailableVersions() {
      return WorkflowSearchCriteria.this.getAvailableVersions();
    }

    @Override
    public java.lang.Integer getBeanVersion() {
      return WorkflowSearchCriteria.this.getBeanVersion();
    }

    @Override
    public java.util.Date getCreateTime() {
      return WorkflowSearchCriteria.this.getCreateTime();
    }

    @Override
    public entity.User getCreateUser() {
      return WorkflowSearchCriteria.this.getCreateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getCreateUserID() {
      return WorkflowSearchCriteria.this.getCreateUserID();
    }

    @Override
    public java.lang.String getCurrentStep() {
      return WorkflowSearchCriteria.this.getCurrentStep();
    }

    @Override
    public typekey.WorkflowHandler getHandler() {
      return WorkflowSearchCriteria.this.getHandler();
    }

    @Override
    public gw.pl.persistence.core.Key getID() {
      // getID forwards to the delegate path and getId below to the column read, matching the outer
      // methods.
      return WorkflowSearchCriteria.this.getID();
    }

    @Override
    public gw.pl.persistence.core.Key getId() {
      return WorkflowSearchCriteria.this.getId();
    }

    @Override
    public gw.pl.persistence.core.Key getParentID() {
      return WorkflowSearchCriteria.this.getParentID();
    }

    @Override
    public java.lang.Integer getProcessVersion() {
      return WorkflowSearchCriteria.this.getProcessVersion();
    }

    @Override
    public java.lang.String getPublicID() {
      return WorkflowSearchCriteria.this.getPublicID();
    }

    @Override
    public java.util.Date getStartDateFrom() {
      return WorkflowSearchCriteria.this.getStartDateFrom();
    }

    @Override
    public java.util.Date getStartDateTo() {
      return WorkflowSearchCriteria.this.getStartDateTo();
    }

    @Override
    public typekey.WorkflowState getState() {
      return WorkflowSearchCriteria.this.getState();
    }

    @Override
    public java.util.Date getUpdateDateFrom() {
      return WorkflowSearchCriteria.this.getUpdateDateFrom();
    }

    @Override
    public java.util.Date getUpdateDateTo() {
      return WorkflowSearchCriteria.this.getUpdateDateTo();
    }

    @Override
    public java.util.Date getUpdateTime() {
      return WorkflowSearchCriteria.this.getUpdateTime();
    }

    @Override
    public entity.User getUpdateUser() {
      return WorkflowSearchCriteria.this.getUpdateUser();
    }

    @Override
    public gw.pl.persistence.core.Key getUpdateUserID() {
      return WorkflowSearchCriteria.this.getUpdateUserID();
    }

    @Override
    public typekey.Workflow getWorkflowtype() {
      return WorkflowSearchCriteria.this.getWorkflowtype();
    }

    @Override
    public java.lang.Boolean isCheckedOut() {
      return WorkflowSearchCriteria.this.isCheckedOut();
    }

    @Override
    public boolean isNew() {
      return WorkflowSearchCriteria.this.isNew();
    }

    @Override
    public boolean isTemporary() {
      return WorkflowSearchCriteria.this.isTemporary();
    }

    @Override
    public java.lang.String localizedStepName(java.lang.String value) {
      return WorkflowSearchCriteria.this.localizedStepName(value);
    }

    @Override
    public gw.api.database.IQueryBeanResult performSearch() {
      // Runs the same delegated search as the outer bean.
      return WorkflowSearchCriteria.this.performSearch();
    }

    @Override
    public entity.KeyableBean refresh() {
      return WorkflowSearchCriteria.this.refresh();
    }

    @Override
    public void remove() {
      WorkflowSearchCriteria.this.remove();
    }

    @Override
    public void setBeanVersion(java.lang.Integer value) {
      WorkflowSearchCriteria.this.setBeanVersion(value);
    }

    @Override
    public void setCreateTime(java.util.Date value) {
      WorkflowSearchCriteria.this.setCreateTime(value);
    }

    @Override
    public void setCreateUser(entity.User value) {
      WorkflowSearchCriteria.this.setCreateUser(value);
    }

    @Override
    public void setProcessVersion(java.lang.Object value) {
      // The outer setter stores the Object through this same view.
      WorkflowSearchCriteria.this.setProcessVersion(value);
    }

    @Override
    public void setPublicID(java.lang.String value) {
      WorkflowSearchCriteria.this.setPublicID(value);
    }

    @Override
    public void setStartDateFrom(java.util.Date value) {
      WorkflowSearchCriteria.this.setStartDateFrom(value);
    }

    @Override
    public void setStartDateTo(java.util.Date value) {
      WorkflowSearchCriteria.this.setStartDateTo(value);
    }

    @Override
    public void setUpdateTime(java.util.Date value) {
      WorkflowSearchCriteria.this.setUpdateTime(value);
    }

    @Override
    public void setUpdateUser(entity.User value) {
      WorkflowSearchCriteria.this.setUpdateUser(value);
    }

    @Override
    public void setWorkflowtype(typekey.Workflow value) {
      // Ends in the delegate's setWorkflowtype, like the outer call.
      WorkflowSearchCriteria.this.setWorkflowtype(value);
    }

    @Override
    public void touch() {
      WorkflowSearchCriteria.this.touch();
    }

    /**
     * The only method in this view that goes straight to a delegate instead of to the outer bean.
     * It uses the WorkflowSearchCriteriaInternalMethods key from DELEGATE_MAP; the outer class has
     * no addCriteria, so it is reachable only through the internal view.
     */
    @Override
    public void addCriteria(com.elnovio.pl.system.database.TableObject value) {
      ((com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaInternalMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.workflow.impl.WorkflowSearchCriteriaInternalMethods"))
      .addCriteria(value);
    }

  }
}
