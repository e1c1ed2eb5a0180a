/*
 * Checks that FttAddressBook sends a picked contact's mobile number to the engine, or only closes.
 * pick() registers the People provider under the contacts authority and launches the picker, which
 * must start ACTION_PICK with request code 1001. It then answers with a contact URI, or with a
 * cancel. The engine calls are read through calls() from EngineSide.
 */
package com.dalritra.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.dalritra.gof2d.EngineSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FttAddressBookTest extends EngineSide {
	/** The contacts provider with three people: Kim (a landline, then a mobile), Lee (a landline) and Park, whose numbers it cannot read. */
	public static class People extends ContentProvider {
		/**
		 * Each row is the id, the name, then the numbers in the order the cursor returns them.
		 */
		private static final String[][] PEOPLE = { { "7", "Kim", "02-555-0100", "010-5555-0101" }, { "8", "Lee", "031-555-0102" }, { "9", "Park" } };

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			boolean phones = uri.equals(Phone.CONTENT_URI);
			// Park's phone query returns a null cursor, so the code under test must handle a
			// missing cursor.
			if (phones && where.equals("contact_id='9'")) return null;
			MatrixCursor c = new MatrixCursor(phones ? new String[] { Phone.NUMBER } : new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
			for (String[] p : PEOPLE) {
				// A contact lookup matches the URI's last segment to the id; every contact found
				// reports HAS_PHONE_NUMBER as "1", Park included.
				if (!phones && uri.getLastPathSegment().equals(p[0])) c.addRow(new Object[] { p[0], p[1], "1" });
				// Numbers are returned only when the selection is exactly contact_id='<id>'; any
				// other form gives an empty cursor.
				for (int i = 2; phones && where.equals("contact_id='" + p[0] + "'") && i < p.length; i++) c.addRow(new Object[] { p[i] });
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String w, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
	}

	/** The engine opens the picker; the user picks that contact, or cancels with null. */
	private void pick(String id) {
		Robolectric.setupContentProvider(People.class, Contacts.CONTENT_URI.getAuthority());
		new FttAddressBook(9).launch();
		Activity main = app.activity();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Action and request code are joined into one string, so a single assertion checks both.
		assertEquals(Intent.ACTION_PICK + " 1001", request.intent.getAction() + " " + request.requestCode);
		shadowOf(main).receiveResult(request.intent, id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				id == null ? null : new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, id)));
	}

	@Test
	public void pickedContactsMobileNumberReachesTheEngine() throws Exception {
		pick("7");
		// Kim's 010 number is the one sent, although her landline comes first in the cursor.
		assertEquals("SetContactInfo(Kim, 010-5555-0101)\nClose()\n", calls());
	}

	@Test
	public void noContactOrNoMobileOnlyCloses() throws Exception {
		pick(null);
		pick("8");
		pick("9");
		// A cancel, Lee with a landline only, and Park whose numbers cannot be read each end with
		// just Close().
		assertEquals("Close()\nClose()\nClose()\n", calls());
	}
}
