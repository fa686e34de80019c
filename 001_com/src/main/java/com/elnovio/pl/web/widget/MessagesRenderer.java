/*
 * Renders a messages widget as a hidden input followed by a span holding the widget's messages.
 * The messages are grouped by where their source sits. On the next request, updateValue turns a
 * non-empty posted value of that input into an ActionEvent. During rendering, calcGroupLabel
 * assigns each message a MessageGroupLabel: null text for the current page, a tab path for cards
 * not shown, lookup destination text, or an empty string for an unknown location. Within a group,
 * messages equivalent for rendering are dropped. The groups are then ordered, given optional
 * subheaders and rendered one message at a time. Widget source caching on the message context is
 * on only while this grouping and rendering runs.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.commons.smoketest.cheatsheet.WebInputDescription;
import com.elnovio.commons.smoketest.cheatsheet.WebMessageDescription;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.ExceptionRenderUtil;
import com.elnovio.pl.web.panel.card.CardWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MessagesRenderer extends WidgetRenderer
{
  /**
   * Inserts a hidden field into the html with value being operation performed.
   */
  protected void renderBegin( RenderContext context, Widget widget )
  {
    String renderId = widget.getRenderId( context );
    Writer out = context.getOut();

    // The input's name and id are the render id, which is the parameter name updateValue later
    // reads.
    HTMLRenderUtil.printStartTag( out, "input",
                                  new String[][]
                                        {
                                          { "type", "hidden" },
                                          { "name", renderId },
                                          { "id", renderId }
                                        } );

    WebInputDescription input = new WebInputDescription( renderId );
    context.addElementDescription( input );

    // The span id is the render id with "_msgs" appended, which keeps it distinct from the hidden
    // input's id.
    HTMLRenderUtil.printStartTag( out, "span", "id", renderId + "_msgs" );
    renderWebMessages( context, (MessagesWidget) widget );
    HTMLRenderUtil.printEndTag( out, "span" );
  }

  public void updateValue( ValueUpdateContext context, Widget widget, Boolean parentEditable )
  {
    // The render id is fetched with a null context here. The lookup depends on it matching the
    // name written in renderBegin.
    String paramValue = context.getParameterValue( widget.getRenderId( null ) );

    // An absent or empty value queues nothing. Otherwise the value becomes the event's parameter,
    // which MessagesWidgetConfig's listener uses to find the message.
    if ( !StringUtils.isEmpty( paramValue ) )
    {
      ActionEvent event = new ActionEvent( widget, false, paramValue );
      context.queueEvent( event );
    }
  }

  private void renderWebMessages( RenderContext renderContext, MessagesWidget messagesWidget )
  {
    // Becomes true once any group has non-empty text, meaning a tab path or a lookup destination.
    // This forces subheaders even when there is only one group.
    boolean hasErrorsOnHiddenPages = false;

    List<MessageGroupLabel> msgGroupLabels = new ArrayList<MessageGroupLabel>();
    // MessageGroupLabel compares text and href by value, so messages that get equal labels share
    // one list.
    Map msgGroups = new HashMap<MessageGroupLabel, List>();
    WebMessageContext messageContext = messagesWidget.getMessageContext();
    // The finally block turns caching off again even if rendering throws.
    messageContext.enableWidgetSourceCaching();
    try
    {
      for ( Iterator messages = messagesWidget.getMessageContext().getMessagesToRender();
            messages.hasNext(); )
      {
        WebMessage message = (WebMessage) messages.next();
        MessageGroupLabel groupLabel =
                calcGroupLabel( message, messagesWidget, renderContext );
        List msgGroup = (List) msgGroups.get( groupLabel );
        if ( msgGroup == null )
        {
          msgGroup = new ArrayList();
          String lableText = groupLabel.getText();
          if ( lableText == null )
          {
            // Current-page groups go to the front. Other groups keep the order in which their
            // first message appeared.
            msgGroupLabels.add( 0, groupLabel );
          }
          else
          {
            msgGroupLabels.add( groupLabel );
            // Empty text marks an unknown location, which does not count as a hidden page.
            if ( lableText.length() > 0 )
            {
              hasErrorsOnHiddenPages = true;
            }
          }
          msgGroups.put( groupLabel, msgGroup );
        }

        // Skips a message when an equivalent one is already in this group, so the group has no
        // visual duplicates.
        if ( !isRenderedByOtherMessage( msgGroup, message ) )
        {
          msgGroup.add( message );
        }
      }


      // Move the first group with an unknown location to the end
      int numGroups = msgGroupLabels.size();
      for ( int i = 0; i < numGroups; i++ )
      {
        MessageGroupLabel groupLabel = msgGroupLabels.get( i );
        String labelText = groupLabel.getText();
        // Only the first empty-text group is moved, and only when it is not already last. The move
        // is a swap, so the former last group takes its slot. For example, [null, "", "A"] becomes
        // [null, "A", ""].
        if ( labelText != null && labelText.length() == 0 && i < numGroups - 1 )
        {
          msgGroupLabels.set( i, msgGroupLabels.get( numGroups - 1 ) );
          msgGroupLabels.set( numGroups - 1, groupLabel );
          break;
        }
      }
      String renderId = messagesWidget.getRenderId( renderContext );
      for ( Iterator it = msgGroupLabels.iterator(); it.hasNext(); )
      {
        MessageGroupLabel groupLabel = (MessageGroupLabel) it.next();
        String groupLabelText = groupLabel.getText();
        // No subheader appears when there are no hidden-page groups and at most one group. For
        // example, messages that are all on the current page render bare. Otherwise, null text
        // gives the current-page caption, empty text gives the unknown-location caption, and any
        // other text is passed as the argument of the on-some-page caption.
        String label =
                ( !hasErrorsOnHiddenPages &&
                  msgGroupLabels.size() <= 1 ) ?
                null :
                ( groupLabelText == null ) ?
                PLDisplayKeys.Java_Validation_Messages_OnCurrentPage.localize() :
                ( groupLabelText.length() == 0 ) ?
                PLDisplayKeys.Java_Validation_Messages_UnknownLocation.localize() :
                PLDisplayKeys.Java_Validation_Messages_OnSomePage.localize( new String[]{ groupLabelText } );
        Writer out = renderContext.getOut();
        if ( !StringUtils.isEmpty( label ) )
        {
          HTMLRenderUtil.openDiv( out, null, "messageSubheader" );
          // The subheader is a link when the group has an href, which is either a tab click script
          // or a message action script, and plain text otherwise.
          if ( !StringUtils.isEmpty( groupLabel.getHref() ) )
          {
            HTMLRenderUtil.printTag( out, "a", "href", groupLabel.getHref(), label );
          }
          else
          {
            renderContext.write( label );
          }

          // Each subheader is also recorded as a WebMessageDescription under the widget's render
          // id.
          WebMessageDescription msgDescription = new WebMessageDescription( renderId );
          msgDescription.setValue( label );
          renderContext.addElementDescription( msgDescription );

          HTMLRenderUtil.closeDiv( out );
        }

        // Messages are rendered in the order they were added to the group.
        for ( Iterator itMsg = ( (List) msgGroups.get( groupLabel ) ).iterator();
              itMsg.hasNext(); )
        {
          WebMessage message = (WebMessage) itMsg.next();
          ExceptionRenderUtil.renderWebError( messagesWidget, renderContext, message, renderId );
        }
      }
    }
    finally
    {
      messageContext.disableWidgetSourceCaching();
    }
  }

  /**
   * Each loop pass searches for a CardWidget ancestor starting from the card found before, so the
   * path is built outward and prepended. For example, a source inside card "Details" within card
   * "Policy" yields "Policy / Details". The href is overwritten at every non-current card, so the
   * outermost one wins. The text is null only when every enclosing card is current.
   */
  private MessageGroupLabel calcGroupLabel( WebMessage message, MessagesWidget messagesWidget, RenderContext context )
  {
    String text;
    String href = null;
    Widget source = message.getSource();
    if ( source != null )
    {
      boolean isCurrent = true;
      StringBuffer buf = null;
      PCFElement parentTab = source;
      while ( ( parentTab = PCFElementFindUtil.findAncestor( parentTab, CardWidget.class ) ) != null )
      {
        CardWidget card = (CardWidget) parentTab;
        if ( !card.isCurrent() )
        {
          isCurrent = false;
          href = "javascript:" + ActionRenderer.getClickJS( card.getCardTabWidget(), context );
        }
        String tabLabel = card.getTitle();
        if ( buf == null )
        {
          buf = new StringBuffer( tabLabel );
        }
        else
        {
          buf.insert( 0, tabLabel + " / " );
        }
      }
      // When isCurrent is false, at least one card was found, so buf is set.
      text = isCurrent ? null : buf.toString();
    }
    else if ( message.hasSourceLookupDestination() )
    {
      text = message.getSourceLookupDestinationText();
      href = getInvokeMessageActionHref( messagesWidget, context, message );
    }
    else
    {
      text = "";
    }
    return new MessageGroupLabel( text, href );
  }

  /**
   * The result is a javascript: URL. It passes the widget's render id and the quoted destination
   * id of the message to getSetAndRefreshJavaScript.
   */
  public static String getInvokeMessageActionHref( MessagesWidget messagesWidget, RenderContext context, WebMessage message )
  {
    return "javascript:" + JavaScriptRenderUtil.getSetAndRefreshJavaScript(
            messagesWidget.getRenderId( context ),
            JavaScriptRenderUtil.stringLiteral( message.getDestinationId() ) );
  }

  /**
   * Linear scan of the group, using isEquivalentForRendering rather than equals.
   */
  private boolean isRenderedByOtherMessage( List msgList, WebMessage message )
  {
    Iterator iterator = msgList.iterator();
    while ( iterator.hasNext() )
    {
      WebMessage webMessage = (WebMessage) iterator.next();
      if ( webMessage.isEquivalentForRendering( message ) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Key for the message groups, with null-safe equals and hashCode over both text and href. Two
   * labels with the same text but different hrefs form separate groups.
   */
  private class MessageGroupLabel
  {
    private final String _text;
    private final String _href;

    public MessageGroupLabel( String text, String href )
    {
      _text = text;
      _href = href;
    }

    public String getText()
    {
      return _text;
    }

    public String getHref()
    {
      return _href;
    }

    public boolean equals( Object o )
    {
      if ( this == o ) return true;
      if ( o == null || getClass() != o.getClass() ) return false;

      final MessageGroupLabel that = (MessageGroupLabel) o;

      if ( _href != null ? !_href.equals( that._href ) : that._href != null ) return false;
      if ( _text != null ? !_text.equals( that._text ) : that._text != null ) return false;

      return true;
    }

    public int hashCode()
    {
      int result = ( _text != null ? _text.hashCode() : 0 );
      result = 29 * result + ( _href != null ? _href.hashCode() : 0 );
      return result;
    }
  }
}
