/*
 * One member of an aspect: a pointcut and the advice code woven at its join points.
 */
package norvenor.aspect;

import norvenor.aspect.member.pointcut.PrimitivePointcut;

import java.io.Serializable;

public class AspectMember implements Serializable {
	protected PrimitivePointcut pointcut;
	protected String advice;

	public AspectMember(PrimitivePointcut pointcut, String advice) {
		this.pointcut = pointcut;
		this.advice = advice;
	}

	public PrimitivePointcut getPointcut() {
		return pointcut;
	}

	public String getAdvice() {
		return advice;
	}

	public String toString() {
		return pointcut + " : " + advice;
	}
}
