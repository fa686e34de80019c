package com.elnovio.pl.web.controller;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the WebSession of a request, held in PLDependencies.
 */
public interface WebSessionFactory
{
  WebSession getOrCreateWebSession(HttpServletRequest request);
}
