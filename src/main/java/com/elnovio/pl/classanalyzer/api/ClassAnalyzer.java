/*
 * Turns a file path into a class descriptor; reading may throw IOException.
 */
package com.elnovio.pl.classanalyzer.api;

import java.io.IOException;
import java.nio.file.Path;

public interface ClassAnalyzer {

  ClassDescriptor parseClass(Path path) throws IOException;

}
