package com.elnovio.util;

/**
 * The file helpers under their older name; see {@link gw.pl.util.FileUtil}.
 */
public class FileUtil extends gw.pl.util.FileUtil {
}
