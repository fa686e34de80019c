/*
 * Top-level holder that collects thread pool, file, JMS and custom adapter assemblies in four
 * lists, in the order they were added. The getters return the lists themselves, and reset empties
 * all four so the holder can be filled again.
 */
package com.elnovio.pl.system.integration.inbound.config.assembler;

import java.util.ArrayList;
import java.util.List;

public class InboundIntegrationAssembly {

    List<ThreadPoolAssembly> _threadpools = new ArrayList<>();
    List<FileIntegrationAssembly> _fileadapters = new ArrayList<>();
    List<JMSIntegrationAssembly> _jmsadapters = new ArrayList<>();
    List<CustomIntegrationAssembly> _customadapters = new ArrayList<>();

    /**
     * No null or duplicate check is made, so the same assembly can appear more than once.
     */
    public void addThreadPool(ThreadPoolAssembly tp) {
        _threadpools.add(tp);
    }

    public void addFileAdapter(FileIntegrationAssembly fa) {
        _fileadapters.add(fa);
    }

    public void addJMSAdapter(JMSIntegrationAssembly ja) {
        _jmsadapters.add(ja);
    }

    public void addCustomAdapter(CustomIntegrationAssembly c) {
        _customadapters.add(c);
    }

    public List<ThreadPoolAssembly> get_threadpools() {
        return _threadpools;
    }

    public List<FileIntegrationAssembly> get_fileadapters() {
        return _fileadapters;
    }

    public List<JMSIntegrationAssembly> get_jmsadapters() {
        return _jmsadapters;
    }

    public List<CustomIntegrationAssembly> get_customadapters() {
        return _customadapters;
    }

    public void reset() {
        this._threadpools.clear();
        this._fileadapters.clear();
        this._jmsadapters.clear();
        this._customadapters.clear();
    }
}
