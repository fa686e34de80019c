/*
 * Brackets the base rendering of an iterator entry so that a list view row context is told where
 * each entry starts and ends: entryStart runs before the superclass begin output and entryEnd
 * after the superclass end output. Other render contexts get plain superclass rendering. On the
 * ext-begin path it also rewrites the request's focus attributes. If this entry matches both the
 * focused render id and the focused parent id, the index becomes the number of rows the context
 * has rendered so far, or the widget's non-empty id when that count is negative. The parent id
 * becomes the view root id.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.listview.ListViewRowRenderContext;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.widget.Widget;

public class IteratorEntryRenderer extends WidgetRenderer {

  protected void renderExtBegin(RenderContext context, Widget widget) {
    if (context instanceof ListViewRowRenderContext) {
      IteratorEntryWidget iteratorEntryWidget = (IteratorEntryWidget) widget;
      ((ListViewRowRenderContext) context).entryStart(iteratorEntryWidget);

      String focusRow = RequestAttributeUtil.getFocusedDataRecordIndex();
      String focusParentId = RequestAttributeUtil.getFocusedRowParentId();
      String widgetId = widget.getRenderId(null);

      if (widgetId.equals(focusRow)) {   // Could have multiple iterator entries with same ID, so check parent's context as well
        String parentFocusId = iteratorEntryWidget.generateFocusId();
        if (focusParentId != null && focusParentId.equals(parentFocusId)) {
          String realParentId = context.getViewRootId();
          int currentlyRenderedRows = ((ListViewRowRenderContext) context).getCurrentNumberOfRenderedRows();
          // A negative row count falls back to the widget's own id; for example, 0 rendered rows
          // still gives the index "0".
          if (currentlyRenderedRows >= 0) {
            RequestAttributeUtil.setFocusedDataRecordIndex(Integer.toString(currentlyRenderedRows));
          } else {
            RequestAttributeUtil.setFocusedDataRecordIndex(widget.getNonEmptyId());
          }
          RequestAttributeUtil.setFocusedRowParentId(realParentId);
        }
      }
    }
    super.renderExtBegin(context, widget);
  }

  protected void renderExtEnd(RenderContext context, Widget widget) {
    // The superclass runs first so entryEnd closes the entry after its end output, mirroring
    // renderExtBegin where entryStart comes before the superclass call.
    super.renderExtEnd(context, widget);
    if (context instanceof ListViewRowRenderContext) {
      ((ListViewRowRenderContext) context).entryEnd((IteratorEntryWidget) widget);
    }
  }

  protected void renderBegin(RenderContext context, Widget widget) {
    if (context instanceof ListViewRowRenderContext) {
      ((ListViewRowRenderContext) context).entryStart((IteratorEntryWidget) widget);
    }
    super.renderBegin(context, widget);
  }

  protected void renderEnd(RenderContext context, Widget widget) {
    super.renderEnd(context, widget);
    if (context instanceof ListViewRowRenderContext) {
      ((ListViewRowRenderContext) context).entryEnd((IteratorEntryWidget) widget);
    }
  }
}
