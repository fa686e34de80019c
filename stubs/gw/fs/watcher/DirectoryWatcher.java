// Stand-in for the scripting-language runtime's gw.fs.watcher.DirectoryWatcher (not in the repo, no registry serves it): only the members this code calls.
package gw.fs.watcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.ClosedWatchServiceException;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Watches directory trees (over java.nio WatchService) and reports the files created, modified or
 * deleted since the previous call. Directories created inside a watched tree are watched too.
 */
public class DirectoryWatcher {

  /** What happened to a file. */
  public enum FileEvent {
    CREATE,
    MODIFY,
    DELETE
  }

  private final Map<WatchKey, Path> _dirsByKey = new HashMap<WatchKey, Path>();
  private WatchService _watchService;

  private synchronized WatchService watchService() throws IOException {
    if (_watchService == null) {
      _watchService = FileSystems.getDefault().newWatchService();
    }
    return _watchService;
  }

  /** Starts watching the directory and every directory below it. */
  public synchronized void watchDirectoryTree(Path root) {
    try {
      final WatchService watchService = watchService();
      Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
          WatchKey key = dir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
              StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
          _dirsByKey.put(key, dir);
          return FileVisitResult.CONTINUE;
        }
      });
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The files changed since the previous call (or since watching began), each with its latest
   * event, in the order first seen; a file created and then modified counts as created.
   */
  public synchronized Map<Path, FileEvent> getChangesSinceLastTime() {
    Map<Path, FileEvent> changes = new LinkedHashMap<Path, FileEvent>();
    if (_watchService == null) {
      return changes;
    }
    WatchKey key;
    try {
      while ((key = _watchService.poll()) != null) {
        Path dir = _dirsByKey.get(key);
        for (WatchEvent<?> event : key.pollEvents()) {
          if (dir == null || event.kind() == StandardWatchEventKinds.OVERFLOW) {
            continue;
          }
          Path changed = dir.resolve((Path) event.context());
          FileEvent fileEvent = toFileEvent(event.kind());
          if (fileEvent == FileEvent.CREATE && Files.isDirectory(changed)) {
            watchDirectoryTree(changed);
          }
          FileEvent previous = changes.get(changed);
          if (!(previous == FileEvent.CREATE && fileEvent == FileEvent.MODIFY)) {
            changes.put(changed, fileEvent);
          }
        }
        if (!key.reset()) {
          _dirsByKey.remove(key);
        }
      }
    } catch (ClosedWatchServiceException e) {
      // stopped: nothing more to report
    }
    return changes;
  }

  private static FileEvent toFileEvent(WatchEvent.Kind<?> kind) {
    if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
      return FileEvent.CREATE;
    }
    if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
      return FileEvent.DELETE;
    }
    return FileEvent.MODIFY;
  }

  /** Stops watching and frees the watch service. */
  public synchronized void stopWatching() {
    if (_watchService != null) {
      try {
        _watchService.close();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      _watchService = null;
      _dirsByKey.clear();
    }
  }
}
