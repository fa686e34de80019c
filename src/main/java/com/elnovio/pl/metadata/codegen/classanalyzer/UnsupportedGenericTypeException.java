/*
 * Unchecked exception whose message quotes the name of an unsupported generic type.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer;

public class UnsupportedGenericTypeException extends RuntimeException {

	public UnsupportedGenericTypeException(String className) {
		super(String.format("Unsupported generic type '%s'", className));
	}

}
