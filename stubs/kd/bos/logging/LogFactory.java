// Stand-in for the Kingdee platform's logger factory: writes through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            public void info(String message, Object... args) {
                log(Level.INFO, message, args);
            }

            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            public void error(String message, Object... args) {
                log(Level.SEVERE, message, args);
            }

            public void debug(String message, Object... args) {
                log(Level.FINE, message, args);
            }

            private void log(Level level, String message, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                String text = String.valueOf(message);
                Throwable error = null;
                for (Object arg : args == null ? new Object[0] : args) {
                    if (arg instanceof Throwable && !text.contains("{}")) {
                        error = (Throwable) arg;
                    } else {
                        text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                    }
                }
                logger.log(level, text, error);
            }
        };
    }
}
