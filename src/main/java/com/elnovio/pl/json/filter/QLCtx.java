/*
 * Holds what one GraphQL query needs: the schema, the query text, an optional operation name and
 * variables, and a parse cache made for that schema. The path spec, parse errors and parse-error
 * state all come from the QLVisitor that _visitor supplies for this context. getIDL reads from
 * _idl, which in turn asks that same visitor.
 */
package com.elnovio.pl.json.filter;

import com.elnovio.util.Suppliers;

import graphql.schema.GraphQLSchema;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

public class QLCtx
{
  protected final Optional<String> _query;
  protected final Optional<String> _operationName;
  protected final Optional<Map<String, Object>> _variables;
  protected final GraphQLSchema _schema;
  protected final QLParseCache _parseCache;
  /**
   * The visitor factory is handed this context itself, and _idl asks the visitor supplied by
   * _visitor.
   */
  protected final Supplier<QLVisitor> _visitor = Suppliers.memoize( () -> QLVisitor.visitor( this ) );
  protected final Supplier<String> _idl = Suppliers.memoize( () -> _visitor.get().idl() );

  public QLCtx( GraphQLSchema schema, Optional<String> query, Optional<String> operationName, Optional<Map<String, Object>> variables )
  {
    _schema = Objects.requireNonNull( schema );
    _query = query;
    _operationName = operationName;
    _variables = variables;
    // Each context gets its own parse cache, even when the schema object is shared with other
    // contexts.
    _parseCache = QLParseCache.parseCache( _schema );
  }

  public static Builder builder()
  {
    return new Builder();
  }

  public static class Builder
  {
    String query;
    String operationName;
    /**
     * The map starts empty, so a context built here always has variables present, though possibly
     * empty.
     */
    Map<String, Object> variables = new HashMap<>();
    GraphQLSchema schema;

    public Builder withQuery( String query )
    {
      this.query = query;
      return this;
    }

    public Builder withOperation( String operation )
    {
      this.operationName = operation;
      return this;
    }

    public Builder withVariable( String key, Object value )
    {
      variables.put( key, value );
      return this;
    }

    public Builder withVariables( Map<String, Object> variables )
    {
      this.variables.putAll( variables );
      return this;
    }

    public Builder withSchema( GraphQLSchema schema )
    {
      this.schema = schema;
      return this;
    }

    public QLCtx build()
    {
      // Optional.of requires a query, so calling build without withQuery throws
      // NullPointerException, and the constructor rejects a missing schema the same way. Only the
      // operation name may be absent.
      return new QLCtx( schema, Optional.of( query ), Optional.ofNullable( operationName ), Optional.of( variables ) );
    }
  }

  public Optional<String> getQuery()
  {
    return _query;
  }

  public Optional<String> getOperationName()
  {
    return _operationName;
  }

  public Optional<Map<String, Object>> getVariables()
  {
    return _variables;
  }

  public boolean isValid()
  {
    // Contexts from the builder always pass this check; only the public constructor can produce
    // one with no query.
    return _query.isPresent();
  }

  public QLParseCache getCache()
  {
    return _parseCache;
  }

  public GraphQLSchema getSchema()
  {
    return _schema;
  }

  QLVisitor getVisitor()
  {
    return _visitor.get();
  }

  public boolean hasParseErrors()
  {
    return _visitor.get().hasParseErrors();
  }

  public QLParseException getParseException()
  {
    // Wraps the visitor's error text in a new exception on each call, without checking
    // hasParseErrors first.
    return new QLParseException( getParseErrors() );
  }

  /**
   * Returns a set of property paths in the query. The paths are period (.) separated journeys through in an entity type's
   * structure that would be traversed by the query. For example: A query to a "User" type like the following:
   * <pre>
   * {
   *   user(id: 1) {
   *     firstName
   *     lastName
   *     displayName
   *     department {
   *       queuedTasks {
   *         station
   *       }
   *     }
   *   }
   * }
   * </pre>
   * would be represented as: [ "firstName", "lastName", "displayName", "department.queuedTasks.station" ]
   *
   * @return Set of property paths in the query.
   */
  public Set<String> getPathSpec()
  {
    return _visitor.get().pathspec();
  }

  public String getIDL()
  {
    return _idl.get();
  }

  public String getParseErrors()
  {
    return _visitor.get().errors();
  }
}
