/*
 * Routes HTTP requests to Gosu servlet types listed in one or more servlets.xml files. The first
 * request builds a map, once, from the entries that match the current server and environment. Each
 * matching type is instantiated, initialised with its configured params, and registered under the
 * servlet path of each of its servlet annotations. A request is forwarded to the first registered
 * servlet whose annotation accepts its path info. When the type system refreshes, all child
 * servlets are destroyed and the map is cleared, so the next request rebuilds it from the
 * refreshed types.
 */
package com.elnovio.pl.system.servlet;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

public class GosuServlet
    extends HttpServlet
    implements ITypeLoaderListener
{
  /** Represents a Gosu servlet entry from servlets.xml */
  public static class Entry
  {
    /**
     * Env and server keep the selectors written on the config entry. When another entry for the
     * same class name appears, getServletTypes compares which of these were set to decide whether
     * it may replace this one.
     */
    private final String _env;
    private final String _server;
    // null when the servlet is disabled
    private final IType _type;
    /**
     * Params are already narrowed to the current environment by extractParams. The map may be the
     * immutable empty map.
     */
    private final Map<String, String> _params;
    /**
     * Path and description are copied from the entry's info attributes and play no part in
     * dispatching here.
     */
    private final String _path;
    private final String _desc;

    public String getEnv()
    {
      return _env;
    }

    public String getServer()
    {
      return _server;
    }

    public IType getType()
    {
      return _type;
    }

    public Map<String, String> getParams()
    {
      return _params;
    }

    public String getPath() {
      return _path;
    }

    public String getDesc() {
      return _desc;
    }

    private Entry(String env, String server, IType type, Map<String, String> params, String infoPath, String infoDescription)
    {
      _env = env;
      _server = server;
      _type = type;
      _params = params;
      _path = infoPath;
      _desc = infoDescription;
    }
  }

  /**
   * Holds the request only while a forwarded child servlet runs on this thread. It is cleared in
   * service's finally block, so getRequest returns null outside that window.
   */
  private static final ThreadLocal<HttpServletRequest> _requests = new ThreadLocal<HttpServletRequest>();
  /**
   * Outer key is the servlet path from an annotation (null is used as a fallback bucket). Inner
   * map goes from annotation to the shared servlet instance. Built on the first get() from service
   * and emptied by destroyChildren, so the next get() rebuilds it from current types.
   */
  private LockingLazyVar<Map<String,Map<IServletAnnotation,HttpServlet>>> _servlets = new LockingLazyVar<Map<String,Map<IServletAnnotation,HttpServlet>>>() {
    @Override
    protected Map<String,Map<IServletAnnotation,HttpServlet>> init() {
      IType servletAnnotationType = getServletAnnotationType();
      Map<String,Map<IServletAnnotation,HttpServlet>> rtnValue = new HashMap<String,Map<IServletAnnotation,HttpServlet>>();
      Stream<Entry> stream = getAllServlets();
      stream.forEach(e -> addServlet(rtnValue, servletAnnotationType, e.getType(), e.getParams()));
      return Collections.unmodifiableMap(rtnValue);
    }
  };
  /**
   * Set by the constructor, so it refers to the most recently constructed dispatcher.
   */
  private static GosuServlet _instance;

  static GosuServlet getInstance() {
    return _instance;
  }

  /**
   * Returns a stream of compiled static Gosu servlets configured in <code>servlets.xml</code>
   */
  public static Stream<Entry> getAllServlets()
  {
    MultiFileKey multiFile = PLConfigResourceKeys.SERVLET_SERVLETS_XML;
    File[] files = multiFile.getFiles();
    // Every configured file is opened up front. A missing file throws a RuntimeException wrapping
    // FileNotFoundException, and no entries are returned at all.
    return getServletTypes(Arrays.stream(files)
            .map(file -> {
              try
              {
                return new FileInputStream(file);
              }
              catch (FileNotFoundException e)
              {
                throw new RuntimeException(e);
              }
            }).collect(Collectors.toList()), PLLoggerCategory.SERVER, PLDependencies.getEnvironment());
  }

  /**
   * Returns a stream of compiled static Gosu servlets configured in <code>servlets.xml</code>
   * <p>This method is package visible so that we can test it.</p>
   *
   * @param files a list of all the given servlet files
   * @param logger a given logger to output any warnings if necessary
   * @param gwEnv a given elnovio environment that will be used to determine if the servlet param should be added to the returning result depends on the server and env
   * @return a stream of compiled static Gosu servlets configured in <code>servlets.xml</code>
   */
  static Stream<Entry> getServletTypes(List<InputStream> files, Logger logger, GWEnvironment gwEnv)
  {
    IType servletAnnotationType = getServletAnnotationType();

    // Keyed by class name, so at most one entry per class survives all files.
    Map<String, Entry> servletTypes = new HashMap<>();
    // iterate our file list in reverse order to implement override
    for (InputStream inputStream : Lists.reverse(files)) {
      Servlets servlets = Servlets.parse(inputStream);
      for (Servlets_Servlet servlet : servlets.getServlet()) {
        String forServer = servlet.getServer();
        String forEnv = servlet.getEnv();
        String typeName = servlet.get_Class();
        // Entries that do not match the current server and environment are dropped before the
        // override check, so they can never displace another entry.
        if (gwEnv.matches(forServer, forEnv)) {
          Entry doing = servletTypes.get(typeName);
          if (doing != null) {
            // A less specific entry does not replace a stored one. Example: stored server="a", new
            // entry has no server, so it is skipped. Stored server=null, env="dev", new
            // server=null and env=null, so it is skipped. Every other combination replaces the
            // stored entry with a warning.
            if (doing.getServer() != null ? forServer == null : forServer == null && doing.getEnv() != null && forEnv == null) {
              continue;
            }

            logger.warn("Gosu servlet " + typeName + ", previously defined in configurations, was overridden.");
          }

          IType clazz;
          // A disabled entry is still stored, with a null type. It therefore takes over its
          // class's slot, hiding an entry processed earlier, and is filtered out at the end.
          if (servlet.getDisabled() != null && servlet.getDisabled()) {
            clazz = null;
          }
          else {
            clazz = TypeSystem.getByFullNameIfValid(typeName);
            // An unknown type, or one without the servlet annotation, is skipped with a warning
            // and leaves any stored entry in place.
            if (clazz == null || !clazz.getTypeInfo().hasAnnotation(servletAnnotationType)) {
              logger.warn("Gosu servlet " + typeName + ", specified in servlet configuration, does not exist or does not contain @Servlet annotation.");
              continue;
            }
          }

          Map<String, String> params = extractParams(servlet.getParam(), typeName, gwEnv, logger);
          servletTypes.put(typeName, new GosuServlet.Entry(forEnv, forServer, clazz, params, servlet.getInfoPath(), servlet.getInfoDescription()));
        }
      }
    }

    // Disabled entries are removed here, so callers only see entries with a resolved type.
    return servletTypes.values().stream()
            .filter(e -> e.getType() != null);
  }

  private static Map<String, String> extractParams(List<Param> params, String typeName, GWEnvironment gwEnv, Logger logger)
  {
    Map<String, String> rtn = new HashMap<>();
    // if params are not available just return an empty map
    if (params == null || params.isEmpty()) {
      return Collections.EMPTY_MAP;
    }
    // Only params matching the current environment are kept. When a name repeats, the last one
    // wins with a warning; for example, timeout=5 then timeout=9 yields 9.
    params.stream().filter(param -> gwEnv.matches(param.getServer(), param.getEnv()))
            .forEach(param -> {
              String oldValue = rtn.put(param.getName(), param.getValue());
              if (oldValue != null) {
                logger.warn("Gosu servlet " + typeName + ", specified in servlet configuration, has duplicate param " + param.getName());
              }
            });
    return rtn;
  }

  private void addServlet(Map<String,Map<IServletAnnotation,HttpServlet>> rtnValue, IType servletAnnotationType, IType servletType, Map<String, String> params)
  {
    try
    {
      PLLoggerCategory.CONFIG.debug("GosuServlet adding servlet " + servletType.getDisplayName());
      // A type without the annotation is logged but not instantiated or registered.
      List<IAnnotationInfo> annotations = servletType.getTypeInfo().getAnnotationsOfType(servletAnnotationType);
      if (!annotations.isEmpty())
      {
        // The no-arg constructor is used, and the result must be an HttpServlet. Only
        // ServletException is caught below, so other failures here propagate out of the lazy map
        // build.
        HttpServlet instance = (HttpServlet) servletType.getTypeInfo().getConstructor().getConstructor().newInstance();
        // Init runs before registration, so a servlet whose init throws ServletException is never
        // added to the map.
        instance.init(getServletConfig(params));
        for (IAnnotationInfo annotation : annotations)
        {
          IServletAnnotation servletAnnotation = (IServletAnnotation) annotation.getInstance();
          // One instance is shared by all its annotations. Several annotations, from this type or
          // others, can share one servlet path bucket.
          Map<IServletAnnotation,HttpServlet> map = rtnValue.get(servletAnnotation.getServletPath());
          if (map == null)
          {
            map = new HashMap<IServletAnnotation,HttpServlet>();
            rtnValue.put(servletAnnotation.getServletPath(), map);
          }
          map.put(servletAnnotation, instance);
        }
      }
      PLLoggerCategory.CONFIG.debug("GosuServlet finished init for servlet " + servletType.getDisplayName());
    }
    catch (ServletException e)
    {
      PLLoggerCategory.CONFIG.error("failed to initialize servlet " + servletType, e);
    }
  }

  /**
   * Proxy handler that overlays the entry's params on the container-supplied ServletConfig.
   */
  static final class AddedParameterServletConfig implements InvocationHandler {
    final ServletConfig _proxied;
    final Map<String, String> _params;

    AddedParameterServletConfig(ServletConfig config, Map<String, String> params) {
      _proxied = config;
      _params = params;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      // Added param names are enumerated first, then the container's own names.
      if (method.getName().equals("getInitParameterNames") && method.getParameterTypes().length == 0) {
        Enumeration<String> initParameterNames = _proxied.getInitParameterNames();
        Iterator<String> iterator = _params.keySet().iterator();
        return new Enumeration<String>()
        {
          @Override
          public boolean hasMoreElements()
          {
            return initParameterNames.hasMoreElements() || iterator.hasNext();
          }

          @Override
          public String nextElement()
          {
            return iterator.hasNext() ? iterator.next() : initParameterNames.nextElement();
          }
        };
      }
      else if (method.getName().equals("getInitParameter")) {
        // Added params take priority. The container's init parameter is consulted only when no
        // added value exists for the name.
        String name = (String) args[0];
        String rtn = _params.get(name);
        if (rtn == null)
          rtn = _proxied.getInitParameter(name);
        return rtn;
      }
      else
        return method.invoke(_proxied, args);
    }
  }

  private ServletConfig getServletConfig(final Map<String, String> params) {
    // Without params the container's config is passed through unchanged, and no proxy is created.
    if (params.isEmpty())
      return getServletConfig();

    // The proxy implements the interfaces of the container config's class and delegates every
    // other call to it.
    return (ServletConfig) Proxy.newProxyInstance(AddedParameterServletConfig.class.getClassLoader(),
            getServletConfig().getClass().getInterfaces(), new AddedParameterServletConfig(getServletConfig(), params));
  }

  protected void service(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
  {
    String pathInfo = req.getPathInfo();
    // The first access here triggers the lazy build. Lookup is by servlet path first, then the
    // null-keyed bucket.
    HttpServlet servletToForward = getServlet(_servlets.get().get(req.getServletPath()), pathInfo);
    if (servletToForward == null)
      servletToForward = getServlet(_servlets.get().get(null), pathInfo);
    if (servletToForward == null)
      resp.sendError(404);
    else
    {
      GosuServletProfiler gosuServletProfiler = new GosuServletProfiler(servletToForward.getClass().getName());
      gosuServletProfiler.maybeEnterProfiling();
      try
      {
        // Set just before forwarding so code running inside the child servlet can reach the
        // request through getRequest.
        _requests.set(req);
        servletToForward.service((ServletRequest) req, (ServletResponse) resp);
      }
      catch (Throwable t)
      {
        UnhandledExceptionLogger exceptionLogger = new UnhandledExceptionLogger(t).asUncaught();
        // The status and body can still be replaced only while nothing has been committed.
        // Otherwise the error is only logged.
        if (!resp.isCommitted())
        {
          resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); // change error from 200 - SUCCESS
          PrintWriter writer = resp.getWriter();
          writer.write(exceptionLogger.getAsBasicHtml());
          writer.flush();
        }
        else
        {
          // too late to change http status, just log that we encountered an exception
          exceptionLogger.logErrorMessages();
        }
      }
      finally
      {
        // Runs on success and failure alike, so a pooled thread never carries a stale request into
        // its next request.
        _requests.remove();
        gosuServletProfiler.maybeExitProfiling();
      }
    }
  }

  private HttpServlet getServlet(Map<IServletAnnotation,HttpServlet> map, String pathInfo)
  {
    if (map != null)
      for (IServletAnnotation annota : map.keySet())
        if (annota.matchesPath(pathInfo))
          return map.get(annota);
    return null;
  }

  public void destroy() {
    destroyChildren();
    super.destroy();
  }

  private void destroyChildren()
  {
    // Nothing is destroyed if the map was never built. Clearing it means the next request rebuilds
    // the children.
    if (_servlets.isLoaded())
    {
      Map<String,Map<IServletAnnotation,HttpServlet>> rtn = _servlets.clear();
      for (Map<IServletAnnotation,HttpServlet> map : rtn.values())
      {
        for (HttpServlet servlet : map.values())
        {
          PLLoggerCategory.CONFIG.info("GosuServlet destroying servlet " + TypeSystem.getTypeFromObject(servlet).getDisplayName());
          servlet.destroy();
        }
      }
    }
  }

  public GosuServlet()
  {
    // The weak registration lets refresh callbacks reach this dispatcher without the type system
    // holding it strongly.
    TypeSystem.addTypeLoaderListenerAsWeakRef(this);
    _instance = this;
  }

  /**
   * This is the fully qualified name of the servlet annotation (gw.servlet.Servlet)
   * @return the servlet annotation type
   */
  public static IType getServletAnnotationType()
  {
    // Resolved by name on every call rather than cached.
    return TypeSystem.getByFullName("gw.servlet.Servlet");
  }

  @Override
  public void refreshedTypes(RefreshRequest request)
  {
    // Any type refresh discards every child servlet, not only those of the refreshed types.
    destroyChildren();
  }

  @Override
  public void refreshed()
  {
    destroyChildren();
  }

  public static HttpServletRequest getRequest()
  {
    return _requests.get();
  }
}
