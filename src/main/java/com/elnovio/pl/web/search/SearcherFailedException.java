package com.elnovio.pl.web.search;

import com.elnovio.pl.web.controller.UserDisplayableException;

/**
 * Tells the user why a search could not run, e.g. a search value that is not valid.
 */
public class SearcherFailedException extends UserDisplayableException
{
  public SearcherFailedException( String message )
  {
    super( message );
  }
}
