package com.elnovio.pl.system.cluster.impl.messages;

import java.io.Serializable;

/**
 * Sent by a member that is leaving the cluster; the receivers remove the sender from their view.
 */
public class StopMemberNotification implements Serializable
{
}
