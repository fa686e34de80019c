/*
 * Contract for an error that names its message bundle, builds its text from that loaded bundle,
 * and may give a source location.
 */
package com.elnovio.pl.metadata.codegen.common.progressmonitor;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.pli18n.api.PropertiesBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Reportable {
  @NotNull
  String messageBundleName();

  @NotNull
  String localizedMessage(@NotNull PropertiesBundle propertiesBundle);

  /**
   * Null means no location; ProgressMonitorProxy then reports the message without a file position.
   */
  @Nullable
  DeclLocation declLocation();
}
