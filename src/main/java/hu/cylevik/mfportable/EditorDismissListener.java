/*
 * Dialog button listener that closes the clicked dialog and keeps a reference to the infantry
 * editor that created it.
 */
package hu.cylevik.mfportable;

import android.content.DialogInterface;

class EditorDismissListener implements DialogInterface.OnClickListener {
	final MFInfantryEditor ee;
	public EditorDismissListener(MFInfantryEditor mfInfantryEditor) {

		ee=mfInfantryEditor;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
	}

}
