package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.modules.file.Directory;
import com.elnovio.modules.file.MultiDirectory;
import com.elnovio.modules.key.MultiFileKey;

/**
 * Where the metadata compiler finds entity and typelist files, their extensions, and the tag
 * lists.
 */
public interface IMetadataDirConfig {

	public MultiDirectory getMetadataEntityDir();

	public Directory getExtensionsEntityDir();

	public MultiDirectory getMetadataTypelistDir();

	public Directory getExtensionsTypelistDir();

	public MultiFileKey getMetadataTagListFile();
}
