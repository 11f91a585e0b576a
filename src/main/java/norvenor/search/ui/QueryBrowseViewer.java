/*
 * Shows query results in a JFace tree and lets the user grow it from a context menu. The menu is
 * rebuilt every time it opens, offering package, type or method queries for the selected Java
 * element, or removal for a selected query row. Each query action asks one of the search engines
 * for a QueryElement, hangs it under the selected SearchElement via addQuery, then refreshes and
 * expands it. Members also get a pointcut action that sends aspect members to a Norvenor editor or
 * the project's aspect record file; a double click opens the element in a Java editor.
 */
package norvenor.search.ui;

import norvenor.aspect.Aspect;
import norvenor.aspect.AspectMember;
import norvenor.aspect.file.AspectRecFile;
import norvenor.debug.Logger;
import norvenor.search.engine.PackageEngine;
import norvenor.search.engine.ReferenceEngine;
import norvenor.search.engine.TypeEngine;
import norvenor.ui.ActivePartProvider;
import norvenor.ui.editor.NorvenorEditor;
import norvenor.ui.widget.tree.CandidateTreeNodeCreater;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

public class QueryBrowseViewer extends TreeViewer{
	
	/**
	 * Wires labels, tree content, double-click opening and the context menu; the menu is installed
	 * once here and only refilled each time it is shown.
	 */
	public QueryBrowseViewer(Composite parent) {
		super (parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		setLabelProvider(new ViewLabelProvider());
		setContentProvider(new TreeContentProvider());
		addDoubleClickListener(new TreeViewDoubleClickListener());
		addContextMenu();
	}
	
	/**
	 * Returns null both when nothing is selected and when the selected row is a query node rather
	 * than a SearchElement.
	 */
	public IJavaElement getSelectedJavaElement (){
		SearchElement target = getSelectedSearchElement();
		if ( target != null ){
			return target.getJavaElement();
		}
		return null;
	}
	
	public SearchElement getSelectedSearchElement(){
		Object target = getTargetObject();
		if ( target instanceof SearchElement ){
			return (SearchElement)target;
		}
		return null;
	}
	
	/**
	 * Assumes the selection is structured, as a TreeViewer's is; getFirstElement yields null for
	 * an empty selection, and with several rows selected only the first counts.
	 */
	public Object getTargetObject(){
		ISelection selection = getSelection();
		return
		 ((IStructuredSelection)selection).getFirstElement();
	}
	
	/////////////////////////////////////////////////////////////
	////////////////////////context menu/////////////////////////
	/////////////////////////////////////////////////////////////
	protected void addContextMenu(){
		MenuManager manager
			 = new MenuManager ("#NorvenorQueryBrowserContextMenu");
		// The listener repopulates this same manager on every show, so the actions always match
		// the current selection.
		manager.addMenuListener(new QueryBrowseMenuListenner());
		getControl().setMenu(manager.createContextMenu(getControl()));
	}
	
	
	
	class QueryBrowseMenuListenner implements IMenuListener{
	
		public void menuAboutToShow(IMenuManager manager) {
			// Clears entries built for the previous selection; without it every opening would
			// append another full set of actions.
			manager.removeAll();
			manager.add(new Separator("norvenor.query"));
			IJavaElement targetEl = getSelectedJavaElement();
			if ( targetEl != null ){
				// Package, type and method each get their own query set; any other Java element
				// kind gets no query actions.
				if ( targetEl instanceof IPackageFragment ){
					addPackageActions((IPackageFragment)targetEl, manager);
				}else if( targetEl instanceof IType ){
					addTypeActions((IType)targetEl, manager);
				}else if( targetEl instanceof IMethod ){
					addMethodActions((IMethod)targetEl, manager);
				}
			}else{
				// A row without a Java element may be a query node, whose only action is its own
				// removal.
				Object target = getTargetObject();
				if ( target instanceof QueryElement ){
					addQueryActions((QueryElement)target, manager);
				}
			}
			// IType and IMethod are both IMember, so types and methods get the pointcut entry;
			// packages and query rows never do.
			if ( targetEl instanceof IMember ){
				manager.add(new Separator("norvenor.query.pointcut"));
				addPointcutAction((IMember)targetEl, manager);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	void addQueryActions ( final QueryElement query, IMenuManager manager ){
		action = new Action(){
			@Override
			public void run() {
				// Detaches the query from the SearchElement it was attached to, then refresh
				// redraws the tree without it.
				SearchElement se = query.getTargetElement();
				se.removeQuery(query);
				refresh();
			}
		};
		action.setText("remove query");
		manager.add(action);
	}
	

	/**
	 * Scratch slot reused by every add*Actions method; each assignment replaces the previous
	 * action, while the menu manager keeps its own reference to each action added.
	 */
	Action action;
	@SuppressWarnings("deprecation")
	void addPackageActions ( final IPackageFragment pack, IMenuManager manager ){
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = PackageEngine.getTypes(pack);
				addQuery(q); 
			}
		};
		action.setText("getTypes");
		manager.add(action);
		
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = PackageEngine.getClasses(pack);
				addQuery(q); 
			}
		};
		action.setText("getClasses");
		manager.add(action);
		
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = PackageEngine.getInterfaces(pack);
				addQuery(q); 
			}
		};
		action.setText("getInterfaces");
		manager.add(action);
	}
	
	@SuppressWarnings("deprecation")
	void addTypeActions ( final IType type, IMenuManager manager ){
		// Each action captures the type as final, so the query runs on the type that was selected
		// when the menu was built.
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = TypeEngine.getPackage(type);
				addQuery(q); 
			}
		};
		action.setText("getPackage");
		manager.add(action);
		
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = TypeEngine.getFields(type);
				addQuery(q); 
			}
		};
		action.setText("getFields");
		manager.add(action);
		
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = TypeEngine.getMethods(type);
				addQuery(q); 
			}
		};
		action.setText("getMethods");
		manager.add(action);
		
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = TypeEngine.getConstructors(type);
				addQuery(q); 
			}
		};
		action.setText("getConstructors");
		manager.add(action);
		
		
		
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = TypeEngine.getSuperTypes(type);
				addQuery(q); 
			}
		};
		action.setText("getSuperTypes");
		manager.add(action);
		
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = TypeEngine.getSubTypes(type);
				addQuery(q); 
			}
		};
		action.setText("getSubTypes");
		manager.add(action);
		
		
		
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = ReferenceEngine.getReferenceTypes(type);
				addQuery(q); 
			}
		};
		action.setText("getReferenceTypes");
		manager.add(action);
		
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = ReferenceEngine.getReferenceMethods(type);
				addQuery(q); 
			}
		};
		action.setText("getReferenceMethods");
		manager.add(action);
		
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = ReferenceEngine.getReferenceFields(type);
				addQuery(q); 
			}
		};
		action.setText("getReferenceFields");
		manager.add(action);
	}
	
	@SuppressWarnings("deprecation")
	void addMethodActions( final IMethod method, IMenuManager manager ){
		action = new Action(){
			@Override
			public void run() {
				// Methods get only the three reference queries, run against the method itself
				// rather than a type.
				QueryElement q = ReferenceEngine.getReferenceTypes(method);
				addQuery(q); 
			}
		};
		action.setText("getReferenceTypes");
		manager.add(action);
		
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = ReferenceEngine.getReferenceMethods(method);
				addQuery(q); 
			}
		};
		action.setText("getReferenceMethods");
		manager.add(action);
		
		action = new Action(){
			@Override
			public void run() {
				QueryElement q = ReferenceEngine.getReferenceFields(method);
				addQuery(q); 
			}
		};
		action.setText("getReferenceFields");
		manager.add(action);
	}
	
	@SuppressWarnings("deprecation")
	void addQuery ( QueryElement q ){		
		// Uses the selection at run time; the query actions are only offered while a SearchElement
		// with a Java element is selected, so se is expected to be non-null here.
		SearchElement se = getSelectedSearchElement();
		se.addQuery(q);
		refresh();
		// ALL_LEVELS opens the new query node and every node beneath it, so its matches are
		// visible at once.
		expandToLevel( q, ALL_LEVELS );
	}
	
	//////////////////////////////////////////////////////////
	///////////////pointcut declaration///////////////////////
	//////////////////////////////////////////////////////////
	void addPointcutAction ( final IMember member, IMenuManager manager ){
		action = new Action(){
			@Override
			public void run() {
				makePointcut(member);
			}
		};
		action.setText("pointcut");
		manager.add(action);
	}
	
	/**
	 * Builds aspect members for the member, then delivers them to the first available target: the
	 * active editor if it is a NorvenorEditor, otherwise NorvenorEditor.oldEditor, otherwise the
	 * project's aspect record file.
	 */
	void makePointcut( IMember member ){
		/* find project of the target member */
		IProject project = member.getJavaProject().getProject();
		
		/* make a pointcut */
		AspectMember[] am = CandidateTreeNodeCreater.makePointcut( member, getControl().getShell() );

		/* add to the opened aspect editor */
		IEditorPart editor = ActivePartProvider.getActiveEditor();
		// The active editor takes priority even when oldEditor is also set.
		if ( editor != null &&  editor instanceof NorvenorEditor ){
			((NorvenorEditor)editor).replaceAspectMember(am);
		}else{
		
			/* when no editor is opened, use old norvenor editor */
			NorvenorEditor be =	NorvenorEditor.oldEditor;
			// With no editor in memory the change goes straight to disk: load the project's
			// aspect, append, save.
			if ( be == null ){
				/* when old editor doesn't exist */
				Aspect aspect = AspectRecFile.load(project);
				// Here members are appended with addAspectMember, whereas both editor paths use
				// replaceAspectMember.
				for ( int i=0; i< am.length; i++ ){
					aspect.addAspectMember(am[i]);
				}
				/* write the aspect to AspectRec file */
				AspectRecFile.save(aspect,project);	
			}else{
				/* when old editor is opened */
				be.replaceAspectMember(am);
			}
		}
	}
	
	
	
	/**
	 * opens the selected Java element in an editor on double click.
	 *
	 */
	class TreeViewDoubleClickListener implements IDoubleClickListener{
		/**
		 * openInEditor and revealInEditor can throw, for example when the element no longer
		 * exists; the failure is logged instead of escaping the listener.
		 */
		public void doubleClick(DoubleClickEvent event) {
			try{
				IJavaElement jelement = getSelectedJavaElement();
				if ( jelement != null){
					IEditorPart editor = JavaUI.openInEditor( jelement );
					JavaUI.revealInEditor( editor, jelement );
				}
			}catch(Exception e){
				Logger.log( e );
			}
		}
	}
	
}
