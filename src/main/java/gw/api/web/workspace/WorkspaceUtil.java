/*
 * Static helpers that close or return the navigator workspace's active worksheet, and close the
 * worksheet behind a given location when it is one.
 */
package gw.api.web.workspace;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.navigation.workspace.Worksheet;

import gw.lang.PublishInGosu;

import pcf.api.Location;

@PublishInGosu
public class WorkspaceUtil {
  public static void closeActiveWorksheet() {
    PLDependencies.getNavigator().getWorkspace().closeActiveWorksheet();
  }

  public static void closeWorksheetIfActiveAndRefreshTop(pcf.api.Location location) {
    com.elnovio.pl.web.navigation.Location worksheet = PCFTypeUtil.getLocationWidget(location);
    // Locations whose widget is not a worksheet, including a null widget, are ignored rather than
    // cast.
    if (worksheet instanceof Worksheet) {
      ((Worksheet) worksheet).closeThisWorksheetAndRefreshTopLocation();
    }
  }

  public static pcf.api.Location getActiveWorksheet() {
    return PLDependencies.getNavigator().getWorkspace().getActiveWorksheet();
  }
}
