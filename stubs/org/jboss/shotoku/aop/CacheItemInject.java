package org.jboss.shotoku.aop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in: marks a field that {@link Weaver} fills with a CacheItemUser over the data source.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheItemInject
{
   Class<?> dataSource();
}
