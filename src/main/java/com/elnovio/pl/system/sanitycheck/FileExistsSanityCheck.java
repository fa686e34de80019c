/*
 * A pre-startup check that every file registered through addRequiredFile exists on disk. The
 * registry is a static set, so duplicates collapse and registrations add up over the whole
 * process. Registering also creates the single instance through the private constructor. The check
 * logs each missing path, then fails once for all of them.
 */
package com.elnovio.pl.system.sanitycheck;

import com.elnovio.GWLifecycleException;
import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.modules.key.SingleFileKey;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Ensures that required files exist.
 *  Any code requiring a file should add the file to the check.
*/
public class FileExistsSanityCheck extends PreStartupSanityCheck {

  private static FileExistsSanityCheck _singleton;

  private static Set<SingleFileKey> REQUIRED_FILES = new HashSet<SingleFileKey>();

  private FileExistsSanityCheck() {

  }

  /** Adds a required file */
  public static synchronized void addRequiredFile(SingleFileKey file) {
    if (_singleton == null) {
      _singleton = new FileExistsSanityCheck();
    }

    if (file != null) {
      REQUIRED_FILES.add(file);
    }
  }

  public void sanityCheck() throws GWLifecycleException {
    Logger logger = LoggerFactory.getInstance().getLogger(this.getClass());
    boolean failed = false;
    for (SingleFileKey resourceKey : REQUIRED_FILES) {
      File file = resourceKey.getFile();
      if (!file.exists()) {
        logger.error("Required file "+file.getPath()+" does not exist");
        failed = true;
      }
    }
    // The failure waits until the loop ends, so every missing file shows up in the log, not only
    // the first.
    if (failed) {
      throw new GWLifecycleException("One or more required files do not exist. Please examine the log for a list");
    }
  }
}
