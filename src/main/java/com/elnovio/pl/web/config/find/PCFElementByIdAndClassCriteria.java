package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.config.PCFElement;

/**
 * Matches the elements whose id is the given id and that are instances of the given class.
 */
public class PCFElementByIdAndClassCriteria extends PCFElementByIdCriteria
{
  private final Class _class;

  public PCFElementByIdAndClassCriteria( String id, Class klass )
  {
    super( id );
    _class = klass;
  }

  @Override
  public boolean isMatch( PCFElement pcfElement )
  {
    return _class.isInstance( pcfElement ) && super.isMatch( pcfElement );
  }
}
