package com.elnovio.pl.web.config.service;

import com.elnovio.pl.web.navigation.LocationKey;

import java.util.Collection;

/**
 * The page locations the Java code names, checked against the page configuration; held in
 * PLDependencies.
 */
public interface StaticPCFLocationInfo
{
  LocationKey[] getStaticLocationKeys();

  /**
   * The LocationConstructor of each location the Java code opens.
   */
  Collection getLocationConstructors();
}
