/*
 * Test helper: starts the workbench, imports the sample project into the workspace and runs all
 * tests in the UI thread; exits with 0 only when all pass. With -importOnly it imports the sample
 * and exits (the start uses that to prepare its workspace).
 */
package norvenor.tests;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class TestApplication implements IApplication {
	public static IProject sample;
	/**
	 * Starts at 1 so that a workbench that closes before the tests finish reports failure.
	 */
	static int status = 1;

	public Object start(IApplicationContext context) throws Exception {
		List args = Arrays.asList((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
		// The sample path is the argument that follows "-sample".
		String samplePath = (String) args.get(args.indexOf("-sample") + 1);
		sample = importSample(new File(samplePath));
		if (args.contains("-importOnly")) {
			// Saves the workspace so that the imported project is still there at the next launch.
			ResourcesPlugin.getWorkspace().save(true, null);
			return EXIT_OK;
		}
		Display display = PlatformUI.createDisplay();
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.jdt.ui.JavaPerspective";
			}

			public void postStartup() {
				// Deferred with asyncExec so the tests run after startup, on the UI thread, where
				// SWT widgets can be used.
				display.asyncExec(() -> {
					Result r = new JUnitCore().run(AllTests.class);
					for (Failure f : r.getFailures()) {
						System.out.println("FAILED " + f.getTestHeader() + "\n" + f.getTrace());
					}
					System.out.println((r.getRunCount() - r.getFailureCount()) + " passed, "
							+ r.getFailureCount() + " failed");
					status = r.wasSuccessful() ? 0 : 1;
					// Closing the workbench ends createAndRunWorkbench, so start goes on to return
					// the status.
					PlatformUI.getWorkbench().close();
				});
			}
		});
		return Integer.valueOf(status);
	}

	/** Copies the sample's files into the workspace as project "sample" and builds it. */
	static IProject importSample(File dir) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("sample");
		// A project that already exists, for example one prepared with -importOnly, is only opened
		// and built again.
		if (!project.exists()) {
			IProjectDescription d = ResourcesPlugin.getWorkspace()
					.loadProjectDescription(new Path(new File(dir, ".project").getAbsolutePath()));
			project.create(null);
			project.open(null);
			// Copies into the location of the open project, then refreshes so the workspace sees
			// the files, and only then applies the description read from the sample's .project.
			copy(dir, project.getLocation().toFile());
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			project.setDescription(d, null);
		}
		project.open(null);
		// A full build gives bin the class files that the tests read.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		return project;
	}

	/**
	 * Copies the tree recursively and never overwrites a file that is already present.
	 */
	private static void copy(File from, File to) throws Exception {
		for (File f : from.listFiles()) {
			File t = new File(to, f.getName());
			if (f.isDirectory()) {
				t.mkdirs();
				copy(f, t);
			} else if (!t.exists()) {
				java.nio.file.Files.copy(f.toPath(), t.toPath());
			}
		}
	}

	public void stop() {
	}
}
