package com.elnovio.pl.json.filter;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * Mutable builder for a QueryNode tree. build() makes new nodes each call, but they share this
 * builder's field list.
 */
public class QLBuilder
{
  private String _name;
  private List<String> _fields = new ArrayList<>();
  private List<QLBuilder> _children = new ArrayList<>();

  public QLBuilder withName( String name )
  {
    _name = name;
    return this;
  }

  public QLBuilder withField( String field )
  {
    _fields.add( field );
    return this;
  }

  public QLBuilder withFields( String... fields )
  {
    Stream.of( fields ).forEach( f -> _fields.add( f ) );
    return this;
  }

  public QLBuilder withChild( QLBuilder child )
  {
    _children.add( child );
    return this;
  }

  public QLBuilder withChildren( QLBuilder... children )
  {
    Stream.of( children ).forEach( child -> _children.add( child ) );
    return this;
  }

  public QueryNode build()
  {
    // The node keeps this field list itself, so addField on the node also changes the builder.
    QueryNode node = new QueryNode( _name, _fields );
    _children.forEach( child -> node.addChild( child.build() ) );
    return node;
  }

  public static QLBuilder queryBuilder()
  {
    return new QLBuilder();
  }

  /**
   * QueryNode represents a node in the query tree. A node can hold properties and
   * other nodes, which are called "children". The children in the actual GraphQL
   * query are called "fields". The root of the query tree is called a Query.
   */
  public static class QueryNode
  {
    private final String _name;
    private List<String> _fields;
    /**
     * Keyed and sorted by name: children are built in name order, and a child with a repeated name
     * replaces the earlier one.
     */
    private Map<String, QueryNode> _children = new TreeMap<>();

    public QueryNode( String name, List<String> fields )
    {
      _name = name;
      _fields = fields;
    }

    public void addField( String field )
    {
      _fields.add( field );
    }

    public void addChild( QueryNode child )
    {
      _children.put( child._name, child );
    }

    public ObjectNode build()
    {
      // Throws IllegalStateException if this node has no fields; every node in the tree needs at
      // least one.
      ObjectNode node = QLBuilder.props( _name, _fields );
      _children.forEach( ( name, child ) -> ( (ObjectNode) node.get( _name ) ).setAll( child.build() ) );
      return node;
    }

    /**
     * jsonquery generates JSON representation of the query.
     */
    public String jsonquery()
    {
      return QLUtils.toJsonStr( build() );
    }

    /**
     * qlquery generates QL representation of the query.
     */
    public String qlquery()
    {
      return QLUtils.toQL( QLUtils.jsonToMap( build() ) );
    }

    /**
     * request generates the request that is accepted by the playground and normal
     * graphql requests.
     */
    public String request()
    {
      ObjectNode q = QLUtils.objectNode();
      q.set( "query", build() );
      // Variables and operationName are sent as explicit JSON nulls.
      q.set( "variables", QLUtils.nullNode() );
      q.set( "operationName", QLUtils.nullNode() );
      return QLUtils.toJsonStr( q );
    }
  }

  /**
   * props builds a JSON node that represents a query "field" that gets fields from
   * the object with name objectName. objectName must exist as a field from a parent
   * query node.
   */
  static ObjectNode props( String objectName, List<String> fields )
  {
    ObjectNode node = QLUtils.objectNode();
    if( fields.size() < 1 )
    {
      throw new IllegalStateException( "QL has no fields" );
    }
    ObjectNode fieldsNode = QLUtils.objectNode();
    // Each field becomes a key mapped to JSON null, so a repeated field appears once.
    fields.stream().forEach( f -> fieldsNode.set( f, QLUtils.nullNode() ) );
    node.set( objectName, fieldsNode );
    return node;
  }
}
