package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

/**
 * TabBarLogoutWidget Description: The TabBarLogoutWidgetRenderer is responsible for displaying the "Logout" link.
 */
public class TabBarLogoutWidgetRenderer<T extends MenuItemWidget<?>>
  extends TabBarLinkWidgetRenderer<T>
{

  public TabBarLogoutWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  /*
   * Returns the logout element with this widget's id which is used to make the logout call
   */
  @Override
  protected Optional<String> getClickAction()
  {
    Optional<String> originalAction = super.getClickAction();
    // Only the presence of the inherited action matters; its content is replaced.
    if( originalAction.isPresent() )
    {
      // The render id is embedded so the logout call targets this widget, e.g. render id "abc"
      // gives "logout id:abc".
      return Optional.of( "logout id:" + getRenderId() );
    }
    else
    {
      //If the user cannot click on the original, then he cannot log out
      return Optional.empty();
    }
  }
}
