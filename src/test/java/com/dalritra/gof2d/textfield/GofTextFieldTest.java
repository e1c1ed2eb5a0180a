/*
 * Drives GofTextField the way the engine does and checks the text-entry dialog it opens and the TF
 * calls logged to the engine. It covers the length limit, Done, back on the field versus back on
 * the dialog, keyboard input types from type and flag codes, byte counts and replacing one open
 * field with another.
 */
package com.dalritra.gof2d.textfield;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalritra.gof2d.EngineSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class GofTextFieldTest extends EngineSide {
	/** The engine's enable: the dialog's row of edit text and Done button. */
	private ViewGroup open(GofTextField field, int type, int flags, int maxLen) {
		field.enable(type, flags, maxLen);
		StartApp.idle();
		// The row is the content view's first child: the edit text at index 0 and the Done button
		// at index 1.
		return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void typedTextAndDoneReachTheEngine() throws Exception {
		GofTextField field = new GofTextField(41);
		ViewGroup row = open(field, 0, 0, 8);
		EditText edit = (EditText) row.getChildAt(0);
		edit.setText("hello");
		// "hello!!!!" is 9 chars, over the limit of 8, so it is rolled back; both the set and the
		// rollback log TFonChanged with "hello".
		edit.append("!!!!"); // over the length: rolled back
		assertEquals("hello", edit.getText().toString());
		row.getChildAt(1).performClick();
		assertEquals("hello", field.getText());
		assertEquals("TFonChanged(41, hello)\nTFonChanged(41, hello)\nTFkeyboardDismissed(41, true, hello)\n", calls());
	}

	@Test
	public void backOnTheFieldDiscardsTheEdit() throws Exception {
		GofTextField field = new GofTextField(42);
		field.setText("old");
		StartApp.idle();
		EditText edit = (EditText) open(field, 0, 0, 0).getChildAt(0);
		assertEquals("old", edit.getText().toString());
		edit.setText("new");
		// Back caught on the edit text closes the dialog, discards "new" and reports false with
		// the old text.
		edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("TFonChanged(42, new)\nTFkeyboardDismissed(42, false, old)\n", calls());
		// opened again, the dialog's own back commits what it shows
		open(field, 0, 0, 0);
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(calls().endsWith("TFkeyboardDismissed(42, true, old)\n"));
	}

	@Test
	public void keyboardTypesAndFlags() {
		GofTextField field = new GofTextField(43);
		// Each row is a type code, a flags code and the expected input type; disable closes the
		// dialog before the next case.
		int[][] cases = {
			{ 0, 0x100, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE },
			{ 1, 0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD },
			{ 3, 0x200, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI },
			{ 5, 0x200, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD },
			{ 6, 0x200, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_VARIATION_PASSWORD },
		};
		for (int[] c : cases) {
			assertEquals("type " + c[0] + " flags " + c[1], c[2], ((EditText) open(field, c[0], c[1], 0).getChildAt(0)).getInputType());
			field.disable();
		}
	}

	@Test
	public void bytesCountFollowsTheText() {
		GofTextField field = new GofTextField(44);
		// The é takes two bytes in UTF-8, so the five characters count as 6.
		field.setText("h\u00e9llo");
		assertEquals(6, field.getBytesCount());
		field.setText("ab");
		assertEquals(2, field.getBytesCount());
	}

	@Test
	public void secondFieldClosesTheFirstDialog() throws Exception {
		GofTextField first = new GofTextField(45);
		open(first, 0, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Opening a second field closes the first dialog, which reports true with the first
		// field's empty text.
		open(new GofTextField(46), 0, 0, 0);
		assertFalse(dialog.isShowing());
		assertEquals("TFkeyboardDismissed(45, true, )\n", calls());
	}
}
