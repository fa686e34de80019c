/*
 * Sends each request to annotated Gosu servlet classes. It takes every class name from
 * GosuServletRegistry and reads that class's Servlet annotations. For each annotation whose path
 * matches the request's path info, it builds and initializes a fresh instance. All collected
 * instances then service the same request in order; with no match the reply is 404.
 */
package com.elnovio.pl.system.servlet;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.servlet.IServletAnnotation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GosuServlet extends HttpServlet {

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // Matches are collected first, so the 404 decision is made before any handler writes to the
    // response.
    List<HttpServlet> servletsToForward = new ArrayList<HttpServlet>();
    IType servletClass = GosuServletRegistry.getServletAnnotationType();
    GosuServletRegistry registry = GosuServletRegistry.getInstance();
    for (String className : registry.getServletClasses()) {
      IGosuClass aClass = (IGosuClass) TypeSystem.getByFullName(className);
      List<IAnnotationInfo> annotations = aClass.getTypeInfo().getAnnotation(servletClass);
      for (IAnnotationInfo annotation : annotations) {
        IServletAnnotation servletAnnotation = (IServletAnnotation) annotation.getValue();
        // Path info is passed as the container gives it, which is null when the URL has nothing
        // after the servlet path.
        if (servletAnnotation.matchesPath(req.getPathInfo())) {
          // A new instance is built per match through the no-argument constructor and initialized
          // with this servlet's config.
          HttpServlet instance = (HttpServlet) aClass.getTypeInfo().getConstructor(new IType[0]).getConstructor().newInstance();
          instance.init(getServletConfig());
          servletsToForward.add(instance);
        }
      }
    }
    if (servletsToForward.isEmpty()) {
      // Sent only when no annotation of any registered class matched.
      resp.sendError(404);
    } else {
      for(HttpServlet classInstance : servletsToForward) {
        // Several matches all write to the same response, one after another.
        classInstance.service(req, resp);
      }
    }
  }  
}
