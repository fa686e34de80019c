/*
 * Concrete standard work item that adds nothing to StandardWorkItemStub and the StandardWorkItem
 * interface.
 */
package com.elnovio.pl.domain.workqueue.impl;

import com.elnovio.pl.domain.workqueue.StandardWorkItem;
import com.elnovio.pl.domain.workqueue.gen.StandardWorkItemStub;

public class StandardWorkItemImpl extends StandardWorkItemStub implements StandardWorkItem {
}
