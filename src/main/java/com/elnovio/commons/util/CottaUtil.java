package com.elnovio.commons.util;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.OutputMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for Cotta files.
 */
public class CottaUtil {

  private CottaUtil() {
  }

  /**
   * Writes everything the stream gives to the file, replacing its contents; the stream is left open.
   */
  public static void copyFrom(InputStream in, TFile file) throws TIoException {
    try (OutputStream out = file.outputStream(OutputMode.OVERWRITE)) {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
    } catch (TIoException e) {
      throw e;
    } catch (IOException e) {
      throw new TIoException(file.toPath(), "Cannot write " + file.path(), e);
    }
  }
}
