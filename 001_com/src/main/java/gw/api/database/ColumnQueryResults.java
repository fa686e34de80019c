/*
 * Runs a column select through a query processor and iterates its rows. A block, when given, maps
 * each row to a result; otherwise rows pass through unchanged.
 */
package gw.api.database;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.impl.DelegatingResultSet;

import gw.lang.parser.IBlockSymbol;

import java.util.Iterator;
import java.util.List;

class ColumnQueryResults<QT extends KeyableBean, RT> extends DelegatingResultSet<QT, RT>
{
  private IBlockSymbol _block;

  ColumnQueryResults( DBQueryProcessor processor, List<QueryColumnBeanPath> columns, IBlockSymbol block )
  {
    // The column list is copied into an array because select takes its column paths as an array.
    super( processor.select( columns.toArray( new QueryColumnBeanPath[columns.size()] ) ) );
    _block = block;
  }

  ColumnQueryResults( IQueryBeanResult processor )
  {
    super( processor );
    // No block is set here, so iterators from this constructor return the processor's rows as they
    // are.
    processor.setCacheControl( BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE );
    _block = null;
  }

  public Iterator<RT> iterator( final int startRow )
  {
    return new Iterator<RT>()
    {
      // Each call opens a fresh processor iterator at startRow, so separate iterators keep
      // separate positions.
      Iterator _it = getProcessor().iterator( startRow );

      public boolean hasNext()
      {
        return _it.hasNext();
      }

      public RT next()
      {
        if( _block != null )
        {
          QueryRow row = (QueryRow) _it.next();
          // The row is pushed for the block to read and popped in finally, so the stack stays
          // balanced even when the block throws.
          QueryColumnParser.pushRow( row );
          try
          {
            // The block is invoked with a single null argument.
            return (RT) _block.invoke( new Object[]{null} );
          }
          finally
          {
            QueryColumnParser.popRow();
          }
        }
        else
        {
          return (RT) _it.next();
        }
      }

      public void remove()
      {
        _it.remove();
      }
    };
  }
}
