/*
 * Entity interface published to Gosu at domain visibility for an archive root's information. It
 * adds to metadata version access the calls to check restorability, report or skip archiving,
 * reset, schedule archiving, and read or set the root's public ID.
 */
package com.elnovio.pl.domain.extract;

import com.elnovio.commons.metadata.internal.version.MetadataVersionProvider;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface RootInfoPublicMethods extends MetadataVersionProvider
{
  public boolean canRestore();
  public void reportArchiveProblem(String msg);
  public void skipFromArchiving(String message);
  public void resetToPreArchivedState();
  public void scheduleForArchive();
  public String getPublicIDOfRoot();
  public void setPublicIDOfRoot(String value);
}
