package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.config.PCFElement;

import org.apache.commons.lang.ObjectUtils;

/**
 * Matches the elements whose id is the given id.
 */
public class PCFElementByIdCriteria implements PCFElementFindCriteria
{
  private final String _id;

  public PCFElementByIdCriteria( String id )
  {
    _id = id;
  }

  public boolean isMatch( PCFElement pcfElement )
  {
    return ObjectUtils.equals( _id, pcfElement.getId() );
  }
}
