package com.elnovio.pl.system.server.config.manager.verifier.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class extending {@link ConfigContentVerifier} must have this annotation if it is capable of verifying compressed files.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@SuppressWarnings("EmptyClass")
public @interface CompressedContentVerifier {
}
