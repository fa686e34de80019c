/*
 * Adds character counts to the start total until switchToEnd() is called, and to the end total
 * afterward. There is no way back to the start side.
 */
package com.elnovio.pl.htmltemplate.impl;

class OutputSizeEstimate {
    private boolean _start = true;
    private int _startSize = 0;
    private int _endSize = 0;

    void addChars(int count) {
        if (_start) {
            _startSize += count;
        } else {
            _endSize += count;
        }
    }

    void switchToEnd() {
        _start = false;
    }

    int startSize() {
        return _startSize;
    }

    int endSize() {
        return _endSize;
    }
}
