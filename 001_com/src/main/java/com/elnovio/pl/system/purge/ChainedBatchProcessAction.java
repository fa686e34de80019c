/*
 * Runs a list of batch actions as one action, in list order, and wraps each step in its own
 * profiler frame tagged as a batch process phase. When no description is given, one is built from
 * the step descriptions.
 */
package com.elnovio.pl.system.purge;

import com.elnovio.pl.system.batchprocessing.BatchProcessAction;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.Arrays;
import java.util.List;

public class ChainedBatchProcessAction implements BatchProcessAction {
    private List<BatchProcessAction> _actions;
    private String _description;

    public ChainedBatchProcessAction(List<BatchProcessAction> actions) {
        this("", actions);
    }

    public ChainedBatchProcessAction(String description, BatchProcessAction... actions) {
        this(description, Arrays.asList(actions));
    }

    public ChainedBatchProcessAction(BatchProcessAction... actions) {
        this(Arrays.asList(actions));
    }

    /**
     * The given list itself is kept, so later changes to it show up in act. The other constructors
     * all lead here, and those without a description pass an empty one.
     */
    public ChainedBatchProcessAction(String description, List<BatchProcessAction> actions) {
        _actions = actions;
        _description = description;
    }

    @Override
    public void act() {
        for (BatchProcessAction action : _actions) {
            ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.BATCH_PROCESS_PHASE);
            try {
                profilerFrame.setPropertyValue("phase", action.getDescription());
                action.act();
            } finally {
                Profiler.pop(profilerFrame);
            }
        }
    }

    @Override
    public String getDescription() {
        if (_description.length() != 0) {
            return _description;
        }
        StringBuilder buffer = new StringBuilder("Chain:");
        int end = _actions.size();
        // Only the first ten descriptions are joined. With twelve actions the result is Chain:
        // followed by ten comma-separated descriptions and then ...
        if (end > 10) {
            end = 10;
        }
        for (int i = 0; i < end; i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append(_actions.get(i).getDescription());
        }
        if (end < _actions.size()) {
            buffer.append("...");
        }
        return buffer.toString();
    }
}
