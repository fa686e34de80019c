/*
 * Rebuilds an ObjectNode tree so that the fields of every object, at any depth, come out in the
 * order the comparator gives. The comparator also receives the path of the object being sorted, so
 * it can choose a different order at each location. sortObjectNode and copyAndSort recurse into
 * each other, and copyArray keeps array elements in their original order while still sorting any
 * objects inside them. Scalar nodes are reused rather than copied.
 */
package com.elnovio.pl.json.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Streams;

/**
 * Sorts object nodes. Sorting by path via {@link ObjectNodeFieldComparator}
 * is supported. Object and array nodes are copied; the input document is left unchanged.
 */
public class ObjectNodeSorter
{
  private final ObjectNodeFieldComparator _comparator;

  public ObjectNodeSorter( ObjectNodeFieldComparator comparator )
  {
    _comparator = comparator;
  }

  public ObjectNode sort( ObjectNode objectNode )
  {
    return sortObjectNode( objectNode, JsonPath.DOCUMENT_ROOT );
  }

  private ObjectNode sortObjectNode( ObjectNode objectNode, JsonPath jsonPath )
  {
    // objectNode() creates an empty node from the same node factory, so settings such as exact
    // decimals carry over.
    ObjectNode newNode = objectNode.objectNode();
    Streams.stream( objectNode.fieldNames() )
      .sorted( ( s1, s2 ) -> _comparator.compare( s1, s2, jsonPath ) )
      .forEach( name -> newNode.set( name, copyAndSort( objectNode.get( name ), jsonPath.child( name ) ) ) );
    return newNode;
  }

  private JsonNode copyAndSort( JsonNode jsonNode, JsonPath jsonPath )
  {
    if ( jsonNode == null)
    {
      return null;
    }

    if( jsonNode.isObject() )
    {
      return sortObjectNode( (ObjectNode)jsonNode, jsonPath );
    }
    else if( jsonNode.isArray() )
    {
      return copyArray( (ArrayNode)jsonNode, jsonPath );
    }
    else
    {
      // Scalars are immutable in Jackson, so sharing them between the old and new trees is
      // harmless.
      return jsonNode;
    }
  }

  private ArrayNode copyArray( ArrayNode arrayNode, JsonPath jsonPath )
  {
    ArrayNode newNode = arrayNode.arrayNode();
    for ( int i = 0; i < arrayNode.size(); i++ )
    {
      // Each element gets an indexed path, so objects inside arrays still receive a path that
      // tells them apart.
      newNode.add( copyAndSort( arrayNode.get( i ), jsonPath.arrayElementChild( i ) ) );
    }
    return newNode;
  }
}
