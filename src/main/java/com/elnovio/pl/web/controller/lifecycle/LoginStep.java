/*
 * Turns a request aimed at an entry point URL into navigation to that entry's start location.
 * Requests whose URI yields no entry point leave the navigator untouched. If the main frame
 * already shows a location and the entry asks for a cleared session, the session is logged out
 * first.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.auth.LoginHelper;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.EntryPoint;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.NavigatorImpl;

public class LoginStep extends WebLifecycleStep {

  @Override
  public void execute(WebRequestInfo requestInfo) {
    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);

    String uri = NavigatorImpl.getSimpleURI(requestInfo.getRequestWrapper().getRequest());
    EntryPoint entry = EntryPoint.createEntryPoint(uri, false);

    if (entry != null) {
      // An empty main frame means the user has not entered the application yet, so the entry is
      // taken directly.
      if (navigator.getFrame(FrameId.MAIN).getTopLocation() == null) {
        enterNew(navigator, entry);
      }
      else {
        reenter(requestInfo, navigator, entry);
      }
    }
  }

  private void enterNew(Navigator navigator, EntryPoint entry) {
    navigator.goStartLocation(entry);
  }

  /**
   * Both paths end in goStartLocation; re-entering only differs when the entry clears the session.
   */
  private void reenter(WebRequestInfo requestInfo, Navigator navigator, EntryPoint entry) {
    if (entry.isClearSession()) {
      LoginHelper.logoutSession(requestInfo, PLDependencies.getLoginManager(), true);
      // Fetched again so the start location is set on the navigator the session returns after
      // logout, not on the one taken before it.
      navigator = requestInfo.getSession().getNavigator(requestInfo);
    }
    navigator.goStartLocation(entry);
  }
}
