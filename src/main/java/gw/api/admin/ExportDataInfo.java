/*
 * Gosu-facing holder for the export data set the admin screen has chosen. It starts with the set
 * named "admin" from the export data set factory, and a caller can replace it through the setter.
 * getAvailableDataSets lists every set the factory knows, so a caller can offer them as choices.
 */
package gw.api.admin;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.ExportDataSet;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu
public class ExportDataInfo
{
    /**
     * Runs at construction, so every new instance asks the factory for the "admin" set before
     * setDataSet can change it.
     */
    private ExportDataSet _dataSet = PLDependencies.getExportDataSetFactory().getExportDataSet("admin");

  @Scriptable ( ScriptabilityModifier.ALL )
    public ExportDataInfo()
    {

    }

  @Scriptable ( ScriptabilityModifier.ALL )
    public ExportDataSet getDataSet()
    {
        return _dataSet;
    }

  @Scriptable ( ScriptabilityModifier.ALL )
    public void setDataSet(ExportDataSet dataSet)
    {
        _dataSet = dataSet;
    }

  /**
   * Asks the factory again on each call and returns its raw List without copying it.
   */
  @Scriptable ( ScriptabilityModifier.ALL )
    public List getAvailableDataSets()
    {
        return PLDependencies.getExportDataSetFactory().getAllDataSets();
    }
}
