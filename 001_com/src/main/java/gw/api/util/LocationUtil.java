/*
 * Lets script and UI code inspect the current screen, post request-scoped messages to it, and
 * check for unsaved edits. Each method looks up the navigator from PLDependencies on every call
 * rather than caching anything. Most helpers use the navigator's top location, but the wizard
 * lookup reads the base location of the main frame. warnUnsavedChanges sets up a thread-local
 * validation result, collects a warning per changed database column, throws if any were recorded,
 * and always clears the thread-local afterwards.
 */
package gw.api.util;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationGroup;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.widget.WebMessage;

import gw.api.validation.ValidationExceptionUtil;
import gw.api.validation.ValidationResult;
import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;
import java.util.Set;

@PublishInGosu
public class LocationUtil {

  @Scriptable(ScriptabilityModifier.UI)
  public static boolean isCurrentLocationEditable() {
    // Returns false when no top location exists, so callers need not handle a missing screen
    // separately.
    final Location location = _getCurrentLocation();
    return location != null && location.isInEditMode();
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static Wizard getActiveWizardInCurrentLocationGroup() {
    // Unlike the other helpers, this reads the base location of the main frame rather than the top
    // location, so a popup on top does not hide the wizard.
    final Location location = PLDependencies.getNavigator().getFrame(FrameId.MAIN).getBaseLocation();
    if (location instanceof LocationGroup) {
      final LocationGroup locationGroup = (LocationGroup) location;
      final Wizard activeWizard = locationGroup.getActiveWizard();
      if (activeWizard != null) {
        return activeWizard;
      }
    }
    return null;
  }

  private static Location _getCurrentLocation() {
    final com.elnovio.pl.web.navigation.Navigator navigator = PLDependencies.getNavigator();
    return navigator.getTopLocation();
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void addRequestScopedInfoMessage(final String message) {
    addRequestScopedMessage(WebMessage.Severity.INFO, message);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void addRequestScopedWarningMessage(final String message) {
    addRequestScopedMessage(WebMessage.Severity.WARNING, message);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void addRequestScopedErrorMessage(final String message) {
    addRequestScopedMessage(WebMessage.Severity.ERROR, message);
  }

  private static void addRequestScopedMessage(final WebMessage.Severity severity, final String message) {
    // With no top location the message is silently dropped instead of failing.
    final Location location = PLDependencies.getNavigator().getTopLocation();
    if (location != null) {
      location.getWebMessageContext().addRequestScopeMessage(new WebMessage(location.getScreen(), severity, message));
    }
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void warnUnsavedChanges(Location location) {
    try {
      // The thread-local must be set before getCurrent, and the finally block clears it even when
      // the throw below fires.
      ValidationResult.setThreadLocalValidationResult();
      ValidationResult validationResult = ValidationResult.getCurrent();

      List beans = location.getBundle().getModifiedBeans();
      for (Object obj : beans) {
        KeyableBean bean = (KeyableBean) obj;
        // persist only non historical and non readonly beans
        if (bean.canPersistToDatabase()) {
          Set<? extends IEntityPropertyInfo> changedFields = bean.getChangedFieldsForRow();
          for (IEntityPropertyInfo field : changedFields) {
            // Only fields backed by a database column that are not links produce a warning, so one
            // bean with three such edits yields three rejections.
            if (((IEntityPropInfoInternal) field).isColumnInDb() && !field.isLink()) {
              // cannot save - set a warning validation result
              validationResult.reject(bean.getId(), null, field.getName(), null, null,
                  ValidationLevel.TC_LOADSAVE.get(), PLDisplayKeys.Java_Warn_CannotSave.localize(), null);
            }
          }
        }
      }

      // Throws only if at least one rejection was recorded at load-save level; an empty bundle
      // returns normally.
      ValidationExceptionUtil.throwEntityValidationExceptionIfNecessary(validationResult,
          ValidationLevel.TC_LOADSAVE.get());
    } finally {
      ValidationResult.clearThreadLocalValidationResult();
    }
  }

  private LocationUtil() {
    //static functions only
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static boolean hasOwnBundle(Location location) {
    //noinspection SimplifiableIfStatement
    if (location == null || location.getEditController() == null) return false;
    // True only when an edit controller exists and keeps its own bundle rather than sharing the
    // parent's.
    return !location.getEditController().sharesBundleWithParent();
  }
}
