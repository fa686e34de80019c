/*
 * A tab bar logout link that replaces its confirmation message with a localized unsaved-work
 * warning whenever unsaved work exists, and otherwise uses the inherited message.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.navigation.unsavedwork.UnsavedWork;

import gw.api.locale.DisplayKey;

public class TabBarLogoutWidget<T extends TabBarLinkWidgetConfig> extends TabBarLinkWidget<T>
{
  public TabBarLogoutWidget( T compiledElement ) {
    super( compiledElement );
  }

  @Override
  public String getConfirmMessage() {
    if ( warnBeforeLogout() ) {
      return DisplayKey.get( "Java.Logout.Warning" );
    }
    else {
      return super.getConfirmMessage();
    }
  }

  private boolean warnBeforeLogout()
  {
    return UnsavedWork.exists();
  }
}
