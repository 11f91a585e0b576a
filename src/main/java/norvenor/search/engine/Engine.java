/*
 * Dispatches one parsed Query to the engine that answers it. getPackages is answered here from the
 * source roots of a Java project; package queries go to PackageEngine, type queries to TypeEngine
 * and reference queries to ReferenceEngine. An unknown query type, or a target element of the
 * wrong kind, throws a RuntimeException that Query.executeToLevelQuery catches and logs.
 */
package norvenor.search.engine;

import norvenor.debug.Logger;
import norvenor.search.engine.parser.Query;
import norvenor.search.ui.QueryElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;

public class Engine {

	public static QueryElement executeQuery(Query query, IJavaElement target) {
		String type = query.getType();
		if ("getPackages".equals(type)) {
			if (target instanceof IJavaProject) {
				return getPackages((IJavaProject) target);
			}
		} else if ("getTypes".equals(type) || "getClasses".equals(type)
				|| "getInterfaces".equals(type)) {
			if (target instanceof IPackageFragment) {
				IPackageFragment pack = (IPackageFragment) target;
				if ("getTypes".equals(type)) {
					return PackageEngine.getTypes(pack);
				} else if ("getClasses".equals(type)) {
					return PackageEngine.getClasses(pack);
				} else {
					return PackageEngine.getInterfaces(pack);
				}
			}
		} else if ("getPackage".equals(type) || "getMethods".equals(type)
				|| "getConstructors".equals(type) || "getFields".equals(type)
				|| "getSuperTypes".equals(type) || "getSubTypes".equals(type)) {
			if (target instanceof IType) {
				IType t = (IType) target;
				if ("getPackage".equals(type)) {
					return TypeEngine.getPackage(t);
				} else if ("getMethods".equals(type)) {
					return TypeEngine.getMethods(t);
				} else if ("getConstructors".equals(type)) {
					return TypeEngine.getConstructors(t);
				} else if ("getFields".equals(type)) {
					return TypeEngine.getFields(t);
				} else if ("getSuperTypes".equals(type)) {
					return TypeEngine.getSuperTypes(t);
				} else {
					return TypeEngine.getSubTypes(t);
				}
			}
		} else if ("getReferenceTypes".equals(type) || "getReferenceMethods".equals(type)
				|| "getReferenceFields".equals(type)) {
			if (target instanceof IType) {
				IType t = (IType) target;
				if ("getReferenceTypes".equals(type)) {
					return ReferenceEngine.getReferenceTypes(t);
				} else if ("getReferenceMethods".equals(type)) {
					return ReferenceEngine.getReferenceMethods(t);
				} else {
					return ReferenceEngine.getReferenceFields(t);
				}
			} else if (target instanceof IMethod) {
				IMethod m = (IMethod) target;
				if ("getReferenceTypes".equals(type)) {
					return ReferenceEngine.getReferenceTypes(m);
				} else if ("getReferenceMethods".equals(type)) {
					return ReferenceEngine.getReferenceMethods(m);
				} else {
					return ReferenceEngine.getReferenceFields(m);
				}
			}
		}
		throw new RuntimeException("unknown query: " + query);
	}

	/**
	 * Lists the package fragments of every source root of the project; the default package is
	 * listed only when it holds compilation units.
	 */
	protected static QueryElement getPackages(IJavaProject project) {
		try {
			List list = new ArrayList();
			IPackageFragmentRoot[] roots = project.getPackageFragmentRoots();
			for (int i = 0; i < roots.length; i++) {
				if (roots[i].getKind() != IPackageFragmentRoot.K_SOURCE) {
					continue;
				}
				IJavaElement[] children = roots[i].getChildren();
				for (int j = 0; j < children.length; j++) {
					if (!(children[j] instanceof IPackageFragment)) {
						continue;
					}
					IPackageFragment pack = (IPackageFragment) children[j];
					if (pack.isDefaultPackage() && pack.getCompilationUnits().length == 0) {
						continue;
					}
					list.add(pack);
				}
			}
			IJavaElement[] tmp = new IJavaElement[list.size()];
			list.toArray(tmp);
			return new QueryElement("getPackages", tmp);
		} catch (Exception e) {
			Logger.log(e);
			return new QueryElement("getPackages : query failed", new IJavaElement[0]);
		}
	}
}
