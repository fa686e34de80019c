package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

/**
 * This class is meant to not be a public API for this package. It is just an easy way to create easy to append
 * text structures, that can print themselves.
 *
 */
abstract class HtmlPrintableChunk {

    /**
     * Each chunk decides per OutputType what to emit; several write nothing for CSV.
     */
    abstract void write(final Writer writer, final OutputType outputType) throws IOException;

    /**
     * In some instances, we want to output either as an HTML chunk or as a CSV chunk.
     *
     */
    enum OutputType {
        HTML,

        CSV
    }

}
