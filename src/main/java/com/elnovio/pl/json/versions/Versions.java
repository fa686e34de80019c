package com.elnovio.pl.json.versions;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonUtils;
import com.elnovio.util.Suppliers;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Represents the collection of versions we need to check at any given time.  It is used either to create a new Versions.json file, or to run
 * validation against a JSON schema file to make sure it conforms to the current set of versions.
 */
public class Versions
  {
  /**
   * Both toJson variants write the version entries under this key as one array.
   */
  private static final String VERSIONS_KEY = "versions";

  /**
   * Path to file - used for saving this if requested
   */
  private final Path _path;
  /**
   * A list containing all currently supported versions.
   */
  private final List<Version> _versions;
  /**
   * Memoizing lookup to check if the versions have changed, so we don't re-compute it every time we need the answer.
   */
  private final Supplier<Boolean> _hasChanged = Suppliers.memoize( () -> hasChanged() );

  /**
   * The list of {@link Version}s
   */
  public List<Version> getVersions()
    {
    // This is the live list, not a copy; createIfMissing appends to this same list.
    return _versions;
    }

  /**
   * Package private - use {@link com.elnovio.pl.json.versions.Versions.VersionsBuilder} to create them.
   */
  Versions( final Path path,
            final List<Version> versions )
    {
    _path = path;
    _versions = versions;
    }

  /**
   * Builder for {@link Versions}
   */
  public static class VersionsBuilder
    {
    Path _path;
    /**
     * Starts mutable so withVersion can add. withVersions replaces this list, so entries added
     * earlier through withVersion are dropped if it is called later.
     */
    List<Version> _versions = new ArrayList<>();

    /**
     * The output path to write out the versions file
     */
    public void withPath( final Path path )
      {
      _path = path;
      }

    /**
     * Adds the version built by the given builder
     */
    public void withVersion( final Version.VersionBuilder verBuilder )
      {
      _versions.add( verBuilder.build() );
      }

    /**
     * Replaces the list of versions
     */
    public void withVersions( final List<Version> versions )
      {
      _versions = versions;
      }

    /**
     * Generates the Versions
     */
    public Versions build()
      {
      // The built instance keeps this list itself, not a copy, so later withVersion calls on the
      // same builder also change it.
      return new Versions( _path, _versions );
      }
    }

  @Override
  public boolean equals( final Object o )
    {
    if( this == o )
      {
      return true;
      }
    if( !(o instanceof Versions) )
      {
      return false;
      }
    final Versions versions = (Versions)o;
    // Only the version entries count; two instances for different paths with equal entries are
    // equal.
    return Objects.equals( _versions, versions._versions );
    }

  @Override
  public int hashCode()
    {
    return Objects.hash( _versions );
    }

  /**
   * Returns any versions with changed content.
   */
  public List<Version> changedVersions()
    {
    return _versions.stream()
      .filter( Version::hasChanged )
      .collect( Collectors.toList() );
    }

  /**
   * Returns true if any versions have changed.  See {@link #changedVersions()}
   */
  public boolean hasChanged()
    {
    return _versions.stream()
      .anyMatch( Version::hasChanged );
    }

  /**
   * If any versions are missing, add them at the end of the list.
   */
  public void createIfMissing( final Version.SchemaType type,
                               final List<String> versions,
                               final Logger log )
    {
    // Names are collected once, before anything is added. A name that appears twice in the input
    // and is not already present gets two new entries.
    final List<String> allVersions = _versions.stream()
      .map( v -> v.getName() )
      .collect( Collectors.toList() );

    // if we don't already have a version, create an entry for it
    versions.stream()
      .filter( v -> !allVersions.contains( v ) )
      .forEach( v -> {
        log.info( "Creating the following version: " + v );
        // Appending needs a list that supports add(); the builder's default list does, but a list
        // given to withVersions must as well.
        _versions.add( Version.VersionBuilder.builder()
          .withName( v )
          .withSchemaType( type )
          .withDefaultLoader()
          .build() );
      } );
    }

  /**
   * Generate a JSON object for this instance of Versions
   */
  public ObjectNode toJson()
    {
    final ObjectNode root = Version.NODE_FACTORY.objectNode();
    final ArrayNode versions = Version.NODE_FACTORY.arrayNode();
    // The array is attached before it is filled; because root holds a reference to it, the adds
    // below still appear in root.
    root.set( VERSIONS_KEY, versions );
    _versions.stream()
      .forEach( v -> versions.add( v.toJson() ) );
    return root;
    }

  /**
   * Write out this version to the file with the specified target path
   */
  @SuppressWarnings( "Duplicates" )
  public void write( final Path target )
    {

    // CREATE with TRUNCATE_EXISTING makes a new file or replaces all of an existing one. Unlike
    // write(Path, TreeNode), parent directories are not created here.
    try(BufferedWriter writer = Files.newBufferedWriter( target, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE ))
      {
      JsonUtils.getStandardConfigObjectMapper().writerWithDefaultPrettyPrinter().writeValue( writer, toJson() );
      }
    catch( final IOException ioe )
      {
      throw new UncheckedIOException( ioe );
      }
    }

  /**
   * Generate a JSON object for this instance of Versions
   */
  public ObjectNode toJson( final Set<String> itemsToUpdate )
    {
    // Node factory from the ordered serializer mapper, not Version.NODE_FACTORY; each entry is
    // serialized with the given names.
    final ObjectNode root = JsonUtils.getOrderedSerializerObjectMapper().getNodeFactory().objectNode();
    final ArrayNode versions = JsonUtils.getOrderedSerializerObjectMapper().getNodeFactory().arrayNode();
    root.set( VERSIONS_KEY, versions );
    _versions.stream()
      .forEach( v -> versions.add( v.toJson( itemsToUpdate ) ) );
    return root;
    }

  /**
   * Write out this version to the file with the specified target path
   */
  public void write( final Path target,
                     final TreeNode node )
    {
    // The target needs a parent component. Missing directories are created first so the writer
    // below can open the file.
    if( !Files.exists( target.getParent() ) )
      {
      try
        {
        Files.createDirectories( target.getParent() );
        }
      catch( final IOException ioe )
        {
        throw new UncheckedIOException( ioe );
        }
      }

    try(BufferedWriter writer = Files.newBufferedWriter( target, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE ))
      {
      JsonUtils.getStandardConfigObjectMapper().writerWithDefaultPrettyPrinter().writeValue( writer, node );
      }
    catch( final IOException ioe )
      {
      throw new UncheckedIOException( ioe );
      }
    }

  /**
   * Writes out the versions file if any versions have changed.
   */
  public void updateAll( final Logger log )
    {
    // The memoized answer is fixed at the first get(); entries changed or added after that do not
    // alter it.
    if( _hasChanged.get() )
      {
      // if any versions have changed, write out the updated versions file
      log.info( "Updating the following versions: " + changedVersions().stream().map( v -> v.getName() ).collect( Collectors.toList() ) );
      // Writes to the path given to the builder, so withPath must have been called.
      write( _path, toJson() );
      }
    else
      {
      log.info( "No version updates necessary" );
      }
    }

  /**
   * Creates and updates a set of versions
   */
  public void createUpdate( final Version.SchemaType type,
                            final List<String> itemsToUpdate,
                            final Logger log )
    {
    // Must come before the first _hasChanged.get(), so that the entries created here count towards
    // the memoized answer.
    createIfMissing( type, itemsToUpdate, log );
    // Sorted, duplicate-free copy, used for the name lookups below and passed on to toJson.
    final Set<String> toUpdate = new TreeSet<>( itemsToUpdate );
    if( _hasChanged.get() )
      {
      // if any versions have changed, write out the updated versions file
      log.info( "Updating: " + changedVersions().stream().filter( v -> toUpdate.contains( v.getName() ) ).map( v -> v.getName() ).collect( Collectors.toList() ) );
      write( _path, toJson( toUpdate ) );
      }
    else
      {
      log.info( "No version updates necessary" );
      }
    }
  }
