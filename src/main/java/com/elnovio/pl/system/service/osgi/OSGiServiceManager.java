/*
 * Runs an embedded OSGi framework as the platform's service manager and hands out tracked services
 * by interface or by service id. start() builds the framework properties from up to two property
 * files and any OSGiConfigurationProvider exports, then launches the framework. It then installs
 * and starts the bundles found under the servlet root's bundles directory, pushes descriptor
 * configuration through OSGiConfigService, and blocks until every required service appears. Each
 * required service gets an open ServiceTracker stored under its filter string, and getService
 * looks it up by rebuilding the same filter, so lookups work only after start() has returned.
 * stop() shuts the framework down, drops the trackers and deletes the per-run storage directory.
 */
package com.elnovio.pl.system.service.osgi;

import com.google.common.base.Joiner;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.path.ResourceLocatorFinder;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.service.ServiceDescriptor;
import com.elnovio.pl.system.service.ServiceManager;
import com.elnovio.pl.system.service.ServiceReference;
import com.elnovio.pl.system.service.ServiceRegistrationProvider;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.pl.util.FileUtil;
import gw.pl.util.GUIDGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ServiceManager service that uses an embedded OSGi framework.
 */
public class OSGiServiceManager implements ServiceManager {
  /**
   * System properties whose names start with one of these prefixes are treated as framework
   * settings and are masked when no configured framework property of the same name exists.
   */
  private static final String[] OSGI_PROPERTY_PREFIXES = {"osgi.", "org.osgi.", "eclipse."};
  private static final String LOCAL_BUNDLES_FILE_NAME = "local-bundles.lst";
  private static final String BUNDLES_DIR_NAME = "bundles";

  /**
   * Per-run framework storage directory, created in configureFramework and deleted in stop().
   */
  private File _osgiTempDirectory;
  private Framework _framework;
  /**
   * Keyed by the exact filter string, such as "(objectClass=com.x.Foo)", and filled only by
   * waitForRequiredServices; it stays null until start() reaches that step.
   */
  private HashMap<String, ServiceTracker<?, ?>> _serviceTrackerMap;
  private final Logger _logger = LoggerFactory.getLogger(PLLoggerCategory.SERVER_OSGI.getName());

  /**
   * Registers a new instance of this class as the platform's service manager.
   */
  public static void init() {
    // Only registers the instance; the framework is not launched until start() is called on it.
    PLDependencies.setServiceManager(new OSGiServiceManager());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ServiceReference<?> getService(String serviceId) {
    // The key must match the filter built at startup, so only ids declared by a
    // ServiceRegistrationProvider's descriptors resolve; an id like "a(b)" is looked up as
    // "(service.pid=a\(b\))".
    ServiceTracker<?, ?> serviceTracker = _serviceTrackerMap.get(buildServiceIdFilter(serviceId));
    if (serviceTracker == null) {
      throw new IllegalArgumentException(String.format("Unknown service requested under id %s. " +
        "Please ensure that the service is registered via an implementation of %s.", serviceId, ServiceRegistrationProvider.class.getName()));
    }
    // Object.class is passed as the interface, so the cast in get() never fails and callers
    // receive an untyped reference.
    return new ServiceReferenceImpl<>(serviceTracker, Object.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <T> ServiceReference<T> getService(Class<T> serviceInterface) {
    // Only interfaces listed by some provider's getRequiredServiceInterfaces have a tracker; any
    // other class falls into the exception below.
    ServiceTracker<?, ?> serviceTracker = _serviceTrackerMap.get(buildServiceInterfaceFilter(serviceInterface));
    if (serviceTracker == null) {
      throw new IllegalArgumentException(String.format("Unknown service requested under class %s. " +
        "Please ensure that the service is registered via an implementation of %s.", serviceInterface.getName(), ServiceRegistrationProvider.class.getName()));
    }
    return new ServiceReferenceImpl<>(serviceTracker, serviceInterface);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void start() throws Exception {
    // The first FrameworkFactory on the class path is used; if there is none, next() throws
    // NoSuchElementException and start() fails before anything is created.
    FrameworkFactory frameworkFactory =
      ServiceLoader.load(FrameworkFactory.class).iterator().next();

    Map<String, String> config = configureFramework();

    _framework = frameworkFactory.newFramework(config);
    _framework.start();
    Collection<URL> bundleUrls = findBundleUrls();
    Collection<Bundle> bundles = installBundles(bundleUrls);
    
    // Bundles must all be installed before any is started, so that bundles resolving against each
    // other are present when the first one starts.
    startBundles(bundles);

    // Configuration and waiting happen only after bundle start, because the config service and the
    // required services come from the installed bundles.
    waitForRequiredServices();
    _logger.info("Service manager started");
  }

  private void waitForRequiredServices() {

    _serviceTrackerMap = new HashMap<>();
    // A set, so an interface or id required by several providers is tracked and waited for once;
    // the waiting order is therefore unspecified.
    Set<String> filters = new HashSet<>();
    List<ServiceDescriptor> serviceDescriptors = new ArrayList<>();

    for (ServiceRegistrationProvider serviceRegistrationProvider : ServiceLoader.load(ServiceRegistrationProvider.class)) {

      for (Class<?> serviceInterface : serviceRegistrationProvider.getRequiredServiceInterfaces()) {
        filters.add(buildServiceInterfaceFilter(serviceInterface));
      }
      for (ServiceDescriptor serviceDescriptor : serviceRegistrationProvider.getRequiredServiceDescriptors()) {
        filters.add(buildServiceIdFilter(serviceDescriptor.getServiceId()));
        serviceDescriptors.add(serviceDescriptor);
      }
    }

    // Configuration is pushed before any wait begins, so a service waited for below has already
    // received its descriptor's parameters.
    configureRequiredServices(serviceDescriptors);

    // One stopwatch is shared by all waits, so PluginStartupTimeout is a budget for the whole
    // startup, not per service.
    Stopwatch stopwatch = Stopwatch.createUnstarted();
    for (String filter : filters) {
      ServiceTracker<?, ?> serviceTracker = waitForRequiredService(filter, stopwatch);
      _serviceTrackerMap.put(filter, serviceTracker);
    }
  }

  private void configureRequiredServices(Collection<ServiceDescriptor> serviceDescriptors) {
    
    // Temporary handle to the OSGi config service, used to configure the
    // required services before they are waited for.
    @SuppressWarnings("unchecked")
    ServiceTracker<OSGiConfigService, OSGiConfigService> configServiceTracker = new ServiceTracker(_framework.getBundleContext(), OSGiConfigService.class, null);
    // The tracker is opened only for this method and closed in the finally block, so nothing from
    // it leaks into _serviceTrackerMap.
    configServiceTracker.open();
    try {
      
      // Programmer's note: this won't block on service initialization
      OSGiConfigService configService = configServiceTracker.getService();
      if (configService == null) {
        throw new IllegalStateException(OSGiConfigService.class.getName() + " is not available. Check that OSGi Config Management bundle is installed.");
      }

      // Any failure in configuring a required service is a hard failure.
      for (ServiceDescriptor serviceDescriptor  : serviceDescriptors) {
        String serviceId = serviceDescriptor.getServiceId();
        Map<String, String> configuration = serviceDescriptor.getConfiguration();
        _logger.debug("Configuring service {} with parameters {}", serviceId, configuration);
        try {
          // An IOException from any single update aborts startup; services configured earlier in
          // the loop keep their new configuration.
          configService.update(serviceId, configuration);
        } catch (IOException e) {
          throw new IllegalStateException(DisplayKey.get("Java.OSGiServiceManager.CannotConfigureService", serviceId, e.getLocalizedMessage()), e);
        }
      }
    } finally {
      configServiceTracker.close();
    }
    
  }

  private String buildServiceIdFilter(String serviceId) {
    // Ids are escaped because they are caller-supplied and may contain filter syntax characters.
    return buildSimpleFilter(Constants.SERVICE_PID, escapeFilterValue(serviceId));
  }

  private String buildServiceInterfaceFilter(Class<?> serviceInterface) {
    // Class names are inserted unescaped, so they rely on Java binary names containing no filter
    // special characters.
    return buildSimpleFilter(Constants.OBJECTCLASS, serviceInterface.getName());
  }

  private ServiceTracker<?, ?> waitForRequiredService(String filterString, Stopwatch stopwatch) {
    _logger.debug("Waiting for service {} to start...", filterString);
    Filter filter = parseFilter(filterString);
    ServiceTracker<?, ?> serviceTracker = new ServiceTracker<>(_framework.getBundleContext(), filter, null);
    // The tracker is opened before waiting and stays open after this method, because get() later
    // reads the current service from it.
    serviceTracker.open();
    long startMillis = stopwatch.elapsed(TimeUnit.MILLISECONDS);
    // The remaining budget is the timeout minus the wait time already used. With a 60 second
    // timeout and 45000 ms spent on earlier services, this service gets 15000 ms. At zero or
    // below, no wait happens, and the service must already be registered.
    long remainingWaitTimeInMillis = TimeUnit.SECONDS.toMillis(PLConfigParameters.PluginStartupTimeout.getValue().intValue()) - startMillis;
    if (remainingWaitTimeInMillis > 0) {
      // The stopwatch runs only around the wait, so tracker setup and logging are not charged
      // against the budget.
      stopwatch.start();
      try {
        serviceTracker.waitForService(remainingWaitTimeInMillis);
      } catch (InterruptedException e) {
        // The interrupt becomes a startup failure; the thread's interrupt status is not restored
        // here.
        throw new IllegalStateException(DisplayKey.get("Java.OSGiServiceManager.ThreadInterruptedWhileWaitingForServicesToStart"));
      }
      stopwatch.stop();
    }
    Object service = serviceTracker.getService();
    // A null result means the budget ran out before a matching service registered, which fails the
    // whole start().
    if (service == null) {
      throw new IllegalStateException(DisplayKey.get("Java.OSGiServiceManager.ServiceDidNotStart", filterString));
    }
    _logger.debug("Waited {} ms for service {} to start", (stopwatch.elapsed(TimeUnit.MILLISECONDS) - startMillis), filterString);
    return serviceTracker;
  }

  private Filter parseFilter(String filterString) {
    try {
      return _framework.getBundleContext().createFilter(filterString);
    } catch (InvalidSyntaxException e) {
      // Every filter here comes from buildSimpleFilter with escaped or class-name values, so a
      // syntax error is treated as a programming error rather than a recoverable condition.
      throw new AssertionError(String.format("Should not have constructed invalid filter: %s", filterString));
    }
  }

  private Collection<URL> findBundleUrls() throws IOException {
    ArrayList<URL> urls = new ArrayList<>();
    Path servletContextRoot = ConfigFileAccess.INSTANCE.get().getLocalServletRoot().toPath();
    Path bundlesDir = servletContextRoot.resolve(BUNDLES_DIR_NAME);
    // A missing bundles directory is not an error; startup then proceeds with no extra bundles.
    if (Files.exists(bundlesDir)) {
      try (DirectoryStream<Path> stream = Files.newDirectoryStream(bundlesDir)) {
        for (Path child : stream) {
          if (LOCAL_BUNDLES_FILE_NAME.equals(child.getFileName().toString())) {
            // Each line of the list file must be a full URL; a malformed line throws
            // MalformedURLException, which is an IOException and aborts start().
            for (String localThirdPartyPluginPath : Files.readAllLines(child, StandardCharsets.UTF_8)) {
              urls.add(new URL(localThirdPartyPluginPath));
            }
          } else {
            // The name is lower-cased only for the extension test, so "Plugin.JAR" is accepted as
            // a .jar file.
            String fileName = child.getFileName().toString().toLowerCase();
            if (Files.isDirectory(child)) {
              _logger.warn("Unknown directory {} in the {} directory. The directory will be ignored.", child.getFileName(), BUNDLES_DIR_NAME);
            } else if (!(fileName.endsWith(".jar") || fileName.endsWith(".bar"))) {
              _logger.warn("File {} in the {} directory has an unsupported file type (only *.jar and *.bar files are supported). " +
                "This file will be ignored.", child.getFileName(), BUNDLES_DIR_NAME);
            } else {
              // URLs are collected in directory-stream order, which the file system determines, so
              // install order is not guaranteed.
              urls.add(child.toUri().toURL());
            }
          }
        }
      }
    }
    return urls;
  }

  private void startBundles(Collection<Bundle> bundles) {
    for (Bundle bundle : bundles) {
      // Fragments, recognized by a Fragment-Host header, cannot be started and attach to their
      // host instead, so only ordinary bundles are started.
      if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
        try {
          bundle.start();
        } catch (BundleException e) {
          // A bundle that fails to start is logged and skipped; a service it would provide is then
          // caught as missing by the required-service wait.
          _logger.error("Could not start bundle {} from {}", bundle.getSymbolicName(), bundle.getLocation(), e);
        }
      }
    }
  }

  private Collection<Bundle> installBundles(Collection<URL> urls) {
    ArrayList<Bundle> bundles = new ArrayList<>();
    BundleContext bundleContext = _framework.getBundleContext();
    for (URL url : urls) {
      _logger.debug("Installing bundle at {}...", url);
      try {

        // File URLs are installed as "reference:" URLs.
        if ("file".equals(url.getProtocol())) {
          try {
            // For example, "file:/opt/b/x.jar" becomes "reference:file:/opt/b/x.jar"; if that URL
            // cannot be built, the original file URL is installed instead.
            url = new URL("reference:" + url.toExternalForm());
          } catch (MalformedURLException e) {
            _logger.error("Cannot construct reference URL.", e);
          }
        }
        
        Bundle bundle = bundleContext.installBundle(url.toExternalForm());
        bundles.add(bundle);
      } catch (BundleException e) {
        // A duplicate only warns, so installing the same bundle from the list file and the
        // directory does not stop startup; other install errors are logged and the loop moves on.
        if (e.getType() == BundleException.DUPLICATE_BUNDLE_ERROR) {
          _logger.warn("Duplicate bundle at {}: {}", url, e.getMessage());
        } else {
          _logger.error("Could not install bundle from {}", url, e);
        }
      }
    }
    return bundles;
  }

  
  /**
   * The platform file is read first and the optional application file second, so application
   * values override platform values, except for system packages extra.
   */
  protected Map<String, String> configureFramework() throws IOException {
    HashMap<String, String> config = new HashMap<>();
    List<File> files = Lists.newArrayList();
    files.add(PLConfigResourceKeys.PLATFORM_OSGI_FRAMEWORK_PROPERTIES.getFile());
    File appConfig = PLConfigResourceKeys.OSGI_FRAMEWORK_PROPERTIES.getFile();
    if (FileUtil.isFile(appConfig)) {
      files.add(appConfig);
    }
    for (File file : files) {
      Properties configProps = readPropertyFile(file);
      for (Map.Entry<Object, Object> entry : configProps.entrySet()) {
        String propName = entry.getKey().toString();
        String propValue = entry.getValue().toString();
        String currentValue = config.get(propName);
        // System packages extra accumulate instead of being overridden. With platform value
        // "a.pkg" and application value "b.pkg", the result is "a.pkg,b.pkg".
        if (Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA.equals(propName) && currentValue != null) {
          config.put(propName, currentValue + "," + propValue);
        } else {
          config.put(propName, propValue);
        }
      }
    }

    List<String> dynamicExports = new ArrayList<>();
    for (OSGiConfigurationProvider configurationProvider : ServiceLoader.load(OSGiConfigurationProvider.class)) {
      dynamicExports.addAll(configurationProvider.getPackageExports());
    }
    
    // Package exports from OSGiConfigurationProvider implementations are sorted
    // and appended to the configured system packages extra.
    if (!dynamicExports.isEmpty()) {
      // Sorting gives a stable order regardless of ServiceLoader discovery order. For example,
      // exports "z.api" and "c.api" appended to "a.pkg" give "a.pkg,c.api,z.api".
      Collections.sort(dynamicExports);
      StringBuilder buf = new StringBuilder();
      String configuredSystemPackagesExtra = config.get(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA);
      if (configuredSystemPackagesExtra != null) {
        buf.append(configuredSystemPackagesExtra).append(',');
      }
      Joiner.on(',').appendTo(buf, dynamicExports);
      config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, buf.toString());
    }
    
    _osgiTempDirectory = createOSGiTempDir();
    // Storage lives in a fresh directory for each start and is cleaned on first init, so bundle
    // state from an earlier run is never reused.
    config.put(Constants.FRAMEWORK_STORAGE, _osgiTempDirectory.getAbsolutePath());
    config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);

    // This runs after all configured values are in place, so only OSGi-prefixed system properties
    // that nothing configured explicitly are masked.
    clearUnspecifiedSystemProperties(config);
    // Any "osgi.framework" value set here replaces one from the property files.
    maybeSetOSGiFrameworkProperty(config);
    
    _logger.debug("Configuring OSGi framework with properties {}", config);
    return config;
  }

  /**
   * Sets the "osgi.framework" property to the OSGi framework jar in WEB-INF/lib when
   * the framework classes are not loaded from a file URL.
   * 
   * @param config Map of config property names to values
   */
  private void maybeSetOSGiFrameworkProperty(HashMap<String, String> config) {
    ProtectionDomain pd = Bundle.class.getProtectionDomain();
    if (pd == null) {
      return;
    }
    CodeSource cs = pd.getCodeSource();
    if (cs == null) {
      return;
    }
    URL systemBundleUrl = cs.getLocation();
    if (systemBundleUrl != null) {
      if (!systemBundleUrl.getProtocol().equals("file")) {
        
        // This might be a "jar:/..."
        //  So, we will prepend the WEB-INF/lib to where we expect to find the file
        int lastSlashIdx = systemBundleUrl.getPath().lastIndexOf('/');
        // The jar name is taken from the text after the last slash of the path; for a path like
        // "/lib/fw.jar" it is "fw.jar", looked up under the servlet root's WEB-INF/lib.
        if (lastSlashIdx == -1) {
          throw new IllegalStateException("Unexpected url: " + systemBundleUrl);
        } 
        String systemBundleJarFileName = systemBundleUrl.getPath().substring(lastSlashIdx + 1);
        Path systemBundleJarFile = ResourceLocatorFinder.get().getServletContextRoot().toPath()
          .resolve("WEB-INF/lib").resolve(systemBundleJarFileName);
        if (Files.exists(systemBundleJarFile)) {
          config.put("osgi.framework", systemBundleJarFile.toUri().toString());
        } else {
          throw new IllegalStateException("Unable to convert " + systemBundleUrl + " to a file URL");
        }
      } 
    }
  }

  
  private File createOSGiTempDir() throws IOException {
    File sysTempDir = FileUtil.getSystemTmpDir();
    // The GUID makes each run's directory unique, so concurrent or repeated starts do not share
    // storage.
    String guid = GUIDGenerator.generateGUID().replace('.', '_');
    File osgiTempDir = new File(sysTempDir, "osgi_" + Version.getAppCode() + "_" + guid);
    try {
      Files.createDirectories(osgiTempDir.toPath());
    } catch (IOException ex) {
      // The original IOException is kept as the cause, and the message adds the absolute path that
      // could not be created.
      throw new IOException("OSGi temp directory " + osgiTempDir.getAbsoluteFile() + " cannot be created.", ex);
    }
    _logger.info("OSGi temporary directory is {}", osgiTempDir.getAbsoluteFile());
    return osgiTempDir;
  }

  private void tryRemoveOsgiTempDir() {
    // Guards a stop() after a start() that failed before configureFramework created the directory.
    if (_osgiTempDirectory == null) {
      return;
    }
    FileUtil.deleteDirectoryRecursively(_osgiTempDirectory);
  }

  private Properties readPropertyFile(File file) throws IOException {
    Properties properties = new Properties();
    // The try-with-resources closes the stream even when load fails; a missing or unreadable file
    // propagates as IOException and aborts start().
    try (InputStream in = Files.newInputStream(file.toPath())) {
      properties.load(in);
    }
    return properties;
  }

  private void clearUnspecifiedSystemProperties(Map<String, String> config) {
    Set<String> sysPropKeys = System.getProperties().stringPropertyNames();
    for (String sysPropKey : sysPropKeys) {
      if (isOSGiProperty(sysPropKey) && !config.containsKey(sysPropKey)) {
        config.put(sysPropKey, null); // null value will exclude sys prop from the framework config
      }
    }
  }

  private boolean isOSGiProperty(String property) {
    for (String osgiPrefix : OSGI_PROPERTY_PREFIXES) {
      // This is a plain prefix test, so "osgi.x" and "eclipse.y" match, but "org.osgix" does not.
      if (property.startsWith(osgiPrefix)) {
        return true;
      }
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void stop() throws Exception {
    // Requires a prior successful start(); before that, _framework is null.
    _framework.stop();
    
    // A timeout of 0 waits until the framework has stopped.
    _framework.waitForStop(0);

    // Pause before discarding the framework and its storage directory.
    Thread.sleep(5016);

    // Clearing both fields makes any getService call after stop fail until start() runs again.
    _framework = null;
    _serviceTrackerMap = null;
    tryRemoveOsgiTempDir();
  }

  private String buildSimpleFilter(String attr, String value) {
    // Builds a simple "(attr=value)" filter.
    return "(" + attr + "=" + value + ")";
  }
  
  private String escapeFilterValue(String value) {
    // Escape the characters that are special in filter values.
    String escaped = value;
    // Backslashes are escaped first; doing so after the other replacements would double the
    // backslashes they add. For example, "a*b" becomes "a\*b".
    escaped = escaped.replace("\\", "\\\\");
    escaped = escaped.replace("*", "\\*");
    escaped = escaped.replace("(", "\\(");
    escaped = escaped.replace(")", "\\)");
    return escaped;
  }

  /**
   * A thin handle over an open tracker: it stores no service itself, so every call reflects
   * whatever service the tracker holds at that moment.
   */
  private static class ServiceReferenceImpl<T> implements ServiceReference<T> {

    private final ServiceTracker<?, ?> _serviceTracker;
    private final Class<T> _serviceInterface;

    private ServiceReferenceImpl(ServiceTracker<?, ?> serviceTracker, Class<T> serviceInterface) {
      _serviceTracker = serviceTracker;
      _serviceInterface = serviceInterface;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T get() {
      // This returns null when the tracker currently has no service, and throws ClassCastException
      // if the tracked object does not implement the requested interface.
      return _serviceInterface.cast(_serviceTracker.getService());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getProperties() {
      Map<String, String> result = new HashMap<>();
      org.osgi.framework.ServiceReference<?> serviceReference = _serviceTracker.getServiceReference();
      for (String key : serviceReference.getPropertyKeys()) {
        Object value = serviceReference.getProperty(key);
        // Every property value is flattened to its toString() form, and null values stay null.
        result.put(key, value == null ? null : value.toString());
      }
      return result;
    }
  }

}
