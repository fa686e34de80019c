/*
 * Walks an inner iterator of paths and wraps each one with a fixed file system as it is returned.
 * It serves both directory listings and a path's name elements. hasNext and remove pass straight
 * through.
 */
package com.elnovio.pl.winfsfix;

import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.util.Iterator;

class WrappedPathIterator implements Iterator<Path> {

    private final Iterator<Path> _delegate;
    private final FileSystem _fileSystem;

    public WrappedPathIterator(Iterator<Path> delegate, FileSystem fileSystem) {
        _delegate = delegate;
        _fileSystem = fileSystem;
    }

    @Override
    public boolean hasNext() {
        return _delegate.hasNext();
    }

    @Override
    public Path next() {
        return WrappedPath.wrap(_delegate.next(), _fileSystem);
    }

    @Override
    public void remove() {
        _delegate.remove();
    }

}
