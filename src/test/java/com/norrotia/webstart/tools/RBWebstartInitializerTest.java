/*
 * Starts RBWebstartInitializer with a client frame class that exists only inside an sjar built
 * during the test, then lists the frames that became visible. The sjar is built by compiling
 * source with the system Java compiler in a temporary folder and packing only the class file, so
 * the test classpath cannot supply the class. The after hook disposes every frame, so windows from
 * one startup don't appear in the next listing or in later tests.
 */
package com.norrotia.webstart.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RBWebstartInitializerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void disposeFrames() {
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
	}

	/** Compiles a client frame into an sjar, so the class exists only there. */
	private String makeClientSjar() throws Exception {
		File source = new File(temp.newFolder("sjartest"), "ClientFrame.java");
		Files.write(source.toPath(), "package sjartest; public class ClientFrame extends javax.swing.JFrame {}".getBytes());
		// getSystemJavaCompiler needs a JDK; run returns 0 on success, and with no -d option the
		// class file is written next to the source.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		File sjar = new File(temp.getRoot(), "client.sjar");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(sjar))) {
			// The entry path must match the package, or the loader cannot find
			// sjartest.ClientFrame.
			jar.putNextEntry(new JarEntry("sjartest/ClientFrame.class"));
			jar.write(Files.readAllBytes(new File(source.getParentFile(), "ClientFrame.class").toPath()));
		}
		return sjar.getPath();
	}

	private List<String> startAndListVisibleFrames(String startupClassName, String sjar) throws Exception {
		// Only the startup class name and the single sjar change between calls; the other
		// arguments stay fixed.
		new RBWebstartInitializer(new String[0], startupClassName, "rb", true, true, "lib/",
				new String[] {sjar}, false).startup();
		// Running an empty task on the event dispatch thread waits until events queued earlier
		// have run, so a frame shown that way is visible before the listing.
		SwingUtilities.invokeAndWait(() -> { });
		return Arrays.stream(Frame.getFrames()).filter(Frame::isVisible)
				.map(frame -> frame.getClass().getName()).collect(Collectors.toList());
	}

	@Test
	public void startupShowsTheFrameLoadedFromTheSjar() throws Exception {
		String sjar = makeClientSjar();
		// An unknown class name is expected to show no frame without throwing; the real name is
		// then expected to give exactly one visible frame of that class.
		assertTrue(startAndListVisibleFrames("sjartest.Unknown", sjar).isEmpty());
		assertEquals(Arrays.asList("sjartest.ClientFrame"), startAndListVisibleFrames("sjartest.ClientFrame", sjar));
	}
}
