package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.widget.WebMessageContext;

/**
 * A subclass of Worksheet that is used for holding location-scoped messages.
 * This worksheet will be in scope if the parents WebMessageContext has messages to render.
 */
public class WebMessageWorksheet extends Worksheet
  {
  public WebMessageWorksheet( WorksheetConfig compiledElement )
    {
    super( compiledElement );
    }

  @Override
  public boolean inScope( Location location )
    {
    // The base scope rules apply first. After that, the worksheet is only in scope while the
    // parent message context still has messages to render.
    if( !super.inScope( location ) )
      {
      return false;
      }
    else
      {
      WebMessageContext upperScopeMsgContext = location.getParentWebMessageContext();
      return upperScopeMsgContext != null &&
             upperScopeMsgContext.getMessagesToRender().hasNext();
      }
    }

  @Override
  public void onPreCancel()
    {
    super.onPreCancel();

    // once messages have been cancelled they will not be re-displayed.
    // see WebMessageWorksheet#inScope when looking for messages to display.
    WebMessageContext parentWebMessageContext = PLDependencies.getNavigator().getFrame( FrameId.MAIN ).getTopLocation().getParentWebMessageContext();
    // Messages are cleared on the MAIN frame's top location, which makes inScope return false for
    // that location afterwards.
    if( parentWebMessageContext != null )
      {
      parentWebMessageContext.clearMessages();
      }
    }
  }
