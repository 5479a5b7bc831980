// Stand-in for the Kingdee platform's logger.
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void debug(String message, Object... args);

    default void error(Throwable error) {
        error(String.valueOf(error), error);
    }

    default boolean isInfoEnabled() {
        return true;
    }

    /**
     * Always false in this stub; a real logger follows its configuration.
     */
    default boolean isDebugEnabled() {
        return false;
    }
}
