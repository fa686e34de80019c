package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderWidget;
import com.elnovio.pl.web.iterator.IteratorRenderer;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.IteratorUtils;

public class ListViewIteratorRenderer extends IteratorRenderer {

  /**
   * The transposed state clears the skip-row flag set by ListViewRenderer, and renderEnd sets it
   * back.
   */
  protected void renderBegin( RenderContext context, Widget widget ) {
    super.renderBegin( context, widget );

    //This render context used for rendering cell widgets
    ListViewRowRenderContext lvRenderContext = (ListViewRowRenderContext)context;


    RowIteratorWidget rowIteratorWidget = (RowIteratorWidget)widget;

    //If we're a transposed list view, stop skipping rows: the transposed iterator counts
    // as a raw iterator for the purpose of row suppression.
    if (rowIteratorWidget.isTransposed())
    {
      lvRenderContext.setSkipRow( false );
    }
    //Without a grid layout, apply the list view's compression setting.
    else if ( !rowIteratorWidget.useGridLayout() )
    {
      // Compression only applies to plain lists, not to grid or transposed layouts.
      ListViewWidget listViewWidget = (ListViewWidget)PCFElementFindUtil.findAncestor( widget, ListViewWidget.class );
      lvRenderContext.setCompress( listViewWidget.isCompress() );
    }
  }

  protected void renderChildren( RenderContext context, Widget widget ) {
    RowIteratorWidget rowIteratorWidget = (RowIteratorWidget)widget;
    //Render as grid
    if ( rowIteratorWidget.useGridLayout() ) {
      renderGrid( context, (RowIteratorWidget)widget );
    }
    //Render transposed list instead of a list where columns are row members
    else if ( rowIteratorWidget.isTransposed() ) {
      renderTransposedList( context, (RowIteratorWidget)widget );
    }
    else {
      super.renderChildren( context, widget );
    }
  }

  protected void renderIteratedContent( RenderContext context, Widget widget ) {
    // Always flip the style for an iterator, even if the Rows start with an
    // AlternateRow.
    ListViewRowRenderContext rowContext = (ListViewRowRenderContext) context;
    // Save and restore the flag so that rows outside this iterator keep their own setting.
    boolean allowFlippingStyleClass = rowContext.isAllowFlippingStyleClass();
    rowContext.setAllowFlippingStyleClass( true );
    super.renderIteratedContent( context, widget );
    rowContext.setAllowFlippingStyleClass( allowFlippingStyleClass );
  }

  /**
   * Render the iterator using a grid layout
   */
  private void renderGrid( RenderContext context, RowIteratorWidget lvIterator ) {
    boolean transposed = lvIterator.isTransposed();

    ListViewRowRenderContext rowRenderContext = (ListViewRowRenderContext) context;
    boolean allowFlippingStyleClass = rowRenderContext.isAllowFlippingStyleClass();
    // Grid cells never flip their style. The previous setting is restored at the end.
    rowRenderContext.setAllowFlippingStyleClass( false );

    int numColumns = lvIterator.getNumDataEntriesPerRow();
    // Integer division: 3 columns give 33, so the width is "33%". numColumns must be positive.
    double percentage = 100 / numColumns;
    String width = Math.round( percentage ) + "%";

    Writer out = context.getOut();

    //Transposition inverts grid
    TableRenderUtil.printTableRowStart( out );

    //If we're transposed, print a table and td for inverted grid
    if ( transposed )
    {
      TableRenderUtil.printTableCellStart( out, new String[][] { { "class", "lvgrid" } } );

      TableRenderUtil.printTableStart( out, null, null, null, "0", "0" );
    }

    IteratorEntryWidget[] entries = lvIterator.getEntries();
    // Keeps going past the last entry until the row is full. For example, 7 entries in 3 columns
    // run i to 8 and add 2 blank cells. No entries means no cells.
    for( int i = 0; i < entries.length || i % numColumns != 0; i++ ) {
      // At each column boundary, start a new row, or, when transposed, start a new nested table in
      // a new cell.
      if( i > 0 && i % numColumns == 0 ) {
        if ( transposed )
        {
          TableRenderUtil.printTableEnd( out );
          TableRenderUtil.printTableCellEnd( out );

          TableRenderUtil.printTableCellStart( out, new String[][] { { "class", "lvgrid" } } );

          TableRenderUtil.printTableStart( out, null, null, null, "0", "0" );
        }
        else
        {
          TableRenderUtil.printTableRowEnd( out );
          TableRenderUtil.printTableRowStart( out );
        }
      }

      // When transposed, each entry takes its own row in the nested table, so entries stack down a
      // column.
      if ( transposed )
      {
        TableRenderUtil.printTableRowStart( out );

        TableRenderUtil.printTableCellStart( out, new String[][] { { "class", "lvgrid_inner" } } );
      }
      else
      {
        TableRenderUtil.printTableCellStart( out, new String[][] { { "class", "lvgrid" }, { "width", width } } );
      }
      if( i < entries.length ) {
        renderEntry( rowRenderContext, entries[i] );
      }
      else {
        // Add a dummy character so entry borders are rendered properly.
        context.write( "&nbsp;" );
      }

      TableRenderUtil.printTableCellEnd( out );
      
      if ( transposed )
      {
        TableRenderUtil.printTableRowEnd( out );
      }
    }

    if ( transposed )
    {
      TableRenderUtil.printTableEnd( out );

      TableRenderUtil.printTableCellEnd( out );
    }

    TableRenderUtil.printTableRowEnd( out );

    rowRenderContext.setAllowFlippingStyleClass( allowFlippingStyleClass );
  }

  /**
   * Each collected row becomes one output column, and its i-th cell goes into output row i.
   */
  private void renderTransposedList( RenderContext context, RowIteratorWidget lvIterator )
  {
    //Collect row x column child cells
    ListViewWidget listView = (ListViewWidget)PCFElementFindUtil.findAncestor( lvIterator, ListViewWidget.class );

    // Find all rows in the non-nested part of the List View.  Do not consider rows nested
    // deeper under iterators. Starting at listView finds descendents in the header, etc.
    List<RowWidget> rows = new ArrayList<RowWidget>();
    List rowWidgets = PCFElementFindUtil.findNonNestedDescendents( listView, PCFElementByClassCriteria.ROW_OR_ROW_ITERATOR_WIDGET );
    for (Object rowWidget : rowWidgets) {
      if (rowWidget instanceof RowWidget) {
        rows.add((RowWidget) rowWidget);
        // Row iterators contain rows in their header and footer
      } else if (rowWidget == lvIterator) {
        // Header, then iterated content, then footer, so the columns appear in that order.
        Iterator iterator = IteratorUtils.chainedIterator( new Iterator[] {
                lvIterator.iterateChildrenByType(IteratorHeaderWidget.class),
                lvIterator.iterateChildren(new PCFElementFindCriteria() {
                  public boolean isMatch(PCFElement pcfElement) {
                    return pcfElement instanceof Widget && IteratorWidget.isIteratedContent(pcfElement);
                  }
                }),
                lvIterator.iterateChildrenByType(IteratorFooterWidget.class) } );
        while (iterator.hasNext()) {
          PCFElement child = (PCFElement) iterator.next();
          for (Iterator<RowWidget> it = child.iterateChildren(PCFElementByClassCriteria.ROW_WIDGET); it.hasNext();) {
            rows.add(it.next());
          }
        }
      }
    }

    //What we really have here is a set of tables representing a row per each <Row> nested in the <RowIterator>
    // and a grid representing a single column per entry.
    List[] cellLists = new List[rows.size()];
    int numCols = 0;
    // The longest row sets the output row count; shorter rows emit no cell where they run out.
    for (int i = 0; i < rows.size(); i++) {
      RowWidget row = rows.get(i);
      List cells = row.getCells();
      cellLists[i] = cells;
      if (cells.size() > numCols) {
        numCols = cells.size();
      }
    }

    boolean flipRowStyle = lvIterator.isAlternateEntryStyle();

    ListViewWidget listViewWidget = (ListViewWidget)PCFElementFindUtil.findAncestor( lvIterator, ListViewWidget.class );
    boolean isCompressed = listViewWidget.isCompress();

    ListViewRowRenderContext rowRenderContext = (ListViewRowRenderContext) context;
    boolean allowFlippingStyleClass = rowRenderContext.isAllowFlippingStyleClass();
    rowRenderContext.setAllowFlippingStyleClass( true );

    //Transposition inverts grid
    for(int i = 0; i < numCols; i++) {
      //Row style always flips in a transposition
      rowRenderContext.rowBegin( flipRowStyle, false, 0 );
      // Passing a null row takes the style from the render context's current row state.
      TableRenderUtil.printTableRowStart( context.getOut(), rowRenderContext.getStyleClass( (RowWidget)null ),  null );

      for (int j = 0; j < cellLists.length; j++) {
        List cellList = cellLists[j];
        if (i < cellList.size()) {
          Widget cell = (Widget) cellList.get(i);
          // In compressed mode only the last cell of each output row expands.
          rowRenderContext.setExpandCell( isCompressed && j == cellLists.length - 1);
          cell.render( rowRenderContext );
        }
      }

      rowRenderContext.rowEnd();
      TableRenderUtil.printTableRowEnd( context.getOut() );
    }

    rowRenderContext.setAllowFlippingStyleClass( allowFlippingStyleClass );
  }

  /**
   * Each entry is wrapped in its own table with no padding or spacing.
   */
  private void renderEntry( ListViewRowRenderContext rowRenderContext, IteratorEntryWidget entry ) {
    Writer out = rowRenderContext.getOut();
    TableRenderUtil.printTableStart( out, new String[][]{{"cellpadding", "0"}, {"cellspacing", "0"}} );
    entry.render( rowRenderContext );
    TableRenderUtil.printTableEnd( out );
  }

  protected void renderEnd( RenderContext context, Widget widget ) {
    super.renderEnd( context, widget );

    // Back to skipping rows for the rest of a transposed list view, matching the state set before
    // rendering children.
    if ( ((RowIteratorWidget)widget).isTransposed() )
    {
      ((ListViewRowRenderContext)context).setSkipRow( true );
    }
  }
}
