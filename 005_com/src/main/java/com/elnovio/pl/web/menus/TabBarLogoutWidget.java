package com.elnovio.pl.web.menus;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.locale.DisplayKey;

/**
 * TabBarLogoutWidget Description: The TabBarLogoutWidget is responsible for displaying the "Logout" link and confirmation dialog.
 */
public class TabBarLogoutWidget<T extends TabBarLinkWidgetConfig>
  extends TabBarLinkWidget<T>
{

  public TabBarLogoutWidget(T compiledElement) {
    super(compiledElement);
  }

  /*
   * Returns the logout warning message if the user is logging out with unsaved work.
   * If the user has no unsaved work, then the default confirmationMessage will be used.
   */
  @Override
  public String getConfirmMessage()
  {
    // Checked on every call rather than cached, so the message follows the session's current
    // unsaved state.
    if ( warnBeforeLogout() )
    {
      // When there is unsaved work, the warning text replaces any configured confirmation message.
      return DisplayKey.get( "Java.Logout.Warning" );
    }
    else
    {
      return super.getConfirmMessage();
    }
  }

  /*
   * Returns true if there is any unsaved work in the session
   */
  private boolean warnBeforeLogout()
  {
    //Confirm the logout if there are any locations with unsaved work in the session
    return PLDependencies.getNavigator().hasUnsavedWorkInSession();
  }
}
