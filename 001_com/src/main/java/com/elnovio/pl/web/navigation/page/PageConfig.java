/*
 * Checks a page location's configuration after types are populated, adding each problem to the
 * verification context instead of throwing, so one pass reports them all. Edit-mode flags are
 * checked against canEdit, then the Screen or ScreenRef child, then the parent hierarchy. During
 * the hierarchy check, class names under verification are kept in a ScopedThreadLocal set, so a
 * location met again while its own check is still running is reported as cyclical.
 */
package com.elnovio.pl.web.navigation.page;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.screen.ScreenRefWidgetConfig;
import com.elnovio.pl.web.navigation.screen.ScreenWidgetConfig;
import com.elnovio.util.ScopedThreadLocal;

import java.util.HashSet;
import java.util.Set;

public class PageConfig extends LocationConfig {

    private boolean _alwaysInEditMode;

    public void setAlwaysInEditMode(boolean startAlwaysInEditMode) {

        _alwaysInEditMode = startAlwaysInEditMode;

    }
    public boolean isAlwaysInEditMode() {

        return _alwaysInEditMode;

    }
    protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl vc) {
        super.onVerifyWithTypesPopulated(vc);

        // Null when there is no startInEditMode; the checks compare literal code text, so an
        // expression such as perm.edit counts as neither true nor false.
        String startInEditModeExpr = getStartInEditMode() == null ? null : getStartInEditMode().getCodeString();
        if (isAlwaysInEditMode()) {
            if (!"true".equalsIgnoreCase(startInEditModeExpr)) {
                vc.addError( this,
                    "is marked 'alwaysInEditMode' but 'startInEditMode' is not marked 'true'; please specify 'startInEditMode' true", null);
            }
            if (getCanEdit() == null) {
                vc.addError( this,
                    "is marked 'alwaysInEditMode' but has no 'canEdit' expression; please specify 'canEdit=\"true\"'", null);
            }
        }
        // Anything other than a literal false, expressions included, may start in edit mode, so it
        // needs a canEdit that is not literally false.
        if (getStartInEditMode() != null && !"false".equalsIgnoreCase(startInEditModeExpr)) {
            if (getCanEdit() == null) {
                vc.addError( this,
                    "is marked 'startInEditMode' but has no 'canEdit' expression; please specify 'canEdit=\"true\"'", null);
            } else if ("false".equalsIgnoreCase(getCanEdit().getCodeString())) {
                vc.addError( this,
                    "is marked 'startInEditMode' but has 'canEdit'=\"false\"", null);
            }
        }

        if (getChild(ScreenWidgetConfig.class) == null && getChild(ScreenRefWidgetConfig.class) == null) {
            vc.addError( this, "must have either a Screen or a ScreenRef", null);
        }

        verifyAttachedToApplicationHierarchy(vc);

    }

    private static ScopedThreadLocal<Set<String>> _visitedLocations = new ScopedThreadLocal();

    protected void verifyAttachedToApplicationHierarchy(PCFVerificationContextImpl vc) {

      // Since this is a forward reference, there can be cycles
      if (_visitedLocations.get() == null) {
        _visitedLocations.set(new HashSet<String>());
      }
      // Finding the class already in the set means a caller further up the chain is verifying it.
      // The return sits before the try so that caller keeps its entry.
      if (_visitedLocations.get().contains(getGosuClassName())) {
        vc.addError(this, getId() + " belongs to a cyclical parent hierarchy.", null);
        return;
      }
      _visitedLocations.get().add(getGosuClassName());
      try {

        int numErrors = vc.getNumErrors();

        // make sure our parent heirarchy is correct
        LocationConfig parentConfig = getParentConfig(true);
        // Errors added while resolving the parent already explain the failure, so no
        // missing-parent error is stacked on top of them.
        if (numErrors < vc.getNumErrors()) {
          return;
        }

        if (parentConfig == null) {
          vc.addError(this, "must have a parent or be included in a LocationGroup.", null);
        }
      }
      finally {
        // Keeps the set to the current chain only, so verifying the same class again later on this
        // thread is not taken for a cycle.
        _visitedLocations.get().remove(getGosuClassName());
      }

    }


  public CharSequence getDestinationSuperClassName() {
            return "pcf.api.TargetableDestination";
        }
}
