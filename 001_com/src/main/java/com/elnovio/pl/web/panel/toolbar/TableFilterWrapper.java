/*
 * Pairs a required BeanBasedQueryFilter with an optional cache key and an optional label
 * expression. The shorter constructors pass nulls to the three-argument one, which rejects a null
 * filter through ArgCheck.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.JavaMethodCall;
import com.elnovio.util.ArgCheck;

import gw.lang.reflect.IMethodCallHandler;

public class TableFilterWrapper
{
  private final BeanBasedQueryFilter _filter;
  private final BaseMethodCall _label;
  private final String _cacheKey;

  public TableFilterWrapper( BeanBasedQueryFilter filter )
  {
    this( filter, null, null );
  }

  public TableFilterWrapper( BeanBasedQueryFilter filter, String cacheKey )
  {
    this( filter, cacheKey, null );
  }

  public TableFilterWrapper( BeanBasedQueryFilter filter, String cacheKey, BaseMethodCall label )
  {
    ArgCheck.nonNull( filter, "filter" );
    _filter = filter;
    _label = label;
    _cacheKey = cacheKey;
  }

  public BeanBasedQueryFilter getFilter()
  {
    return _filter;
  }

  /**
   * With no label supplied, each call builds a new JavaMethodCall. Its handler ignores thisPtr and
   * args and returns the filter's toString(), so the filter's own text serves as its label.
   */
  public BaseMethodCall getLabel()
  {
    return _label != null ?
            _label :
            new JavaMethodCall( new IMethodCallHandler() {
              public Object handleCall( Object thisPtr, Object[] args )
              {
                return _filter.toString();
              }
            } );
  }

  public String getCacheKey()
  {
    return _cacheKey;
  }

}
