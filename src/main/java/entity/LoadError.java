/*
 * Defines the persisted LoadError bean, which has five properties: ErrorID, ErrorMessage,
 * LoadErrorType, Query and TableName. Each getter and setter reads or writes its value through a
 * lazily created internal interface, passing the property-info reference for that property. The
 * two behaviour methods look up an implementation object by interface name through a lazily built
 * delegate loader, which is driven by the class-wide DELEGATE_MAP. The static initializer builds
 * that map and registers a friend accessor. Through the accessor, other code can reach an
 * instance's delegates and internal interface, create unattached instances and validate the mapped
 * implementations.
 */
package entity;

import com.elnovio._generated.entity.LoadErrorInternal;
import com.elnovio._generated.entity.LoadErrorInternalAccess;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.persistence.code.DelegateLoader;
import com.elnovio.pl.persistence.code.DelegateMap;
import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;

import gw.entity.EntityName;
import gw.entity.IColumnPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.internal.gosu.parser.ExtendedProperty;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityPropertyInfoReference;
import gw.pl.persistence.type.EntityTypeReference;
import gw.transaction.Transaction;

import java.util.Arrays;

@ExtendedType
@SimplePropertyProcessing
@EntityName("LoadError")
public class LoadError
    extends com.elnovio.pl.persistence.code.BeanBase
    implements gw.pl.persistence.core.Bean {
  /**
   * Each property reference pairs TYPE with a property name, so TYPE must be initialised before
   * the others, which the declaration order guarantees; accessors call get() on a reference each
   * time they read or write.
   */
  public static final EntityTypeReference<LoadError> TYPE = new EntityIntrinsicTypeReference<LoadError>("entity.LoadError");
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> ERRORID_PROP = new ColumnPropertyInfoCache(TYPE, "ErrorID");
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> ERRORMESSAGE_PROP = new ColumnPropertyInfoCache(TYPE, "ErrorMessage");
  public static final EntityPropertyInfoReference<ITypekeyPropertyInfo> LOADERRORTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "LoadErrorType");
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> QUERY_PROP = new ColumnPropertyInfoCache(TYPE, "Query");
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> TABLENAME_PROP = new ColumnPropertyInfoCache(TYPE, "TableName");
  /**
   * Stays null until the first call to __getDelegateManager, which creates it and keeps it for
   * later calls.
   */
  private DelegateLoader _delegateManager;
  /**
   * Stays null until the first call to __getInternalInterface, which creates it and keeps it for
   * later calls.
   */
  private LoadErrorInternal _internal;
  
  /**
   * Binds the new bean to the current transaction by passing that transaction on as the bundle
   * provider.
   */
  public LoadError() {
    this(Transaction.getCurrent());
  }
  
  
  
  /**
   * Runs the empty Void constructor first, so no setup happens twice, and then initialises the
   * bean in the provider's bundle with an empty argument list; a null provider fails at getBundle
   * before any initialisation.
   */
  public LoadError(gw.pl.persistence.core.BundleProvider bundleProvider) {
    this((java.lang.Void)null);
    com.elnovio.pl.system.entity.proxy.BeanProxy.initNewBeanInstance(this,bundleProvider.getBundle(),Arrays.asList(new Object[0]));
  }
  
  
  
  /**
   * Does no setup at all; both the bundle constructor and the friend accessor's newEmptyInstance
   * start from here.
   */
  protected LoadError(java.lang.Void dummy) {
  }
  
  /**
   * Factory used once by __getInternalInterface; a subclass can override it to supply a different
   * internal interface.
   */
  protected LoadErrorInternal __createInternalInterface() {
    return new _Internal();
  }
  
  /**
   * Built from whatever __getDelegateMap returns on the first call, so a subclass that changes the
   * map must override that method; this method itself is final.
   */
  @Override
  protected final DelegateLoader __getDelegateManager() {
    if(_delegateManager == null) {
      _delegateManager = DelegateLoader.newInstance(this,__getDelegateMap());
    }
    return _delegateManager;
  }
  
  protected DelegateMap __getDelegateMap() {
    return DELEGATE_MAP;
  }
  
  protected LoadErrorInternal __getInternalInterface() {
    if(_internal == null) {
      _internal = __createInternalInterface();
    }
    return _internal;
  }
  
  
  /**
   * Shared by every instance and assigned once in the static block below.
   */
  private final static DelegateMap DELEGATE_MAP;
  
  static {
    // Keys are interface names and values are implementing class names; several interfaces map to
    // the same BeanProxy class, while LoadErrorPublicMethods maps to LoadErrorImpl.
    java.util.HashMap<java.lang.String,java.lang.String> mapping = new java.util.HashMap<java.lang.String,java.lang.String>();
    mapping.put("com.elnovio.pl.domain.persistence.core.impl.BeanInternal","com.elnovio.pl.system.entity.proxy.BeanProxy");
    mapping.put("com.elnovio.pl.domain.staging.LoadErrorPublicMethods","com.elnovio.pl.domain.staging.impl.LoadErrorImpl");
    mapping.put("com.elnovio.pl.persistence.core.BeanMethods","com.elnovio.pl.system.entity.proxy.BeanProxy");
    mapping.put("gw.pl.persistence.core.Bean","com.elnovio.pl.system.entity.proxy.BeanProxy");
    mapping.put("gw.pl.persistence.core.BundleProvider","com.elnovio.pl.system.entity.proxy.BeanProxy");
    mapping.put("java.lang.Comparable","com.elnovio.pl.system.entity.proxy.BeanProxy");
    DELEGATE_MAP = DelegateMap.newInstance(LoadError.class,mapping);
    // Gives code outside this class access to the protected members; the accessor's
    // getInternalInterface returns null for a null bean instead of throwing.
    LoadErrorInternalAccess.FRIEND_ACCESSOR.init(new InstantiableEntityFriendAccess<LoadError,LoadErrorInternal>() {
    
      @Override
      public Object getImplementation( LoadError dlvBean, String delegatedType ) {
        // Forwards the type name unchanged, so it must match a key in DELEGATE_MAP exactly.
        return dlvBean.__getDelegateManager().getImplementation( delegatedType );
      }

      @Override
      public com.elnovio._generated.entity.LoadErrorInternal getInternalInterface( LoadError dlvBean ) {
        if( dlvBean == null ) {
          return null;
        }
        return dlvBean.__getInternalInterface();
      }

      @Override
      public LoadError newEmptyInstance() {
        // Uses the Void constructor, so the returned bean is not attached to any bundle.
        return new LoadError( (Void) null );
      }
    
  
      @Override
      public void validateImplementations() {
        DELEGATE_MAP.validateImplementations();
      }
    });
  }
  
  
  @ExtendedProperty
  public java.lang.Integer getErrorID() {
    // ErrorID and LoadErrorType go through getFieldValue, while the string properties use
    // getFieldValueForCodegen; the cast fails if the stored value has another type.
    return (java.lang.Integer)__getInternalInterface().getFieldValue(ERRORID_PROP.get());
  }
  
  @ExtendedProperty
  public java.lang.String getErrorMessage() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(ERRORMESSAGE_PROP.get());
  }
  
  /**
   * Looks up the LoadErrorPublicMethods delegate, which DELEGATE_MAP maps to LoadErrorImpl, and
   * returns that implementation's result.
   */
  public gw.api.database.IQueryBeanResult<entity.LoadErrorRow> getLoadErrorRows() {
    return ((com.elnovio.pl.domain.staging.LoadErrorPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.staging.LoadErrorPublicMethods"))
    .getLoadErrorRows();
  }
  
  @ExtendedProperty
  public typekey.LoadErrorType getLoadErrorType() {
    return (typekey.LoadErrorType)__getInternalInterface().getFieldValue(LOADERRORTYPE_PROP.get());
  }
  
  @ExtendedProperty
  public java.lang.String getQuery() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(QUERY_PROP.get());
  }
  
  @ExtendedProperty
  public java.lang.String getTableName() {
    return (java.lang.String)__getInternalInterface().getFieldValueForCodegen(TABLENAME_PROP.get());
  }
  
  /**
   * Uses the same delegate lookup as getLoadErrorRows and returns that implementation's answer.
   */
  public boolean isLUWIDErrorRowPresent() {
    return ((com.elnovio.pl.domain.staging.LoadErrorPublicMethods)__getDelegateManager()
    .getImplementation("com.elnovio.pl.domain.staging.LoadErrorPublicMethods"))
    .isLUWIDErrorRowPresent();
  }
  
  /**
   * Setters use the same access variant as their matching getters, so reads and writes of one
   * property stay on one path.
   */
  public void setErrorID(java.lang.Integer value) {
    __getInternalInterface().setFieldValue(ERRORID_PROP.get(),value);
  }
  
  public void setErrorMessage(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(ERRORMESSAGE_PROP.get(),value);
  }
  
  public void setLoadErrorType(typekey.LoadErrorType value) {
    __getInternalInterface().setFieldValue(LOADERRORTYPE_PROP.get(),value);
  }
  
  public void setQuery(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(QUERY_PROP.get(),value);
  }
  
  public void setTableName(java.lang.String value) {
    __getInternalInterface().setFieldValueForCodegen(TABLENAME_PROP.get(),value);
  }
  
  /**
   * Default internal interface; its accessors call back to the outer bean's internal interface,
   * and it shares the outer bean's delegate loader rather than building its own.
   */
  private class _Internal extends com.elnovio.pl.persistence.code.BeanInternalBase implements LoadErrorInternal {
    @Override
    protected DelegateLoader __getDelegateManager() {
      // Returning the outer loader means delegate lookups made through this object and through the
      // bean reach the same implementation objects.
      return LoadError.this.__getDelegateManager();
    }
    
    
    @Override
    @ExtendedProperty
    public java.lang.Integer getErrorID() {
      return (java.lang.Integer)LoadError.this.__getInternalInterface().getFieldValue(ERRORID_PROP.get());
    }
    
    @Override
    @ExtendedProperty
    public java.lang.String getErrorMessage() {
      return (java.lang.String)LoadError.this.__getInternalInterface().getFieldValueForCodegen(ERRORMESSAGE_PROP.get());
    }
    
    @Override
    public gw.api.database.IQueryBeanResult<entity.LoadErrorRow> getLoadErrorRows() {
      // Performs the same lookup by interface name as the outer getLoadErrorRows, through the
      // shared loader.
      return ((com.elnovio.pl.domain.staging.LoadErrorPublicMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.staging.LoadErrorPublicMethods"))
      .getLoadErrorRows();
    }
    
    @Override
    @ExtendedProperty
    public typekey.LoadErrorType getLoadErrorType() {
      return (typekey.LoadErrorType)LoadError.this.__getInternalInterface().getFieldValue(LOADERRORTYPE_PROP.get());
    }
    
    @Override
    @ExtendedProperty
    public java.lang.String getQuery() {
      return (java.lang.String)LoadError.this.__getInternalInterface().getFieldValueForCodegen(QUERY_PROP.get());
    }
    
    @Override
    @ExtendedProperty
    public java.lang.String getTableName() {
      return (java.lang.String)LoadError.this.__getInternalInterface().getFieldValueForCodegen(TABLENAME_PROP.get());
    }
    
    @Override
    public boolean isLUWIDErrorRowPresent() {
      // Performs the same lookup as the outer isLUWIDErrorRowPresent, through the shared loader.
      return ((com.elnovio.pl.domain.staging.LoadErrorPublicMethods)__getDelegateManager()
      .getImplementation("com.elnovio.pl.domain.staging.LoadErrorPublicMethods"))
      .isLUWIDErrorRowPresent();
    }
    
    @Override
    public void setErrorID(java.lang.Integer value) {
      // Writes through the outer bean's internal interface with the same access variant the outer
      // setter uses.
      LoadError.this.__getInternalInterface().setFieldValue(ERRORID_PROP.get(),value);
    }
    
    @Override
    public void setErrorMessage(java.lang.String value) {
      LoadError.this.__getInternalInterface().setFieldValueForCodegen(ERRORMESSAGE_PROP.get(),value);
    }
    
    @Override
    public void setLoadErrorType(typekey.LoadErrorType value) {
      LoadError.this.__getInternalInterface().setFieldValue(LOADERRORTYPE_PROP.get(),value);
    }
    
    @Override
    public void setQuery(java.lang.String value) {
      LoadError.this.__getInternalInterface().setFieldValueForCodegen(QUERY_PROP.get(),value);
    }
    
    @Override
    public void setTableName(java.lang.String value) {
      LoadError.this.__getInternalInterface().setFieldValueForCodegen(TABLENAME_PROP.get(),value);
    }
  }
}
