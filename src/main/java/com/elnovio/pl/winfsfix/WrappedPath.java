/*
 * Stands in for an inner Path while reporting a chosen file system, so code that asks a path for
 * its file system or provider reaches the wrapper layer. Every Path it returns, from getRoot
 * through toRealPath and iteration, is wrapped again with the same file system. Every Path
 * argument is unwrapped first, so arguments must themselves be WrappedPath instances. Equality,
 * hashing, ordering, toString and toUri all come from the inner path.
 */
package com.elnovio.pl.winfsfix;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Iterator;

public class WrappedPath implements Path {

    private final Path _delegate;
    /**
     * Carried onto every derived path, so results of resolve, getParent and the rest report the
     * same file system as this one.
     */
    private final FileSystem _fileSystem;

    private WrappedPath(Path delegate, FileSystem fileSystem) {
        _delegate = delegate;
        _fileSystem = fileSystem;
    }

    public static Path wrap(Path path, FileSystem fileSystem) {
        return new WrappedPath(path, fileSystem);
    }

    public static Path unwrap(Path path) {
        // Precondition: path is a WrappedPath. Any other Path type makes the cast throw
        // ClassCastException.
        return ((WrappedPath) path)._delegate;
    }

    /**
     * Null-safe form for inner results such as getRoot, getFileName or getParent, which can be
     * null. The static wrap would instead build a wrapper around null.
     */
    private Path wrap(Path path) {
        if (path == null) {
            return null;
        }
        return wrap(path, _fileSystem);
    }

    @Override
    public FileSystem getFileSystem() {
        return _fileSystem;
    }

    @Override
    public boolean isAbsolute() {
        return _delegate.isAbsolute();
    }

    @Override
    public Path getRoot() {
        return wrap(_delegate.getRoot());
    }

    @Override
    public Path getFileName() {
        return wrap(_delegate.getFileName());
    }

    @Override
    public Path getParent() {
        return wrap(_delegate.getParent());
    }

    @Override
    public int getNameCount() {
        return _delegate.getNameCount();
    }

    @Override
    public Path getName(int index) {
        return wrap(_delegate.getName(index));
    }

    @Override
    public Path subpath(int beginIndex, int endIndex) {
        return wrap(_delegate.subpath(beginIndex, endIndex));
    }

    @Override
    public boolean startsWith(Path other) {
        // Path arguments are unwrapped so the inner path compares against one of its own kind. The
        // String forms below need no conversion.
        return _delegate.startsWith(unwrap(other));
    }

    @Override
    public boolean startsWith(String other) {
        return _delegate.startsWith(other);
    }

    @Override
    public boolean endsWith(Path other) {
        return _delegate.endsWith(unwrap(other));
    }

    @Override
    public boolean endsWith(String other) {
        return _delegate.endsWith(other);
    }

    @Override
    public Path normalize() {
        return wrap(_delegate.normalize());
    }

    @Override
    public Path resolve(Path other) {
        // The other path is unwrapped, resolved by the inner path, and the result is rewrapped
        // with this path's file system, not the other's.
        return wrap(_delegate.resolve(unwrap(other)));
    }

    @Override
    public Path resolve(String other) {
        return wrap(_delegate.resolve(other));
    }

    @Override
    public Path resolveSibling(Path other) {
        return wrap(_delegate.resolveSibling(unwrap(other)));
    }

    @Override
    public Path resolveSibling(String other) {
        return wrap(_delegate.resolveSibling(other));
    }

    @Override
    public Path relativize(Path other) {
        return wrap(_delegate.relativize(unwrap(other)));
    }

    @Override
    public URI toUri() {
        return _delegate.toUri();
    }

    @Override
    public Path toAbsolutePath() {
        return wrap(_delegate.toAbsolutePath());
    }

    @Override
    public Path toRealPath(LinkOption... options) throws IOException {
        return wrap(_delegate.toRealPath(options));
    }

    /**
     * Made here from the delegate's path: once this provider is installed as the default, the
     * delegate's file system is no longer the default one, and its own toFile refuses.
     */
    @Override
    public File toFile() {
        return new File(_delegate.toString());
    }

    @Override
    public WatchKey register(WatchService watcher, WatchEvent.Kind<?>[] events, WatchEvent.Modifier... modifiers) throws IOException {
        // Registration uses the inner path, so the watch service and the returned key deal with it
        // directly.
        return _delegate.register(watcher, events, modifiers);
    }

    @Override
    public WatchKey register(WatchService watcher, WatchEvent.Kind<?>... events) throws IOException {
        return _delegate.register(watcher, events);
    }

    @Override
    public Iterator<Path> iterator() {
        return new WrappedPathIterator(_delegate.iterator(), _fileSystem);
    }

    @Override
    public int compareTo(Path other) {
        // The other path must be a WrappedPath, because unwrap casts it.
        return _delegate.compareTo(unwrap(other));
    }

    @Override
    public boolean equals(Object other) {
        // Two wrappers are equal when their inner paths are equal, whatever file system each was
        // wrapped with. A bare inner path is never equal to a wrapper.
        return other instanceof WrappedPath && _delegate.equals(((WrappedPath) other)._delegate);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal inner paths give equal hashes.
        return _delegate.hashCode();
    }

    @Override
    public String toString() {
        return _delegate.toString();
    }

}
