/*
 * Maps the request URI to an entry point and moves the navigator to it, entering fresh when the
 * main frame has no top location and re-entering otherwise. Re-entry logs out first when the entry
 * point asks for a cleared session. A URI that yields no entry point leaves the navigator
 * untouched.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.auth.LoginHelper;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.EntryPoint;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.NavigatorImpl;
import com.elnovio.pl.web.navigation.page.TemplatePageConfig;
import com.elnovio.pl.web.render.RenderFrame;

/**
 * The login step is responsible for identifying the entry point of the
 * request and establishing the state of the application to match it.
 */
public class LoginStep extends WebLifecycleStep
{
  public void execute(WebRequestInfo requestInfo)
  {
    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    String uniquePageName = NavigatorImpl.getSimpleURI(requestInfo.getRequestWrapper().getRequest());
    PLDependencies.getPCFService();
    EntryPoint epoint = EntryPoint.createEntryPoint(uniquePageName, false);
    if (epoint != null)
    {
      PCFElementConfig locConfig = epoint.getLocationConfig();
      // Only template pages force the main render frame; other location configs leave the frame as
      // it was.
      if (locConfig instanceof TemplatePageConfig)
      {
        // Template pages are rendered in the main frame.
        requestInfo.setFrame(RenderFrame.MAIN_FRAME);
      }
      LocationStack mainStack = navigator.getFrame(FrameId.MAIN);
      if (mainStack.getTopLocation() == null)
      {
        // Both branches end in goStartLocation; they differ only in whether reenter may log out
        // first.
        enterNew(navigator, epoint);
      }
      else
      {
        reenter(requestInfo, navigator, epoint);
      }
    }
  }

  private void enterNew(Navigator navigator, EntryPoint epoint)
  {
    navigator.goStartLocation(epoint);
  }

  private void reenter(WebRequestInfo requestInfo, Navigator navigator, EntryPoint epoint)
  {
    if (epoint.isClearSession())
    {
      LoginHelper.logoutSession(requestInfo, PLDependencies.getLoginManager());
      // Fetched again after logout, so the start location goes to the navigator the session
      // returns now rather than the one held from before.
      navigator = requestInfo.getSession().getNavigator(requestInfo);
    }

    navigator.goStartLocation(epoint);
  }
}
