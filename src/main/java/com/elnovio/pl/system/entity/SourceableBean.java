package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Sourceable;

/**
 * This interface simply unions Sourceable and Bean
 * so a type system object can properly implement both.
 *
 */
public interface SourceableBean
    extends Sourceable, Bean {
}
