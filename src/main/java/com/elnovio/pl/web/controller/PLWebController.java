package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.dependency.PLDependencies;

/**
 * The web UI's controller: the platform's request handlers, with no product-specific ones added.
 * The dependency set registers it with PLDependencies.setWebController; WebServlet hands it every
 * request.
 */
public class PLWebController extends WebControllerImpl
{
  public static void init()
  {
    PLDependencies.setWebController( new PLWebController() );
  }
}
