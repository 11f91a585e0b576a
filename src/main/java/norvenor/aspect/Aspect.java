/*
 * The aspect of a project: its members in the order they were added. replaceAspectMember puts a
 * member in place of one with the same pointcut text (the same line of the same file), or adds it.
 */
package norvenor.aspect;

import norvenor.aspect.member.pointcut.line.LinePointcut;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Aspect implements Serializable {
	protected List members = new ArrayList();

	public void addAspectMember(AspectMember member) {
		members.add(member);
	}

	public void replaceAspectMember(AspectMember member) {
		for (int i = 0; i < members.size(); i++) {
			if (samePointcut((AspectMember) members.get(i), member)) {
				members.set(i, member);
				return;
			}
		}
		members.add(member);
	}

	private static boolean samePointcut(AspectMember a, AspectMember b) {
		if (a.getPointcut() instanceof LinePointcut && b.getPointcut() instanceof LinePointcut) {
			LinePointcut p = (LinePointcut) a.getPointcut();
			LinePointcut q = (LinePointcut) b.getPointcut();
			return p.getFilePath().equals(q.getFilePath()) && p.getLineNum() == q.getLineNum();
		}
		return false;
	}

	public AspectMember[] getAspectMembers() {
		AspectMember[] tmp = new AspectMember[members.size()];
		members.toArray(tmp);
		return tmp;
	}
}
