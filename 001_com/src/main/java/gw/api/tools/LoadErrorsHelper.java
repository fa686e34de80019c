/*
 * Page helper for staging load errors. One method returns a query over all LoadError rows ordered
 * by table name. The other streams a zip download whose directory is filled by
 * LoadErrorsPagePrinter, which is given this helper to draw on.
 */
package gw.api.tools;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.staging.LoadError;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import gw.api.database.IQueryBeanResult;
import gw.api.web.AbstractPageHelperImpl;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.cotta.TDirectory;

public class LoadErrorsHelper extends AbstractPageHelperImpl
{
  private LoadError[] _loadErrors = null;
  private Map _loadErrorRows = new HashMap();

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult<LoadError> getLoadErrors()
  {
    // Queries every LoadError instance, sorted by the table name property, and returns the query
    // for the page to use.
    IQueryBeanResult queryProcessor = PLDependencies.getCoreFinder().baseGetAllInstances( LoadError.TYPE.get());
    queryProcessor.orderBy(LoadError.TABLENAME_PROP.get());
    return queryProcessor;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void download()
  {
    // The printer writes into the directory the action provides, and the action zips that
    // directory for download.
    ZipFileDownloadAction action = new ZipFileDownloadAction("LoadErrorInfo");

    action.perform(new DirectoryPopulator()
    {
      public void populate(TDirectory directory) throws IOException
      {
        new LoadErrorsPagePrinter(directory, LoadErrorsHelper.this).print();
      }
    });
  }

}
