/*
 * Combines the Gosu debug service contract with Service for GUnit debugging.
 */
package com.elnovio.pl.system.service;

import gw.lang.debugger.IDebugService;

public interface GUnitDebugService extends IDebugService, Service
{
}
