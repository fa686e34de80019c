/*
 * Static string helpers that take the receiver as strThis; writing to a file is handed to
 * FileUtil.
 */
package gw.lang;

import gw.lang.reflect.gs.GosuClassPathThing;
import gw.pl.util.FileUtil;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class GWBaseStringEnhancement

{
    static
    {
        GosuClassPathThing.init();
    }

    private static String ENHANCED$TYPE;

    public static boolean isEmpty( String strThis )
    {
      // Commons Lang returns true for null and for "", but false for whitespace-only text.
      return StringUtils.isEmpty(strThis);
    }

    public static void writeTo(String strThis, File f) {
        FileUtil.write(f, strThis);
    }
}
