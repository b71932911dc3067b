/*
 * Opens the file at a vulnerability's full workspace path, project folder first, in the active
 * page. In a text editor it then selects and reveals the reported line.
 */
package com.o360.sastplugin.actions;

import com.o360.sastplugin.model.Vulnerability;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/** Opens the file in its editor, or a text editor where none is registered, at the line. */
public class GotoLocation {

	public void openFileInEditor(Vulnerability vulnerability) {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(vulnerability.getFilePath()));
		IEditorDescriptor descriptor = IDE.getDefaultEditor(file);
		try {
			IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
					file, descriptor == null ? EditorsUI.DEFAULT_TEXT_EDITOR_ID : descriptor.getId());
			if (editor instanceof ITextEditor) {
				ITextEditor textEditor = (ITextEditor) editor;
				IRegion line = textEditor.getDocumentProvider().getDocument(editor.getEditorInput())
						.getLineInformation(vulnerability.getLineNumber() - 1);
				textEditor.selectAndReveal(line.getOffset(), line.getLength());
			}
		} catch (PartInitException | BadLocationException e) {
			// A file that can't be opened, or a line past the document's end, only prints the
			// stack trace.
			e.printStackTrace();
		}
	}
}
