package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;

import gw.fs.IFile;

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
   * True only for a file equal to the same-named file in the entity or typelist extensions
   * directory. Null, and a file inside a jar, give false.
   */
  static boolean isExtensionFile(IFile file) {
    return file != null && file.isJavaFile() && (file.toJavaFile().equals(CommonsConfigResourceKeys.EXTENSIONS_ENTITY_DIR.getDir().getFile(file.getName()))
        || file.toJavaFile().equals(CommonsConfigResourceKeys.EXTENSIONS_TYPELIST_DIR.getDir().getFile(file.getName())));
  }
}
