package com.elnovio.pl.perfdownload.platform.analyzer.html;

import gw.pl.util.HTMLEscapeUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;

class PDHTMLRenderUtil {

    public static final String NO_VALUE = "\u0000";
    public static final String NBSP = "&nbsp;";

    private PDHTMLRenderUtil() {
    }

    /**
     * Escape the string.
     *
     * @param strContent The content of the body
     * @return String The escaped string
     */
    public static String escape(String strContent) {
        return HTMLEscapeUtil.escape(strContent);
    }


    public static void printAttribute(Writer out, String name, String value) {
        if (value == null) {
            return;
        }
        try {
            out.write(' ');
            out.write(name);
            if (!value.equals(NO_VALUE)) {
                out.write("=\"");
                out.write(HTMLEscapeUtil.escapeAttribute(value));
                out.write('\"');
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    public static void printAttributes(Writer out, String[][] namesAndValues) {
        if (namesAndValues == null) {
            return;
        }
        for (String[] nameAndValue : namesAndValues) {
            if (nameAndValue.length == 1) {
                printAttribute(out, nameAndValue[0], NO_VALUE);
            } else if (nameAndValue.length == 2) {
                printAttribute(out, nameAndValue[0], nameAndValue[1]);
            } else {
                throw new IllegalArgumentException("HTMLUtil.printAttributes: Bad name value pair: " + Arrays.asList(nameAndValue));
            }
        }
    }

    public static void printTagPrefix(Writer out, String tagName) {
        try {
            out.write('<');
            out.write(tagName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void printTagSuffix(Writer out) {
        printTagSuffix(out, false);
    }

    public static void printTagSuffix(Writer out, boolean endsTag) {
        try {
            out.write(endsTag ? "/>" : ">");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void printEndTag(Writer out, String tagName) {
        try {
            out.write("</");
            out.write(tagName);
            out.write('>');
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void printStartTag(Writer out, String tagName, String attrName, String attrValue) {
        printTagPrefix(out, tagName);
        printAttribute(out, attrName, attrValue);
        printTagSuffix(out);
    }

    public static void printStartTag(Writer out, String tagName, String attr1Name, String attr1Value, String attr2Name, String attr2Value) {
        printTagPrefix(out, tagName);
        printAttribute(out, attr1Name, attr1Value);
        printAttribute(out, attr2Name, attr2Value);
        printTagSuffix(out);
    }

    public static void printStartTag(Writer out, String tagName, String... attrs) {
        assert (attrs.length % 2 == 0) : "Should provide an even number of attrs";
        String[][] attributes = new String[attrs.length / 2][2];
        for (int i = 0; i < attrs.length; i += 2) {
            attributes[i / 2][0] = attrs[i];
            attributes[i / 2][1] = attrs[i + 1];
        }
        printStartTag(out, tagName, attributes);
    }

    public static void printStartTag(Writer out, String tagName, String[][] attributes) {
        printStartTag(out, tagName, attributes, (String[][])null);
    }

    public static void printStartTag(Writer out, String tagName, String[][] attributes, String[][] additionalAttributes) {
        printTagPrefix(out, tagName);
        String[][] allAttributes;
        if (additionalAttributes != null) {
            HashMap<String, String> attrMap = new HashMap<>();
            for (String[] attr : additionalAttributes) {
                attrMap.put(attr[0], attr[1]);
            }
            if (attributes != null) {
                for (String[] attr : attributes) {
                    attrMap.put(attr[0], attr[1]);
                }
            }
            allAttributes = new String[attrMap.size()][2];
            int i=0;
            for (String key : attrMap.keySet()) {
                allAttributes[i++] = new String[] {key, attrMap.get(key)};
            }
        } else {
            allAttributes = attributes;
        }

        printAttributes(out, allAttributes);
        printTagSuffix(out);
    }

    public static void printStartTag(Writer out, String tagName) {
        printTagPrefix(out, tagName);
        printTagSuffix(out);
    }

    public static void printTag(Writer out, String tagName, String attrName, String attrValue, String contents) {
        printTag(out, tagName, attrName, attrValue, contents, true);
    }

    public static void printTag(Writer out, String tagName, String attrName, String attrValue, String contents, boolean escape) {
        printStartTag(out, tagName, attrName, attrValue);
        try {
            out.write(escape ? escape(contents) : contents);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        printEndTag(out, tagName);
    }

    public static void printTag(Writer out, String tagName, String[][] attributes, String contents) {
        printTag(out, tagName, attributes, contents, true);
    }

    public static void printTag(Writer out, String tagName, String[][] attributes, String contents, boolean escapeContents) {
        printStartTag(out, tagName, attributes);
        try {
            out.write(escapeContents ? escape(contents) : contents);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        printEndTag(out, tagName);
    }


    public static String pad(String text, int pad) {
        if (pad < 0) {
            return text;
        }
        StringBuilder newString = new StringBuilder(text.length() + pad * 2 * NBSP.length());
        newString.append(text);
        for (int i = 0; i < pad; i++) {
            newString.insert(0, NBSP);
            newString.append(NBSP);
        }
        return newString.toString();
    }

    public static void openDiv(Writer out, String id) {
        openDiv(out, id, null);
    }
    public static void openDiv(Writer out, String id, String className) {
        openDiv(out, id, className, null);
    }
    public static void openDiv(Writer out, String id, String className, String styleOverrides) {
        printDivOrSpan(out, id, className, styleOverrides, "div");
    }
    public static void openSpan(Writer out, String id) {
        openSpan(out, id, null);
    }
    public static void openSpan(Writer out, String id, String className) {
        openSpan(out, id, className, null);
    }
    public static void openSpan(Writer out, String id, String className, String styleOverrides) {
        printDivOrSpan(out, id, className, styleOverrides, "span");
    }
    private static void printDivOrSpan(Writer out, String id, String className, String styleOverrides, String tagName) {
        printTagPrefix(out, tagName);
        printAttribute(out, "id", id);
        if (className != null) {
            printAttribute(out, "class", className);
        }
        if (styleOverrides != null) {
            printAttribute(out, "style", styleOverrides);
        }
        printTagSuffix(out);
    }

    public static void closeDiv(Writer out) {
        printEndTag(out, "div");
    }
    public static void closeSpan(Writer out) {
        printEndTag(out, "span");
    }

    public static void printSpacer(Writer out, String width, String height) {
        printTagPrefix(out, "img");
        printAttribute(out, "src", "images/trans_pixel.png");
        printAttribute(out, "width", width);
        printAttribute(out, "height", height);
        printAttribute(out, "border", "0");
        printTagSuffix(out);
    }
}
