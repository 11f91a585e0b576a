/*
 * Tests weaving advice into the sample's compiled classes through the Norvenor editor on Dog.java.
 * Before each test the project is built, an aspect with two line pointcuts is saved and the editor
 * is opened. After each test the editor is closed without saving, the aspect file is deleted and
 * the project is built again. Results are checked through the reports that the editor's operations
 * return, the markers on Dog.java and the raw bytes of class files in bin. Some tests wait for the
 * auto-build job family, because saving and classpath changes schedule builds that rewrite bin.
 */
package norvenor.weaver;

import static norvenor.tests.TestUtil.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;

import norvenor.aspect.Aspect;
import norvenor.aspect.AspectMember;
import norvenor.aspect.file.AspectRecFile;
import norvenor.aspect.member.pointcut.line.LinePointcut;
import norvenor.tests.TestApplication;
import norvenor.ui.editor.NorvenorEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DebugCodeWeaverTest {
	IWorkbenchPage page;
	NorvenorEditor editor;

	/** Advice at line 15 of Dog (tricks++) and at line 4, a field without code. */
	@Before
	public void openEditorOnDogWithAspect() throws Exception {
		// Builds first, then saves the aspect, so the class files start from this build.
		DebugCodeWeaver.build(TestApplication.sample, null);
		Aspect aspect = new Aspect();
		aspect.addAspectMember(new AspectMember(new LinePointcut("/sample/src/sample/Dog.java", 15),
				"System.out.println(\"woven\");"));
		aspect.addAspectMember(new AspectMember(new LinePointcut("/sample/src/sample/Dog.java", 4), ""));
		AspectRecFile.save(aspect, TestApplication.sample);
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		editor = (NorvenorEditor) IDE.openEditor(page, source("Dog"), "norvenor.ui.editor.NorvenorEditor");
	}

	@After
	public void closeAndRebuild() throws Exception {
		page.closeEditor(editor, false);
		TestApplication.sample.getFile(AspectRecFile.FILE_NAME).delete(true, null);
		DebugCodeWeaver.build(TestApplication.sample, null);
	}

	/**
	 * Gives the line attribute of each marker of this type on Dog.java only, with -1 where it is
	 * absent.
	 */
	static int[] lines(String markerType) throws Exception {
		IMarker[] markers = source("Dog").findMarkers(markerType, false, IResource.DEPTH_ZERO);
		int[] lines = new int[markers.length];
		for (int i = 0; i < markers.length; i++) {
			lines[i] = markers[i].getAttribute(IMarker.LINE_NUMBER, -1);
		}
		return lines;
	}

	static boolean refersTo(String className, String name) throws Exception {
		// ISO-8859-1 maps each byte to exactly one char, so ASCII names in the class file, such as
		// "lib/Hit", are found as substrings.
		return new String(classBytes(className), StandardCharsets.ISO_8859_1).contains(name);
	}

	static boolean woven(String className) throws Exception {
		return refersTo(className, "norvenor/Norvenor");
	}

	@Test
	public void weaveInsertsAdviceIntoTheFileAndMarksItsLines() throws Exception {
		// Reports come as "file:line: message" lines, each ending in a newline.
		assertEquals("Dog.java:4: no code to weave at line 4\n", editor.weave());
		// The save before the weave schedules the automatic build: the class must stay woven after it.
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		assertTrue(woven("Dog"));
		// Main has no pointcut, so it must stay unwoven.
		assertFalse(woven("Main"));
		assertArrayEquals(new int[] { 15 }, lines("norvenor.memberMarker"));
		assertArrayEquals(new int[] { 4 }, lines("norvenor.weaveErrorMarker"));
	}

	@Test
	public void adviceCallsALibraryJarStoredInTheProject() throws Exception {
		// Uses javassist to make a class lib.Hit with an empty static hit(), which is then packed
		// into a jar.
		CtClass hit = new ClassPool(true).makeClass("lib.Hit");
		hit.addMethod(CtNewMethod.make("public static void hit() {}", hit));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes)) {
			jar.putNextEntry(new JarEntry("lib/Hit.class"));
			jar.write(hit.toBytecode());
		}
		IFile jar = TestApplication.sample.getFile("lib.jar");
		jar.create(new ByteArrayInputStream(bytes.toByteArray()), true, null);
		IJavaProject project = JavaCore.create(TestApplication.sample);
		IClasspathEntry[] plain = project.getRawClasspath();
		IClasspathEntry[] withJar = Arrays.copyOf(plain, plain.length + 1);
		withJar[plain.length] = JavaCore.newLibraryEntry(jar.getFullPath(), null, null);
		// The finally block restores the classpath and deletes the jar even when an assertion
		// fails.
		try {
			project.setRawClasspath(withJar, null);
			Aspect aspect = new Aspect();
			aspect.addAspectMember(new AspectMember(new LinePointcut("/sample/src/sample/Dog.java", 15), "lib.Hit.hit();"));
			AspectRecFile.save(aspect, TestApplication.sample);
			// Waits for the builds started by the classpath change and the save, so they finish
			// before the weave runs.
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
			// An empty report means the weave found nothing to report.
			assertEquals("", editor.weave());
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
			assertTrue(refersTo("Dog", "lib/Hit"));
		} finally {
			project.setRawClasspath(plain, null);
			jar.delete(true, null);
		}
	}

	@Test
	public void wovenClassesRunTheAdviceThroughTheRuntimeClassWithItsBreakpoint() throws Exception {
		assertEquals("Dog.java:4: no code to weave at line 4\n", editor.weaveAll());
		boolean breakpoint = false;
		for (IBreakpoint bp : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints()) {
			// A breakpoint counts when any of its marker's attributes has the value
			// "norvenor.Norvenor".
			breakpoint |= bp.getMarker().getAttributes().containsValue("norvenor.Norvenor");
		}
		assertTrue(breakpoint);

		URL bin = TestApplication.sample.getFolder("bin").getLocation().toFile().toURI().toURL();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// With the platform loader as parent, sample classes and the runtime class their woven
		// code calls are loaded from bin, not from the test's own classpath.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { bin }, ClassLoader.getPlatformClassLoader())) {
			// System.out is redirected with auto-flush so that everything main prints is captured.
			System.setOut(new PrintStream(printed, true));
			loader.loadClass("sample.Main").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(out);
		}
		// First the runtime's line with class, method and line, then the advice's output, then the
		// program's own output.
		assertEquals("norvenor: sample.Dog.learn:15\nwoven\nRex knows 1 tricks\nRex barks\n1\n", printed.toString());
	}

	@Test
	public void unweaveAllRestoresThePlainClassesAndClearsMarkers() throws Exception {
		editor.weave();
		assertEquals("", editor.unweaveAll());
		assertFalse(woven("Dog"));
		assertEquals(0, lines("norvenor.memberMarker").length);
		assertEquals(0, lines("norvenor.weaveErrorMarker").length);
	}

	@Test
	public void markingMarksLinesWithoutWeaving() throws Exception {
		byte[] plain = classBytes("Dog");
		assertEquals("", editor.marking());
		// Marking must leave the class file byte for byte as it was.
		assertArrayEquals(plain, classBytes("Dog"));
		assertArrayEquals(new int[] { 15 }, lines("norvenor.memberMarker"));

		// The editor shows the advice marker in its vertical and overview rulers, with its message.
		IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
		Annotation advice = null;
		for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
			Annotation a = it.next();
			// Keeps the last member annotation found; if none is found, advice stays null and the
			// test fails below.
			advice = a.getType().equals("norvenor.memberAnnotation") ? a : advice;
		}
		assertEquals("advice: System.out.println(\"woven\");", advice.getText());
		AnnotationPreference shown = EditorsUI.getAnnotationPreferenceLookup().getAnnotationPreference(advice);
		assertTrue(EditorsUI.getPreferenceStore().getBoolean(shown.getVerticalRulerPreferenceKey()));
		assertTrue(EditorsUI.getPreferenceStore().getBoolean(shown.getOverviewRulerPreferenceKey()));
	}

	@Test
	public void unsavedEditorRefusesToWeave() throws Exception {
		byte[] plain = classBytes("Dog");
		// Inserting text makes the editor dirty.
		editor.getDocumentProvider().getDocument(editor.getEditorInput()).replace(0, 0, "// edited\n");
		// The dialog titled "confirm" is closed without an answer, so the weave is refused and its
		// report is empty.
		String[] title = answerNextDialog(shell -> shell.close());
		assertEquals("", editor.weave());
		assertEquals("confirm", title[0]);
		assertTrue(editor.isDirty());
		// The class file must be unchanged, and the edit must still be unsaved.
		assertTrue(Arrays.equals(plain, classBytes("Dog")));
	}
}
