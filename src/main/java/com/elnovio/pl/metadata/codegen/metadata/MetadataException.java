/*
 * Unchecked metadata error. report() turns it into one warning on a ProgressMonitor, holding the
 * message followed by the full stack trace text.
 */
package com.elnovio.pl.metadata.codegen.metadata;

import com.elnovio.pl.codegen.api.ProgressMonitor;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MetadataException extends RuntimeException {
    public MetadataException(String message) {
        super(message);
    }

    public void report(ProgressMonitor progressMonitor) {
        final StringWriter sw = new StringWriter();
        printStackTrace(new PrintWriter(sw));
        String message = String.format("%s\n%s", getMessage(), sw.toString());
        progressMonitor.warn(message);
    }
}
