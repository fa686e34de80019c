package com.elnovio.pl.json.filter;

import graphql.language.Document;

/**
 * What QLParser gives back: the parsed document, or the exception parsing raised.
 */
public class QLParseResult
{
  private final Document _document;
  private final Exception _exception;

  private QLParseResult( Document document, Exception exception )
  {
    _document = document;
    _exception = exception;
  }

  public static QLParseResult of( Document document )
  {
    return new QLParseResult( document, null );
  }

  public static QLParseResult ofError( Exception e )
  {
    return new QLParseResult( null, e );
  }

  public boolean isFailure()
  {
    return _exception != null;
  }

  public Document getDocument()
  {
    return _document;
  }

  public Exception getException()
  {
    return _exception;
  }
}
