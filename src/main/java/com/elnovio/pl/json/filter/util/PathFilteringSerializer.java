/*
 * Serializes a Jackson tree while keeping or dropping parts of it by a predicate over slash paths
 * such as /a[]/b. PathFilter is the TokenFilter that decides; to find the path of the token being
 * written, it asks the owning serializer, which builds the path from the filter context chain. The
 * four filter methods differ only in inclusive or exclusive mode and in writing to a stream or
 * returning a string. enumerateAllPaths reuses the same machinery with a filter that keeps
 * everything and records each path it sees. init must link the filter to the serializer before
 * anything is written.
 */
package com.elnovio.pl.json.filter.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.core.filter.FilteringGeneratorDelegate;
import com.fasterxml.jackson.core.filter.TokenFilter;
import com.elnovio.pl.json.util.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * A JsonGenerator that serializes a tree to a given output stream, filtered by a given path evaluator.
 * <p>
 * The path evaluator accepts paths from the root of the JSON tree to an element therein in the form:
 * <code>/prop1[]/prop2/prop3</code>. Note: arrays are represented by '[]' anywhere between two properties.
 * <p>
 * Includes or excludes elements that match the filter.
 */
@SuppressWarnings("UnusedDeclaration")
public class PathFilteringSerializer extends FilteringGeneratorDelegate {

  /**
   * The same filter instance the delegate consults, kept so init can give it the back reference.
   */
  private final PathFilter _tokenFilter;

  /**
   * The two true flags ask the delegate to write the enclosing structure of matched tokens and to
   * allow more than one match. The codec is set because writeTree needs one to serialize the
   * TreeNode.
   */
  private PathFilteringSerializer( JsonGenerator g, PathFilter f ) {
    super( g, f, true, true );
    _tokenFilter = f;
    this.setCodec( JsonUtils.getOrderedSerializerObjectMapper() );
  }

  /**
   * Inclusive mode: only tokens whose own path the evaluator accepts are written, together with
   * their enclosing structure.
   */
  public static void filterInclusive( Function<String, Boolean> pathEvaluator, TreeNode node, OutputStream os ) {
    try {
      // Path evaluation
      PathFilter filter = new PathFilter( pathEvaluator );

      // Create the generator
      JsonGenerator generator =
        JsonUtils.getOrderedSerializerObjectMapper().getFactory().createGenerator( os );

      // Filter the generator and initialize
      PathFilteringSerializer serializer = new PathFilteringSerializer( generator, filter );
      // Without this the filter's back reference is null and the first path check fails.
      serializer.init();

      // Write the tree to the stream
      serializer.writeTree( node );
    }
    catch( IOException e ) {
      throw new UncheckedIOException( e );
    }
  }

  /**
   * Exclusive mode: a property whose path the evaluator accepts is dropped together with
   * everything under it.
   */
  public static void filterExclusive( Function<String, Boolean> pathEvaluator, TreeNode node, OutputStream os ) {
    try {
      // Path evaluation
      PathFilter filter = new PathFilter( pathEvaluator, true );

      // Create the generator
      JsonGenerator generator =
        JsonUtils.getOrderedSerializerObjectMapper().getFactory().createGenerator( os );

      // Filter the generator and initialize
      PathFilteringSerializer serializer = new PathFilteringSerializer( generator, filter );
      serializer.init();

      // Write the tree to the stream
      serializer.writeTree( node );
    }
    catch( IOException e ) {
      throw new UncheckedIOException( e );
    }
  }

  /**
   * Matches exact strings only, e.g. /a[]/b matches that path but not /a[]/b/c.
   */
  @NotNull
  public static Function<String, Boolean> containsPathEvaluator( Set<String> paths ) {
    return t -> paths.contains( t );
  }

  /**
   * Same as the stream variant, but the output goes to a string writer that is returned.
   */
  public static String filterInclusive( Function<String, Boolean> pathEvaluator, TreeNode node ) {
    try {
      StringWriter writer = new StringWriter();

      // Path evaluation
      PathFilter filter = new PathFilter( pathEvaluator );

      // Create the generator
      JsonGenerator generator =
        JsonUtils.getOrderedSerializerObjectMapper().getFactory().createGenerator( writer );

      // Filter the generator and initialize
      PathFilteringSerializer serializer = new PathFilteringSerializer( generator, filter );
      serializer.init();

      // Write the tree to the stream
      serializer.writeTree( node );

      return writer.toString();
    }
    catch( IOException e ) {
      throw new UncheckedIOException( e );
    }
  }


  public static String filterExclusive( Function<String, Boolean> pathEvaluator, TreeNode node ) {
    try {
      StringWriter writer = new StringWriter();

      // Path evaluation
      PathFilter filter = new PathFilter( pathEvaluator, true );

      // Create the generator
      JsonGenerator generator =
        JsonUtils.getOrderedSerializerObjectMapper().getFactory().createGenerator( writer );

      // Filter the generator and initialize
      PathFilteringSerializer serializer = new PathFilteringSerializer( generator, filter );
      serializer.init();

      // Write the tree to the stream
      serializer.writeTree( node );

      return writer.toString();
    }
    catch( IOException e ) {
      throw new UncheckedIOException( e );
    }
  }

  /**
   * UTF-8 bytes of the text; null input throws a NullPointerException.
   */
  public static byte[] stringToBytes( String text ) {
    return Objects.requireNonNull( text ).getBytes( StandardCharsets.UTF_8 );
  }

  /**
   * Parses the stream and passes every token through the filter; the written output is discarded
   * and only the recorded paths are returned, sorted and without duplicates.
   */
  public static Set<String> enumerateAllPaths( InputStream is ) {
    try {
      StringWriter writer = new StringWriter();

      // Path evaluation
      AllPathsEnumerator enumerator = new AllPathsEnumerator();

      // Filter the generator and initialize
      JsonGenerator generator =
        JsonUtils.getOrderedSerializerObjectMapper().getFactory().createGenerator( writer );
      PathFilteringSerializer serializer = new PathFilteringSerializer( generator, enumerator );
      serializer.init();

      // Walk the input to collect its paths
      JsonParser parser = JsonUtils.getOrderedSerializerObjectMapper().getFactory().createParser( is );
      serializer.walkPaths( parser );

      // Return the enumerated paths
      return enumerator.getAllPaths();
    }
    catch( IOException e ) {
      throw new UncheckedIOException( e );
    }
  }

  /**
   * The filter asks this serializer for the current path, so the link must exist before writing
   * starts.
   */
  private void init() {
    _tokenFilter._ctx = this;
  }

  private String getCurrentPath() {
    return buildCtx( getFilterContext(), new StringBuilder() ).toString();
  }

  /**
   * Recurses to the root first so segments come out outermost first. The root context adds
   * nothing, an object context adds /name and an array context adds []. For {"a":[{"b":1}]} the
   * value 1 sits at /a[]/b; array indexes are never included, so all elements share one path.
   */
  private StringBuilder buildCtx( JsonStreamContext ctx, StringBuilder buf ) {
    if( ctx.getParent() == null ) {
      return buf;
    }
    buildCtx( ctx.getParent(), buf );

    if( ctx.inObject() ) {
      buf.append( '/' ).append( ctx.getCurrentName() );
    }
    else if( ctx.inArray() ) {
      buf.append( "[]" );
    }

    return buf;
  }

  /**
   * Loops so that input holding several top-level values is copied in full, each through the
   * filter.
   */
  private void walkPaths( JsonParser parser ) throws IOException {
    while( parser.nextToken() != null ) {
      copyCurrentStructure( parser );
    }
    parser.close();
  }

  /**
   * Decides each property and scalar by evaluating the current path, with the answer inverted in
   * exclusive mode.
   */
  private static class PathFilter extends TokenFilter {

    /**
     * Set by init; null until then.
     */
    protected PathFilteringSerializer _ctx;
    protected final Function<String, Boolean> _evalFunction;
    protected final boolean _exclude;

    protected PathFilter( Function<String, Boolean> func ) {
      _evalFunction = func;
      _exclude = false;
    }

    protected PathFilter( Function<String, Boolean> func, boolean exclude ) {
      _evalFunction = func;
      _exclude = exclude;
    }

    /**
     * Returning this keeps checking the property's children one by one, and null drops the
     * property with its subtree. In inclusive mode nested tokens are kept only if their own paths
     * also match.
     */
    @Override
    public TokenFilter includeProperty( String name ) {
      if( _exclude ) {
        if( hit() ) {
          return null;
        }
        return this;
      }
      else {
        if( hit() ) {
          return this;
        }
      }
      return null;
    }

    /**
     * Array elements pass here unconditionally; what is kept is decided by the properties and
     * scalars inside them.
     */
    @Override
    public TokenFilter includeElement( int index ) {
      return this;
    }

    /**
     * Uses the same rule as includeProperty, applied to scalar values.
     */
    @Override
    protected boolean _includeScalar() {
      if( _exclude ) {
        if( hit() ) {
          return false;
        }
        return true;
      }
      else {
        if( hit() ) {
          return true;
        }
      }
      return false;
    }

    /**
     * Builds the path only when asked, from the serializer's current filter context.
     */
    protected boolean hit() {
      String current = _ctx.getCurrentPath();
      return evaluatePath( current );
    }

    private boolean evaluatePath( String current ) {
      return _evalFunction.apply( current ).booleanValue();
    }
  }

  /**
   * Keeps every token and adds the current path at each property and array element to a set.
   */
  private static class AllPathsEnumerator extends PathFilter {

    /**
     * A TreeSet, so paths come back sorted and each path appears once.
     */
    private Set<String> _paths = new TreeSet<>();

    private AllPathsEnumerator() {
      super( t -> Boolean.TRUE );
    }

    /**
     * Overrides the parent's check, so the evaluator passed to super is never consulted here.
     */
    @Override
    public TokenFilter includeProperty( String name ) {
      _paths.add( _ctx.getCurrentPath() );
      return this;
    }

    @Override
    public TokenFilter includeElement( int index ) {
      _paths.add( _ctx.getCurrentPath() );
      return this;
    }

    @Override
    protected boolean _includeScalar() {
      return true;
    }

    Set<String> getAllPaths() {
      return _paths;
    }
  }
}
