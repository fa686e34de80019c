/*
 * Defines the PCF service: a startable component that exposes the loaded node map and the
 * quick-jump config. It can verify all PCF files, load or invalidate single nodes, reload or clear
 * everything, and map a type name to its root ID.
 */
package com.elnovio.pl.web.config.service;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.loader.PCFNodeMap;
import com.elnovio.pl.web.navigator.QuickjumpWidgetConfig;
import com.elnovio.pl.web.schema.current.PCFNode;

import java.io.File;

public interface PCFService extends Startable {
    public PCFVerificationContext verifyAll();

    public PCFNodeMap getPCFNodeMap();

    public QuickjumpWidgetConfig getQuickJumpConfig();

    public void loadNewNode(File nodeFile);

    public void invalidateNode(PCFNode node, boolean bModify);

    public void reload();

    public String getRootIDForType(String typeName);

    public void clearNodeMap();
}
