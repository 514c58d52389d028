/*
 * Defines a single-method contract for running a command from string arguments.
 */
package org.jboss.forge.roaster;

import java.util.List;

public interface CommandRunner {
    /**
     * Returns nothing, so implementations report outcomes through side effects.
     */
    void run(List<String> args);
}
