package com.elnovio.pl.system.cluster;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that another server of the cluster may call on this one through a forwarded call.
 * ClusterMethodInvokerImpl refuses any method without it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AcceptsForwardedCalls {
}
