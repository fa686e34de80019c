/*
 * Caches the parse-and-validate result of each query string against one fixed GraphQL schema, and
 * serves as graphql-java's PreparsedDocumentProvider. A syntax error, a non-empty list of
 * validation errors, or a valid document each becomes a PreparsedDocumentEntry, which is cached
 * under the query text. The provider method and getParsedDoc share that single cache, so whichever
 * computes a query first fixes its entry.
 */
package com.elnovio.pl.json.filter;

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

public class QLParseCache implements PreparsedDocumentProvider {
  private final GraphQLSchema _schema;
  private final LoadingCache<String, PreparsedDocumentEntry> _parseCache;

  QLParseCache(GraphQLSchema schema) {
    _schema = schema;
    // The loader is bound to this instance's schema, so an entry is only valid for that schema.
    _parseCache = CacheBuilder.newBuilder().build(CacheLoader.from((String query) -> parseAndValidate(query, _schema)));
  }

  public static QLParseCache parseCache(GraphQLSchema schema) {
    return new QLParseCache(schema);
  }

  @Override
  public PreparsedDocumentEntry get(String query, Function<String, PreparsedDocumentEntry> compute) {
    try {
      // The caller's compute function runs only when the query is not yet cached. Otherwise the
      // stored entry, which may come from parseAndValidate, is returned.
      return _parseCache.get(query, () -> compute.apply(query));
    } catch (ExecutionException e) {
      throw new RuntimeException(e);
    }
  }

  public PreparsedDocumentEntry getParsedDoc(String query) {
    try {
      return Objects.requireNonNull(_parseCache.getUnchecked(query));
    } catch (UncheckedExecutionException e) {
      throw new RuntimeException(e);
    }
  }

  public static PreparsedDocumentEntry parseAndValidate(String query, GraphQLSchema schema) {
    QLParseResult parseResult = QLParser.parse(query);

    // Validation runs only on a document that parsed, and the first failing stage decides the
    // entry.
    if (parseResult.isFailure()) {
      return new PreparsedDocumentEntry(InvalidSyntaxError.toInvalidSyntaxError(parseResult.getException()));
    }
    Document document = parseResult.getDocument();
    List<ValidationError> errors = validate(schema, document);
    if (!errors.isEmpty()) {
      return new PreparsedDocumentEntry(errors);
    }

    return new PreparsedDocumentEntry(document);
  }

  public static List<ValidationError> validate(GraphQLSchema schema, Document document) {
    Validator validator = new Validator();
    return validator.validateDocument(schema, document);
  }


}
