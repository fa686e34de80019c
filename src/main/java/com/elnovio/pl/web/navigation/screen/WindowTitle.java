package com.elnovio.pl.web.navigation.screen;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;

import entity.User;

import gw.api.locale.DisplayKey;

import typekey.VacationStatusType;

/**
 * Calculates window titles based on configuration and screen content.
 */
public class WindowTitle
{
  /**
   * Joins version, app name, user and location title with single spaces, skipping the null parts.
   * For example, outside dev and test mode with no user, only the app name and the location title
   * remain.
   */
  public static String get()
  {
    return Joiner.on(" ")
      .skipNulls()
      .join(getVersionInfo(), getAppName(), getUserNameAndVacationStatus(), getLocationBrowserTitle());
  }

  /**
   * Returns the name of App Verison if cluster is in dev or test mode.
   *
   * @return The App version
   */
  private static String getVersionInfo()
  {
    String appVersion = InitTab.getInstance().getServerVersion().getAppVersion();
    // Only dev and test mode get a version label. Any other mode returns null, which get() drops.
    if (PLDependencies.getServerMode().isDev()) {
      return DisplayKey.get("Java.ServerMode.Label.Dev", appVersion);
    }
    if (PLDependencies.getServerMode().isTest()) {
      return DisplayKey.get("Java.ServerMode.Label.Test", appVersion);
    }
    return null;
  }

  /**
   * Returns name of Application
   *
   * @return The App name
   */
  private static String getAppName()
  {
    return DisplayKey.get("Web.Login");
  }

  /**
   * Returns name of User and Vactation Status
   *
   * @return String containing the User Name and Vacation Status
   */
  private static String getUserNameAndVacationStatus()
  {

    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();

    if (currentUser != null) {
      StringBuilder sb = new StringBuilder();
      sb.append("(");
      // Inactive users are shown with the same on-vacation label as users on vacation.
      if (VacationStatusType.TC_ONVACATION.equals(currentUser.getVacationStatus()) || VacationStatusType.TC_INACTIVE.equals(currentUser.getVacationStatus())) {
        sb.append(DisplayKey.get("JSP.Title.OnVacation", currentUser.getDisplayName()));
      } else {
        sb.append(currentUser.getDisplayName());
      }
      sb.append(")");
      return sb.toString();
    }

    return null;
  }

  /**
   * Returns the title of the top Location of the Main Frame
   *
   * @return String containing the location title
   */
  private static String getLocationBrowserTitle()
  {
    Navigator navigator = PLDependencies.getNavigator();

    if (navigator != null) {
      LocationStack locationStack = navigator.getFrame(FrameId.MAIN);
      if (locationStack != null) {
        Location location = locationStack.getTopLocation();
        if (location != null) {
          // The browser title is preferred, and an empty one counts as absent. The plain title is
          // the fallback and is also turned into null when empty, so get() skips it.
          final String title = Strings.emptyToNull(location.getBrowserTitle());
          if (title != null) {
            return title;
          } else {
            return Strings.emptyToNull(location.getTitle());
          }
        }
      }
    }
    return null;
  }

  private WindowTitle()
  {
  }
}
