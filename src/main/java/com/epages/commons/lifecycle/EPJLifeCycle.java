package com.epages.commons.lifecycle;

import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.util.component.LifeCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Life cycle that, added as listener to another one, starts when that one has started and stops
 * when it has stopped.
 */
public abstract class EPJLifeCycle extends AbstractLifeCycle implements LifeCycle.Listener {

    private static final Logger log = LoggerFactory.getLogger(EPJLifeCycle.class);

    /**
     * Failures are logged, not rethrown, so a follower that cannot start does not stop the life
     * cycle it follows.
     */
    @Override
    public void lifeCycleStarted(final LifeCycle event) {
        try {
            start();
        } catch (final Exception e) {
            log.error("cannot start {}", this, e);
        }
    }

    @Override
    public void lifeCycleStopped(final LifeCycle event) {
        // Likewise on stop: a follower's error is logged, and the others stop normally.
        try {
            stop();
        } catch (final Exception e) {
            log.error("cannot stop {}", this, e);
        }
    }
}
