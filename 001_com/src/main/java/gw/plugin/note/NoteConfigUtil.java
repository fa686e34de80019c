/*
 * Static helpers that resolve note directories and normalize file paths. The directory getters
 * resolve a non-blank path under the given root and otherwise fall back to a configured backing
 * directory. getAbsolutePath anchors relative paths to a base, canonicalizes them and converts
 * separators to forward slashes.
 */
package gw.plugin.note;

import com.elnovio.modules.file.SingleDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.io.File;
import java.io.IOException;

@PublishInGosu
public class NoteConfigUtil {

  private NoteConfigUtil() {}

  @Scriptable
  public static File getTemplateDirectory(String rootWebinf, String directory) {
    if(directory!= null && directory.trim().length() > 0) {
      return new File(rootWebinf, directory);
    } else {
      return getNoteTemplatesBackingDir();
    }
  }

  @Scriptable
  public static File getNoteTemplatesBackingDir() {
    SingleDirectory singleDirectory = PLConfigResourceKeys.NOTE_TEMPLATES.getDir();
    return singleDirectory.getBackingDir();
  }

  @Scriptable
  public static File getDiscriptorDirectory(String rootWebinf, String directoryPath) {
    if (directoryPath != null && directoryPath.trim().length() > 0) {
      return new File(rootWebinf, directoryPath);
    } else {
      SingleDirectory singleDirectory = PLConfigResourceKeys.NOTE_DESCRIPTORS.getDir();
      return singleDirectory.getBackingDir();
    }
  }
  
  @Scriptable
  public static String getAbsolutePath(String filePath, String baseDir) {
    String retVal;
    // A path counts as absolute if it starts with either slash or has a colon as its second
    // character, so "C:x" is kept as is while "x" becomes baseDir plus separator plus "x"; a null
    // filePath throws here.
    if(filePath.startsWith("\\") || filePath.startsWith("/") || (filePath.length() > 1 && filePath.charAt(1) == ':')) {
      retVal = filePath;
    } else {
      retVal = baseDir + File.separator + filePath;
    }

    try {
      retVal = new File(retVal).getCanonicalPath();
    } catch(IOException e) {
      throw new RuntimeException("Could not get absolute path from relative path: " + filePath, e);
    }
    
    return forwardSlashify(retVal);
  }

  @Scriptable
  public static String forwardSlashify(String filePath) {
    // replaceAll takes a regex, so the four backslashes match one literal backslash, turning "a\b"
    // into "a/b".
    return filePath.replaceAll("\\\\", "/");
  }
}
