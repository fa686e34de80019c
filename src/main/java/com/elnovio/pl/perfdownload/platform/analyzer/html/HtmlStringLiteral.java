package com.elnovio.pl.perfdownload.platform.analyzer.html;

import gw.pl.util.HTMLEscapeUtil;

import java.io.IOException;
import java.io.Writer;

/**
 * This class represents a plain text chunk.
 *
 */
final class HtmlStringLiteral extends HtmlPrintableChunk {

    /**
     * When false, HTML output writes the literal as raw markup.
     */
    private final boolean _toEscape;

    private String _literal;

    HtmlStringLiteral() {
        this(true); // By default, we escape the html;
    }

    HtmlStringLiteral(final boolean toEscape) {
        _toEscape = toEscape;
    }

    String getLiteral() {
        return _literal;
    }

    /**
     * Sets the literal string to write out.
     *
     * @param literal
     *          The text to write out.
     */
    public HtmlStringLiteral withLiteral(final String literal) {
        // The literal is checked for null before assignment, so it is meant to be set once.
        HtmlChunkUtil.validateAttributeIsNull(_literal, "literal");

        _literal = literal;
        return this;
    }

    @Override
    void write(final Writer writer, final OutputType outputType) throws IOException {
        // An unset literal is written as a single space rather than nothing.
        final String literal = _literal == null ? " " : _literal;
        if (outputType == OutputType.HTML) {
            // Escaping applies only to HTML output; CSV always gets the unescaped text.
            if (_toEscape) {
                writer.write(HTMLEscapeUtil.escape(literal));
            } else {
                writer.write(literal);
            }
        } else {
            // CSV
            writer.write(literal);
        }
    }

}
