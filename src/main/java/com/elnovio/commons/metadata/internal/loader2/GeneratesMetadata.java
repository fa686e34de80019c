package com.elnovio.commons.metadata.internal.loader2;

/**
 * A metadata node that adds metadata of its own as the loader goes through its stages.
 */
public interface GeneratesMetadata {

	/**
	 * The generator this node contributes for the stage, or null if it adds nothing then.
	 */
	public MetadataGenerator getGeneratorForStage(Stage stage);
}
