/*
 * Answers queries about a single JDT package fragment: the top-level types of its compilation
 * units, or only the classes, or only the interfaces, each wrapped in a QueryElement labelled with
 * the query name. A failing query is logged and yields a QueryElement labelled ": query failed"
 * with no elements, as in TypeEngine.
 */
package norvenor.search.engine;

import norvenor.debug.Logger;
import norvenor.search.ui.QueryElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class PackageEngine {

	private static final int ALL = 0;
	private static final int CLASSES = 1;
	private static final int INTERFACES = 2;

	public static QueryElement getTypes(IPackageFragment pack) {
		return query("getTypes", pack, ALL);
	}

	public static QueryElement getClasses(IPackageFragment pack) {
		return query("getClasses", pack, CLASSES);
	}

	public static QueryElement getInterfaces(IPackageFragment pack) {
		return query("getInterfaces", pack, INTERFACES);
	}

	private static QueryElement query(String name, IPackageFragment pack, int kind) {
		try {
			IType[] types = collectTypes(pack, kind);
			return new QueryElement(name, types);
		} catch (Exception e) {
			Logger.log(e);
			return new QueryElement(name + " : query failed", new IJavaElement[0]);
		}
	}

	/**
	 * Collects the top-level types of every compilation unit in the package, keeping all of them,
	 * only the non-interfaces, or only the interfaces.
	 */
	private static IType[] collectTypes(IPackageFragment pack, int kind) throws JavaModelException {
		List list = new ArrayList();
		ICompilationUnit[] units = pack.getCompilationUnits();
		for (int i = 0; i < units.length; i++) {
			IType[] types = units[i].getTypes();
			for (int j = 0; j < types.length; j++) {
				if (kind == CLASSES && types[j].isInterface()) {
					continue;
				}
				if (kind == INTERFACES && !types[j].isInterface()) {
					continue;
				}
				list.add(types[j]);
			}
		}
		IType[] tmp = new IType[list.size()];
		list.toArray(tmp);
		return tmp;
	}
}
