/*
 * Copies the logging.directory setting into the iserver.logging.directory system property as soon
 * as the Spring environment is prepared.
 */
package ilib.server;

import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;

public class LoggingDirectoryInitializationListener implements ApplicationListener<ApplicationEnvironmentPreparedEvent>,
        Ordered {

    @Override
    public int getOrder() {
        // HIGHEST_PRECEDENCE + 19 runs this just before Spring Boot's logging listener at + 20, so
        // the property exists when logging is set up.
        return Ordered.HIGHEST_PRECEDENCE + 19;
    }

    @Override
    public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
        ConfigurableEnvironment environment = event.getEnvironment();
        String loggingDirectory = environment
                .getProperty("logging.directory");
        // logging.directory must be set, since System.setProperty rejects a null value.
        System.setProperty("iserver.logging.directory", loggingDirectory);
    }
}
