package com.elnovio.pl.system.scheduler;

import java.io.Serializable;

/**
 * Indicates that the schedule configuration has changed.
 */
public class ScheduleChangedNotification implements Serializable {
}
