/*
 * Service that refreshes types for a named type loader.
 */
package com.elnovio.pl.system.service;

public interface IRefreshableService extends Service
{
  void refresh( String strTypeName );
}
