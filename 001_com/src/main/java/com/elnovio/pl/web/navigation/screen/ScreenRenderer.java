/*
 * Renders a screen as a div holding its title bar, its other children and, if one asks for it, a
 * second copy of a toolbar at the bottom. During value updates it also turns the client event
 * source into queued events. updateValue runs before rendering. renderBegin, renderChildren and
 * renderEnd then open the div, write the content and close the div. State passes through
 * RequestAttributeUtil request attributes (active scope id, scroll restore flag, focus, scroll
 * positions), which TopLevelRenderer's script footer reads later in the same request.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.internaltools.EditCurrentPageEvent;
import com.elnovio.pl.web.internaltools.ReloadPCFEvent;
import com.elnovio.pl.web.internaltools.smoketest.SmokeTestDisabledEvent;
import com.elnovio.pl.web.internaltools.smoketest.SmokeTestSucceededEvent;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.back.BackEvent;
import com.elnovio.pl.web.panel.title.TitleBarWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class ScreenRenderer extends WidgetRenderer {
  private static final String BACK_EVENT = "_back_";
  private static final String RELOAD_PCF_EVENT = "_reloadPCF_";
  private static final String EDIT_CURRENT_PCF_FILE = "_editCurrentPage_";
  private static final String SMOKE_TEST_SUCCESS_EVENT = "SMOKE TEST SUCCESS";
  private static final String SMOKE_TEST_DISABLED_EVENT = "SMOKE TEST DISABLED";

  @Override
  public void updateValue(ValueUpdateContext context, Widget widget, Boolean parentEditable) {
    super.updateValue(context, widget, parentEditable);

    // Reference comparison: only the screen owned by the navigator's topmost location reacts, so
    // screens lower in the location stack never queue events or record focus.
    if (PLDependencies.getNavigator().getTopLocation() == widget.getLocation()) {
      if (widget.getLocation().getWindow() == FrameId.MAIN) {
        String eventSource = context.getHttpEventInfo().getEventSource();
        // A null or empty event source queues nothing, and an unmatched source is ignored.
        if (!StringUtils.isEmpty(eventSource)) {
          if (BACK_EVENT.equals(eventSource)) {
            context.queueEvent(new BackEvent(widget));
          } else if (RELOAD_PCF_EVENT.equals(eventSource)) {
            context.queueEvent(new ReloadPCFEvent(widget));
          } else if (EDIT_CURRENT_PCF_FILE.equals(eventSource)) {
            context.queueEvent(new EditCurrentPageEvent(widget));
          } else if (SMOKE_TEST_SUCCESS_EVENT.equals(eventSource)) {
            // The cast assumes the widget is a ScreenWidget; any other widget would throw
            // ClassCastException here.
            context.queueEvent(new SmokeTestSucceededEvent((ScreenWidget) widget));
          } else if (SMOKE_TEST_DISABLED_EVENT.equals(eventSource)) {
            context.queueEvent(new SmokeTestDisabledEvent((ScreenWidget) widget));
          } else if ("_refresh_".equals(eventSource)) {
            // A refresh queues no event; it only sets the flag that makes the footer write
            // __restoreScrollPosition = true.
            RequestAttributeUtil.setRestoreClientScrollPosition();
          }
        }
      }

      // Focus and scroll positions are stored for the top location's screen in any frame and
      // whether or not an event arrived.
      RequestAttributeUtil.setFocusedRenderId(context.getParameterValue("objFocusId"));
      RequestAttributeUtil.setScrollPositions(context.getParameterValue("scrollPositions"));
    }

  }

  @Override
  protected void renderBegin(RenderContext context, Widget widget) {
    ScreenWidget screenWidget = (ScreenWidget) widget;
    String renderId = screenWidget.getScopeId();
    // Only the active scope records its id; the footer later writes it as __activeScopeId.
    if (screenWidget.isActiveScope()) {
      RequestAttributeUtil.setActiveScopeRenderId(renderId);
    }

    HTMLRenderUtil.openDiv(context.getOut(), renderId, "content");
  }

  @Override
  protected void renderChildren(RenderContext context, Widget widget) {
    ScreenWidget screen = (ScreenWidget) widget;
    TitleBarWidget titleBar = screen.getTitleBar();
    // The title bar is always written first, whatever its place among the children; the loop below
    // skips TitleBarWidget children so it is not written twice.
    titleBar.render(context);

    ToolbarWidget reflectedToolbar = null;
    for (Iterator content = screen.iterateChildrenByType(Widget.class); content.hasNext();) {
      Widget contentWidget = (Widget) content.next();
      if (!(contentWidget instanceof TitleBarWidget)) {
        contentWidget.render(context);
        // Only the first toolbar with isReflectOnBottom is kept. For example, children [toolbar A
        // (reflect), toolbar B (reflect), panel] render as title, A, B, panel, then A again.
        if (contentWidget instanceof ToolbarWidget && reflectedToolbar == null) {
          if (((ToolbarWidget) contentWidget).isReflectOnBottom()) {
            reflectedToolbar = (ToolbarWidget) contentWidget;
          }
        }
      }
    }

    if (reflectedToolbar != null) {
      // The kept toolbar is rendered a second time after all content, through a context whose
      // isReflectedToolbar returns true.
      reflectedToolbar.render(new TopLevelRenderer.ReflectedToolbarRenderContext(context));
    }
  }

  @Override
  protected void renderEnd(RenderContext context, Widget widget) {
    // Closes the div opened in renderBegin, so the two must stay paired.
    HTMLRenderUtil.closeDiv(context.getOut());
  }

}
