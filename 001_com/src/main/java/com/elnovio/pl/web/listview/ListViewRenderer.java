package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.panel.Panel;
import com.elnovio.pl.web.panel.PanelRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import org.apache.commons.lang.StringUtils;

public class ListViewRenderer extends PanelRenderer {
  public ListViewRenderer() {
  }

  public void renderBegin( RenderContext context, Widget widget ) {
    super.renderBegin( context, widget );

    String borderStyle = getPanelBorderStyle( (Panel)widget );

    ListViewWidget listView = (ListViewWidget)widget;

    if (listView.isRowIteratorEmpty()) {
      // An empty row iterator adds the "emptylv" class to the border style.
      borderStyle = borderStyle + " emptylv";
    }
    final boolean cellNavOnEnter = listView.isCellNavOnEnter();
    // Cell navigation wins over row navigation, so at most one of the two flags is set.
    final boolean rowNavOnEnter = !cellNavOnEnter && listView.isRowNavOnEnter();
    final boolean quickAdd = listView.isQuickAddOnEnter();

    HTMLRenderUtil.printStartTag( context.getOut(), "table", new String[][]{
      {"id", widget.getRenderId( context )},
      {"class", StringUtils.isEmpty( borderStyle ) ? "lv" : "lv " + borderStyle},
      {"border", "0"},
      {"cellspacing", "0"},
      {"cellpadding", "0"},
      {"quickAddOnEnter", quickAdd ? Boolean.TRUE.toString() : null},
      {"cellNavOnEnter", cellNavOnEnter ? Boolean.TRUE.toString() : null},
      {"rowNavOnEnter", rowNavOnEnter ? Boolean.TRUE.toString() : null}
    });
  }

  protected void renderChildren( RenderContext context, Widget widget ) {
    // Each list view render gets a fresh row context, so row state does not carry over from an
    // enclosing list view.
    ListViewRowRenderContext lvRenderContext= new ListViewRowRenderContext( context, true );

    //We need this *here* now because we need to know the suppression status of a newly added row.
    // The problem *there* is that listview renderers are recursive, rows and headers print their
    // start tags, and then they render their children. Interestingly, in this case, the children
    // includes *more* rows! So we need to set the skip-state based on transposition *prior* to
    // rendering any children for a transposed list view.
    lvRenderContext.setSkipRow( ((ListViewWidget)widget).isTransposed() );
    super.renderChildren( lvRenderContext, widget );
  }

  public void renderEnd(RenderContext context, Widget widget) {
    // Closes the table opened in renderBegin before the panel finishes.
    TableRenderUtil.printTableEnd(context.getOut());
    super.renderEnd( context, widget );
  }
}
