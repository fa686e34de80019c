/*
 * Writes characters to a Writer escaped for the inside of a JSON string literal, without adding
 * the surrounding quotes. Strings take a fast path that copies unescaped runs in bulk and writes
 * an escape in place of each special character. Other sequences go one character at a time.
 * Escapes come from a 256-entry table, so only characters below 256 are ever escaped.
 */
package com.elnovio.pl.web.adaptor;

import java.io.IOException;
import java.io.Writer;

class JsonStringAppendable implements Appendable {
    private final Writer _delegate;

    JsonStringAppendable(Writer delegate) {
        _delegate = delegate;
    }

    @Override
    public Appendable append(CharSequence csq) throws IOException {
        if (csq instanceof String) {
            return appendString((String) csq);
        } else {
            // A null sequence is sent with an empty range so the range method writes the text
            // null.
            return append(csq, 0, csq != null ? csq.length() : 0);
        }
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) throws IOException {
        // For null the four letters null are written, whatever start and end are.
        if (csq == null) {
            _delegate.append("null");
        } else {
            for (int i = start; i < end; i++) {
                append(csq.charAt(i));
            }
        }
        return this;
    }

    private static final String[] ESCAPES = escapeLookupTable();

    @Override
    public Appendable append(char c) throws IOException {
        String escape = c < ESCAPES.length ? ESCAPES[c] : null;
        if (escape != null) {
            _delegate.append(escape);
        } else {
            _delegate.append(c);
        }
        return this;
    }

    private JsonStringAppendable appendString(String s) throws IOException {
        int length = s.length();
        int sectionStart = 0;
        for (int i = 0; i < length; i++) {
            char ch = s.charAt(i);
            String escape = ch < ESCAPES.length ? ESCAPES[ch] : null;
            if (escape != null) {
                // Pending unescaped text is flushed before each escape. For a"b the writer gets a,
                // then the escaped quote, then b.
                if (sectionStart < i) {
                    _delegate.write(s, sectionStart, i - sectionStart);
                }
                sectionStart = i + 1;
                _delegate.write(escape);
            }
        }
        if (sectionStart < length) {
            _delegate.write(s, sectionStart, length - sectionStart);
        }
        return this;
    }

    private static String[] escapeLookupTable() {
        String[] escapes = new String[256];
        // The two loops together cover every control character from 0x00 to 0x1F, and the range
        // 0x80 to 0x9F is escaped as well. The named escapes below then replace the hex form for
        // backspace, tab, newline, form feed and carriage return.
        for (int i = 0; i <= 0xf; i++) {
            escapes[i] = hexEscape(i);
        }
        for (int i = 0x10; i < 0x20; i++) {
            escapes[i] = hexEscape(i);
        }
        for (int i = 0x80; i < 0xa0; i++) {
            escapes[i] = hexEscape(i);
        }
        escapes['\\'] = "\\\\";
        escapes['"'] = "\\\"";
        escapes['\b'] = "\\b";
        escapes['\t'] = "\\t";
        escapes['\n'] = "\\n";
        escapes['\f'] = "\\f";
        escapes['\r'] = "\\r";
        return escapes;
    }

    private static String hexEscape(int i) {
        // Writes a backslash-u escape with four uppercase hex digits; for example, 31 gives 001F
        // after the u.
        return String.format("\\u%04X", i);
    }
}
