/*
 * Holds a non-null FQN and a nullable name; VersionsChecker looks up cached versions by the FQN
 * and checks the name's suffix.
 */
package com.elnovio.pl.json.versions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VersionFileInfo
{
  private final String _fqn;
  private final String _name;

  public VersionFileInfo(@NotNull String fqn, @Nullable String name)
  {
    _fqn = fqn;
    _name = name;
  }

  @NotNull String getFQN()    { return _fqn; }

  @Nullable String getName() { return _name; }
}
