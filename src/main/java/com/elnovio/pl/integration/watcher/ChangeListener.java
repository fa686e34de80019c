/*
 * Watches a set of root directories, and every directory beneath them found at construction, for
 * the chosen kinds of entry event, and raises one shared flag when a matching path is seen. A
 * daemon single-thread scheduler calls poll every five seconds. Each poll drains pending events
 * from the registered keys and sets the flag if an event's path passes the predicate. Callers read
 * and clear the flag through hasChanges. While the flag is set, polling does not drain the keys,
 * so events stay queued until it is cleared. close stops the scheduler, cancels the keys and
 * closes the watch service.
 */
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
 * A file system change listener. Change detection happens only as often as the poll interval of the executor service. Once a change has been detected, it won't listen for new
 * changes until the signal has been reset by invoking {@link #hasChanges()}.
 * <p/>
 * NB the constructor throws UncheckedIOException if the watch service cannot be created or a directory cannot be registered.
 */
public class ChangeListener implements Closeable {
    private final WatchService                               _watcher;
    private final List<Path>                                 _targetdirs;
    private final List<WatchKey>                             _keys;
    /**
     * Applied to each event's context, which for directory entry events is the entry's path
     * relative to the watched directory, not an absolute path.
     */
    private final Predicate<Path>                            _pathPredicate;
    private final List<WatchEvent.Kind<Path>>                _eventTypes;
    private final ScheduledExecutorService                   _executor;
    /**
     * Written by the scheduler thread and read and cleared by callers, so an atomic is used for
     * visibility between threads.
     */
    private final AtomicBoolean                              _hasChanges = new AtomicBoolean( false );

    ChangeListener( List<Path> dirs, Predicate<Path> pathPredicate ) {
        this( dirs, pathPredicate, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY );
    }

    /**
     * Every root must exist before anything is registered. An empty list passes the checks,
     * registers no keys, and the flag is then never set.
     */
    ChangeListener( List<Path> dirs, Predicate<Path> pathPredicate, WatchEvent.Kind<Path>... eventTypes ) {
        Objects.requireNonNull( dirs );
        Objects.requireNonNull( pathPredicate );
        Objects.requireNonNull( eventTypes );

        for (Path dir : dirs) {
            Preconditions.checkArgument( Files.exists( dir ), "Directory %s doesn't exist", String.valueOf( dir ) );
        }

        Preconditions.checkArgument( (eventTypes.length > 0), "No event types to listen to" );

        // Directories are collected once, so directories created later are not watched. The set
        // drops overlaps: roots /a and /a/b yield /a/b only once.
        _targetdirs = ImmutableList.copyOf( findAllDirectories( dirs ) );
        StringJoiner watched = new StringJoiner( ",", "[", "]" );
        _targetdirs.stream().forEach( p -> watched.add( p.toAbsolutePath().toString() ) );
        PLLoggerCategory.INTEGRATION.info( "Monitoring the following directories: " + watched.toString() );
        _pathPredicate = pathPredicate;
        // Used only to filter polled events. OVERFLOW events are delivered even though they were
        // never registered, and they are dropped because their kind is not in this list.
        _eventTypes = Arrays.asList( eventTypes );
        _watcher = getWatchService();
        // Registration must come before the schedule below, because the first poll runs with no
        // initial delay and reads _keys.
        _keys = registerListeners( _targetdirs, eventTypes );

        // A daemon thread does not keep the JVM alive. The thread name is the simple class name
        // followed by the roots list's string form.
        _executor = Executors.newSingleThreadScheduledExecutor(
                new ThreadFactoryBuilder().setThreadFactory( Executors.defaultThreadFactory() )
                                          .setDaemon( true )
                                          .setNameFormat( getClass().getSimpleName() + dirs )
                                          .build() );
        // Poll every five seconds
        _executor.scheduleAtFixedRate( () -> poll(), 0, 5, TimeUnit.SECONDS );
    }

    public static ChangeListener createDefault( List<Path> dirs, Predicate<Path> pathPredicate ) {
        return new ChangeListener( dirs, pathPredicate );
    }

    @SuppressWarnings( "varargs" )
    public static ChangeListener createListener( List<Path> dirs, Predicate<Path> pathPredicate, WatchEvent.Kind<Path>... eventTypes ) {
        return new ChangeListener( dirs, pathPredicate, eventTypes );
    }

    /**
     * Whether one or more of the monitored directories have changes for external modifications. This resets the signal.
     */
    public boolean hasChanges() {
        // The value is captured before the finally block runs, so a caller sees true once and the
        // flag is then cleared. poll only sets the flag while it is false, so nothing is lost
        // between the read and the reset.
        boolean hasChanges = _hasChanges.get();
        try {
            return hasChanges;
        }
        finally {
            if (hasChanges) {
                _hasChanges.compareAndSet( true, false );
            }
        }
    }

    /**
     * @param root the root directories
     * @return Recursively find all directories below the root directories, including the roots.
     */
    private Set<Path> findAllDirectories( Collection<Path> root ) {
        Set<Path> directories = new LinkedHashSet<>();

        for (Path path : root) {
            directories.addAll( findSubDirectories( path ) );
        }

        return directories;
    }

    /**
     * @param root a root directory
     * @return Recursively find all directories in a directory, starting with the root directory.
     */
    private Set<Path> findSubDirectories( Path root ) {
        Set<Path> directories = new LinkedHashSet<>();

        // Add initial directory
        directories.add( root );
        try {
            // walkFileTree does not follow symbolic links by default. Its preVisitDirectory also
            // fires for the root, which the set ignores as a duplicate. A failure anywhere in the
            // walk aborts construction as an UncheckedIOException.
            Files.walkFileTree( root, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory( Path dir, BasicFileAttributes attrs ) throws IOException {
                    directories.add( dir );

                    return super.preVisitDirectory( dir, attrs );
                }
            } );
            return directories;
        }
        catch (IOException e) {
            throw new UncheckedIOException( e );
        }
    }

    private void poll() {
        // A change is already signalled, so the keys are left undrained until hasChanges resets
        // the flag.
        if (_hasChanges.get()) {
            return;
        }

        if (checkForChanges()) {
            _hasChanges.set( true );
        }
    }

    /**
     * @return true iff a change has been found
     */
    private boolean checkForChanges() {
        // anyMatch stops at the first matching path. With keys A and B, a match in A's events
        // means B is not polled in that pass, and A's remaining drained events are discarded.
        return _keys.stream()
                    .flatMap( key -> key.pollEvents().stream() )
                    .filter( this::canProcessEvent )
                    .map( evt -> evt.context() )
                    .map( Path.class::cast )
                    .anyMatch( _pathPredicate );
    }

    private boolean canProcessEvent( WatchEvent event ) {
        if (_eventTypes.contains( event.kind() )) {
            return true;
        }

        return false;
    }

    private List<WatchKey> registerListeners( List<Path> dirs, WatchEvent.Kind<Path>[] eventTypes ) {
        return ImmutableList.copyOf( dirs.stream()
                                         .map( dir -> registerListener( dir, eventTypes ) )
                                         .collect( Collectors.toList() ) );
    }

    private WatchKey registerListener( Path dir, WatchEvent.Kind<Path>[] eventTypes ) {
        try {
            // Registering a path that is not a directory fails here with an IOException, which
            // surfaces from the constructor as UncheckedIOException.
            return dir.register( _watcher, eventTypes );
        }
        catch (IOException e) {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * @return a change listener service
     */
    private WatchService getWatchService() {
        try {
            return FileSystems.getDefault().newWatchService();
        }
        catch (IOException e) {
            throw new UncheckedIOException( e );
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // shutdown lets a poll that is already running finish but schedules no more.
            _executor.shutdown();
            _keys.stream().forEach( WatchKey::cancel );
        }
        finally {
            // Runs even if cancelling a key throws. With swallowIOException set, an IOException
            // from closing the watcher is logged rather than rethrown.
            Closeables.close( _watcher, true );
        }
    }
}
