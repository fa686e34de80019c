/*
 * Matches a PCFElementConfig by exact id, as PCFElementByIdCriteria does for elements.
 */
package com.elnovio.pl.web.config.find;

import com.elnovio.pl.web.config.PCFElementConfig;

import org.apache.commons.lang.ObjectUtils;

/**
 * Matches the configs whose id is the given id.
 */
public class PCFElementConfigByIdCriteria implements PCFElementConfigFindCriteria
{
  private final String _id;

  public PCFElementConfigByIdCriteria( String id )
  {
    _id = id;
  }

  public boolean isMatch( PCFElementConfig pcfElement )
  {
    // ObjectUtils.equals treats two nulls as equal, so a criteria built with a null id matches
    // only configs whose id is null.
    return ObjectUtils.equals( _id, pcfElement.getId() );
  }
}
