/*
 * Forwards every file operation to an inner provider. Each incoming path is unwrapped to its inner
 * path before the call, and each returned file system, path or directory stream is wrapped so that
 * it points back to this provider. Because unwrap casts, every Path handed in must be a
 * WrappedPath. Apart from the wrapping, the one change in behavior is in checkAccess, which
 * swallows IOExceptions whose message contains one specific phrase.
 */
package com.elnovio.pl.winfsfix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.AccessMode;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.spi.FileSystemProvider;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class WrappedFileSystemProvider extends FileSystemProvider {

    /**
     * Does all real work. This class only converts paths on the way in and on the way out.
     */
    private final FileSystemProvider _delegate;

    public WrappedFileSystemProvider(FileSystemProvider delegate) {
        _delegate = delegate;
    }

    @Override
    public String getScheme() {
        return _delegate.getScheme();
    }

    @Override
    public FileSystem newFileSystem(URI uri, Map<String, ?> env) throws IOException {
        return WrappedFileSystem.wrap(_delegate.newFileSystem(uri, env), this);
    }

    @Override
    public FileSystem getFileSystem(URI uri) {
        // A new wrapper is made on each lookup, so repeated calls for the same URI return
        // different FileSystem objects around the same inner one.
        return WrappedFileSystem.wrap(_delegate.getFileSystem(uri), this);
    }

    @Override
    public Path getPath(URI uri) {
        Path path = _delegate.getPath(uri);
        // The path's file system is wrapped afresh here instead of reusing an existing wrapper, so
        // it is a different object from any returned by getFileSystem.
        return WrappedPath.wrap(path, WrappedFileSystem.wrap(path.getFileSystem(), this));
    }

    @Override
    public FileSystem newFileSystem(Path path, Map<String, ?> env) throws IOException {
        // The path is unwrapped before the inner provider sees it, and the file system it creates
        // is wrapped with this provider.
        return WrappedFileSystem.wrap(_delegate.newFileSystem(WrappedPath.unwrap(path), env), this);
    }

    @Override
    public InputStream newInputStream(Path path, OpenOption... options) throws IOException {
        // Streams and channels here and below come back exactly as the inner provider creates
        // them. Only the path argument is converted.
        return _delegate.newInputStream(WrappedPath.unwrap(path), options);
    }

    @Override
    public OutputStream newOutputStream(Path path, OpenOption... options) throws IOException {
        return _delegate.newOutputStream(WrappedPath.unwrap(path), options);
    }

    @Override
    public FileChannel newFileChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs) throws IOException {
        return _delegate.newFileChannel(WrappedPath.unwrap(path), options, attrs);
    }

    @Override
    public AsynchronousFileChannel newAsynchronousFileChannel(Path path, Set<? extends OpenOption> options, ExecutorService executor, FileAttribute<?>... attrs) throws IOException {
        return _delegate.newAsynchronousFileChannel(WrappedPath.unwrap(path), options, executor, attrs);
    }

    @Override
    public SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs) throws IOException {
        return _delegate.newByteChannel(WrappedPath.unwrap(path), options, attrs);
    }

    @Override
    public DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter) throws IOException {
        // The filter runs inside the inner stream, so it receives unwrapped paths. Entries are
        // wrapped afterwards with dir's own file system, so listed paths share the caller's
        // wrapper.
        return new WrappedDirectoryStream(_delegate.newDirectoryStream(WrappedPath.unwrap(dir), filter), dir.getFileSystem());
    }

    @Override
    public void createDirectory(Path dir, FileAttribute<?>... attrs) throws IOException {
        _delegate.createDirectory(WrappedPath.unwrap(dir), attrs);
    }

    @Override
    public void createSymbolicLink(Path link, Path target, FileAttribute<?>... attrs) throws IOException {
        // Both link and target are unwrapped. A relative target is passed on as the inner relative
        // path.
        _delegate.createSymbolicLink(WrappedPath.unwrap(link), WrappedPath.unwrap(target), attrs);
    }

    @Override
    public void createLink(Path link, Path existing) throws IOException {
        _delegate.createLink(WrappedPath.unwrap(link), WrappedPath.unwrap(existing));
    }

    @Override
    public void delete(Path path) throws IOException {
        _delegate.delete(WrappedPath.unwrap(path));
    }

    @Override
    public boolean deleteIfExists(Path path) throws IOException {
        return _delegate.deleteIfExists(WrappedPath.unwrap(path));
    }

    @Override
    public Path readSymbolicLink(Path link) throws IOException {
        // The inner provider returns an unwrapped target. It is wrapped with the link's file
        // system so that it stays in the same wrapper as the link.
        return WrappedPath.wrap(_delegate.readSymbolicLink(WrappedPath.unwrap(link)), link.getFileSystem());
    }

    @Override
    public void copy(Path source, Path target, CopyOption... options) throws IOException {
        _delegate.copy(WrappedPath.unwrap(source), WrappedPath.unwrap(target), options);
    }

    @Override
    public void move(Path source, Path target, CopyOption... options) throws IOException {
        // Source and target must both be wrapped paths, because unwrap casts each one. A path from
        // another provider fails with ClassCastException before the move starts.
        _delegate.move(WrappedPath.unwrap(source), WrappedPath.unwrap(target), options);
    }

    @Override
    public boolean isSameFile(Path path, Path other) throws IOException {
        return _delegate.isSameFile(WrappedPath.unwrap(path), WrappedPath.unwrap(other));
    }

    @Override
    public boolean isHidden(Path path) throws IOException {
        return _delegate.isHidden(WrappedPath.unwrap(path));
    }

    @Override
    public FileStore getFileStore(Path path) throws IOException {
        return _delegate.getFileStore(WrappedPath.unwrap(path));
    }

    @Override
    public void checkAccess(Path path, AccessMode... modes) throws IOException {
        try {
            // Only IOException is caught here. Runtime exceptions and the unwrap cast failure pass
            // through.
            _delegate.checkAccess(WrappedPath.unwrap(path), modes);
        } catch (IOException e) {
            // Failures to read effective rights are treated as access granted
            if (!e.getMessage().contains("Unable to get effective rights from")) {
                // Any other IOException is rethrown unchanged. A message containing the phrase
                // makes the method return normally, which callers read as every requested mode
                // being allowed.
                throw e;
            }
        }
    }

    @Override
    public <V extends FileAttributeView> V getFileAttributeView(Path path, Class<V> type, LinkOption... options) {
        // Attribute views and attribute objects are returned as the inner provider builds them,
        // not wrapped.
        return _delegate.getFileAttributeView(WrappedPath.unwrap(path), type, options);
    }

    @Override
    public <A extends BasicFileAttributes> A readAttributes(Path path, Class<A> type, LinkOption... options) throws IOException {
        return _delegate.readAttributes(WrappedPath.unwrap(path), type, options);
    }

    @Override
    public Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options) throws IOException {
        return _delegate.readAttributes(WrappedPath.unwrap(path), attributes, options);
    }

    @Override
    public void setAttribute(Path path, String attribute, Object value, LinkOption... options) throws IOException {
        // Attribute writes need no result conversion. Only the path is unwrapped.
        _delegate.setAttribute(WrappedPath.unwrap(path), attribute, value, options);

    }

}
