/*
 * Criterion that accepts a config element whose runtime class is the stored class or one of its
 * subclasses, tested with Class.isAssignableFrom.
 */
package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.config.PCFElementConfig;

public class PCFElementConfigByClassCriteria
    implements PCFElementConfigFindCriteria
{
  private Class _class;

  public PCFElementConfigByClassCriteria( Class klass )
  {
    _class = klass;
  }

  public boolean isMatch( PCFElementConfig pcfElement )
  {
    if ( pcfElement == null )
    {
      System.err.println( "!!!" );
    }
    return _class.isAssignableFrom( pcfElement.getClass() );
  }
}
