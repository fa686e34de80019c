/*
 * Supplies the consistency checks page. The constructor loads the data model's checks once, and
 * getConsistencyChecks returns all of them or those whose table name contains a given string.
 * download writes the chosen checks into a zip through ConsistencyChecksPagePrinter.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;

import gw.api.database.ConsistencyCheck;
import gw.api.web.AbstractPageHelperImpl;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.cotta.TDirectory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

public class ConsistencyChecksHelper extends AbstractPageHelperImpl {

  private List<ConsistencyCheck> _consistencyCheckList;

  public ConsistencyChecksHelper() {
    super();
    DataModel dm = DatabaseDependencies.getDatabase().getDataModel();
    _consistencyCheckList = dm.getConsistencyChecks();
  }

  /**
   * Returns all consistency checks, or only those whose associated table name
   * contains the given string when it is not blank.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ConsistencyCheck[] getConsistencyChecks(final String likeString) {
    // A null, empty or whitespace-only string returns the whole cached list as an array.
    if (StringUtils.isBlank(likeString)) {
      return _consistencyCheckList.toArray(new ConsistencyCheck[_consistencyCheckList.size()]);
    }
    // Filtering a copy keeps the cached list whole for later calls. Checks without a table are
    // dropped, and the match is case-sensitive, so "Addr" matches "AddressLine" but not "address".
    List checks = new ArrayList(_consistencyCheckList);
    CollectionUtils.filter(checks, new Predicate() {
      public boolean evaluate(Object object) {
        AbstractTable table = ((ConsistencyCheck) object).getAssociatedTable();
        return table != null && table.getName().contains(likeString);
      }
    });
    return (ConsistencyCheck[]) checks.toArray(new ConsistencyCheck[0]);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void download(final List<ConsistencyCheck> checks) {
    ZipFileDownloadAction action = new ZipFileDownloadAction("ConsistencyChecks");
    action.perform(new DirectoryPopulator() {

      public void populate(TDirectory directory) throws IOException {
        // The printer is given exactly the checks passed in, which can differ from the cached
        // list.
        new ConsistencyChecksPagePrinter(checks, directory).print();
      }
    });
  }
}
