/*
 * Describes one widget row for the location info pages: its tree depth, type, id, source file and
 * line, mode, root flag, render id, label and variables. The constructor is package-private, so
 * instances come from within this package, such as from WidgetInfoBuilder. The class exposes
 * read-only getters, and the nested Variable class is a name, type and value triple.
 */
package com.elnovio.pl.web.controller.supplemental;

import java.util.List;

public class WidgetInfo {
    private int _depth;
    private String _type;
    private String _id;
    private String _file;
    private int _lineNum;
    private String _mode;
    private boolean _root;
    private String _renderId;
    private String _label;
    /**
     * This field keeps the list passed to the constructor rather than a copy; when
     * WidgetInfoBuilder creates the object, it is the builder's own list.
     */
    private List<Variable> _variables;

    /**
     * Package-private, so only classes in this package, such as WidgetInfoBuilder, can call it.
     */
    WidgetInfo(int depth, String type, String id, String file, int lineNum, String mode, boolean root, String renderId,
                      String label, List<Variable> variables) {
        _depth = depth;
        _type = type;
        _id = id;
        _file = file;
        _lineNum = lineNum;
        _mode = mode;
        _root = root;
        _renderId = renderId;
        _label = label;
        _variables = variables;
    }

    public int getDepth() {
        return _depth;
    }

    public String getType() {
        return _type;
    }

    public String getId() {
        return _id;
    }

    public String getFile() {
        return _file;
    }

    public int getLineNum() {
        return _lineNum;
    }

    public String getMode() {
        return _mode;
    }

    public boolean isRoot() {
        return _root;
    }

    public String getRenderId() {
        return _renderId;
    }

    public String getLabel() {
        return _label;
    }

    public List<Variable> getVariables() {
        return _variables;
    }

    /**
     * One named variable, with its type and value held as strings.
     */
    public static class Variable {
        private String _name;
        private String _type;
        private String _value;

        public Variable(String name, String type, String value) {
            _name = name;
            _type = type;
            _value = value;
        }

        public String getName() {
            return _name;
        }

        public String getType() {
            return _type;
        }

        public String getValue() {
            return _value;
        }
    }
}
