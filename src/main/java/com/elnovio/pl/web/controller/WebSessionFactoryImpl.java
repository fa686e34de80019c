package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.dependency.PLDependencies;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes a new WebSession for an HTTP session that has none yet; WebSession.getOrCreate keeps it in
 * the HTTP session.
 */
public class WebSessionFactoryImpl implements WebSessionFactory
{
  public static void init()
  {
    PLDependencies.setWebSessionFactory( new WebSessionFactoryImpl() );
  }

  public WebSession getOrCreateWebSession( HttpServletRequest request )
  {
    return new WebSession();
  }
}
