/*
 * Builds the "/"-separated path of every field selected by a GraphQL query and reports the query's
 * parse and validation errors. The parsed document comes from the context's parse cache. A
 * pre-order QueryTraversal over the schema, operation name and variables then calls
 * PathCollectingVisitor, which records a path for each field it visits. That path is built
 * recursively from the root type up, and the set of paths is sorted before it is handed out. The
 * results are exposed through memoizing suppliers, and error text can be produced either as a
 * readable report or as a JSON array.
 */
package com.elnovio.pl.json.filter;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.elnovio.util.Suppliers;

import graphql.GraphQLError;
import graphql.analysis.QueryTraversal;
import graphql.analysis.QueryVisitor;
import graphql.analysis.QueryVisitorFieldEnvironment;
import graphql.analysis.QueryVisitorFragmentSpreadEnvironment;
import graphql.analysis.QueryVisitorInlineFragmentEnvironment;
import graphql.execution.ExecutionContext;
import graphql.execution.ExecutionStrategyParameters;
import graphql.execution.preparsed.PreparsedDocumentEntry;
import graphql.language.Field;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLOutputType;
import graphql.schema.GraphQLSchema;
import graphql.schema.GraphQLType;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class QLVisitor {

  public static QLVisitor visitor(ExecutionContext ec) {
    return new QLVisitor(ec);
  }

  public static QLVisitor visitor(QLCtx ctx) {
    return new QLVisitor(ctx);
  }

  public QLCtx ctx() { return _ctx; }


  protected PreparsedDocumentEntry parse() {
    // The document is looked up by the context's query in the context's cache, and a null entry
    // fails here with NullPointerException.
    return Objects.requireNonNull(_ctx.getCache().getParsedDoc(_ctx.getQuery().get()));
  }

  public boolean hasParseErrors() {
    return _parsedDoc.get().hasErrors();
  }

  public Stream<Map<String,Object>> errorstream() {
    return _errors.get().stream().map(GraphQLError::toSpecification);
  }


  /**
   * Unlike visit(QueryVisitor), this traversal does not check the entry for errors, and it uses
   * the schema captured at construction rather than the one read from the context.
   */
  protected void visit(ExecutionStrategyParameters parameters, QueryVisitor visitor) {
    QueryTraversal traverser = QueryTraversal.newQueryTraversal()
      .schema(_schema)
      .document(parse().getDocument())
      .operationName(_operation)
      .variables(_variables)
      .build();
    traverser.visitPreOrder(visitor);
  }

  protected void visit(QueryVisitor visitor) {
    PreparsedDocumentEntry entry = parse();
    // When the query has syntax or validation errors, no visitor callback runs, so computepaths
    // yields an empty set in that case.
    if (entry.hasErrors()) {
      return;
    }

    QueryTraversal traverser = QueryTraversal.newQueryTraversal()
      .schema(_ctx.getSchema())
      .document(entry.getDocument())
      .operationName(_operation)
      .variables(_variables)
      .build();
    traverser.visitPreOrder(visitor);
  }

  private class PathCollectingVisitor implements QueryVisitor {
    /**
     * Because this is a set, fields that produce the same path, such as the same field selected
     * twice, are kept once, in the order first visited.
     */
    private Set<String> _paths = new LinkedHashSet<>();

    @Override
    public void visitField(QueryVisitorFieldEnvironment env) {
      String path = path(env);
      _paths.add(path);
    }


    /**
     * The fragment callbacks do nothing, and only visitField records paths.
     */
    @Override
    public void visitInlineFragment(QueryVisitorInlineFragmentEnvironment queryVisitorInlineFragmentEnvironment) { }

    @Override
    public void visitFragmentSpread(QueryVisitorFragmentSpreadEnvironment queryVisitorFragmentSpreadEnvironment) { }

  }

  protected Set<String> computepaths() {
    PathCollectingVisitor visitor = new PathCollectingVisitor();
    visit(visitor);
    // The TreeSet re-sorts the paths by natural string order, so pathspec and paths do not depend
    // on the order of the selections in the query.
    Set<String> sorted = new TreeSet<String>(visitor._paths);
    return ImmutableSet.copyOf(sorted);
  }

  public Set<String> pathspec() {
    return _pathspec.get();
  }


  protected QLVisitor(QLCtx ctx) {
    _ctx = ctx;
    _schema = ctx.getSchema();
    // When the context has no operation name, the traversal is given null.
    _operation = ctx.getOperationName().isPresent() ? ctx.getOperationName().get() : null;
    // Missing variables become an empty map, so the traversal always receives a non-null map.
    _variables = ctx.getVariables().orElse(Maps.newHashMap());
  }

  protected QLVisitor(ExecutionContext ec) {
    _ctx = ec.getContext();
    _schema = ec.getGraphQLSchema();
    // When built from a running execution, the operation name comes from the operation definition
    // being executed, which may itself be unnamed.
    _operation = ec.getOperationDefinition().getName();
    _variables =  ec.getVariables();
  }


  protected String path(QueryVisitorFieldEnvironment env) {
    // Prefix, delimiter and suffix are all "/". A root element "a.b/Root", a list field "items"
    // and a scalar "id" therefore give "/a.b/Root/items[]/id/".
    return path(env,new StringJoiner("/","/","/")).toString();
  }

  /**
   * Builds the path from the given field env up through its parent envs to the root type of the ql query.
   */
  protected StringJoiner path(QueryVisitorFieldEnvironment env, StringJoiner builder)  {
    Field field = env.getField();
    GraphQLFieldDefinition fieldDefinition = env.getFieldDefinition();
    // A field definition whose description is exactly "__gwAdditionalProps" is written under that
    // fixed name instead of the field's own name.
    boolean isAdditionalProperty = "__gwAdditionalProps".equals(fieldDefinition.getDescription());

    String fieldName = isAdditionalProperty ? "__gwAdditionalProps" : field.getName();
    GraphQLOutputType fieldType = fieldDefinition.getType();
    // Only the outer type is checked. A field gets the "[]" marker only when its declared type is
    // itself a GraphQLList.
    boolean isPlural = fieldType instanceof  GraphQLList;
    // A field with no parent environment is a top-level selection, so the root segment for its
    // parent type is added before the field itself.
    if(env.getParentEnvironment() == null) {
      String root = rootpath(env.getParentType());
      builder.add(root);
      if (isPlural) {
        builder.add(fieldName + "[]");
      } else {
        builder.add(fieldName);
      }
      return builder;
    }
    // The method recurses to the parent first, so segments are appended from the root down to this
    // field, all into the one shared joiner.
    StringJoiner parentBuilder = path(env.getParentEnvironment(), builder);
    if (isPlural) {
      parentBuilder.add(fieldName + "[]");
    } else {
      parentBuilder.add(fieldName);
    }
    return parentBuilder;
  }

  protected String rootpath(GraphQLType root) {
    if (root instanceof  GraphQLObjectType) {
      String ns = ((GraphQLObjectType) root).getDescription();
      // The namespace is the part of the type's description before the first "#". A description
      // "a.b#x" on type "Root" gives "a.b/Root".
      String[] parts = ns.split("#");
      return parts[0] + "/" + root.getName();
    }
    // Only object types can be roots, and any other parent type of a top-level field aborts the
    // path build.
    throw new IllegalStateException();
  }




  protected List<String> paths() {
    // This is the sorted path set as a list, and it is used in the error report.
    return ImmutableList.copyOf(_pathspec.get());
  }

  protected String idl() {
    return QLUtils.serializeQLIDL(_schema);
  }

  public String errors() {
    return _errorStr.get();
  }


  protected String extractParseErrors() {
    StringBuilder err = new StringBuilder();
    // The report lists the query, then each parse or validation error on its own line, then the
    // schema IDL and the collected paths.
    err.append("\n<<<query>>>\n").append(ctx().getQuery()).append("\n");
    parse().getErrors().stream().forEach(
      e -> {
        err.append("\n");
        err.append(e);
        err.append("\n");
      }
    );
    // When the query has errors the traversal is skipped, so the paths section of the report shows
    // an empty list.
    err.append("<<<idl>>>\n")
      .append(idl())
      .append("<<<paths>>>\n")
      .append(paths())
      .append("\n");

    return err.toString();
  }

  public String errorsAsJson() {
    final ArrayNode errors = QLUtils.mapper().createArrayNode();
    // Without errors the result is the serialized empty array. With errors, each error's
    // specification map is converted and added in order.
    if(hasParseErrors()) {
      errorstream().map(QLUtils::fromMap).forEach(errors::add);
    }
    return QLUtils.toJsonStr(errors);
  }

  private final QLCtx                  _ctx;
  private final GraphQLSchema          _schema;
  private final String                 _operation;
  private final Map<String, Object>    _variables;
  /**
   * The parsed entry, path set, error list and error report are built through Suppliers.memoize
   * from the methods they wrap. The error list is taken from the parsed-entry supplier.
   */
  private final Supplier<PreparsedDocumentEntry> _parsedDoc = Suppliers.memoize(this::parse);
  private final Supplier<Set<String>> _pathspec = Suppliers.memoize(this::computepaths);
  private final Supplier<List<? extends  GraphQLError>> _errors = Suppliers.memoize(() -> _parsedDoc.get().getErrors());
  private final Supplier<String> _errorStr = Suppliers.memoize(this::extractParseErrors);

}
