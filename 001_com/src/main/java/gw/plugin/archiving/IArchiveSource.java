/*
 * Plugin contract for an archive back end. It reports its status through ArchiveSourceInfo, can be
 * refreshed, and moves archived roots in and out as streams, with RootInfo passed to hooks around
 * storing, retrieving and deleting. Schema streams are stored and fetched under five integer
 * arguments. The shown interface states no call order; implementations set their own rules.
 */
package gw.plugin.archiving;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.archive.tl.ArchiveFinalStatus;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.entity.IEntityType;
import gw.util.Pair;

import java.io.InputStream;
import java.util.List;

public interface IArchiveSource extends InternalPlugin {
  public ArchiveSourceInfo getStatus();

  public void refresh();

  public void prepareForArchive(RootInfo info);

  public void updateInfoOnStore(RootInfo info);

  public void store(InputStream inputstream, RootInfo info);

  public void storeFinally(RootInfo info, ArchiveFinalStatus archivefinalstatus, List<String> list);

  public InputStream retrieve(RootInfo info);

  public void updateInfoOnRetrieve(RootInfo info);

  public void retrieveFinally(RootInfo info, ArchiveFinalStatus archivefinalstatus, List<String> list);

  /**
   * Returns pairs of an entity type and a list of keys for the given root.
   */
  public List<Pair<IEntityType, List<Key>>> updateInfoOnDelete(RootInfo info) ;

  public void delete(RootInfo info) ;

  public InputStream retrieveSchema(int i, int j, int k, int p, int q) ;

  public void storeSchema(int i, int j, int k, int p, int q, InputStream inputstream) ;
}
