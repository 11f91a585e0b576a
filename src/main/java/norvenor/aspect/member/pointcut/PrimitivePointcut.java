/*
 * The base of every pointcut: it tells whether an object (a source IFile or a CtClass) is one it
 * selects, and weaves the advice code into a class at its join points. Aspects are stored by
 * serialization, so pointcuts are serializable.
 */
package norvenor.aspect.member.pointcut;

import norvenor.aspect.joinpoint.JoinPointContext;

import java.io.Serializable;

import javassist.CannotCompileException;
import javassist.CtClass;

public abstract class PrimitivePointcut implements Serializable {
	public abstract boolean isTarget(Object target);

	public abstract void weave(CtClass clazz, String code, JoinPointContext context, boolean modify)
			throws CannotCompileException;
}
