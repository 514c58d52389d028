package org.jboss.shotoku.aop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in: marks a field that {@link Weaver} fills with the ContentManager.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Inject
{
}
