/*
 * Starts the Spring Boot server with scheduling and transaction management enabled, and registers
 * the logging-directory listener before the context starts.
 */
package ilib.server;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.Ordered;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@SpringBootApplication
@EnableScheduling
@EnableTransactionManagement(order = Ordered.HIGHEST_PRECEDENCE)
public class LigandScoutRemoteExecutionServerApplication implements AsyncConfigurer {

    private static final Logger log = LogManager.getLogger(LigandScoutRemoteExecutionServerApplication.class);

    /**
     * The configurer is static because it post-processes bean definitions and must exist before
     * other beans. Trimming strips surrounding spaces from resolved placeholder values, so " /data
     * " becomes "/data".
     */
    @Bean
    public static PropertySourcesPlaceholderConfigurer createPropertyConfigurer() {
        PropertySourcesPlaceholderConfigurer propertyConfigurer = new PropertySourcesPlaceholderConfigurer();
        propertyConfigurer.setTrimValues(true);

        return propertyConfigurer;
    }

    public static void main(String[] args) throws NoSuchAlgorithmException, FileNotFoundException, IOException {

        SpringApplication application = new SpringApplication(LigandScoutRemoteExecutionServerApplication.class);
        // The listener is added here rather than as a bean because the environment-prepared event
        // fires before any bean exists.
        application.addListeners(new ApplicationListener<?>[]{new LoggingDirectoryInitializationListener()});
        application.run(args);
    }
}
