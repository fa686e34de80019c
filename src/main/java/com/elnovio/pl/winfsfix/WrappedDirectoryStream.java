/*
 * Lists a directory through an inner stream and hands out each entry wrapped so that it reports
 * the given file system instead of the inner one. Closing goes straight to the inner stream.
 */
package com.elnovio.pl.winfsfix;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.util.Iterator;

public class WrappedDirectoryStream implements DirectoryStream<Path> {

    private final DirectoryStream<Path> _delegate;
    private final FileSystem _fileSystem;

    public WrappedDirectoryStream(DirectoryStream<Path> delegate, FileSystem fileSystem) {
        _delegate = delegate;
        _fileSystem = fileSystem;
    }

    @Override
    public Iterator<Path> iterator() {
        // Each call asks the inner stream for a new iterator, so whether a second call is allowed
        // is up to the inner stream.
        return new WrappedPathIterator(_delegate.iterator(), _fileSystem);
    }

    @Override
    public void close() throws IOException {
        _delegate.close();
    }

}
