/*
 * Routes each request to one of a set of child servlets chosen by configuration, and times and
 * logs each forwarded call. getAllServlets reads every servlet XML file, merges the definitions
 * for the current server and environment, and turns them into Entry values. On the first request
 * the lazy _servlets map creates one instance per servlet type and indexes it by servlet path and
 * annotation. service matches the request to a child by servlet path and then by path info.
 * destroyChildren, called on destroy and on every type-system refresh, empties that map so that
 * the next request rebuilds it.
 */
package com.elnovio.pl.system.servlet;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.GWEnvironment;
import com.elnovio.pl.web.util.UnhandledExceptionLogger;

import gw.api.profiler.GosuServletProfiler;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoaderListener;
import gw.lang.reflect.RefreshRequest;
import gw.lang.reflect.TypeSystem;
import gw.servlet.IServletAnnotation;
import gw.util.concurrent.LockingLazyVar;
import gw.xsd.config.servlets.Param;
import gw.xsd.config.servlets.Servlets;
import gw.xsd.config.servlets.anonymous.elements.Servlets_Servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;

public class GosuServlet extends HttpServlet implements ITypeLoaderListener {
  private final GosuServletIntentionalLogger IL;

  /**
   * One merged servlet definition: the server and environment it was declared for, its resolved
   * type (null when disabled), the params that match this environment, and its info path and
   * description.
   */
  public static class Entry {
    private final String _env;
    private final String _server;
    private final IType _type;
    private final Map<String, String> _params;
    private final String _path;
    private final String _desc;

    public String getEnv() {
      return _env;
    }

    public String getServer() {
      return _server;
    }

    public IType getType() {
      return _type;
    }

    public Map<String, String> getParams() {
      return _params;
    }

    public String getPath() {
      return _path;
    }

    public String getDesc() {
      return _desc;
    }

    private Entry(String env, String server, IType type, Map<String, String> params, String infoPath, String infoDescription) {
      _env = env;
      _server = server;
      _type = type;
      _params = params;
      _path = infoPath;
      _desc = infoDescription;
    }
  }

  /**
   * Holds the request for the current thread only while a child servlet runs, so code called from
   * that child can reach it through getRequest.
   */
  private static final ThreadLocal<HttpServletRequest> _requests = new ThreadLocal<HttpServletRequest>();

  /**
   * Maps servlet path to annotation to the shared instance. It is built on the first get() and
   * rebuilt after destroyChildren clears it. The whole map is made read-only; the inner per-path
   * maps are not wrapped.
   */
  private LockingLazyVar<Map<String, Map<IServletAnnotation, HttpServlet>>> _servlets =
          new LockingLazyVar<Map<String, Map<IServletAnnotation, HttpServlet>>>() {
            @Override
            protected Map<String, Map<IServletAnnotation, HttpServlet>> init() {
              IType servletAnnotationType = getServletAnnotationType();
              Map<String, Map<IServletAnnotation, HttpServlet>> rtnValue = new HashMap<>();
              Stream<Entry> stream = GosuServlet.getAllServlets();
              stream.forEach(entry -> addServlet(rtnValue, servletAnnotationType, entry.getType(), entry.getParams()));
              return Collections.unmodifiableMap(rtnValue);
            }
          };

  /**
   * Set by the public constructor, so it holds the most recently constructed instance. The test
   * constructor leaves it unchanged.
   */
  private static GosuServlet _instance;

  static GosuServlet getInstance() {
    return _instance;
  }

  public static Stream<Entry> getAllServlets() {
    MultiFileKey multiFile = PLConfigResourceKeys.SERVLET_SERVLETS_XML;
    // Each file is opened eagerly. A missing file stops the whole load with a RuntimeException
    // that wraps the FileNotFoundException.
    File[] files = multiFile.getFiles();
    return getServletTypes(Arrays.stream(files)
        .map(file -> {
          try {
            return new FileInputStream(file);
          } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
          }
        }).collect(Collectors.toList()), PLLoggerCategory.SERVER, PLDependencies.getEnvironment());
  }

  static Stream<Entry> getServletTypes(List<InputStream> files, Logger logger, GWEnvironment gwEnv) {
    IType servletAnnotationType = getServletAnnotationType();
    Map<String, Entry> servletTypes = new HashMap<>();

    // Files are read in reverse, so a file earlier in the list is processed later and wins when
    // its definition is equally or more specific.
    for (InputStream inputStream : Lists.reverse(files)) {
      Servlets servlets = Servlets.parse(inputStream);
      for (Servlets_Servlet servlet : servlets.getServlet()) {
        String forServer = servlet.getServer();
        String forEnv = servlet.getEnv();
        String typeName = servlet.get_Class();
        // Definitions whose server or environment do not match the running environment are ignored
        // entirely.
        if (gwEnv.matches(forServer, forEnv)) {
          Entry doing = servletTypes.get(typeName);
          if (doing != null) {
            // a less specific definition does not replace a more specific one
            if (doing.getServer() != null ? (forServer == null) :
                    (forServer == null && doing.getEnv() != null && forEnv == null)) {
              continue;
            }
            logger.warn("Gosu servlet " + typeName + ", previously defined in configurations, was overridden.");
          }

          IType clazz = null;
          // A disabled definition is still stored, with a null type, so it takes the name and can
          // override earlier, less specific ones. The final filter then drops it.
          if (servlet.getDisabled() != null && servlet.getDisabled()) {
            clazz = null;
          } else {
            clazz = TypeSystem.getByFullNameIfValid(typeName);
            // Names that do not resolve, or types without the servlet annotation, are skipped with
            // a warning, and any earlier definition stays.
            if (clazz == null || !clazz.getTypeInfo().hasAnnotation(servletAnnotationType)) {
              logger.warn("Gosu servlet " + typeName + ", specified in servlet configuration, does not exist or does not contain @Servlet annotation.");
              continue;
            }
          }
          Map<String, String> params = extractParams(servlet.getParam(), typeName, gwEnv, logger);

          servletTypes.put(typeName, new Entry(forEnv, forServer, clazz, params, servlet.getInfoPath(), servlet.getInfoDescription()));
        }
      }
    }
    // Only definitions with a resolved type are returned, which excludes disabled ones.
    return servletTypes.values().stream().filter(e -> e.getType() != null);
  }

  private static Map<String, String> extractParams(List<Param> params, String typeName, GWEnvironment gwEnv, Logger logger) {
    Map<String, String> rtn = new HashMap<>();
    if (params == null || params.isEmpty()) {
      return Collections.emptyMap();
    } else {
      // Params are filtered by the same server and environment matching as servlets. If a name
      // repeats, the later value wins and a warning is logged.
      params.stream().filter(param -> gwEnv.matches(param.getServer(), param.getEnv())).forEach(param -> {
        String oldValue = rtn.put(param.getName(), param.getValue());
        if (oldValue != null) {
          logger.warn("Gosu servlet " + typeName + ", specified in servlet configuration, has duplicate param " + param.getName());
        }
      });
    }
    return rtn;
  }

  private void addServlet(Map<String, Map<IServletAnnotation, HttpServlet>> rtnValue, IType servletAnnotationType, IType servletType, Map<String, String> params) {
    try {
      PLLoggerCategory.CONFIG.debug("GosuServlet adding servlet " + servletType.getDisplayName());
      List<IAnnotationInfo> annotations = servletType.getTypeInfo().getAnnotationsOfType(servletAnnotationType);

      if (!annotations.isEmpty()) {
        // One instance is created through the no-arg constructor and initialised once. It is then
        // registered under every servlet annotation on the type.
        HttpServlet instance = (HttpServlet) servletType.getTypeInfo().getConstructor().getConstructor().newInstance();
        instance.init(getServletConfig(params));

        for (IAnnotationInfo annotation : annotations) {
          IServletAnnotation servletAnnotation = (IServletAnnotation) annotation.getInstance();
          Map<IServletAnnotation, HttpServlet> map = rtnValue.get(servletAnnotation.getServletPath());
          if (map == null) {
            map = new HashMap<>();
            rtnValue.put(servletAnnotation.getServletPath(), map);
          }
          map.put(servletAnnotation, instance);
        }
      }
      PLLoggerCategory.CONFIG.debug("GosuServlet finished init for servlet " + servletType.getDisplayName());
    } catch (ServletException e) {
      PLLoggerCategory.CONFIG.error("failed to initialize servlet " + servletType, e);
    }
  }

  /**
   * Proxy handler that layers configured params over the container's ServletConfig. Every other
   * method is passed straight to the wrapped config.
   */
  final static class AddedParameterServletConfig implements InvocationHandler {
    final ServletConfig _proxied;
    final Map<String, String> _params;

    AddedParameterServletConfig(ServletConfig config, Map<String, String> params) {
      _proxied = config;
      _params = params;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      if (method.getName().equals("getInitParameterNames") && method.getParameterTypes().length == 0) {
        final Enumeration<String> initParameterNames = _proxied.getInitParameterNames();
        final Iterator<String> iterator = _params.keySet().iterator();
        // The enumeration returns the configured names first and then the container's names. A
        // name present in both sources appears twice.
        return new Enumeration<String>() {
          @Override
          public boolean hasMoreElements() {
            return initParameterNames.hasMoreElements() || iterator.hasNext();
          }

          @Override
          public String nextElement() {
            return iterator.hasNext() ? iterator.next() : initParameterNames.nextElement();
          }
        };
      } else if (method.getName().equals("getInitParameter")) {
        String name = (String) args[0];
        // Configured values take precedence. The container's value is used only when no param has
        // that name.
        String value = _params.get(name);
        if (value == null) {
          value = _proxied.getInitParameter(name);
        }
        return value;
      } else {
        return method.invoke(_proxied, args);
      }
    }
  }

  private ServletConfig getServletConfig(final Map<String, String> params) {
    // Without extra params, the container's own config is handed over unchanged, and no proxy is
    // made.
    if (params.isEmpty()) {
      return getServletConfig();
    } else {
      return (ServletConfig) Proxy.newProxyInstance(
              AddedParameterServletConfig.class.getClassLoader(),
              filterProprietaryInterfaces(getServletConfig().getClass().getInterfaces()),
              new AddedParameterServletConfig(getServletConfig(), params));
    }
  }

  /**
   * Replaces one container-specific config interface named here with the interfaces it extends.
   * The proxy then implements those parents instead of that interface; every other interface is
   * kept as is.
   */
  private Class<?>[] filterProprietaryInterfaces(Class<?>[] interfaces) {
    List<Class<?>> saved = new ArrayList<Class<?>>();
    for (Class<?> Interface : interfaces) {
      if ("com.ibm.wsspi.webcontainer.servlet.IServletConfig".equals(Interface.getName())) {
        saved.addAll(Arrays.asList(Interface.getInterfaces()));
      } else {
        saved.add(Interface);
      }
    }
    return saved.toArray(new Class[0]);
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    String pathInfo = req.getPathInfo();
    // The lookup first tries the map for the request's servlet path. If nothing matches, it tries
    // the map stored under a null key, which holds annotations whose servlet path is null.
    HttpServlet servletToForward = getServlet(_servlets.get().get(req.getServletPath()), pathInfo);
    if (servletToForward == null) {
      servletToForward = getServlet(_servlets.get().get(null), pathInfo);
    }
    if (servletToForward == null) {
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
    } else {
      final Stopwatch stopwatch = Stopwatch.createStarted();
      IL.logServletRequestStart(req, servletToForward);
      final GosuServletProfiler gosuServletProfiler = new GosuServletProfiler(servletToForward.getClass().getName());
      gosuServletProfiler.maybeEnterProfiling();
      try {
        _requests.set(req);
        // The request is bound to the thread only for the child's call. The finally block removes
        // it, so a reused thread does not carry it into later requests.
        servletToForward.service(req, resp);
      } catch (Throwable t) {
        IL.logServletRequestErrorAndFail(req, servletToForward, stopwatch.elapsed(TimeUnit.MILLISECONDS), t);
        final UnhandledExceptionLogger exceptionLogger = new UnhandledExceptionLogger(t).asUncaught();
        // An error page can be sent only while the response is uncommitted. Otherwise the error
        // can only be logged.
        if (!resp.isCommitted()) {
          resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
          final PrintWriter writer = resp.getWriter();
          writer.write(exceptionLogger.getAsBasicHtml());
          writer.flush();
        } else {
          exceptionLogger.logErrorMessages();
        }
      } finally {
        _requests.remove();
        gosuServletProfiler.maybeExitProfiling();
      }
      IL.logServletRequestStop(req, servletToForward, stopwatch.elapsed(TimeUnit.MILLISECONDS));
    }
  }

  private HttpServlet getServlet(Map<IServletAnnotation, HttpServlet> map, String pathInfo) {
    if (map != null) {
      // Candidates are checked in HashMap order, and the first annotation whose matchesPath
      // accepts the path info is chosen.
      for (IServletAnnotation annota : map.keySet()) {
        if (annota.matchesPath(pathInfo)) {
          return map.get(annota);
        }
      }
    }
    return null;
  }

  @Override
  public void destroy() {
    destroyChildren();
    super.destroy();
  }

  private void destroyChildren() {
    // When nothing has been loaded yet, this does nothing. Otherwise clear() returns the built map
    // and resets the lazy var, so each child is destroyed once, and the next request creates new
    // ones.
    if (_servlets.isLoaded()) {
      Map<String, Map<IServletAnnotation, HttpServlet>> rtn = _servlets.clear();
      for (Map<IServletAnnotation, HttpServlet> map : rtn.values()) {
        for (HttpServlet servlet : map.values()) {
          PLLoggerCategory.CONFIG.info("GosuServlet destroying servlet " + TypeSystem.getTypeFromObject(servlet).getDisplayName());
          servlet.destroy();
        }
      }
    }
  }

  @VisibleForTesting
  GosuServlet(GosuServletIntentionalLogger intentionalLogger) {
    IL = intentionalLogger;
  }

  /**
   * Registers as a weak-reference type loader listener, so type refreshes destroy the children and
   * force a rebuild.
   */
  public GosuServlet() {
    this(new GosuServletIntentionalLogger());
    TypeSystem.addTypeLoaderListenerAsWeakRef(this);
    _instance = this;
  }

  /**
   * Resolves the annotation type by name on every call. This type is used both to validate
   * configured types and to read their annotations.
   */
  public static IType getServletAnnotationType() {
    return TypeSystem.getByFullName("gw.servlet.Servlet");
  }

  public void refreshedTypes(RefreshRequest request) {
    destroyChildren();
  }

  public void refreshed() {
    destroyChildren();
  }

  public static HttpServletRequest getRequest() {
    return _requests.get();
  }

}
