/*
 * Verifies popup locations. It runs the page checks, rejects an afterCommit whose text contains
 * CurrentLocation in any letter case, then requires the Popup id suffix and checks the return
 * type. The hierarchy check is emptied, so a popup needs no parent or LocationGroup.
 */
package com.elnovio.pl.web.navigation.page;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.navigation.LocationConfig;

import gw.api.util.StringUtil;

public class PopupConfig extends PageConfig {

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl vc) {

    super.onVerifyWithTypesPopulated(vc);

    BaseMethodCall afterCommit = getAfterCommit();
    if (afterCommit != null) {
      String str = afterCommit.getCodeString();
      if (StringUtil.containsIgnoreCase(str, LocationConfig.CURRENT_LOCATION_SYM.toString())) {
        vc.addError(this, "Cannot use 'CurrentLocation' in afterCommit.  Use 'TopLocation' instead.", null);
      }
    }
    verifySuffix();
    verifyReturnType();
  }

  /**
   * Overrides PageConfig's check, which otherwise reports a missing parent and tracks cycles.
   */
  protected void verifyAttachedToApplicationHierarchy(PCFVerificationContextImpl vc) {

    // popups do not need to be attached to the application
  }

  protected void verifySuffix() {
    verifyIdSuffix("Popup");
  }

  protected String getIdSuffix() {
    return "Popup";
  }

  public CharSequence getDestinationSuperClassName() {
            return "pcf.api.Destination";
        }
}
