/*
 * Declares the internal-only methods of the process history entity: reading its process ID and
 * setting a failure reason cut to fit. It also holds one shared Finder instance and one shared
 * CudAction instance as interface constants.
 */
package com.elnovio.pl.domain.batchprocessing.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.batchprocessing.ProcessHistoryCudAction;
import com.elnovio.pl.system.batchprocessing.ProcessHistoryFinder;

import gw.api.tools.ProcessID;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ProcessHistoryInternalMethods {
    public static final ProcessHistoryFinder Finder = new ProcessHistoryFinder();
    public static final ProcessHistoryCudAction CudAction = new ProcessHistoryCudAction();

    public ProcessID getProcessID();

    public void truncateAndSetFailureReason(String s);
}
