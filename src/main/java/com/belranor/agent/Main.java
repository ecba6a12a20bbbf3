/*
 * Runs the agent as a service under the Tanuki wrapper. main hands control to WrapperManager,
 * which calls start to boot the Spring context (with scheduling and config.properties) and later
 * calls stop to close it. The static field carries that context from start to stop.
 */
package com.belranor.agent;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

@SpringBootApplication
@EnableScheduling
@PropertySource(value = "classpath:config.properties")
public class Main implements WrapperListener {

	static ConfigurableApplicationContext app;

	public static void main(String[] args) throws Exception {
		WrapperManager.start(new Main(), args);
	}

	@Override
	public void controlEvent(int event) {
	}

	@Override
	public Integer start(String[] args) {
		app = SpringApplication.run(Main.class, args);
		// Returning null tells the wrapper that startup succeeded, so no exit code is reported.
		return null;
	}

	@Override
	public int stop(int exitCode) {
		app.close();
		return 0;
	}

}
