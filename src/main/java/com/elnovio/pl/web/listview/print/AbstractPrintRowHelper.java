package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Package: web.listview.print
 *
 * Interface class used by print processing of a view to handle
 * a row element, which is either a row or a rowset ref.
 */
public abstract class AbstractPrintRowHelper
{
   /**
    * Subclasses downcast this through getRowContent to the widget type their constructor accepts.
    */
   Widget _rowContentWidget = null;

   AbstractPrintRowHelper( Widget rowContentWidget ) 
   {
       super();
       _rowContentWidget = rowContentWidget;
   }

   /**
    * Print the contents of this row.
    */
   public abstract boolean print( PdfPrintContext printContext ) throws IOException;

   /**
    * Write the row to a CSV sheet
    */
   public abstract void print( CsvPrintContext printContext ) throws IOException;

   /**
    * Getter that returns the wrapped row or rowsetref
    */
   public Widget getRowContent()
   {
      return _rowContentWidget;
   }

   /**
    * True if this row uses alternate coloring.
    */
   public abstract boolean isAlternateStyle();

   /**
    * The number of "cells" per row, counting colspan.
    */
   public abstract int getCellsPerRow( PdfPrintContext printContext );

   /**
    * Return a lsit of cells contained in this row.  RowSetRef rows do not return anything!
    */
   public List getCells()
   {
      // This is a shared immutable empty list, so callers must not add to it. PrintRowSetRefHelper
      // overrides this and returns null instead.
      return Collections.EMPTY_LIST;
   }
}
