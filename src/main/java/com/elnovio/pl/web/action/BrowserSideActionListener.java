package com.elnovio.pl.web.action;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;
import com.elnovio.util.ClassUtil;

/**
 * The base class for browser-side action listeners
 */
public abstract class BrowserSideActionListener extends AbstractActionListener
{
  /**
   * Subclasses provide the browser-side script through getJavascript.
   */
  protected BrowserSideActionListener()
  {
  }

  /**
   * get the Javascript string for an action.
   */
  public abstract String getJavascript( PCFElement element );

  /**
   * Server side execution of browser-side actionlisteners is not supported; this always throws an
   * {@link OnlySupportedInBrowserException}.
   */
  public void onAction( SymbolProviderElement element, WidgetEvent e )
  {
    // Any server-side dispatch to a browser-only listener ends here. The class name is included to
    // identify the offending listener type.
    throw new OnlySupportedInBrowserException( "Cannot invoke ActionListeners of type \""+
                                               ClassUtil.getClassNameNoPackage( getClass() ) +
                                               "\" on the server side" );
  }
}
