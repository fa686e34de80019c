/*
 * Parses and validates GraphQL query text against one schema and caches the outcome for each query
 * string. Syntax and validation failures are stored as error entries instead of being thrown, so a
 * bad query is not parsed again. getParsedDoc fills the cache through parseAndValidate, while get
 * lets the caller supply the computation for a missing entry. Both methods read and write the same
 * cache.
 */
package com.elnovio.pl.json.filter;

import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import graphql.InvalidSyntaxError;
import graphql.execution.preparsed.PreparsedDocumentEntry;
import graphql.execution.preparsed.PreparsedDocumentProvider;
import graphql.language.Document;
import graphql.schema.GraphQLSchema;
import graphql.validation.ValidationError;
import graphql.validation.Validator;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

/**
 * Stores parsed and validated QL queries in a Guava cache.
 */
public class QLParseCache implements PreparsedDocumentProvider
{
  private final GraphQLSchema _schema;
  private final LoadingCache<String, PreparsedDocumentEntry> _parseCache;

  QLParseCache( GraphQLSchema schema )
  {
    _schema = schema;
    _parseCache = CacheBuilder.newBuilder().build( CacheLoader.from( q -> parseAndValidate( q, _schema ) ) );
  }

  public static QLParseCache parseCache( GraphQLSchema schema )
  {
    return new QLParseCache( schema );
  }

  public PreparsedDocumentEntry get( String query, Function<String, PreparsedDocumentEntry> compute )
  {
    try
    {
      // compute runs only when this query has no entry yet, whichever path stored the entry. If
      // compute throws, the exception arrives as an ExecutionException and its cause is rethrown.
      return _parseCache.get( query, () -> (PreparsedDocumentEntry)compute.apply( query ) );
    }
    catch( ExecutionException e )
    {
      throw Throwables.propagate( e.getCause() );
    }
  }

  public PreparsedDocumentEntry getParsedDoc( String query )
  {
    try
    {
      return Objects.requireNonNull( _parseCache.getUnchecked( query ) );
    }
    catch( UncheckedExecutionException e )
    {
      throw Throwables.propagate( e.getCause() );
    }
  }

  public static PreparsedDocumentEntry parseAndValidate( String query, GraphQLSchema schema )
  {
    QLParseResult parseResult = QLParser.parse( query );
    if( parseResult.isFailure() )
    {
      // A syntax failure returns before validation, so each entry holds exactly one of syntax
      // errors, validation errors or a valid document.
      return new PreparsedDocumentEntry( InvalidSyntaxError.toInvalidSyntaxError( parseResult.getException() ) );
    }
    Document document = parseResult.getDocument();
    List<ValidationError> errors = validate( schema, document );
    if( !errors.isEmpty() )
    {
      return new PreparsedDocumentEntry( errors );
    }
    return new PreparsedDocumentEntry( document );
  }

  public static List<ValidationError> validate( GraphQLSchema schema, Document document )
  {
    return new Validator().validateDocument( schema, document );
  }
}
