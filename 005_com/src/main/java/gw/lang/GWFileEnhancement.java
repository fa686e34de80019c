/*
 * Static File helpers that only forward to FileUtil, giving a deletable temporary directory or
 * creating a deletable temporary file from a prefix and suffix.
 */
package gw.lang;

import gw.lang.reflect.gs.GosuClassPathThing;
import gw.pl.util.FileUtil;

import java.io.File;

public class GWFileEnhancement

{
    static
    {
        GosuClassPathThing.init();
    }

    private static File ENHANCED$TYPE;

    static public File getDeletableTempFileDirectory() {
        return FileUtil.getDeletableTempFileDirectory();
    }

    static public File createDeletableTempFile(String prefix, String suffix) {
        return FileUtil.createDeletableTempFile(prefix, suffix);
    }
}
