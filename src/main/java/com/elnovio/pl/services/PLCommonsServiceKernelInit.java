/*
 * Registers the platform's implementations of entity access, coercion, localization, XML schema
 * compatibility, initialization hooks and the global loader provider with the service kernel. It
 * then installs a profiling service loaded by reflection, but only when that class is on the
 * classpath. Last, it sets the default web services servlet class.
 */
package com.elnovio.pl.services;

import com.elnovio.pl.config.PLXmlSchemaCompatibilityConfig;
import com.elnovio.pl.system.gosu.PLCoercionManager;
import com.elnovio.pl.system.gosu.PLGosuInitializationHooks;
import com.elnovio.pl.system.gosu.StandardEntityAccess;
import com.elnovio.pl.system.locale.GosuDisplayKeys;

import gw.api.system.PLLoggerCategory;
import gw.config.IGlobalLoaderProvider;
import gw.config.IGosuInitializationHooks;
import gw.config.IGosuLocalizationService;
import gw.config.IGosuProfilingService;
import gw.config.IXmlSchemaCompatibilityConfig;
import gw.config.ServiceKernel;
import gw.config.ServiceKernelInit;
import gw.internal.xml.ws.server.PLWebservicesServlet;
import gw.internal.xml.ws.server.WebservicesServletBase;
import gw.lang.parser.ICoercionManager;
import gw.lang.reflect.IEntityAccess;

/**
 * Common service kernel initializer to be used for all service kernel initialization
 * of common services via {@link ServiceKernel#redefineService(Class, Object)}.
 */
public class PLCommonsServiceKernelInit implements ServiceKernelInit {

  public void init(ServiceKernel kernel) {
    kernel.redefineService(IEntityAccess.class, new StandardEntityAccess());
    kernel.redefineService(ICoercionManager.class, PLCoercionManager.INSTANCE);
    kernel.redefineService(IGosuLocalizationService.class, new GosuDisplayKeys());
    kernel.redefineService(IXmlSchemaCompatibilityConfig.class, new PLXmlSchemaCompatibilityConfig());
    kernel.redefineService(IGosuInitializationHooks.class, new PLGosuInitializationHooks());
    kernel.redefineService(IGlobalLoaderProvider.class, new PLGlobalLoaderProvider());

    try {
      // The profiler is looked up by name, so its class need not be present at compile time;
      // ClassNotFoundException leaves that service as it was.
      Class<?> serviceClass = Class.forName("com.elnovio.commons.performance.gmeter.PerfGosuProfilingService");
      if (serviceClass != null) {
        kernel.redefineService(IGosuProfilingService.class, (IGosuProfilingService)serviceClass.newInstance());
      }
    } catch (ClassNotFoundException e) {
      // OK, we just don't have perf.
    } catch (InstantiationException e) {
      // Failures to instantiate the profiler are only logged as warnings, and initialization
      // continues.
      PLLoggerCategory.SERVER.warn("Can not initialize perf", e);
    } catch (IllegalAccessException e) {
      PLLoggerCategory.SERVER.warn("Can not initialize perf", e);
    }

    // This runs whether or not the profiler loaded, because none of the catch blocks rethrows.
    WebservicesServletBase.setDefaultLocalWebservicesServletClass(PLWebservicesServlet.class);
  }
}
