package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;

/**
 * This class models a newline in the source (The actual html file), but not in the generated html when the file
 * is viewed in a web browser. <p/>
 * To write the newline, simply write a new line when outputting an html file. Do
 * not write a &lt;br&gt; tag.
 *
 */
final class HtmlNewlineInSource extends HtmlPrintableChunk {

    HtmlNewlineInSource() {
        // no-op;
    }

    @Override
    void write(final Writer writer, final OutputType outputType) throws IOException {
        // CSV output receives nothing, so it gains no extra line breaks.
        if (outputType == OutputType.HTML) {
            writer.write("\n");
        }
    }

}
