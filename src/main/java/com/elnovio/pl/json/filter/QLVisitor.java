package com.elnovio.pl.json.filter;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.elnovio.util.Suppliers;

import graphql.GraphQLError;
import graphql.analysis.QueryTraversal;
import graphql.analysis.QueryVisitor;
import graphql.analysis.QueryVisitorEnvironment;
import graphql.execution.ExecutionContext;
import graphql.execution.ExecutionStrategyParameters;
import graphql.execution.preparsed.PreparsedDocumentEntry;
import graphql.language.Field;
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
import java.util.function.Supplier;
import java.util.stream.Stream;

 /**
  * GraphQL {@link QueryVisitor} implementation that accumulates the paths of {@link Field} within the document being {@link QueryTraversal traversed}.
  *
  */
 public class QLVisitor implements QueryVisitor {

   private final QLCtx _ctx;
   private final GraphQLSchema _schema;
   private final String _operation;
   private final Map<String, Object> _variables;
   /**
    * Insertion-ordered; a field reached twice, for example through repeated fragments, yields one
    * path.
    */
   private final Set<String> _paths = new LinkedHashSet<>();

   /**
    * Each supplier runs once per visitor, so the cache lookup, traversal and error text are
    * computed on first use only.
    */
   private final Supplier<PreparsedDocumentEntry> _parsedDoc = Suppliers.memoize(this::parse);
   private final Supplier<Set<String>> _pathspec = Suppliers.memoize(this::computepaths);
   private final Supplier<List<? extends GraphQLError>> _errors = Suppliers.memoize(() -> _parsedDoc.get().getErrors());
   private final Supplier<String> _errorStr = Suppliers.memoize(this::extractParseErrors);

   /**
    * Construct {@link QLVisitor} for an {@link ExecutionContext}, whose context is the {@link QLCtx} holding the parsed document cache.
    *
    * @param ec the {@link ExecutionContext initialized execution context}.
    * @return a {@link QLVisitor visitor} for paths encountered within the parsed query document
    */
   public static QLVisitor visitor(ExecutionContext ec) {
     return new QLVisitor(ec);
   }

   public static QLVisitor visitor(QLCtx ctx) {
     return new QLVisitor(ctx);
   }

   public QLCtx ctx() {
     return _ctx;
   }

   protected PreparsedDocumentEntry parse() {
     return Objects.requireNonNull(_ctx.getCache().getParsedDoc(_ctx.getQuery().get()));
   }

   public boolean hasParseErrors() {
     return _parsedDoc.get().hasErrors();
   }

   public Stream<Map<String, Object>> errorstream() {
     return _errors.get().stream().map(GraphQLError::toSpecification);
   }

   protected void visit(ExecutionStrategyParameters parameters) {
     new QueryTraversal(_schema, parse().getDocument(), _operation, _variables)
       .visitPreOrder(this);
   }

   /**
    * A document with errors is not traversed, so pathspec() is then empty.
    */
   protected void visit() {
     PreparsedDocumentEntry entry = parse();
     if (entry.hasErrors()) {
       return;
     }
     new QueryTraversal(_ctx.getSchema(), entry.getDocument(), _operation, _variables)
       .visitPreOrder(this);
   }

   protected Set<String> computepaths() {
     visit();
     // Immutable copy; later visits cannot change the set already handed out.
     return ImmutableSet.copyOf(_paths);
   }

   /**
    * @return constructed set of object paths corresponding to the query.
    */
   public Set<String> pathspec() {
     return _pathspec.get();
   }

   /**
    * Construct {@link QLVisitor}.
    *
    * @param ctx the {@link QLCtx context} for the (Init) Query.
    */
   protected QLVisitor(QLCtx ctx) {
     _ctx = ctx;
     _schema = ctx.getSchema();
     // Null when the context gives no operation name.
     _operation = ctx.getOperationName().isPresent() ? ctx.getOperationName().get() : null;
     // Absent variables become an empty map.
     _variables = ctx.getVariables().orElse(Maps.newHashMap());
   }

   /**
    * Construct {@link QLVisitor}.
    * Visited fields yield full paths built through {@link QueryVisitorEnvironment#getParentEnvironment()},
    * such as "/schema/Query/foo/bar/baz/zed/zebra", rather than just the visited field, i.e. "zebra".
    *
    * @param ec the Execution Context
    */
   protected QLVisitor(ExecutionContext ec) {
     _ctx = (QLCtx)ec.getContext();
     _schema = ec.getGraphQLSchema();
     _operation = ec.getOperationDefinition().getName();
     _variables = ec.getVariables();
   }


   @Override
   public void visitField(QueryVisitorEnvironment env) {
     String path = path(env);
     _paths.add(path);
   }

   protected String path(QueryVisitorEnvironment env) {
     // Prefix and suffix are both "/", so root "ns/Query", then foo, then list field bar gives
     // "/ns/Query/foo/bar[]/".
     return path(env, new StringJoiner("/", "/", "/")).toString();
   }

   protected StringJoiner path(QueryVisitorEnvironment env, StringJoiner builder) {

     Field field = env.getField();

     String fieldName = field.getName();

     GraphQLOutputType fieldType = env.getFieldDefinition().getType();
     // List-typed fields are marked "[]", the same marker FilteringDataTransformer adds for array
     // properties, so both paths compare equal.
     boolean isPlural = fieldType instanceof GraphQLList;

     // Recurses to the top-level field first so segments are appended from the root to the visited
     // leaf.
     if (env.getParentEnvironment() == null) {
       String root = rootpath(env.getParentType());
       builder.add(root);

       if (isPlural) {
         builder.add(fieldName + "[]");
       }
       else {
         builder.add(fieldName);
       }
       return builder;
     }
     else {
       StringJoiner parentBuilder = path(env.getParentEnvironment(), builder);
       if (isPlural) {
         parentBuilder.add(fieldName + "[]");
       }
       else {
         parentBuilder.add(fieldName);
       }
       return parentBuilder;
     }

   }

   /**
    * @param root the {@link GraphQLType root} to extract path from; its description holds the namespace before '#'.
    * @return the Root-Type path: "namespace/Type"
    */
   protected String rootpath(GraphQLType root) {

     // Only object types can be roots; anything else throws. A description "ns#Type" gives "ns";
     // one without '#' is used whole.
     if (root instanceof GraphQLObjectType) {
       String ns = ((GraphQLObjectType)root).getDescription();
       String[] parts = ns.split("#");
       return parts[0] + "/" + root.getName();
     }
     else {
       throw new IllegalStateException();
     }

   }

   protected List<String> paths() {
     return ImmutableList.copyOf(_paths);
   }

   protected String idl() {
     return QLUtils.serializeQLIDL(_schema);
   }

   public String errors() {
     return _errorStr.get();
   }

   protected String extractParseErrors() {
     StringBuilder err = new StringBuilder();
     // Report layout: query, each parse error, schema IDL, then the paths collected so far.
     err.append("\n<<<query>>>\n").append(ctx().getQuery()).append("\n");
     parse().getErrors().stream().forEach(e -> {
       err.append("\n");
       err.append(e);
       err.append("\n");
     });
     err.append("<<<idl>>>\n").append(idl())
       .append("<<<paths>>>\n").append(paths()).append("\n");
     return err.toString();
   }

   /**
    * An empty JSON array when there are no parse errors.
    */
   public String errorsAsJson() {
     ArrayNode errors = QLUtils.mapper().createArrayNode();
     if (this.hasParseErrors()) {
       this.errorstream().map(QLUtils::fromMap).forEach(errors::add);
     }
     return QLUtils.toJsonStr(errors);
   }
 }
