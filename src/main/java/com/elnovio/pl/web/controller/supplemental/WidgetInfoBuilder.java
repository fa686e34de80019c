/*
 * Fluent builder for WidgetInfo. Each with method sets one field and returns the same builder, and
 * build passes every field to the WidgetInfo constructor. Fields never set keep the Java defaults
 * of zero, false or null, and the variables list starts empty.
 */
package com.elnovio.pl.web.controller.supplemental;

import java.util.LinkedList;
import java.util.List;

class WidgetInfoBuilder {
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
     * withVariable appends to this list in call order. build hands this same list to each
     * WidgetInfo it creates, so variables added after a build call also show up in that earlier
     * result.
     */
    private List<WidgetInfo.Variable> _variables = new LinkedList<>();

    public WidgetInfoBuilder withDepth(int depth) {
        _depth = depth;
        return this;
    }

    public WidgetInfoBuilder withType(String widgetType) {
        _type = widgetType;
        return this;
    }

    public WidgetInfoBuilder withId(String id) {
        _id = id;
        return this;
    }

    public WidgetInfoBuilder withFile(String file) {
        _file = file;
        return this;
    }

    public WidgetInfoBuilder withLineNumber(int lineNum) {
        _lineNum = lineNum;
        return this;
    }

    public WidgetInfoBuilder withMode(String mode) {
        _mode = mode;
        return this;
    }

    public WidgetInfoBuilder withRoot(boolean root) {
        _root = root;
        return this;
    }

    public WidgetInfoBuilder withRenderId(String renderId) {
        _renderId = renderId;
        return this;
    }

    public WidgetInfoBuilder withLabel(String label) {
        _label = label;
        return this;
    }

    /**
     * Adds to the list rather than replacing it, so calling this twice with the same variable
     * lists that variable twice.
     */
    public WidgetInfoBuilder withVariable(WidgetInfo.Variable variable) {
        _variables.add(variable);
        return this;
    }

    public WidgetInfo build() {
        return new WidgetInfo(_depth, _type, _id, _file, _lineNum, _mode, _root, _renderId, _label, _variables);
    }

}
