/*
 * Columns map names to positions in the order they were first added, and the selected columns are
 * those positions read back in that order.
 */
package com.elnovio.pl.web.print.context;

import com.elnovio.pl.web.print.render.CSVRenderer;

import gw.api.print.PrintSettings;

import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CsvPrintContextImpl extends AbstractPrintContext implements CsvPrintContext
{
  private final LinkedHashMap _columns = new LinkedHashMap();

  public CsvPrintContextImpl( Writer out )
  {
    setPrintSettings( new PrintSettings() );
    setPrintRenderer( new CSVRenderer( this, out ) {} );
  }

  public LinkedHashMap getColumns()
  {
    return _columns;
  }

  public void addColumns( Map columns )
  {
    // A name added again keeps its first place but takes the new position; for example, {A=2} then
    // {A=5} leaves A first with position 5.
    _columns.putAll( columns );
  }

  public List<Integer> getSelectedColumns()
  {
    List<Integer> result = new ArrayList<Integer>();
    for( Object position : _columns.values() )
    {
      result.add( (Integer) position );
    }
    return result;
  }
}
