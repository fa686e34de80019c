/*
 * Callback invoked with a collection of strings identifying changed PCF files.
 */
package com.elnovio.pl.web.config;

import java.util.Collection;

public interface PCFFileChangeListener
{
  public void pcfFilesChanged( Collection<String> pcfFilesChanged );
}
