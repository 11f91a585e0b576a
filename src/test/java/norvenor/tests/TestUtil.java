/*
 * Test helper: finds rows of a query result, answers the dialogs that the tested code opens, and
 * reaches the sample project's files.
 */
package norvenor.tests;

import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import norvenor.search.engine.parser.Query;
import norvenor.search.ui.QueryElement;
import norvenor.search.ui.SearchElement;

public class TestUtil {
	/** The match of the query whose display string is name. */
	public static SearchElement match(QueryElement q, String name) {
		for (SearchElement se : q.getMatches()) {
			if (Query.toStringFromJavaElement(se.getJavaElement()).equals(name)) {
				return se;
			}
		}
		throw new AssertionError(name + " not in " + q.getQueryString());
	}

	public static IFile source(String name) {
		return TestApplication.sample.getFile("src/sample/" + name + ".java");
	}

	public static IType type(String name) throws Exception {
		return JavaCore.create(TestApplication.sample).findType("sample." + name);
	}

	public static byte[] classBytes(String name) throws Exception {
		return Files.readAllBytes(TestApplication.sample.getFile("bin/sample/" + name + ".class").getLocation().toFile().toPath());
	}

	/**
	 * Once the code under test opens a modal shell, hands it to the answer (which must close it)
	 * and returns its title through the array.
	 */
	public static String[] answerNextDialog(java.util.function.Consumer<Shell> answer) {
		String[] title = { null };
		Display display = Display.getCurrent();
		Runnable poll = new Runnable() {
			public void run() {
				Shell shell = display.getActiveShell();
				if (shell != null && shell.getParent() != null) {
					title[0] = shell.getText();
					answer.accept(shell);
				} else {
					display.timerExec(100, this);
				}
			}
		};
		display.timerExec(100, poll);
		return title;
	}
}
