/*
 * Backs a load-errors page: it queries every LoadError sorted by table name and then error ID, and
 * packs a printed report of them into a zip download.
 */
package gw.api.tools;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import entity.LoadError;

import gw.api.database.IQueryBeanResult;
import gw.api.web.AbstractPageHelperImpl;

import java.io.IOException;

import net.sf.cotta.TDirectory;

public class LoadErrorsHelper extends AbstractPageHelperImpl {

  public IQueryBeanResult<LoadError> getLoadErrors() {
    IQueryBeanResult<LoadError> queryProcessor = PLDependencies.getCoreFinder().baseGetAllInstances(LoadError.TYPE.get());
    queryProcessor.orderBy(LoadError.TABLENAME_PROP.get()).thenBy(LoadError.ERRORID_PROP.get());
    return queryProcessor;
  }

  public void download() {
    ZipFileDownloadAction action = new ZipFileDownloadAction("LoadErrorInfo");
    // The anonymous populator fills the directory handed to it by printing the report through this
    // helper instance.
    action.perform(new DirectoryPopulator() {
      public void populate(TDirectory tdir) throws IOException {
        new LoadErrorsPagePrinter(tdir, LoadErrorsHelper.this).print();
      }
    });
  }
}
