package com.elnovio.commons.metadata.internal.loader2;

/**
 * Thrown by a metadata generator that cannot generate its metadata. The loader records it against
 * the entity or typelist it was generating for and goes on with the other generators.
 */
public class MetadataGeneratorException extends RuntimeException {

	private final String _source;

	public MetadataGeneratorException(String source, String message) {
		super(message);
		_source = source;
	}

	/**
	 * The name of the entity or typelist the generator was generating for.
	 */
	public String getSource() {
		return _source;
	}
}
