package gw.api.web.workspace;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.workspace.Worksheet;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class WorkspaceUtil {

  /**
   * Close the currently active worksheet.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void closeActiveWorksheet() {
    PLDependencies.getNavigator().getWorkspace().closeActiveWorksheet();
  }

  /**
   * Close the worksheet, if it's active, and refresh the top location.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void closeWorksheetIfActiveAndRefreshTop(Location worksheet) {
    if (worksheet instanceof Worksheet) {
      ((Worksheet) worksheet).closeThisWorksheetAndRefreshTopLocation();
    }
  }

  /**
   * Get the currently active worksheet.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Location getActiveWorksheet() {
    return PLDependencies.getNavigator().getWorkspace().getActiveWorksheet();
  }
}
