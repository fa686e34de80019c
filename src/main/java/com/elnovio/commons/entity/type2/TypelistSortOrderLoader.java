/*
 * Loads a typelist's code order for a language from a "<typelist>.sort" file found through the
 * locale catalog. Only the first matching file is read. Lines are trimmed, blank and // lines are
 * skipped, and duplicates are logged and dropped while keeping the first position. A read failure
 * is logged and gives an empty list, the same as having no file.
 */
package com.elnovio.commons.entity.type2;

import com.google.common.io.Files;
import com.google.common.io.LineProcessor;
import com.elnovio.commons.config.LocaleCatalog;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.ITypeList;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.slf4j.Logger;

public class TypelistSortOrderLoader {
  private static final Logger logger = PLLoggerCategory.CONFIG;
  private static final String DOT_SORT = ".sort";

  /**
   * Holds no state, so the single shared instance can serve every caller.
   */
  private static final TypelistSortOrderLoader INSTANCE = new TypelistSortOrderLoader();

  private TypelistSortOrderLoader() {
  }

  public static TypelistSortOrderLoader getInstance() {
    return INSTANCE;
  }

  public List<String> load(ITypeList<?> typelist, GWLanguage language) {
    String typeListName = typelist.getRelativeName();
    String fileName = typeListName + DOT_SORT;
    List<File> files = LocaleCatalog.DEFAULT.getFiles(fileName, language.getCode(), true);
    List<String> result;
    if (!files.isEmpty()) {
      // Only the first file returned is used, so the catalog's ordering decides which file wins.
      File file = files.get(0);
      result = readSortOrderFile(file);
    } else {
      result = Collections.emptyList();
    }
    return result;
  }

  private List<String> readSortOrderFile(final File file) {
    List<String> result;
    try {
      result = Files.readLines(file, Charset.forName("UTF-8"), new LineProcessor<List<String>>() {
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        // Counts every line, including comments and blanks, so reported line numbers match the
        // file.
        int lineNum = 0;

        public List<String> getResult() {
          return new ArrayList<String>(names);
        }

        public boolean processLine(String sortString) {
          lineNum++;
          sortString = sortString.trim();
          // whitespace and // style comments are ignored
          if (!sortString.startsWith("//") && sortString.length() != 0) {
            if (!names.add(sortString)) {
              logger.error("Duplicate entry \"" + sortString + "\"" + fileLocation(file, lineNum));
            }
          }
          // Returning true keeps reading through the whole file.
          return true;
        }

      });
    } catch (IOException e) {
      logger.error("IOException while reading " + file.getPath(), e);
      result = Collections.emptyList();
    }
    return result;
  }

  private String fileLocation(File file, int lineNum) {
    // log base dir and filename for readability
    String name = file.getName();
    String path = file.getPath();
    int fileSepIndex = path.length() - name.length() - 1;
    char fileSep = path.charAt(fileSepIndex);
    // When the path has no earlier separator, lastIndexOf gives -1 and the whole path is kept.
    int index = path.substring(0, fileSepIndex).lastIndexOf(fileSep);
    return " in " + path.substring(index + 1) + " line " + lineNum;
  }
}
