/*
 * Collects generated text in memory and compares it with, or writes it to, a file on disk. Callers
 * write through getWriter, then use differsFrom or getFirstDiff to find the first line where the
 * buffered text and the file disagree, skipping blank lines on both sides. copyTo writes the text
 * out. The first copyTo freezes the buffer into _fileContents, so text written after it is ignored
 * by later comparisons and copies. Subclasses can change which lines are skipped and how two lines
 * compare.
 */
package com.elnovio.commons.util;

import com.elnovio.util.FileUtil;

import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

public class FileBuffer {

    private StringWriter _buffer = new StringWriter();
    /**
     * Set by copyTo; once non-null it replaces the live buffer as the text that is compared and
     * written.
     */
    private String _fileContents = null;

    public Writer getWriter() throws IOException {
        return _buffer;
    }

    public boolean differsFrom(File file) throws IOException {
        SingleDiffRepresentation diff = getFirstDiff(file);
        return diff != null;
    }

    public void setRegexpToMatchAutomatically() {
        // intentionally does nothing
    }

    /**
     * Walks both texts in step, line by line, and returns null when they match; a missing file
     * compares as empty text. Line numbers are 1-based and include skipped lines, so a buffer
     * "a\n\nb" against a file "a\nc" gives _thisLineNumber 3, _otherLineNumber 2, "b" versus "c".
     */
    public SingleDiffRepresentation getFirstDiff(File file) throws IOException {
        int thisLineNumber = 0;
        int otherLineNumber = 0;

        BufferedReader fileReader = file.exists() ? new BufferedReader(FileUtil.getFileReader(file)) : new BufferedReader(new StringReader(""));
        try {
            String oneString = _fileContents != null ? _fileContents : (_buffer.getBuffer() != null ? _buffer.toString() : "");
            BufferedReader thisReader = new BufferedReader(new StringReader(oneString));

            SingleDiffRepresentation retVal = null;

            while (true) {
                String fileLine = fileReader.readLine();
                otherLineNumber++;

                // Ignored lines are skipped before pairing, so a blank line on one side only is
                // not counted as a difference.
                while (fileLine != null && lineShouldBeIgnored(fileLine)) {
                    fileLine = fileReader.readLine();
                    otherLineNumber++;
                }

                String thisLine = thisReader.readLine();
                thisLineNumber++;

                while (thisLine != null && lineShouldBeIgnored(thisLine)) {
                    thisLine = thisReader.readLine();
                    thisLineNumber++;
                }

                if (fileLine == null && thisLine == null) {
                    break;
                }

                // A null on one side means that text ran out first; the diff records the extra
                // line from the other side and null for the side that ended.
                if (fileLine == null || thisLine == null || areDifferent(fileLine, thisLine)) {
                    SingleDiffRepresentation diffRepresentation = new SingleDiffRepresentation();
                    diffRepresentation._thisLineNumber = thisLineNumber;
                    diffRepresentation._otherLineNumber = otherLineNumber;
                    diffRepresentation._thisVersion = thisLine;
                    diffRepresentation._otherVersion = fileLine;
                    retVal = diffRepresentation;
                    break;
                }
            }
            return retVal;
        } finally {
            fileReader.close();
        }
    }

    /**
     * Blank lines are ignored by default, so texts that differ only in empty lines compare equal.
     */
    protected boolean lineShouldBeIgnored(String line) {
        return line.length() == 0;
    }

    protected boolean areDifferent(String line1, String line2) {
        return !line1.equals(line2);
    }

    // Not meant to be the source of truth; the reported information may be imprecise.
    // Still, if differsFrom returns true, getFirstDiff is not null.
    public static class SingleDiffRepresentation {
        public int _thisLineNumber;
        public int _otherLineNumber;
        public String _thisVersion;
        public String _otherVersion;

        /**
         * Formats like a diff header: 'a' when the buffer side is null, 'd' when the file side is
         * null, 'c' otherwise, e.g. "3c2\n< b\n---\n> c".
         */
        public String toString() {
            char typeOfDiff;
            if (_thisVersion == null) {
                typeOfDiff = 'a';
            } else if (_otherVersion == null) {
                typeOfDiff = 'd';
            } else {
                typeOfDiff = 'c';
            }

            return _thisLineNumber + "" + typeOfDiff + "" + _otherLineNumber +
                    ((_thisVersion != null) ? "\n< " + _thisVersion : "") +
                    ((typeOfDiff == 'c') ? "\n---" : "") +
                    ((_otherVersion != null) ? ("\n> " + _otherVersion) : "");
        }
    }

    /**
     * Any existing destination is deleted before the text is written through a fresh writer.
     */
    public void copyTo(File destination) throws IOException {
        if (destination.exists()) {
            destination.delete();
        }
        if (_fileContents == null) {
            _fileContents = _buffer.toString();
        }

        Writer out = FileUtil.getFileWriter(destination);
        try {
            out.write(_fileContents);
        } finally {
            StreamUtil.close(out);            
        }
    }

    /**
     * Rejoins lines with '\n', so every line, including the last, ends with '\n' whatever line
     * breaks the file used.
     */
    public static String readFileContents(File file) throws IOException {
      BufferedReader reader = new BufferedReader(FileUtil.getFileReader(file));
      StringBuffer result = new StringBuffer();
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          result.append(line).append('\n');
        }
      } finally {
        reader.close();
      }
      return result.toString();
    }


}
