/*
 * Serves an upgrade-information page: it lists upgrade runs newest first, deletes a run's child
 * records, zips a printed report of one run for download, and turns a database parameter set into
 * a grid of name/value pairs.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.upgrader.UpgradeInstance;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import gw.api.database.DatabaseParameterSet;
import gw.api.database.IQueryBeanResult;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.IOException;

import net.sf.cotta.TDirectory;

public class UpgradeInfoPageHelper {

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<UpgradeInstance> findAllUpgradeInstancesDateDescending() {
    Query<UpgradeInstance> q = new QueryImpl<UpgradeInstance>(UpgradeInstance.TYPE.get());
    IQueryBeanResult<UpgradeInstance> processor = q.getProcessor();
    processor.orderByDescending(UpgradeInstance.STARTTIME_PROP.get());
    return processor;
  }

  public void deleteUpgradeInstanceDetails(final UpgradeInstance upgradeInstance) {
    upgradeInstance.deleteAllChildren();
  }

  /**
   * The zip is named "UpgradeInfo" plus the run's ID; the printer writes its report into the
   * directory the action then zips.
   */
  public void download(final UpgradeInstance upgradeInstance) {
    ZipFileDownloadAction action = new ZipFileDownloadAction("UpgradeInfo" + upgradeInstance.getID().toString());
    action.perform(new DirectoryPopulator() {
      public void populate(TDirectory directory) throws IOException {
        new UpgradeInfoPagePrinter(directory, upgradeInstance).print();
      }
    });
  }

  /**
   * One row per value row and one column per attribute name, pairing names[j] with values[i][j].
   * For example, 2 value rows and 3 names give a 2x3 grid; each value row needs at least as many
   * entries as there are names.
   */
  public UpgradeNameValuePair[][] getParameterSetNameValuePairs(DatabaseParameterSet set) {
    Object[][] values = set.getAttributeValues();
    String[] names = set.getAttributeNames();
    UpgradeNameValuePair[][] nameValuePairs = new UpgradeNameValuePair[values.length][names.length];
    for (int i = 0; i < nameValuePairs.length; i++) {
      for (int j = 0; j < names.length; j++) {
        nameValuePairs[i][j] = new UpgradeNameValuePair(names[j], values[i][j]);
      }
    }
    return nameValuePairs;
  }
}
