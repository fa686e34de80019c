/*
 * Answers the compiler's directory lookups from fixed resource keys of the commons config. The
 * base entity and typelist locations come back as multi-directories spanning modules, and the
 * extension locations come back as single directories. The tag list comes back as the key itself.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.modules.file.Directory;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.modules.key.MultiFileKey;

/**
 * The metadata directories of the configuration: config/metadata/entity and
 * config/metadata/typelist in every module, config/extensions/entity and
 * config/extensions/typelist, and the tags.lst files.
 */
public class DefaultMetadataDirConfig implements IMetadataDirConfig {

	public MultiDirectory getMetadataEntityDir() {
		return CommonsConfigResourceKeys.METADATA_ENTITY_DIR.getDirs();
	}

	public Directory getExtensionsEntityDir() {
		return CommonsConfigResourceKeys.EXTENSIONS_ENTITY_DIR.getDir();
	}

	public MultiDirectory getMetadataTypelistDir() {
		return CommonsConfigResourceKeys.METADATA_TYPELIST_DIR.getDirs();
	}

	public Directory getExtensionsTypelistDir() {
		return CommonsConfigResourceKeys.EXTENSIONS_TYPELIST_DIR.getDir();
	}

	/**
	 * Unlike the directory getters, this hands back the key itself rather than a resolved
	 * location.
	 */
	public MultiFileKey getMetadataTagListFile() {
		return CommonsConfigResourceKeys.METADATA_TAG_LIST;
	}
}
