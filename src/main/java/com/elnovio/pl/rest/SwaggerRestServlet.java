/*
 * Serves every REST request through a SwaggerRestDispatcher and, in dev mode, replaces that
 * dispatcher when configuration changes. Changes arrive from three sources: a filesystem watcher
 * over the integration directories filtered by file extension, change callbacks from config-source
 * plugins, and type system refresh notifications. Each of these only sets the _needsUpdate flag.
 * Before dispatching, each request polls the watcher and, if the flag is set, a synchronized
 * update resets the plugin caches, builds a new dispatcher and clears the flag. When preloading is
 * enabled, init builds the path tree and the plugin configuration up front.
 */
package com.elnovio.pl.rest;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.integration.watcher.ChangeListener;
import com.elnovio.pl.json.util.IntegrationConfigSourcePluginCache;
import com.elnovio.pl.rest.dispatch.SwaggerRestDispatcher;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;

import gw.api.rest.DefaultRestConfigRefreshPlugin;
import gw.api.rest.IRestConfigRefreshPlugin;
import gw.api.system.PLConfigParameters;
import gw.api.system.server.Runlevel;
import gw.lang.reflect.ITypeLoaderListener;
import gw.lang.reflect.RefreshRequest;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SwaggerRestServlet extends HttpServlet implements ITypeLoaderListener {

  /**
   * Set from callback threads and cleared by update; the atomic flag lets request threads see it
   * without taking the lock.
   */
  private final AtomicBoolean _needsUpdate = new AtomicBoolean(false);

  /**
   * Read once in init; when false, maybeUpdate never reloads, even if callbacks keep setting the
   * flag.
   */
  private boolean _isDev;

  private SwaggerRestDispatcher _dispatcher;

  private ChangeListener _changeListener;

  private Collection<String> _extensions;

  private IRestConfigRefreshPlugin _configRefreshPlugin;

  @Override
  public void init() throws ServletException {
    super.init();
    // Registering here lets refreshedTypes and refreshed schedule a reload.
    TypeSystem.addTypeLoaderListenerAsWeakRef(this);
    _isDev = PLDependencies.getServerMode() != null && PLDependencies.getServerMode().isDev();
    _dispatcher = new SwaggerRestDispatcher();
    _configRefreshPlugin = loadConfigRefreshPlugin();

    // Outside dev mode, or inside the test harness, _changeListener and _extensions stay null, and
    // checkIfNeedsUpdate skips polling.
    if (_isDev && !InitTab.isRunningTestsInHarness()) {
      // watch for changes on the filesystem of config files we look at (specified by the plugin)
      _extensions = _configRefreshPlugin.getFileExtensionsToWatch();
      // Integration directories that do not exist are dropped before being handed to the watcher.
      List<Path> integrationRoots = Arrays.stream(PLConfigResourceKeys.INTEGRATION_DIR_KEY.getDir().resolve())
        .filter(File::exists)
        .map(File::toPath)
        .collect(Collectors.toList());
      _changeListener = ChangeListener.createDefault(integrationRoots, this::isInterested);
    }

    // The lambda reads the _dispatcher field at call time, so after a reload callers get the new
    // dispatcher's path tree.
    PLDependencies.setRestPathTreeSupplier(() -> _dispatcher.getPathTree());

    // watch for changes on config files that come from plugins
    IntegrationConfigSourcePluginCache.getPlugins().forEach(p -> p.registerChangeCallback(this::pluginSourcesChanged));

    maybePreload();
    PLLoggerCategory.REST_CONFIG.info("REST Servlet initialized");
  }

  private void maybePreload() {
    SystemConfiguration systemConfiguration = ServerDependencies.getSystemConfiguration();
    // Preloading needs a system configuration whose parameter is exactly Boolean.TRUE (null counts
    // as disabled) and a run level later than SHUTDOWN.
    if (systemConfiguration != null && Boolean.TRUE.equals(systemConfiguration.getParameterValue(PLConfigParameters.PreloadRestServletConfig))
      && InitTab.getInstance().getRunLevel().isLater(Runlevel.SHUTDOWN)) {
      PLLoggerCategory.REST_CONFIG.info("Preloading the REST servlet and related configuration files");
      preload();
    } else {
      PLLoggerCategory.REST_CONFIG.info("Preload disabled for the REST servlet, loading will happen lazily on the first REST request");
    }
  }

  private void preload() {
    _dispatcher.getPathTree(); // builds the path tree eagerly
    _configRefreshPlugin.preloadConfig(); // lets the plugin load its configuration up front
  }

  /**
   * Falls back to the default plugin when there is no plugin config, no definition for the
   * interface, or the definition yields null.
   */
  private IRestConfigRefreshPlugin loadConfigRefreshPlugin() {
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    IRestConfigRefreshPlugin plugin;

    if (pluginConfig != null && pluginConfig.getPluginDef(IRestConfigRefreshPlugin.class) != null) {
      plugin = pluginConfig.getPlugin(IRestConfigRefreshPlugin.class);
      if (plugin != null) {
        return plugin;
      }
    }

    plugin = new DefaultRestConfigRefreshPlugin();
    return plugin;
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp) {
    // Any pending reload is applied before dispatch, so this request already sees the new
    // configuration.
    maybeUpdate();
    _dispatcher.handleRequest(req, resp);
  }

  protected void maybeUpdate() {
    if (_isDev && needsUpdate()) {
      update();
    }
  }

  /**
   * A plain suffix test on the whole path string, checked against each configured extension in
   * turn.
   */
  private boolean isInterested(Path path) {
    String fileName = path.toString();
    for (String ext : _extensions) {
      if (fileName.endsWith(ext)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The lock plus the re-check of the flag means that when two requests both see the flag, the
   * second waits and then finds it cleared, so one reload covers them both. The finally block
   * clears the flag even if resetCaches or the new dispatcher throws.
   */
  private synchronized void update() {
    if (_needsUpdate.get()) {
      PLLoggerCategory.REST_CONFIG.info("Changes detected to REST config files and/or classes, reloading the REST dispatcher");
      try {
        _configRefreshPlugin.resetCaches();
        _dispatcher = new SwaggerRestDispatcher();
      } finally {
        updateFinished();
      }
    }
  }

  private void updateFinished() {
    _needsUpdate.set(false);
  }

  private void pluginSourcesChanged() {
    scheduleUpdate();
  }

  /**
   * Filesystem changes are only noticed here, when a request arrives, not when the files change.
   */
  private boolean needsUpdate() {
    checkIfNeedsUpdate();
    return _needsUpdate.get();
  }

  private void scheduleUpdate() {
    _needsUpdate.set(true);
  }

  private void checkIfNeedsUpdate() {
    if (_changeListener != null && _changeListener.hasChanges()) {
      scheduleUpdate();
    }
  }

  @Override
  public void refreshedTypes(RefreshRequest request) {
    scheduleUpdate();
  }

  @Override
  public void refreshed() {
    scheduleUpdate();
  }

  /**
   * destroy cannot throw checked exceptions, so a failure to close the watcher is rethrown
   * unchecked.
   */
  @Override
  public void destroy() {
    try {
      if (_changeListener != null) {
        _changeListener.close();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

}
