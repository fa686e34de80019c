package gw.api.util;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.validation.ValidationUtilInternal;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.navigation.Forward;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationGroup;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.widget.WebMessage;

import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.api.validation.ValidationExceptionUtil;
import gw.api.validation.ValidationResult;
import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;

import java.util.Collection;
import java.util.Set;

import typekey.ValidationLevel;

/**
 * Utility class to provide support for interacting with the user interface.
 *
 */
@PublishInGosu
public class LocationUtil {

  /**
   * Returns true if current location is in editable mode.
   */
  public static boolean isCurrentLocationEditable() {
    Location location = _getCurrentLocation();
    // False when there is no top location.
    return (location != null) && location.isInEditMode();
  }

  /**
   * Gets the active Wizard widget for the current location group.
   * @return Gets the active Wizard widget for the current location group.  If the current location is not
   * a location group or no active wizard exists for the current location group then this method
   * returns null.
   */
  public static Wizard getActiveWizardInCurrentLocationGroup() {
    // Only the MAIN frame's base location is checked, not the top location.
    Location baseLocation = PLDependencies.getNavigator().getFrame(FrameId.MAIN).getBaseLocation();

    if (baseLocation instanceof LocationGroup) {
      Wizard activeWizard = ((LocationGroup) baseLocation).getActiveWizard();

      if (activeWizard != null) {
        return activeWizard;
      }
    }

    return null;
  }

  private static Location _getCurrentLocation() {
    return PLDependencies.getNavigator().getTopLocation();
  }    

  /**
   * Adds a request scoped message
   *
   * @param message display text
   */
  public static void addRequestScopedInfoMessage(String message){
    addRequestScopedMessage(WebMessage.Severity.INFO, message);
  }

  /**
   * Adds a request scoped message to the warnings bar
   *
   * @param message display text
   */
  public static void addRequestScopedWarningMessage(String message){
    addRequestScopedMessage(WebMessage.Severity.WARNING, message);
  }

  /**
   * Adds a request scoped message to the errors bar
   *
   * @param message display text
   */
  public static void addRequestScopedErrorMessage(String message){
    addRequestScopedMessage(WebMessage.Severity.ERROR, message);
  }

  /**
   * Adds a request scoped message with the given severity to the top location,
   * or to its containing location if the top location is a forward.
   *
   * @param severity level
   * @param message  display text
   */
  private static void addRequestScopedMessage(WebMessage.Severity severity, String message){
    Navigator navigator = PLDependencies.getNavigator(); 
    Location location = navigator.getTopLocation();
    // A Forward that allows go or push receives no message itself. The message goes to its
    // containing location; other locations keep it.
    if(location instanceof Forward && ((Forward)location).isAllowGoOrPush()) {
      location = navigator.getContainingLocation(location);
    }

    // With no location, the message is dropped without an error.
    if (location != null){
      location.getWebMessageContext().addRequestScopeMessage(new WebMessage(location.getScreen(), severity, message));
    }
  }

  /**
   * Checks for unsaved changes in the bundle of the given location and, if any
   * persisted fields were changed, throws a validation exception at load-save level
   * with a warning for each changed field.
   */
  public static void warnUnsavedChanges(pcf.api.Location location) {
    try {
      // Installs a thread-local result that the rejects below accumulate into.
      ValidationUtilInternal.setThreadLocalValidationResult();
      ValidationResult validationResult = ValidationResult.getCurrent();

      Collection<KeyableBean> beans = InternalMethods.asBundleInternal(location.getBundle()).getModifiedBeans();
      for (Object o : beans) {
        KeyableBean bean = (KeyableBean) o;
        // Only beans that can persist to the database are checked.
        if (InternalMethods.asKeyableBeanInternal(bean).canPersistToDatabase()) {
          Set<? extends IEntityPropertyInfo> changedFields = InternalMethods.asKeyableBeanInternal(bean).getChangedFieldsForRow();
          // One load-save warning per changed field that is a database column and not a link.
          // Other changed fields raise nothing.
          changedFields.stream()
              .filter( field -> InternalMethods.asIEntityPropInfoInternal(field).isColumnInDb() && !InternalMethods.asIQueryablePropertyInfoInternal(field).isLink() )
              .forEach( field ->
                validationResult.reject(bean.getID(), null, field.getName(), null, null, ValidationLevel.TC_LOADSAVE,
                DisplayKey.get("Java.Warn.CannotSave"), null)
            );
        }
      }

      // Throws only if a reject was recorded; with no qualifying changes the method returns
      // normally.
      ValidationExceptionUtil.throwEntityValidationExceptionIfNecessary(validationResult, ValidationLevel.TC_LOADSAVE);
    } finally {
      // Runs even when the exception at the check is thrown, so the thread-local result never
      // outlives this call.
      ValidationResult.clearThreadLocalValidationResult();
    }
  }

  private LocationUtil(){
    // prohibit instantiation
  }

  public static boolean hasOwnBundle(pcf.api.Location loc)
  {
    Location location = PCFTypeUtil.getLocationWidget(loc);
    // False when the location widget is missing, has no edit controller, or shares its bundle with
    // its parent.
    return location != null ? location.getEditController() != null && !location.getEditController().sharesBundleWithParent() : false;
  }
}
