/*
 * Caches PCF element configs by id, building each one on first request from a lazily loaded
 * compiled PCF map and storing a sentinel for ids with no config. At start it checks the static
 * location keys and Java location constructors against that cache. Type-loader listener callbacks
 * flush the config and renderer caches when Gosu types are refreshed, and each config flush bumps
 * a generation counter. In dev server mode with PCF reload support, an inner refresher watches
 * generated source directories, copies changes into classpath directories, then refreshes Gosu
 * types and redefines their bytecode. While that reload runs, the listener callbacks do nothing.
 */
package com.elnovio.pl.web.config.service;

import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.TreeMultimap;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.adaptor.render.WebTemplateFinderImpl;
import com.elnovio.pl.web.adaptor.render.WidgetRendererFactoryCache;
import com.elnovio.pl.web.adaptor.update.FormWidgetUpdateHandlerCache;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.config.loader.CompiledPCFFile;
import com.elnovio.pl.web.config.loader.CompiledPCFMap;
import com.elnovio.pl.web.config.loader.NewPCFFileLoader;
import com.elnovio.pl.web.config.loader.PCFFileLoader;
import com.elnovio.pl.web.navigation.LocationConstructor;
import com.elnovio.pl.web.navigation.LocationKey;
import com.elnovio.pl.web.navigator.QuickjumpWidgetConfig;
import com.elnovio.pl.web.symbol.RequireElementConfig;

import gw.api.system.PLConfigParameters;
import gw.api.tools.InternalTools;
import gw.api.web.quickjump.QuickJumpHandler;
import gw.classredefiner.ClassRedefinerAgent;
import gw.fs.IDirectory;
import gw.fs.watcher.DirectoryWatcher;
import gw.fs.watcher.DirectoryWatcher.FileEvent;
import gw.lang.parser.IParseIssue;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoaderListener;
import gw.lang.reflect.ITypeRef;
import gw.lang.reflect.RefreshRequest;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.ReloadResults;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.FileNameAndLineNumber;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.UnmodifiableClassException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

public class PCFServiceImpl implements PCFService, ITypeLoaderListener {

  private static final String GOSU_SUFFIX = ".gs";
  private static final String GOSU_TEMPLATE_SUFFIX = ".gst";

  // A dummy object used to represent PCF configs with null contents in the config cache
  private static final PCFElementConfig NULL_SENTINEL = new PCFElementConfig();

  /**
   * Only file types with one of these suffixes get a Gosu package in GeneratedFileType, which
   * marks them as Gosu.
   */
  private static final Set<String> GOSU_SUFFIXES = ImmutableSet.of(GOSU_SUFFIX, GOSU_TEMPLATE_SUFFIX);

  /**
   * ConcurrentHashMap cannot hold null values, so ids without a config are stored as
   * NULL_SENTINEL, and lookups turn it back into null.
   */
  private Map<String, PCFElementConfig> _configs  = new ConcurrentHashMap<String, PCFElementConfig>();
  /**
   * Starts at zero and goes up by one on every flushConfigCache; it is never reset.
   */
  private final AtomicInteger _configGeneration   = new AtomicInteger(0);
  private PCFFileLoader _loader;
  /**
   * Non-null only from a dev-mode start with reload support until stop; null makes reload a no-op
   * success and disables the reload-in-progress check.
   */
  private ChangedPCFsRefresher _changedPCFsRefresher;
  /**
   * Built from the loader on the first get() and then kept; reloads call clearFiles on this same
   * map rather than replacing it.
   */
  private LockingLazyVar<CompiledPCFMap> _compiledPCFMap = new LockingLazyVar<CompiledPCFMap>() {
    @Override
    protected CompiledPCFMap init() {
      return _loader.getCompiledPCFMap();
    }
  };
  /**
   * The shortcut is read from the config parameter once, on first access, so later changes to the
   * parameter do not reach this cached widget config.
   */
  private LockingLazyVar<QuickjumpWidgetConfig> _quickJumpConfig = new LockingLazyVar<QuickjumpWidgetConfig>() {
    @Override
    protected QuickjumpWidgetConfig init() {
      QuickjumpWidgetConfig quickjumpWidgetConfig = new QuickjumpWidgetConfig();
      quickjumpWidgetConfig.setAlwaysEditable(true);
      quickjumpWidgetConfig.setId("QuickJump");
      quickjumpWidgetConfig.setShortcut(PLConfigParameters.QuickJumpShortcut.getValue());
      // The handle ignores its context and params and returns a new QuickJumpHandler on each
      // invocation.
      quickjumpWidgetConfig.setAutoComplete(new JavaMethodHandle() {

        @Override
        public Object invoke( PCFThisSymbolProvider context, Object... params ) {
          return new QuickJumpHandler();
        }
      } );
      return quickjumpWidgetConfig;
    }
  };

  public QuickjumpWidgetConfig getQuickJumpConfig()
  {
    return _quickJumpConfig.get();
  }

  /**
   * Creates the loader and the service, then registers the service as the PCF service dependency.
   */
  public static void init() {
    NewPCFFileLoader loader = NewPCFFileLoader.create();
    final PCFServiceImpl instance = new PCFServiceImpl(loader);
    configureAndRegisterAsDependency(instance);
  }

  @SuppressWarnings("UnusedDeclaration")
  @Override
  public String getCodePackage() {
    return "pcf";
  }

  public static void configureAndRegisterAsDependency(PCFServiceImpl instance) {
    PLDependencies.setPCFService(instance);
  }

  protected PCFServiceImpl(PCFFileLoader loader) {
    // The listener is added through the weak-reference method, so the type system's listener list
    // alone does not keep this instance reachable.
    TypeSystem.addTypeLoaderListenerAsWeakRef( this );
    _loader = loader;
  }

  @Override
  public CompiledPCFMap getCompiledPCFMap()
  {
    return _compiledPCFMap.get();
  }

  /**
   * Returns false for null; otherwise true only for names beginning with pcf.Errant_, for example
   * pcf.Errant_Foo.
   */
  public static boolean shouldIgnoreType( String typeName ) {
    // Don't read Errant files
    return typeName != null && typeName.startsWith( "pcf.Errant_" );
  }
  
  /**
   * A key whose location id has no config is only logged as a server error and is not added to the
   * verification context. Each lookup also fills the config cache as a side effect.
   */
  private void verifyLocationExistsForEachStaticKey( PCFVerificationContext verificationContext )
  {
    LocationKey[] locationKeys = PLDependencies.getStaticPCFLocationInfo().getStaticLocationKeys();
    
    for( LocationKey locationKey : locationKeys )
    {
      PCFElementConfig config = getConfigById( locationKey.getLocationId() );
      
      if (config == null)
      {
        PLLoggerCategory.SERVER.error( "Static location key specifies an invalid location " + locationKey.getLocationId() );        
      }
      else
      {
        locationKey.verify( verificationContext, null );
      }
    }    
  }

  private void verifyJavaPCFConstructors( PCFVerificationContext verificationContext )
  {
    // The collection is raw, so each element is cast to LocationConstructor; any other element
    // type would throw ClassCastException.
    Collection allConstructors = PLDependencies.getStaticPCFLocationInfo().getLocationConstructors();

    for (Iterator iterator = allConstructors.iterator(); iterator.hasNext();) {
      LocationConstructor constructor = (LocationConstructor) iterator.next();

      PCFElementConfig config = getConfigById(constructor.getLocationId());
      if( config == null ) {
        // A constructor whose location id has no config is recorded as a verification error
        // carrying the constructor's class name and the id.
        verificationContext.addError((PCFElementConfig) null, new DisplayKey( "Java.Web.PCFVerification.Base.IllegalJavaConstructor" ),
                constructor.getClass().getName(), constructor.getLocationId());
      } else {
        constructor.verify(verificationContext);
      }
    }
  }
  
  @Override
  public void start() throws Exception
  {
    //-- set the current Verification Context
    PCFVerificationContextImpl.initializeContext();
    PCFVerificationContextImpl verificationContext = PCFVerificationContextImpl.getCurrent();
    verifyJavaPCFConstructors( verificationContext );
    verifyLocationExistsForEachStaticKey( verificationContext );
    verificationContext.logResults();

    // Outside dev mode, or without reload support, no refresher is created, so no directories are
    // watched.
    if( PLDependencies.getServerMode().isDev() && InternalTools.isPcfReloadSupported() )
    {
      _changedPCFsRefresher = new ChangedPCFsRefresher();
    }
  }

  @Override
  public void stop() throws Exception
  {
    // Closing the watcher and clearing the field makes reload fall back to an empty success
    // result.
    if( _changedPCFsRefresher != null )
    {
      _changedPCFsRefresher.closeDirectoryWatcher();
      _changedPCFsRefresher = null;
    }
  }

  @Override
  public void clearNodeMap() {
    // nothing
  }

  @Override
  public PCFFileLoader getPCFFileLoader() {
    return _loader;
  }

  @Override
  public PCFElementConfig getConfigById( String id ) {
    // Both id lookups go through the same cache and builder.
    return getConfigByIdImpl(id);
  }

  @Override
  public PCFElementConfig getCompiledConfigById(String id) {
    return getConfigByIdImpl(id);
  }

  @Override
  public int getConfigGeneration() {
    return _configGeneration.get();
  }

  /**
   * Uses double-checked lookup: a lock-free read first, then a re-read under the type-system lock,
   * so concurrent misses on one id build its config only once. For example, an id unknown to the
   * compiled map builds null, NULL_SENTINEL is stored, and later calls return null without
   * rebuilding until the next flush.
   */
  private PCFElementConfig getConfigByIdImpl(String id) {
    if( id == null ) {
      return null;
    }

    PCFElementConfig config = _configs.get( id );
    if( config == null ) {
      TypeSystem.lock();
      try {
        config = _configs.get( id );
        if( config == null ) {
          config = createConfigForId( id );
          _configs.put( id, config != null ? config : NULL_SENTINEL );
        }
      } finally {
        TypeSystem.unlock();
      }
    }
    // Identity comparison against the sentinel object turns a cached miss back into null for
    // callers.
    return config != NULL_SENTINEL ? config : null;
  }

  /**
   * Resolution order: a compiled file with the fully qualified id comes first, then a modal
   * section id, which gets an abstract base config; anything else yields null.
   */
  private PCFElementConfig createConfigForId(String id) {
    if(id==null) {
      return null;
    }

    CompiledPCFMap compiledPCFMap = _compiledPCFMap.get();

    CompiledPCFFile compiledPCFFile =  compiledPCFMap.getFileByFullyQualifiedID( id );
    if( compiledPCFFile != null ) {
      return compiledPCFFile.constructConfig();
    }
    if( compiledPCFMap.isModalSection( id ) ) {
      // Takes the first non-entry-point file with this id as the template, so a modal section id
      // must have at least one such file.
      return makeBaseSharedSectionConfig((SectionWidgetConfig) compiledPCFMap.getNonEntryPointsById( id ).get( 0 ).constructConfig());
    }
    if(!id.endsWith("EntryPoint")) {
      System.out.println("Hrm");
    }
    return null;
  }

  @Override
  public ReloadResults reload() {
    flushConfigCache();
    flushRenderCaches();
    return reloadChangedTypes();
  }

  @Override
  public void refreshedTypes( RefreshRequest request ) {
    if( pcfReloadIsInProgress() ) {
      return;
    }

    if( Arrays.asList( request.types ).stream().anyMatch( this::isExpressionsClass ) ) {
      reloadConfigsToMatchChangedTypes();
    }
    flushRenderCaches();
  }

  @Override
  public void refreshed() {
    if( pcfReloadIsInProgress() ) {
      return;
    }

    reloadConfigsToMatchChangedTypes();
    flushRenderCaches();
  }

  private boolean pcfReloadIsInProgress() {
    return _changedPCFsRefresher != null && _changedPCFsRefresher.isReloadInProgress();
  }

  private void reloadConfigsToMatchChangedTypes() {
    CompiledPCFMap compiledPCFMap = getCompiledPCFMap();
    // Skips all work and logging when no configs are cached and the compiled map is already clear.
    if( !_configs.isEmpty() || !compiledPCFMap.isClear() ) {
      long start = System.currentTimeMillis();
      flushConfigCache();
      // Clearing the compiled files as well makes the next lookup rebuild from freshly loaded PCF
      // files, not just re-read stale compiled ones.
      compiledPCFMap.clearFiles();
      long elapsed = System.currentTimeMillis() - start;
      PLLoggerCategory.SERVER.info("Reloaded PCF configuration because of Gosu type refresh (" + elapsed + " msec)");
    }
  }

  private void flushConfigCache() {
    _configs.clear();
    _configGeneration.incrementAndGet();
  }

  private void flushRenderCaches() {
    // Flushes all three caches together, but only if at least one is non-empty, so an idle refresh
    // logs nothing.
    if( !WidgetRendererFactoryCache.get().isEmpty() || !FormWidgetUpdateHandlerCache.get().isEmpty() || !WebTemplateFinderImpl.isClear() ) {
      long start = System.currentTimeMillis();
      WidgetRendererFactoryCache.get().flush();
      FormWidgetUpdateHandlerCache.get().flush();
      WebTemplateFinderImpl.clear();
      long elapsed = System.currentTimeMillis() - start;
      PLLoggerCategory.SERVER.info("Flushed PCF renderer caches (" + elapsed + " msec)");
    }
  }

  /**
   * Builds a new instance of the subtype's concrete class through its no-arg constructor, marked
   * abstract, top-level and base-mode, with the same id and element class and fresh copies of each
   * require. Reflection failures are rethrown as unchecked exceptions.
   */
  private SectionWidgetConfig makeBaseSharedSectionConfig( SectionWidgetConfig subType )
  {
    try {
      SectionWidgetConfig retConfig = (SectionWidgetConfig) subType.getClass().newInstance();

      retConfig.setElementClass( subType.getPCFElementClass() );

      retConfig.setAbstract( true );
      retConfig.setTopLevel( true );

      retConfig.setId( subType.getId() );
      retConfig.setFileNameAndLineNumber( new FileNameAndLineNumber( new File( retConfig.getId() + ".pcf" ), 0 ) );

      // getRequires is untyped here, so each element is cast to RequireElementConfig and rebuilt
      // from its name and type name instead of being shared.
      for( Object o : subType.getRequires() )
      {
        RequireElementConfig config = (RequireElementConfig) o;

        RequireElementConfig cloneRequire = new RequireElementConfig();
        cloneRequire.setName( config.getName() == null ? null : config.getName() );
        cloneRequire.setType( config.getTypeName() );

        ((List) retConfig.getChildren()).add( cloneRequire );
      }

      retConfig.setBaseModeConfig( true );

      // Runs last, once every field and child is set, just as it would for a config read from a
      // file.
      retConfig.afterDeserialize();
      return retConfig;
    } catch( InstantiationException | IllegalAccessException e ) {
      throw new RuntimeException( e );
    }
  }

  private ReloadResults reloadChangedTypes()
  {
    if( _changedPCFsRefresher != null )
    {
      return _changedPCFsRefresher.reloadChangedTypes();
    }

    // Without a refresher there is nothing to reload, so this reports success with no issues and
    // an empty message.
    return new ReloadResults( ReloadResults.ReloadStatus.SUCCESS, Collections.EMPTY_LIST, "" );
  }

  /**
   * Maps each kind of generated file to its source subdirectory under generated/ and its target
   * subdirectory. Only Gosu suffixes get a package, made by turning slashes into dots:
   * PcfcExpressionClass gets pcfc.expressions, while PcfcConfiguration gets null.
   */
  private enum GeneratedFileType {
    PcfClass("pcf", GOSU_SUFFIX),
    GeneratedTemplate("pcfc/expressions", GOSU_TEMPLATE_SUFFIX),
    PcfcExpressionClass("pcfc/expressions", GOSU_SUFFIX),
    PcfcConfiguration("pcfc/config", ".pcfc");

    private final String _subDirectory;
    private final String _suffix;
    private final String _package;

    private GeneratedFileType(String subDirectory, String suffix) {
      _subDirectory = subDirectory;
      _suffix = suffix;
      _package = GOSU_SUFFIXES.contains(suffix) ? _subDirectory.replace('/', '.') : null;
    }

    public String getGeneratedSubDirectory() {
      return "generated/" + _subDirectory;
    }

    public String getTargetSubDirectory() {
      return _subDirectory;
    }

    public String getSuffix() {
      return _suffix;
    }

    public boolean isGosu() { return _package != null; }

    public String getPackage() {
      return _package;
    }
  }

  /**
   * One copy destination on the classpath for one generated file type. Templates and expression
   * classes share a subdirectory, so one watched directory can map to two of these, told apart by
   * suffix.
   */
  private static class TargetDirectory {
    private final Path _path;
    private final GeneratedFileType _generatedFileType;

    private TargetDirectory(Path path, GeneratedFileType generatedFileType) {
      _path = path;
      _generatedFileType = generatedFileType;
    }

    public GeneratedFileType fileType() { return _generatedFileType; }

    /**
     * Ignores files without this type's suffix. The target path uses only the file name, so files
     * land flat in the target directory. Returns a Gosu type name only for a MODIFY of a Gosu
     * file; every other event, and any I/O failure, which is logged, returns null.
     */
    public String update(Path changedPath, FileEvent changeType) {
      String fileName = changedPath.getFileName().toString();
      if (!fileName.endsWith(_generatedFileType.getSuffix())) {
        return null;
      }

      Path targetFile = _path.resolve(fileName);
      try {
        if (changeType == FileEvent.DELETE) {
          PLLoggerCategory.SERVER.info("PCF reload: Deleting {}", targetFile);
          Files.deleteIfExists(targetFile);
        } else {
          PLLoggerCategory.SERVER.info("PCF reload: Copying to {}", targetFile);
          Files.copy(changedPath, targetFile, REPLACE_EXISTING);
        }

        // For example, modifying Foo.gs under the pcf type returns pcf.Foo, while creating or
        // deleting it returns null.
        return (changeType == FileEvent.MODIFY && _generatedFileType.isGosu()) ? getGosuTypeName(fileName) : null;
      } catch (IOException e) {
        PLLoggerCategory.SERVER.error("PCF reload: Could not " + changeType + " target file " + targetFile, e);
        return null;
      }
    }

    private String getGosuTypeName(String fileName) {
      // Strips the suffix and prefixes the package: Bar.gst for GeneratedTemplate becomes
      // pcfc.expressions.Bar.
      return _generatedFileType.getPackage() + "." + fileName.substring(0, fileName.length() - _generatedFileType.getSuffix().length());
    }
  }

  /**
   * True only for names strictly inside the expressions package: pcfc.expressions.X matches, but
   * pcfc.expressions and pcfc.expressionsX do not.
   */
  private boolean isExpressionsClass(String typeName) {
    String expressionsPackage = GeneratedFileType.PcfcExpressionClass.getPackage();
    return typeName.startsWith(expressionsPackage) && (typeName.length() > expressionsPackage.length()) && (typeName.charAt(expressionsPackage.length()) == '.');
  }

  /**
   * An inner class, so it can use the outer service's compiled map and expressions-package test.
   */
  private class ChangedPCFsRefresher {
    private static final String XML_GENERATED_CLASSES_SUBDIRECTORY = "generated_classes";

    private final DirectoryWatcher _directoryWatcher = new DirectoryWatcher();
    private final Multimap<Path, TargetDirectory> _targetDirectoriesByRoot;
    /**
     * Set only for the duration of reloadChangedTypes; the outer listener callbacks read it to
     * skip their own flushing.
     */
    private boolean _reloadInProgress = false;
    /**
     * Null until the first bytecode reload resets it; getReloadResults treats null as empty.
     */
    private List<String> _compilationIssues;
    private String _redefineIssue;

    /**
     * For each module root that is a directory, picks the matching classpath directory and
     * registers that module's existing generated subdirectories for watching.
     */
    private ChangedPCFsRefresher() {
      _targetDirectoriesByRoot = LinkedHashMultimap.create();
      List<Path> targets = iDirectoriesToPaths(TypeSystem.getCurrentModule().getJavaClassPath());
      IConfigFileAccess configFileAccess = ConfigFileAccess.INSTANCE.get();
      for (String name : configFileAccess.getAllModuleNames()) {
        File moduleRoot = configFileAccess.getModuleRoot(name);
        if (moduleRoot.isDirectory()) {
          Path moduleRootPath = moduleRoot.toPath();
          Path target = findTarget(targets, moduleRootPath);
          if (target != null) {
            addTargetDirectories(moduleRootPath, target);
          }
        }
      }
    }

    private Path findTarget(List<Path> targets, Path root) {
      for (Path target : targets) {
        // Returns the first classpath directory under the module root. Path.endsWith compares
        // whole name elements, so only a last element named exactly generated_classes is skipped.
        if (target.startsWith(root) && !target.endsWith(XML_GENERATED_CLASSES_SUBDIRECTORY)) {
          return target;
        }
      }
      return null;
    }

    /**
     * Only generated subdirectories that already exist are watched. Each is keyed by its own path,
     * so changes are matched to targets by their parent directory.
     */
    private void addTargetDirectories(Path root, Path target) {
      for (GeneratedFileType fileType: GeneratedFileType.values()) {
        Path subDirectory = root.resolve(fileType.getGeneratedSubDirectory());
        if (Files.isDirectory(subDirectory)) {
          _directoryWatcher.watchDirectoryTree(subDirectory);
          TargetDirectory targetDirectory = new TargetDirectory(target.resolve(fileType.getTargetSubDirectory()), fileType);
          _targetDirectoriesByRoot.put(subDirectory, targetDirectory);
        }
      }
    }

    private List<Path> iDirectoriesToPaths(List<IDirectory> iDirectories) {
      List<Path> paths = new ArrayList<>();
      for (IDirectory iDirectory : iDirectories) {
        // Jar entries and non-file directories are skipped, and entries that cannot become a Path
        // are dropped without logging.
        if (iDirectory.isJavaFile() && !iDirectory.isInJar()) {
          try {
            paths.add(iDirectory.toJavaFile().toPath());
          } catch (InvalidPathException e) {
            // ignore
          }
        }
      }
      return paths;
    }

    public ReloadResults reloadChangedTypes() {
      _reloadInProgress = true;
      try {
        // The watcher returns changes since its previous call, so each change is handled by
        // exactly one reload.
        Map<Path, FileEvent> changes = _directoryWatcher.getChangesSinceLastTime();
        if (changes.isEmpty()) {
          PLLoggerCategory.SERVER.info("PCF reload: Nothing changed");
          return new ReloadResults(ReloadResults.ReloadStatus.SUCCESS, Collections.emptyList(), "");
        }
        // Clears the compiled files before copying, so the next config build reads the updated
        // files.
        getCompiledPCFMap().clearFiles();

        Multimap<GeneratedFileType, String> changedGosuTypes = updateTargetDirectories(changes);
        if (!changedGosuTypes.isEmpty()) {
          reloadGosuTypes(changedGosuTypes);
        }

        return getReloadResults();
      } finally {
        _reloadInProgress = false;
      }
    }

    public boolean isReloadInProgress() {
      return _reloadInProgress;
    }

    private Multimap<GeneratedFileType, String> updateTargetDirectories(Map<Path, FileEvent> changes) {
      // TreeMultimap orders keys by enum order and type names alphabetically, and a type name
      // repeated under one key is kept once.
      Multimap<GeneratedFileType, String> multimap = TreeMultimap.create();
      for (Map.Entry<Path, FileEvent> change : changes.entrySet()) {
        Path changedPath = change.getKey();
        FileEvent changeType = change.getValue();
        // Looks up the immediate parent only, so a file in a nested folder below a watched
        // directory matches no key and is logged as unexpected.
        Collection<TargetDirectory> targetDirectories = _targetDirectoriesByRoot.get(changedPath.getParent());
        if (targetDirectories.isEmpty()) {
          PLLoggerCategory.SERVER.error("PCF reload: File changed in unexpected directory: " + changedPath);
          continue;
        }
        for (TargetDirectory targetDirectory: targetDirectories) {
          String gosuTypeName = targetDirectory.update(changedPath, changeType);
          if (gosuTypeName != null) {
            multimap.put(targetDirectory.fileType(), gosuTypeName);
          }
        }
      }
      return multimap;
    }

    private void reloadGosuTypes(Multimap<GeneratedFileType, String> changedGosuTypes) {
      // A filtered view that leaves out expression-package names; the size comparison below counts
      // the removed ones.
      Multimap<GeneratedFileType, String> changedNonExpressionGosuTypes = Multimaps.filterValues(changedGosuTypes, Predicates.not(PCFServiceImpl.this::isExpressionsClass));
      boolean expressionClassesChanged = changedGosuTypes.size() > changedNonExpressionGosuTypes.size();
      // For example, 25 changed pcf types and no expression classes trigger one full refresh
      // instead of 25 single-type refreshes, while 3 pcf types are refreshed one by one.
      boolean refreshAll = expressionClassesChanged || (changedNonExpressionGosuTypes.size() >= 20);

      // Classes are collected before any full refresh; with refreshAll they are only looked up
      // here and are refreshed by TypeSystem.refresh afterwards.
      List<IGosuClass> changedGosuClasses = refreshAndExtractClasses(changedNonExpressionGosuTypes, refreshAll);
      if (refreshAll) {
        PLLoggerCategory.SERVER.info("PCF reload: Refreshing type system");
        TypeSystem.refresh(true);
      }
      if (expressionClassesChanged) {
        // Expression classes never go through bytecode redefinition; instead the class loader for
        // their whole package is evicted.
        reloadExpressionTypes();
      }
      if (!changedGosuClasses.isEmpty()) {
        reloadBytecodeForClasses(changedGosuClasses);
      }
    }

    private List<IGosuClass> refreshAndExtractClasses(Multimap<GeneratedFileType, String> changedGosuTypes, boolean refreshAll) {
      List<IGosuClass> changedGosuClasses = new ArrayList<>();
      // Walks the file types in enum order, so pcf classes come before template and expression
      // types in the resulting list.
      for (GeneratedFileType generatedFileType : GeneratedFileType.values()) {
        Collection<String> typeNames = changedGosuTypes.get(generatedFileType);
        if (!typeNames.isEmpty()) {
          for (String typeName : typeNames) {
            changedGosuClasses.addAll(extractClasses(typeName, !refreshAll));
          }
        }
      }
      return changedGosuClasses;
    }

    private List<IGosuClass> extractClasses(String typeName, boolean refreshType) {
      List<IGosuClass> gosuClasses = new ArrayList<>();

      IType type = TypeSystem.getByFullName(typeName);
      // If a single-type refresh throws, the error is logged and an empty list is returned, so
      // that type is left out of redefinition.
      if( refreshType )
      {
        try
        {
          PLLoggerCategory.SERVER.info("PCF reload: Refreshing {}", typeName);
          TypeSystem.refresh( (ITypeRef) type );
        } catch( Exception e ) {
          PLLoggerCategory.SERVER.error("PCF reload: Error refreshing " + typeName, e);
          return Collections.emptyList();
        }
      }
      // Types that are not Gosu classes contribute nothing; a Gosu class contributes itself
      // followed by all its nested inner classes.
      if (type instanceof IGosuClass) {
        List<IGosuClass> allInnerClasses = new ArrayList<>();
        addInnerClassTreeToList((IGosuClass) type, allInnerClasses);
        for (IGosuClass gosuClass : allInnerClasses) {
          gosuClasses.add(gosuClass);
        }
      }

      return gosuClasses;
    }

    private void reloadExpressionTypes() {
      // reload all expression classes
      String packageName = GeneratedFileType.PcfcExpressionClass.getPackage();
      PLLoggerCategory.SERVER.info("PCF reload: reloading all classes in {} package", packageName);
      TypeSystem.getGosuClassLoader().evictLoader(packageName);
    }

    /**
     * Under the type-system lock, invalid classes add their parse messages and are left out, and
     * the rest are redefined together in one call. Unsupported or unmodifiable redefinitions are
     * recorded for the result, but ClassNotFoundException is only logged, so the result can still
     * report success.
     */
    private void reloadBytecodeForClasses( List<IGosuClass> changedGosuClasses )
    {
      TypeSystem.lock();
      try
      {
        resetErrors();
        List<ClassDefinition> classDefinitions = new ArrayList<>();
        for (IGosuClass gsClass : changedGosuClasses) {
          PLLoggerCategory.SERVER.debug("PCF reload: Recompiling {}", gsClass.getName());
          if( !gsClass.isValid() ) {
            List<IParseIssue> parseIssues = gsClass.getParseResultsException().getParseExceptions();
            // One message per parse issue, each naming the class and line.
            _compilationIssues.addAll(Lists.transform(parseIssues, issue -> getMessageFromParseIssue(gsClass, issue)));
          } else {
            byte[] bytes = TypeSystem.getGosuClassLoader().getBytes(gsClass);
            classDefinitions.add(new ClassDefinition(gsClass.getBackingClass(), bytes));
          }
        }

        if (!classDefinitions.isEmpty()) {
          try {
            ClassRedefinerAgent.redefineClasses(classDefinitions.toArray(new ClassDefinition[classDefinitions.size()]));
          } catch (UnsupportedOperationException | UnmodifiableClassException e) {
            _redefineIssue = "An error occurred while redefining classes: " + e.getMessage();
          } catch (ClassNotFoundException e) {
            PLLoggerCategory.SERVER.error("PCF reload: Class redefinition failed", e);
          }
        }
      } finally {
        TypeSystem.unlock();
      }
    }

    /**
     * Pre-order walk: a class is added before its inner classes, recursively to any depth.
     */
    private void addInnerClassTreeToList( IGosuClass gosuClass, List<IGosuClass> classes ) {
      classes.add( gosuClass );
      for( IGosuClass innerClass : gosuClass.getInnerClasses() ) {
        addInnerClassTreeToList( innerClass, classes );
      }
    }

    private void resetErrors() {
      _compilationIssues = new ArrayList<>();
      _redefineIssue = null;
    }

    /**
     * Compilation issues take precedence over a redefinition issue; if neither is present the
     * reload reports success.
     */
    private ReloadResults getReloadResults() {
      if (CollectionUtils.isNotEmpty(_compilationIssues)) {
        String message = String.format("The following errors occurred while compiling classes: %s",
          Joiner.on("\n\n").join(_compilationIssues));
        return new ReloadResults(ReloadResults.ReloadStatus.PARSE_FAILURE, Collections.emptyList(), message);
      } else if (StringUtils.isNotEmpty(_redefineIssue)) {
        return new ReloadResults(ReloadResults.ReloadStatus.REDEFINE_ERROR, Collections.emptyList(), _redefineIssue);
      }

      return new ReloadResults(ReloadResults.ReloadStatus.SUCCESS, Collections.emptyList(), "");
    }

    private String getMessageFromParseIssue(IGosuClass gosuClass, IParseIssue issue) {
      // Yields, for example, "Error: <message>\nClass: pcf.Foo\nLine: 12".
      return String.format("Error: %s\nClass: %s\nLine: %d", issue.getUIMessage(), gosuClass.getName(), issue.getLine());
    }

    public void closeDirectoryWatcher() {
      // Stops the watcher; the refresher is not used after this, because stop also clears the
      // outer field.
      _directoryWatcher.stopWatching();
    }
  }
}
