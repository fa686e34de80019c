package com.elnovio.pl.system.locale;

import java.io.File;

/**
 * The value of a display key as read from a display properties file, with the file it came from.
 */
public class DisplayKeyValue {
  public final String value;
  public final File file;

  public DisplayKeyValue(String value, File file) {
    this.value = value;
    this.file = file;
  }
}
