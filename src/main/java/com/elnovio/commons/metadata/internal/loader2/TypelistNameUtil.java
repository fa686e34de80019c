package com.elnovio.commons.metadata.internal.loader2;

import java.io.File;

/**
 * Takes the name of the typelist a file defines or extends from the file name: the name without
 * its extension, e.g. "State.tti" and "State.ttx" both give "State".
 */
public class TypelistNameUtil {
  public static final TypelistNameUtil INSTANCE = new TypelistNameUtil();

  private TypelistNameUtil() {
  }

  public String getName(File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }
}
