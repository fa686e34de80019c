package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;

import java.io.File;

class MetadataLoaderUtil {
  /**
   * Table name cut to 16 characters, then the suffix char and a literal 'a'. For example,
   * "cc_contactaddress_long" with 'X' gives "cc_contactaddresXa".
   */
  private static final String INDEX_NAME_FORMAT = "%.16s%ca";

  private MetadataLoaderUtil() {
  }

  public static String generateIndexName(EntityNode entity, char suffix) {
    return String.format(INDEX_NAME_FORMAT, entity.getTableName(), suffix);
  }

  /**
   * True only for a file equal to the same-named file in the extensions directory. Null gives
   * false.
   */
  static boolean isExtensionFile(File file) {
    return file != null && file.equals(CommonsConfigResourceKeys.EXTENSIONS_DIR.getDir().getFile(file.getName()));
  }
}
