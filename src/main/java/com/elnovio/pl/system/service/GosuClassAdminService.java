/*
 * Refreshable service that can also check for the studio handshake file.
 */
package com.elnovio.pl.system.service;

public interface GosuClassAdminService extends IRefreshableService
{
  boolean checkForHandshakeFile();
}
