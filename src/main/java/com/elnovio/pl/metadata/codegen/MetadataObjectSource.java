package com.elnovio.pl.metadata.codegen;

import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents a set of one or more metadata files describing the same object.
 */

public class MetadataObjectSource {

    private final String _key;
    private final ArrayList<Path> _files;

    /**
     * Creates a new object source based on a single file
     * @param file the metadata file
     */
    public MetadataObjectSource(final Path file) {
        // The key is set before addFile because addFile compares each file's key against _key.
        _key = getKey(file);
        _files = new ArrayList<>();
        addFile(file);
    }

    /**
     * Returns key for the file
     */
    public static String getKey(Path file) {
        // The key drops everything between the first and the last dot. For example "Claim.ext.eti"
        // and "Claim.a.b.eti" both give "Claim.eti", while a name with one dot or none is kept
        // whole.
        final String fileName = file.getFileName().toString();
        final int firstDotIndex = fileName.indexOf('.');
        final int lastDotIndex = fileName.lastIndexOf('.');
        final String key;
        if (lastDotIndex != firstDotIndex) {
            assert firstDotIndex != -1 : "firstDotIndex can't be -1 because first and last are different";
            assert lastDotIndex != -1 : "lastDotIndex can't be -1 because first and last are different";
            key =
                    // strip everything between parts
                    fileName.substring(0, firstDotIndex)
                            + fileName.substring(lastDotIndex);
        } else {
            key = fileName;
        }
        return key;
    }

    /**
     * Adds a file to this source, if it isn't already in the set. Does
     * nothing if the file is already a part of this object source.
     * @param file the file to add
     * @throws IllegalArgumentException if file doesn't have the same key as
     * the existing files in this source
     */
    public void addFile(final Path file) {
        String key = getKey(file);
        // Every file in a source shares one key. A mismatch throws IllegalArgumentException.
        Preconditions.checkArgument(key.equals(_key),
                "File %s has key %s, which does not match the key for this metadata source (%s)",
                file, key, _key);
        // Duplicates are judged by file name alone. A same-named file from another directory is
        // ignored, and the first one added is kept.
        if (!hasFile(file)) {
            _files.add(file);
        }
    }

    public String getKey() {
        return _key;
    }

    /**
     * Returns the internal list itself, in the order the files were added.
     */
    public Collection<Path> getFiles() {
        return _files;
    }

    private boolean hasFile(Path file) {
        for (Path f : _files) {
            if (f.getFileName().toString().equals(file.getFileName().toString())) {
                return true;
            }
        }
        return false;
    }
}
