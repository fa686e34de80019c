/*
 * Presents an inner file system under a different provider. provider() answers with the provider
 * given at wrap time, and every Path it creates (roots and getPath results) is wrapped with this
 * object as its file system, so later operations on those paths route back through that provider.
 * File stores, matchers, watch services, lookup services, open and read-only state and close all
 * pass to the inner file system unchanged.
 */
package com.elnovio.pl.winfsfix;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.WatchService;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.spi.FileSystemProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WrappedFileSystem extends FileSystem {

    private final FileSystem _delegate;
    /**
     * Returned by provider() in place of the inner file system's own provider, which is what makes
     * wrapped paths reach the wrapping provider.
     */
    private final FileSystemProvider _provider;

    private WrappedFileSystem(FileSystem delegate, FileSystemProvider provider) {
        _delegate = delegate;
        _provider = provider;
    }

    /**
     * Each call builds a new wrapper with no caching, so wrapping the same file system twice
     * yields two distinct objects.
     */
    public static FileSystem wrap(FileSystem fileSystem, FileSystemProvider provider) {
        return new WrappedFileSystem(fileSystem, provider);
    }

    @Override
    public FileSystemProvider provider() {
        return _provider;
    }

    @Override
    public void close() throws IOException {
        _delegate.close();
    }

    @Override
    public boolean isOpen() {
        return _delegate.isOpen();
    }

    @Override
    public boolean isReadOnly() {
        return _delegate.isReadOnly();
    }

    @Override
    public String getSeparator() {
        return _delegate.getSeparator();
    }

    @Override
    public Iterable<Path> getRootDirectories() {
        // The roots are wrapped one by one into a new list at call time, so the returned list does
        // not follow later changes to the inner roots.
        List<Path> paths = new ArrayList<>();
        for (Path path : _delegate.getRootDirectories()) {
            paths.add(WrappedPath.wrap(path, this));
        }
        return paths;
    }

    @Override
    public Iterable<FileStore> getFileStores() {
        // File stores are not wrapped; they come straight from the inner file system.
        return _delegate.getFileStores();
    }

    @Override
    public Set<String> supportedFileAttributeViews() {
        return _delegate.supportedFileAttributeViews();
    }

    @Override
    public Path getPath(String first, String... more) {
        // The inner file system parses the strings, so separators and syntax follow its rules;
        // only the resulting Path is wrapped.
        return WrappedPath.wrap(_delegate.getPath(first, more), this);
    }

    @Override
    public PathMatcher getPathMatcher(String syntaxAndPattern) {
        return _delegate.getPathMatcher(syntaxAndPattern);
    }

    @Override
    public UserPrincipalLookupService getUserPrincipalLookupService() {
        return _delegate.getUserPrincipalLookupService();
    }

    @Override
    public WatchService newWatchService() throws IOException {
        return _delegate.newWatchService();
    }

}
