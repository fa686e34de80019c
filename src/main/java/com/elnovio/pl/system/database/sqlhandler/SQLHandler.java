/*
 * The minimal contract: every handler exposes its SQL statement text, never null.
 */
package com.elnovio.pl.system.database.sqlhandler;

import org.jetbrains.annotations.NotNull;

public interface SQLHandler
{
  @NotNull
  String getSqlStatementText();
}
