package com.elnovio.pl.metadata.codegen;

import com.google.common.collect.ImmutableList;

import java.nio.file.Path;
import java.util.List;

/**
 * A module is a group of metadata roots.
 */

public class Module {

    private final ImmutableList<Path> _roots;

    public Module(Iterable<? extends Path> roots) {
        // The roots are copied, so later changes to the caller's collection are not seen. A null
        // root is rejected here.
        _roots = ImmutableList.copyOf(roots);
    }

    public List<Path> getRoots() {
        return _roots;
    }

}
