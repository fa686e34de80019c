package com.elnovio.pl.web.value;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.smoketest.cheatsheet.WebInputDescription;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.AJAXResponseUtil;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONObject;

/**
 * Editable and read-only modes render the same progress display, and no link is ever rendered.
 */
public class ProgressValueRenderer extends ValueRenderer
{
  @Override
  protected void renderEditableItem( RenderContext context, ValueWidget value )
  {
    renderItem( context, (ProgressValueWidget) value );
  }

  @Override
  protected void renderReadOnlyItem( RenderContext context, ValueWidget value, boolean asLink )
  {
    renderItem( context, (ProgressValueWidget) value );
  }

  private void renderItem( RenderContext context, ProgressValueWidget progressValue )
  {
    // When this widget is the root of the render, the response body is the bare JSON. Otherwise a
    // placeholder span is written and the JSON is passed to a delayed script call.
    if( progressValue.isRootWidgetToRender( context ) )
    {
      context.write( getProgressInfoAsJSON( context, progressValue ).toString() );
    }
    else
    {
      // Open and close a span tag that will be replaced with new content.
      // The configuration on the client side will "know" to look for the
      // span tag when looking to update the display.
      Writer out = context.getOut();
      HTMLRenderUtil.printStartTag( out, "span", "id", progressValue.getRenderId( context ) );
      HTMLRenderUtil.printEndTag( out, "span" );

      // Issue a Progress.updateProgress() function call as delayed JS Script to
      // set the progress's status and percentage.
      context.writeDelayed( "Progress.updateProgress(" );
      context.writeDelayed( getProgressInfoAsJSON( context, progressValue ).toString() );
      context.writeDelayed( ");" );
    }
  }

  private JSONObject getProgressInfoAsJSON( RenderContext context, ProgressValueWidget progressValue )
  {
    int percentageCompleted = progressValue.getProgressPercentage();
    // Only values above 100 are clamped; values below 0 pass through unchanged. For example, 130
    // is sent as 100.
    if( percentageCompleted > 100 )
    {
      // if the entity returned a value over 100 we don't want to display it, it's the same as 100 anyway
      percentageCompleted = 100;
    }
    JSONObject jsonObj = new JSONObject();
    Widget containterToRefresh = null;
    // only look for container to refresh if this progress is the one directly targeted by the origin
    // (not by one of its parent widgets)
    if( progressValue.isRootWidgetToRender( context ) && percentageCompleted >= 100 )
    {
      // progress is complete: look for container to refresh
      containterToRefresh = progressValue.getContainerToRefresh();
    }

    if( containterToRefresh != null )
    {
      KeyableBean beanToRefresh = containterToRefresh.getBeanToRefreshOnProgressComplete();
      // The bean is refreshed in the bundle before the container is rendered, so the rendered
      // content reflects the reloaded bean.
      if( beanToRefresh != null )
      {
        ((EntityBundleImpl)progressValue.getLocation().getBundle()).refreshBeans( CollectionUtil.asList(beanToRefresh) );
      }

      // refresh container if there is one: return JSON that will instruct the client to refresh the indicated container
      jsonObj.put( "refreshContainerId", containterToRefresh.getRenderId( context ) );
      // The container's HTML goes under "content" and its deferred script under "delayedJS" in the
      // same JSON object.
      renderViewRootAsJSON( context, containterToRefresh, jsonObj, "content", "delayedJS" );
      if( !containterToRefresh.isIncludeSelfWhenRendersAsViewRoot() )
      {
        // the widget we are refreshing should not be replaced (like cards, which render their container tag and
        // should in turn replace their content), so tell the client this
        jsonObj.put( "refreshChildrenOnly", "true" );
      }
    }
    else
    {
      // no container to refresh: simply return the computed percentage completed (this will let the client update the percentage (and animation)
      // with the new percentage value
      String renderId = progressValue.getRenderId( context );
      // Id and status are HTML-escaped before being placed in the JSON.
      jsonObj.put( "id", HTMLRenderUtil.escape( renderId ) );
      String status = progressValue.getProgressStatus();
      jsonObj.put( "status", HTMLRenderUtil.escape( status ) );

      boolean hasActionOnComplete = progressValue.hasActionOnComplete();
      if( hasActionOnComplete )
      {
        // "sync" tells the client an action is attached to completion.
        jsonObj.put( "sync", true );
      }
      jsonObj.put( "percentage", percentageCompleted );
      if( progressValue.isHideAnimation() )
      {
        jsonObj.put( "hideAnimation", true );
      }

      // The element description records the clamped percentage as its value and the status as its
      // user value. Its label comes from the nearest InputWidget ancestor, falling back to the
      // nearest CellWidget.
      WebInputDescription description = new WebInputDescription( renderId );
      description.setValue( Integer.toString( percentageCompleted ) );
      description.setUserValue( status );
      description.setEditable( false );
      InputWidget inputAncestor = PCFElementFindUtil.findAncestor( progressValue, InputWidget.class );
      if( inputAncestor != null )
      {
        description.setLabel( inputAncestor.getLabel() );
      }
      else
      {
        CellWidget cellAncestor = PCFElementFindUtil.findAncestor( progressValue, CellWidget.class );
        if( cellAncestor != null )
        {
          description.setLabel( cellAncestor.getLabel() );
        }
      }
      if( hasActionOnComplete )
      {
        description.setAction( "act" );
      }
      context.addElementDescription( description );
    }
    return jsonObj;
  }

  private void renderViewRootAsJSON( RenderContext context, Widget viewRootWidget, JSONObject jsonObj, String contentAttr, String jsAttr )
  {
    StringWriter htmlWriter = new StringWriter();
    StringWriter jsWriter = new StringWriter();

    AJAXResponseUtil.renderViewRootToBuffer( context, viewRootWidget, htmlWriter, jsWriter );

    jsonObj.put( contentAttr, htmlWriter.getBuffer().toString() );
    jsonObj.put( jsAttr, jsWriter.getBuffer().toString() );
  }

  @Override
  protected boolean isLinkNeeded( ValueWidget value, RenderContext context )
  {
    return false;
  }
}
