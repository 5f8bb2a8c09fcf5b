/* Stand-in for the host POS program's ProcessUtil (not the real host code). */
package com.telvelix.main;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessUtil {

	/**
	 * Starts the program anew with the same java, class path, main class and floorplan.* system
	 * properties, then exits. Started inside Maven (mvn exec:java) the program has its own class
	 * loader; then the new one runs with that loader's class path and HostStart.
	 */
	public static void restart() throws IOException, URISyntaxException {
		List<String> command = new ArrayList<>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		System.getProperties().stringPropertyNames().stream().filter(name -> name.startsWith("floorplan.")) //$NON-NLS-1$
				.forEach(name -> command.add("-D" + name + "=" + System.getProperty(name))); //$NON-NLS-1$ //$NON-NLS-2$
		command.add("-cp"); //$NON-NLS-1$
		ClassLoader loader = ProcessUtil.class.getClassLoader();
		if (loader instanceof URLClassLoader) {
			List<String> paths = new ArrayList<>();
			for (URL url : ((URLClassLoader) loader).getURLs()) {
				paths.add(Paths.get(url.toURI()).toString());
			}
			command.add(String.join(File.pathSeparator, paths));
			command.add(HostStart.class.getName());
		}
		else {
			command.add(System.getProperty("java.class.path")); //$NON-NLS-1$
			command.addAll(Arrays.asList(System.getProperty("sun.java.command").split(" "))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		new ProcessBuilder(command).inheritIO().start();
		System.exit(0);
	}
}
