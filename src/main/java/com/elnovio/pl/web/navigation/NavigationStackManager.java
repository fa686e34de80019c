package com.elnovio.pl.web.navigation;

/**
 * The navigator as a location sees it while it is loaded: a navigator it can also push itself onto.
 */
public interface NavigationStackManager extends Navigator
{
  void pushOntoStack( Location location );
}
