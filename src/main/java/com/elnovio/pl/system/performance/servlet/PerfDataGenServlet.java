/*
 * A servlet that refuses to start unless the server is in development mode. It hands each GET
 * request, with its response, to a helper class's static `doGet`, which is found by name.
 */
package com.elnovio.pl.system.performance.servlet;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.reflect.ReflectUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PerfDataGenServlet extends HttpServlet {
  @Override
  public void init() throws ServletException {
    super.init();

    // Throwing from `init` keeps the servlet out of service, so no request reaches the helper
    // outside dev mode.
    if (!PLDependencies.getServerMode().isDev()) {
      throw new RuntimeException("The PerfDataGenServlet cannot be used in production.");
    }
  }

  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    // The helper is named only as a string, so a wrong class or method name shows up only when a
    // request arrives.
    ReflectUtil.invokeStaticMethod( "com.elnovio.pl.system.performance.servlet.PerfDataGenServletHelper", "doGet", new Object[]{request, response});
  }
}
