package com.elnovio.pl.metadata.codegen.validation;

import com.elnovio.pl.metadata.codegen.common.progressmonitor.ProgressMonitorProxy;
import com.elnovio.pl.persistence.metadata.MetadataError;
import com.elnovio.pl.persistence.metadata.impl.MetadataErrorListImpl;

import org.jetbrains.annotations.NotNull;

/**
 * A metadata error list that forwards each error to a progress monitor.
 * Errors whose declaration location is generated are neither forwarded nor stored.
 */
public final class ProgressMonitorMetadataErrorList extends MetadataErrorListImpl {

  private final ProgressMonitorProxy _progressMonitorProxy;

  public ProgressMonitorMetadataErrorList(@NotNull ProgressMonitorProxy progressMonitorProxy) {
    _progressMonitorProxy = progressMonitorProxy;
  }

  @Override
  public void add(@NotNull MetadataError metadataError) {
    // Errors at generated locations are dropped entirely, so neither the monitor nor the stored
    // list ever sees them.
    if (!metadataError.declLocation().isGenerated()) {
      _progressMonitorProxy.error(metadataError);
      super.add(metadataError);
    }
  }

}
