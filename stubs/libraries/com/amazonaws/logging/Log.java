/*
 * Stand-in for the AWS SDK's logging interface com.amazonaws.logging.Log (no registry serves the
 * AWS SDK).
 */
package com.amazonaws.logging;

/**
 * A logger of the AWS SDK.
 */
public interface Log {

    /**
     * Logs a message at debug level.
     */
    void debug(Object message);
}
