package com.elnovio.pl.integration.watcher;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Closeables;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Listens to file changes, including in subdirectories, and signals as soon as a matching file is available.
 */
public class ChangeListener
  implements Closeable
{

  private final WatchService _watcher;
  private final List<Path> _targetdirs;
  private final List<WatchKey> _keys;

  private final Predicate<Path> _pathPredicate;
  private final List<WatchEvent.Kind<Path>> _eventTypes;
  private final ScheduledExecutorService _executor;

  private final AtomicBoolean _hasChanges = new AtomicBoolean( false );

  /**
   * Creates a {@link ChangeListener} that listens for both {@link StandardWatchEventKinds#ENTRY_CREATE}
   * and {@link StandardWatchEventKinds#ENTRY_MODIFY}
   */
  ChangeListener( List<Path> dirs, Predicate<Path> pathPredicate )
  {
    this( dirs, pathPredicate, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY );
  }

  ChangeListener( List<Path> dirs, Predicate<Path> pathPredicate, WatchEvent.Kind<Path>... eventTypes )
  {
    Objects.requireNonNull( dirs );
    Objects.requireNonNull( pathPredicate );
    Objects.requireNonNull( eventTypes );

    for( Path dir : dirs )
    {
      // This only checks that each path exists, and it runs before any watch service or thread is
      // created. A missing path fails with IllegalArgumentException.
      Preconditions.checkArgument( Files.exists( dir ), "Directory %s doesn't exist", dir );
    }

    Preconditions.checkArgument( eventTypes.length > 0, "No event types to listen to" );

    // The given roots are expanded once, here, into every directory beneath them. Only these
    // directories are ever registered. The LinkedHashSet drops duplicates when roots overlap or
    // nest.
    _targetdirs = ImmutableList.copyOf( findAllDirectories( dirs ) );
    StringJoiner watched = new StringJoiner( ",", "[", "]" );
    _targetdirs.stream().forEach( p -> watched.add( p.toAbsolutePath().toString() ) );
    PLLoggerCategory.INTEGRATION.info( "Monitoring the following directories: " + watched.toString() );
    _pathPredicate = pathPredicate;
    _eventTypes = Arrays.asList( eventTypes );
    _watcher = getWatchService();
    _keys = registerListeners( _targetdirs, eventTypes );
    _executor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder()
              .setThreadFactory( Executors.defaultThreadFactory() )
              .setDaemon( true )
              .setNameFormat( getClass().getSimpleName() + dirs )
              .build() );
    // The first poll runs at once, then every 5 seconds on one daemon thread, so this listener
    // never keeps the JVM alive.
    _executor.scheduleAtFixedRate( this::poll, 0, 5, TimeUnit.SECONDS );
  }

  /**
   * Creates a {@link ChangeListener} that listens for both {@link StandardWatchEventKinds#ENTRY_CREATE}
   * and {@link StandardWatchEventKinds#ENTRY_MODIFY}
   */
  public static ChangeListener createDefault( List<Path> dirs, Predicate<Path> pathPredicate )
  {
    return new ChangeListener( dirs, pathPredicate );
  }

  /**
   * Creates a {@link ChangeListener} that listens for the specified {@link WatchEvent.Kind}s
   */
  public static ChangeListener createListener( List<Path> dirs, Predicate<Path> pathPredicate, WatchEvent.Kind<Path>... eventTypes )
  {
    return new ChangeListener( dirs, pathPredicate, eventTypes );
  }

  /**
   * Returns `true` if some files have been added or updated, `false` otherwise.
   */
  @SuppressWarnings("WeakerAccess")
  public boolean hasChanges()
  {
    // The flag is read, then cleared only if it was set. Each detected batch of changes is
    // reported as true exactly once.
    boolean hasChanges = _hasChanges.get();
    try
    {
      return hasChanges;
    }
    finally
    {
      if( hasChanges )
      {
        _hasChanges.compareAndSet( true, false );
      }
    }
  }

  private Set<Path> findAllDirectories( Collection<Path> root )
  {
    Set<Path> directories = new LinkedHashSet<>();

    for( Path path : root )
    {
      directories.addAll( findSubDirectories( path ) );
    }

    return directories;
  }

  /**
   * The root is added explicitly, although walkFileTree also pre-visits it; the set absorbs the
   * duplicate. An unreadable entry makes the walk throw, which surfaces as UncheckedIOException.
   */
  private Set<Path> findSubDirectories( Path root )
  {
    Set<Path> directories = new LinkedHashSet<>();
    directories.add( root );

    try
    {
      Files.walkFileTree( root, new SimpleFileVisitor<Path>()
      {
        @Override
        public FileVisitResult preVisitDirectory( Path dir, BasicFileAttributes attrs )
          throws IOException
        {
          directories.add( dir );
          return super.preVisitDirectory( dir, attrs );
        }
      } );
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }

    return directories;
  }

  private void poll()
  {
    // While the flag is set, the keys are not polled, so new events wait in their keys until
    // hasChanges clears the flag.
    if( _hasChanges.get() )
    {
      // Changes have already been detected so stop the poll
      return;
    }

    // look for any changes so we can set if we've detected any
    if( checkForChanges() )
    {
      _hasChanges.set( true );
    }
  }

  /**
   * Checks for if our specified files have been created/updated
   */
  private boolean checkForChanges()
  {
    // anyMatch stops at the first match. Events left in later keys are read on a later poll. Each
    // event context is relative to its registered directory, so the predicate sees only the entry
    // name, not the full path.
    return _keys.stream()
      .flatMap( key -> key.pollEvents().stream() )
      .filter( this::canProcessEvent )
      .map( WatchEvent::context )
      .map( Path.class::cast )
      .anyMatch( _pathPredicate );
  }

  /**
   * Checks if this {@link ChangeListener} was set up to listen for the event type associated with
   * the {@link WatchEvent}.
   */
  private boolean canProcessEvent( WatchEvent event )
  {
    // OVERFLOW events can arrive unregistered, and their context is null. They are dropped here
    // unless OVERFLOW was among the requested kinds.
    if( _eventTypes.contains( event.kind() ) )
    {
      return true;
    }

    return false;
  }

  /**
   * Register our target directories to receive events for the specified event types.
   */
  private List<WatchKey> registerListeners( List<Path> dirs, WatchEvent.Kind<Path>[] eventTypes )
  {
    return ImmutableList.copyOf( dirs
      .stream()
      .map( dir -> registerListener( dir, eventTypes ) )
      .collect( Collectors.toList() ) );
  }

  /**
   * Register a target directory to receive events for the specified event types.
   */
  private WatchKey registerListener( Path dir, WatchEvent.Kind<Path>[] eventTypes )
  {
    try
    {
      return dir.register( _watcher, eventTypes );
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  /**
   * Obtain a reference to the Java {@link WatchService}
   */
  private WatchService getWatchService()
  {
    try
    {
      return FileSystems.getDefault().newWatchService();
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  @Override
  public void close()
    throws IOException
  {
    try
    {
      // shutdown lets a poll already running finish and does not wait for it.
      _executor.shutdown();
      _keys.stream().forEach( WatchKey::cancel );
    }
    finally
    {
      // With true, Guava logs and swallows an IOException from closing the watcher. The finally
      // still closes it if cancelling a key throws.
      Closeables.close( _watcher, true );
    }
  }
}
