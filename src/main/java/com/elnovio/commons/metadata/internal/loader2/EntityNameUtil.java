package com.elnovio.commons.metadata.internal.loader2;

import java.io.File;

/**
 * Takes the name of the entity a file defines or extends from the file name: the name without its
 * extension, e.g. "Contact.eti" and "Contact.etx" both give "Contact".
 */
public class EntityNameUtil {
  public static final EntityNameUtil INSTANCE = new EntityNameUtil();

  private EntityNameUtil() {
  }

  public String getName(File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }
}
