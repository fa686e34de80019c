/*
 * Plain enum of three constants, with no fields or methods.
 */
package com.elnovio.pl.system.server.config.database;

public enum LoaderDropIndexType
{
  disable,
  enable,
  enable_all
}
