/*
 * Provides the Gosu type system with its view of the platform's domain model. It sorts types and
 * values into entities, typekeys and keys, checks values against declared types, and gathers
 * enhancement methods and properties from each module's Gosu class loader. It also answers
 * environment questions: locale, current time, plugin class loader and repositories, web server
 * classpath, dev mode and compiler settings. For these it asks dependency holders and falls back
 * to JVM defaults or fixed answers when those holders return null. The only instance state is the
 * cached unreachable-code flag and the synchronized observer list; every other field is a static
 * constant shared by all instances.
 */
package com.elnovio.pl.system.gosu;

import com.google.common.base.Joiner;
import com.elnovio.commons.entity.type2.EntityExtendedTypeDataFactory;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.TypeListExtendedTypeDataFactory;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.modules.path.ResourceLocatorFinder;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.gosu.entity.DisplayableKey;
import com.elnovio.pl.system.integration.plugins.PluginContainer;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.integration.plugins.gosu.EntityFactory;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.ServerModeImpl;
import com.elnovio.pl.system.service.RemoteQueryService;
import com.elnovio.pl.system.service.RulesAdminService;
import com.elnovio.pl.system.service.ServiceFactory;
import com.elnovio.pl.system.util.SystemClock;

import entity.KeyableBean;

import gw.api.system.PLConfigParameters;
import gw.api.util.TypeUtil;
import gw.config.BaseService;
import gw.config.CommonServices;
import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.fs.IDirectory;
import gw.internal.gosu.parser.ExtendedTypeDataFactory;
import gw.lang.GosuShop;
import gw.lang.parser.ILanguageLevel;
import gw.lang.parser.IParseIssue;
import gw.lang.parser.ITypeUsesMap;
import gw.lang.parser.exceptions.IncompatibleTypeException;
import gw.lang.parser.exceptions.ParseIssue;
import gw.lang.parser.resources.Res;
import gw.lang.reflect.IEntityAccess;
import gw.lang.reflect.IGosuClassLoadingObserver;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeVariableArrayType;
import gw.lang.reflect.ITypeVariableType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.ICompilableType;
import gw.lang.reflect.gs.ISourceFileHandle;
import gw.lang.reflect.java.IJavaType;
import gw.lang.reflect.module.IModule;
import gw.pl.logging.ILoggerImpl;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;
import gw.pl.util.FilteringDirectory;
import gw.plugin.PluginRegistry;
import gw.rules.RuleSetCache;
import gw.util.GosuExceptionUtil;
import gw.util.ILogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class StandardEntityAccess extends BaseService implements IEntityAccess
{
  /**
   * Shared factory instances that getExtendedTypeDataFactory hands out by type-name prefix, so no
   * factory is built per lookup.
   */
  private static final EntityExtendedTypeDataFactory ENTITY_EXTENDED_TYPE_DATA_FACTORY = new EntityExtendedTypeDataFactory();
  private static final TypeListExtendedTypeDataFactory TYPE_LIST_EXTENDED_TYPE_DATA_FACTORY = new TypeListExtendedTypeDataFactory();

  // Cached after the first lookup
  private Boolean _isUnreachableCodeDetectionOn;

  /**
   * Type names and wildcard packages that Gosu code sees without explicit uses statements; it is
   * protected, so subclasses can read it.
   */
  protected static final List<String> PL_TYPE_USES_CONTENT = Arrays.asList(
    EntityFactory.class.getName(),
    PluginRegistry.class.getName(),
    "entity.*",
    "typekey.*"
  );

  /**
   * Built once from PL_TYPE_USES_CONTENT and locked before getDefaultTypeUses shares it with every
   * caller.
   */
  private static final ITypeUsesMap PL_DEFAULT_TYPE_USES = GosuShop.createTypeUsesMap( PL_TYPE_USES_CONTENT ).lock();

  /**
   * getGosuClassLoadingObservers returns this list itself rather than a copy, so observers added
   * by callers are the ones held here; the synchronized wrapper guards each single call on it.
   */
  private List<IGosuClassLoadingObserver> _observers = Collections.synchronizedList(new ArrayList<IGosuClassLoadingObserver>());

  @Override
  public ITypeUsesMap getDefaultTypeUses()
  {
    return PL_DEFAULT_TYPE_USES;
  }

  @Override
  public boolean isDomainInstance(Object value)
  {
    // A value counts as domain data when it is a typekey, a key or a bean; null matches none of
    // these and yields false.
    return value instanceof TypeKey ||
           value instanceof Key ||
           value instanceof Bean;
  }

  @Override
  public boolean isEntityClass(IType cls)
  {
    // Arrays are unwrapped recursively, so a two-dimensional array of an entity type still counts
    // as an entity class.
    if(cls.isArray())
    {
      return isEntityClass(cls.getComponentType());
    }
    return cls instanceof IEntityType;
  }

  public boolean isViewEntityClass(IType type)
  {
    // The instanceof test runs first, so the cast is only reached for entity types.
    return type instanceof IEntityType &&
            InternalMethods.asIEntityTypeInternal((IEntityType) type).isViewEntity();
  }

  public IType getPrimaryEntityClass(IType type)
  {
    // Precondition: type must be an IEntityType, normally one that isViewEntityClass accepted; any
    // other type fails the cast.
    return InternalMethods.asIEntityTypeInternal((IEntityType) type).getViewPrimaryType();
  }

  public static boolean isKeyableEntityClass(IType cls)
  {
    if(cls.isArray())
    {
      return isKeyableEntityClass(cls.getComponentType());
    }
    // The registered entity access service decides what counts as an entity, and the cast then
    // assumes that such a type is an IEntityTypeInternal.
    return CommonServices.getEntityAccess().isEntityClass(cls) && (( IEntityTypeInternal )cls).isKeyable();
  }

  public boolean isDomainClass(IType cls)
  {
    // Keys are matched by assignability rather than identity, so subtypes of Key also count as
    // domain classes.
    return isTypekey(cls) || isEntityClass(cls) || TypeUtil.isNominallyOrStructurallyAssignable(T_KEY(), cls);
  }

  public static boolean isTypekey(IType cls)
  {
    if(cls.isArray())
    {
      return isTypekey(cls.getComponentType());
    }
    return cls instanceof ITypeList;
  }

  public Object getEntityInstanceFrom(Object entity, IType classEntity)
  {
    // Requires entity to be a Bean and classEntity an IEntityType; both casts fail otherwise.
    return InternalMethods.asBeanInternal((Bean)entity).newLHSPathBeanInstance(( IEntityType ) classEntity);
  }

  /**
   * Null-safe equality: two nulls are equal, one null against a non-null is unequal, and otherwise
   * the bean's own equals decides.
   */
  public boolean areBeansEqual(Object bean1, Object bean2)
  {
    if( bean1 == null && bean2 == null )
    {
      return true;
    }
    if( bean1 == null || bean2 == null )
    {
      return false;
    }
    return bean1.equals(bean2);
  }

  @Override
  public boolean verifyValueForType(IType type, Object value) throws RuntimeException
  {
    // This method never returns false: it either returns true or throws IncompatibleTypeException.
    if(type instanceof ITypeVariableType || type instanceof ITypeVariableArrayType )
    {
      // Values for type variables are not checked
      return true;
    }
    else
    {
      if(type instanceof ITypeList)
      {
        // A typelist only accepts a String code that resolves to a key, so a TypeKey object or an
        // unknown code both throw.
        if(!(value instanceof String) || ((ITypeList) type).getTypeKey((String)value) == null)
        {
          throw new IncompatibleTypeException("Value " + value + " is not a valid value for typelist " + type.getName());
        }
      }
      else
      {
        try
        {
          IType valueType = TypeSystem.getFromObject( value );
          // The coercion manager signals incompatibility by throwing ParseIssue, which is rethrown
          // below as IncompatibleTypeException naming both types.
          CommonServices.getCoercionManager().verifyTypesComparable( type, valueType, false );
        }
        catch( ParseIssue pe )
        {
          throw new IncompatibleTypeException("Value of type: " + TypeSystem.getFromObject( value ).getName() +
                  " is not compatible with symbol type: " + type.getName());
        }
      }
      return true;
    }
  }

  @Override
  public String makeStringFrom(Object obj)
  {
    // Null passes through as null, and typekeys render as their code rather than through toString.
    if( obj == null )
    {
      return null;
    }
    if(obj instanceof TypeKey)
    {
      return ((TypeKey) obj).getCode();
    }
    else
    {
      return obj.toString();
    }
  }

  public long getHashedEntityId(String strId, IType classEntity)
  {
    // Resolves the public id through the remote query service; a null result means the id is
    // unknown and becomes an evaluation exception, and otherwise the numeric key value is
    // returned.
    DisplayableKey key = getRemoteQueryService().loadWithPublicId( (IEntityType)classEntity, strId );
    if( key == null )
      throw GosuShop.createEvaluationException( "The id, " + strId + ", is not a valid public id." );
    return key.getId().getValue();
  }

  @Override
  public void addEnhancementMethods( IType typeToEnhance, Collection methodsToAddTo )
  {
    IModule module = TypeSystem.getCurrentModule();
    addEnhancementMethods( typeToEnhance, methodsToAddTo, module );
  }

  private void addEnhancementMethods( IType typeToEnhance, Collection methodsToAddTo, IModule module )
  {
    // Each module in the current module's traversal list adds what its default Gosu class loader's
    // enhancement index knows, in traversal order; modules without such a loader are skipped.
    for( IModule dep : module.getModuleTraversalList() )
    {
      GosuClassTypeLoader loader = GosuClassTypeLoader.getDefaultClassLoader( dep );
      if( loader != null )
      {
        loader.getEnhancementIndex().addEnhancementMethods( typeToEnhance, methodsToAddTo );
      }
    }
  }

  public void addEnhancementProperties( IType typeToEnhance, Map propertyInfosToAddTo, boolean caseSensitive )
  {
    IModule module = TypeSystem.getCurrentModule();
    addEnhancementProperties( typeToEnhance, propertyInfosToAddTo, caseSensitive, module );
  }

  private void addEnhancementProperties( IType typeToEnhance, Map propertyInfosToAddTo, boolean caseSensitive, IModule module )
  {
    // Same walk as for methods, passing caseSensitive through to each enhancement index.
    for( IModule dep : module.getModuleTraversalList() )
    {
      GosuClassTypeLoader loader = GosuClassTypeLoader.getDefaultClassLoader( dep );
      if( loader != null )
      {
        loader.getEnhancementIndex().addEnhancementProperties( typeToEnhance, propertyInfosToAddTo, caseSensitive );
      }
    }
  }

  @Override
  public boolean isInternal( IType cls )
  {
    // Internal types are recognised by name alone: any type whose name ends in StubI.
    return cls.getName().endsWith( "StubI" );
  }


  public ILogger getLogger()
  {
    // Each call builds a new logger on the config category.
    return new ILoggerImpl( LoggerCategory.CONFIG );
  }

  public Locale getLocale()
  {
    // Before the common dependencies are registered, the JVM default locale is used; after that
    // the current locale provider decides.
    if( PLDependencies.getCommonDependencies() == null )
    {
      return Locale.getDefault();
    }
    return MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getJavaLocale();
  }

  public Date getCurrentTime()
  {
    SystemClock clock = PLDependencies.getSystemClock();
    // The registered system clock is preferred; without one the JVM wall clock is used.
    return clock != null ? clock.getDateTime() : Calendar.getInstance().getTime();
  }

  public TimeZone getTimeZone()
  {
    return TimeZone.getDefault();
  }

  public ClassLoader getPluginClassLoader()
  {
    // The Gosu plugin container singleton itself acts as the plugin class loader.
    return GosuPluginContainer.instance();
  }

  public Object constructObject(Class cls)
  {
    try
    {
      return GosuPluginContainer.instance().newInstance( cls.getName() );
    }
    catch( PluginException e )
    {
      // The checked PluginException is rethrown unchecked so the signature stays free of it.
      throw GosuExceptionUtil.forceThrow( e );
    }
  }

  public StringBuilder getPluginRepositories()
  {
    StringBuilder sbFileRepositories = new StringBuilder();
    // Collects repositories from the plugin container and its three ancestor loaders, nearest
    // first; each of the four must be a PluginContainer or the cast throws.
    addPluginRepositories( (PluginContainer) getPluginClassLoader(), sbFileRepositories );
    addPluginRepositories( (PluginContainer) getPluginClassLoader().getParent(), sbFileRepositories );
    addPluginRepositories( (PluginContainer) getPluginClassLoader().getParent().getParent(), sbFileRepositories );
    addPluginRepositories( (PluginContainer) getPluginClassLoader().getParent().getParent().getParent(), sbFileRepositories );
    return sbFileRepositories;
  }

  private void addPluginRepositories( PluginContainer pluginLoader, StringBuilder sbFileRepositories )
  {
    String[] repositories = pluginLoader.findRepositories();
    for( int i = 0; i < repositories.length; i++ )
    {
      String strRepository = repositories[i];
      try
      {
        String strFileName = new URL( strRepository ).getFile();
        // Drop one slash from a leading "//"
        strFileName = strFileName.startsWith( "//" ) ? strFileName.substring( 1 ) : strFileName;
        strFileName = strFileName.replace( '/', File.separatorChar );
        // Each entry, the last included, is followed by a path separator, so a non-empty result
        // ends with one.
        sbFileRepositories.append( strFileName ).append( File.pathSeparatorChar );
      }
      catch( MalformedURLException e )
      {
        // Malformed repository URLs are skipped
      }
    }
  }
  
  /**
   * Builds a classpath string for the web application: WEB-INF/classes first, then
   * _wl_cls_gen.jar, then the other jars in WEB-INF/lib.
   */
  public String getWebServerPaths()
  {
    File servletContextRoot = ResourceLocatorFinder.get().getServletContextRoot();
    File classesDir = new File( servletContextRoot, "WEB-INF/classes" );
    File libDir = new File( servletContextRoot, "WEB-INF/lib" );
    List<File> paths = new ArrayList<File>();
    paths.add( classesDir.getAbsoluteFile() );
    File clsGen = new File( libDir, "_wl_cls_gen.jar" );
    // The generated jar is added whether or not it exists, and the loop below skips it so it
    // appears only once.
    paths.add( clsGen.getAbsoluteFile() );
    // listFiles returns null when the lib directory is missing or unreadable; in that case only
    // the first two entries remain.
    File[] libFiles = libDir.listFiles();
    if( libFiles != null )
    {
      for( File lib : libFiles )
      {
        if( lib.getName().endsWith( ".jar" ) && !lib.getName().equals( "_wl_cls_gen.jar" ) )
        {
          paths.add( lib.getAbsoluteFile() );
        }
      }
    }
    return Joiner.on( File.pathSeparator ).join( paths );
  }

  public boolean isUnreachableCodeDetectionOn()
  {
    // Only a full lookup is cached; the early true returned while no service factory exists is not
    // stored, so later calls look again.
    if( _isUnreachableCodeDetectionOn != null )
    {
      return _isUnreachableCodeDetectionOn;
    }
    ServiceFactory factory = PLDependencies.getServiceFactory();
    if( factory == null )
      return true;
    // Without a system configuration detection defaults to on, and a null parameter value is also
    // read as on.
    Boolean unreachableCodeDetectionOn = ServerDependencies.getSystemConfiguration() == null
        ? Boolean.TRUE
        : PLConfigParameters.UnreachableCodeDetection.getValue();
    _isUnreachableCodeDetectionOn = unreachableCodeDetectionOn == null ? true : unreachableCodeDetectionOn;
    return _isUnreachableCodeDetectionOn;
  }

  public boolean isServerMutable()
  {
    RulesAdminService adminServ = getAdminService();
    // With no admin service the server counts as mutable, while isRetainDebugInfo below counts as
    // false in that case.
    return adminServ == null || adminServ.isMutableServer();
  }

  public boolean isRetainDebugInfo()
  {
    RulesAdminService adminServ = getAdminService();
    return adminServ != null && adminServ.isRetainDebugInfo();
  }

  public boolean isDevMode()
  {
    // Dev mode holds in a dev server mode and also whenever tests are running.
    return ServerModeImpl.getInstance().isDev() || InitTab.isRunningTests();
  }

  public ILanguageLevel getLanguageLevel()
  {
    return new PLLanguageLevel();
  }

  @Override
  public List<IGosuClassLoadingObserver> getGosuClassLoadingObservers()
  {
    return _observers;
  }

  @Override
  public boolean areUsesStatementsAllowedInStatementLists( ICompilableType gosuClass )
  {
    // Uses statements are allowed in statement lists only for rules files ending in .gr or .grs; a
    // type without a source handle or file name gets false.
    ISourceFileHandle sourceFileHandle = gosuClass.getSourceFileHandle();
    if( sourceFileHandle != null )
    {
      String fileName = sourceFileHandle.getFileName();
      return fileName != null && (fileName.endsWith( ".gr" ) || fileName.endsWith( ".grs" ));
    }
    return false;
  }

  @Override
  public List<IDirectory> getAdditionalSourceRoots() {
    // Each config root directory is exposed as a source root filtered to .gr and .grs files only.
    List<File> files = PLConfigResourceKeys.CONFIG_ROOT.getDir().resolveFiles();
    List<IDirectory> dirs = new ArrayList<IDirectory>(files.size());
    for (File file : files) {
      IDirectory dir = CommonServices.getFileSystem().getIDirectory(file);
      dirs.add(new FilteringDirectory(dir, new String[]{".gr", ".grs"}));
    }
    return dirs;
  }

  public void reloadedTypes(String[] types) {
    boolean rulesChanged = false;
    for (String type : types) {
      // The |= keeps rulesChanged true once any name matches; for example ["entity.X", "rules.Y"]
      // sets it on the second name, and the cache is then cleared once after the loop.
      rulesChanged |= type.startsWith("rules.");
      rulesChanged |= type.startsWith("default.order");
    }
    if (rulesChanged) {
      RuleSetCache.getInstance().clear();
    }
  }

  private static RemoteQueryService getRemoteQueryService()
  {
    // Requires the service factory to be registered; unlike getAdminService there is no null check
    // here.
    return ( RemoteQueryService ) PLDependencies.getServiceFactory().
        getService( RemoteQueryService.class );
  }

  private static RulesAdminService getAdminService()
  {
    ServiceFactory serviceFactory = PLDependencies.getServiceFactory();
    return serviceFactory == null ? null : ( RulesAdminService )
        serviceFactory.getService( RulesAdminService.class );
  }

  /**
   * Resolves the same type as getKeyType, for internal use in isDomainClass.
   */
  private static IType T_KEY()
  {
    return TypeSystem.get( Key.class );
  }

  @Override
  public IType getKeyType()
  {
    return TypeSystem.get( Key.class );
  }

  @Override
  public IPropertyInfo getEntityIdProperty( IType rootType )
  {
    // The entity id property comes from KeyableBean's dynamic id property, looked up for the given
    // root type.
    return KeyableBean.ID_DYNPROP.get( rootType );
  }

  @Override
  public boolean shouldAddWarning( IType type, IParseIssue warning )
  {
    // For types whose names start with "pcf." the unused-variable and statement-on-same-line
    // warnings are dropped; all other warnings are kept.
    if( type.getName().startsWith( "pcf." ) &&
        (Res.MSG_UNUSED_VARIABLE.equals( warning.getMessageKey() ) ||
         Res.MSG_STATEMENT_ON_SAME_LINE.equals( warning.getMessageKey() )) )
    {
      return false;
    }
    return true;
  }

  @Override
  public ExtendedTypeDataFactory getExtendedTypeDataFactory(String typeName) {
    ExtendedTypeDataFactory result;
    // The type-name prefix picks the factory: entity names get the entity factory, typekey names
    // the typelist factory, and all other names get null.
    if (typeName.startsWith("entity.")) {
      result = ENTITY_EXTENDED_TYPE_DATA_FACTORY;
    } else if (typeName.startsWith("typekey.")) {
      result = TYPE_LIST_EXTENDED_TYPE_DATA_FACTORY;
    } else {
      result = null;
    }
    return result;
  }

  @Override
  public String getLocalizedTypeName(IType type) {
    String result;
    // Entities use their display name; every other type falls back to its plain type name.
    if (type instanceof IEntityType) {
      result = ((IEntityType) type).getDisplayName_Entity();
    } else {
      result = type.getName();
    }
    return result;
  }

  @Override
  public String getLocalizedTypeInfoName(IType type) {
    String result;
    // Java types use the display name of their backing class info, and other non-entity types
    // defer to getLocalizedTypeName, which returns the plain name.
    if (type instanceof IEntityType) {
      result = ((IEntityType) type).getDisplayName_Entity();
    } else if (type instanceof IJavaType) {
      result = ((IJavaType) type).getBackingClassInfo().getDisplayName();
    } else {
      result = getLocalizedTypeName(type);
    }
    return result;
  }
}
