/*
 * Wraps a required filter with an optional cache key and label handle; the shorter constructors
 * pass null for whichever is omitted.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;

import gw.api.filters.IFilter;
import gw.pl.util.ArgCheck;

public class TableFilterWrapper
{
  private final IFilter _filter;
  private final IMethodHandle _label;
  private final String _cacheKey;

  public TableFilterWrapper( IFilter filter )
  {
    this( filter, null, null );
  }

  public TableFilterWrapper( IFilter filter, String cacheKey )
  {
    this( filter, cacheKey, null );
  }

  public TableFilterWrapper( IFilter filter, String cacheKey, IMethodHandle label )
  {
    // Rejects a null filter up front, so getFilter and the default label always have a filter.
    ArgCheck.nonNull( filter, "filter" );
    _filter = filter;
    _label = label;
    _cacheKey = cacheKey;
  }

  public IFilter getFilter()
  {
    return _filter;
  }

  public IMethodHandle getLabel()
  {
    // Without a label, each call builds a new handle that returns the filter's toString, ignoring
    // context and arguments.
    return _label != null ? _label : new JavaMethodHandle() {
        @Override
        public Object invoke( PCFThisSymbolProvider context, Object... args )
        {
          return _filter.toString();
        }
      };
  }

  public String getCacheKey()
  {
    return _cacheKey;
  }
}
