/*
 * Base for exception records parsed from command lines of the form "remove <data>" or "rename
 * <data>", each tagged with its line number. Feature descriptors are parsed as "Type",
 * "Type:property" or "Type:method(params)" into a TypeRecord, PropertyRecord or MethodRecord. The
 * parser can also report where a descriptor ended, so a later descriptor on the same line can be
 * read. Subclasses apply themselves to the old type map and describe themselves as an APIChange,
 * which both toString methods use.
 */
package com.elnovio.commons.apidiff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ExceptionRecord {
    protected FeatureRecord[] _features;
    private String _comment;
    private int _lineNumber;
    /**
     * false by default.
     */
    private boolean _used;

    public static ExceptionRecord parseException(String command, int lineNumber) {
        int firstSpace = command.indexOf(' ');
        assert firstSpace != -1 : "Could not find command data for command " + command;
        // The first word must be an ExceptionRecordType name, or valueOf throws
        // IllegalArgumentException. For example, "remove Foo:bar" builds a RemoveExceptionRecord
        // from "Foo:bar".
        ExceptionRecordType changeType = ExceptionRecordType.valueOf(command.substring(0, firstSpace));
        ExceptionRecord record;
        if (changeType == ExceptionRecordType.remove) {
            record = new RemoveExceptionRecord(command.substring(firstSpace + 1));
        } else {
            record = new RenameExceptionRecord(command.substring(firstSpace + 1));
        }
        record._lineNumber = lineNumber;
        return record;
    }

    protected ExceptionRecord() {
        // Subclasses only.
    }

    public String getComment() {
        return _comment;
    }

    public int getLineNumber() {
        return _lineNumber;
    }

    public void setComment(String comment) {
        _comment = comment;
    }

    public FeatureRecord[] getFeatures() {
        return _features;
    }

    /**
     * No end position is asked for, so a type or property descriptor takes the whole rest of the
     * line.
     */
    protected static FeatureRecord parseFeature(String fullLine) {
        return parseDiffData(fullLine, null);
    }

    /**
     * When endingFeaturePos is non-null with length 1, it receives the index where the feature
     * ends, just past a following space.
     */
    protected static FeatureRecord parseDiffData(String fullLine, int[] endingFeaturePos) {
        try {
        FeatureRecord feature;
        // The first colon splits the type from the member, and a line with no colon is a bare
        // type.
        int typeColon = fullLine.indexOf(':');
        if (typeColon == -1) {
            feature = new TypeRecord(getNextWord(fullLine, 0, endingFeaturePos));
        } else {
            String typeName = fullLine.substring(0, typeColon).trim();
            // A parenthesis after the colon marks a method; otherwise the member is a property.
            int parenIndex = fullLine.indexOf('(', typeColon);
            if (parenIndex == -1) {
                String propertyName = getNextWord(fullLine, typeColon + 1, endingFeaturePos);
                feature = new PropertyRecord(new TypeRecord(typeName), propertyName);
            } else {
                String methodName = fullLine.substring(typeColon + 1, parenIndex).trim();
                int endMethod = 0;
                List<String> paramList = new ArrayList<String>();
                if (fullLine.charAt(parenIndex + 1) == ')') {
                    // For empty parentheses the end skips ")" and one following character: with
                    // "T:m() X", parenIndex is 3 and endMethod is 6, the start of X.
                    endMethod = parenIndex + 2 == fullLine.length() ? parenIndex + 2 : parenIndex + 3;
                } else {
                    // Parse params, tracking paren depth so nested parentheses stay within one parameter.
                    int parenDepth = 0;
                    char ch;
                    char nextCh;
                    int startPos = parenIndex + 1;
                    for (int pos = parenIndex + 1; pos < fullLine.length(); pos++) {
                        ch = fullLine.charAt(pos);
                        if (ch == '(') {
                            parenDepth++;
                        } else if (ch == ')') {
                            if (parenDepth == 0) {
                                // This is the last one(modulo the white space).
                                paramList.add(fullLine.substring(startPos, pos));
                                pos++;
                                nextCh = pos + 1 < fullLine.length() ? fullLine.charAt(pos + 1) : 0;
                                if (nextCh == ' ') {
                                    pos++;
                                }
                                endMethod = pos;
                                break;
                            } else {
                                parenDepth--;
                            }
                        } else if (ch == ',' && parenDepth == 0) {
                            // A comma splits parameters only at depth 0 and only when a space
                            // follows, so "Map<K,V>" stays one parameter. "T:m(A, B)" gives the
                            // parameters "A" and "B".
                            nextCh = pos + 1 < fullLine.length() ? fullLine.charAt(pos + 1) : 0;
                            if (nextCh == ' ') {
                                paramList.add(fullLine.substring(startPos, pos));
                                pos++;
                                pos++;
                                startPos = pos;
                            }
                        }
                    }
                }
                // The owning type is a name-only TypeRecord, and the parameter strings are kept as
                // written.
                feature = new MethodRecord(new TypeRecord(typeName), methodName, paramList);
                if (endingFeaturePos != null && endingFeaturePos.length == 1) {
                    endingFeaturePos[0] = endMethod;
                }
            }
        }
        return feature;
      } catch (RuntimeException e) {
        System.out.println("On feature " + fullLine + "caught: " + e.getMessage());
        throw e;
      }
    }

    /**
     * Returns the next space-delimited word of data.
     *
     * @param startPos where to begin looking for the word
     * @param endPos where to store where the ending position is, in addition to returning so.
     */
    private static String getNextWord( String data, int startPos, int[] endPos ) {
        // Throws StringIndexOutOfBoundsException when only spaces remain from startPos.
        while( data.charAt( startPos ) == ' ' ) {
            startPos++;
        }
        int nextSpacePos = data.indexOf( ' ', startPos );
        String retVal;
        // With no endPos, or no later space, the word is the trimmed remainder and the end is the
        // length. Otherwise the end lies just past the space: "Foo Bar" from 0 gives "Foo" with
        // end 4.
        if (nextSpacePos == -1 || endPos == null) {
            retVal = data.substring( startPos ).trim();
            nextSpacePos = data.length();
        } else {
            retVal = data.substring( startPos, nextSpacePos ).trim();
            nextSpacePos++;
        }
        if (endPos != null) {
            if (endPos.length == 1) {
                endPos[0] = nextSpacePos;
            }
        }
        return retVal;
    }

    public abstract void apply(Map<String, TypeRecord> typeRecords);

    public boolean isUsed() {
        return _used;
    }

    protected void setUsed(boolean used) {
        _used = used;
    }

    public abstract APIChange asAPIChange();

    /**
     * Builds a fresh APIChange on each call.
     */
    public String toString() {
        return asAPIChange().toString();
    }

  public String toStringWithoutComments() {
    return asAPIChange().toStringWithoutComments();
  }
}
