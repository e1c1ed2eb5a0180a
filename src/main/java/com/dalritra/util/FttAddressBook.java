/*
 * Lets the user pick one contact and hands its name and first matching phone number to native
 * code. launch registers this object as the handler for request code 1001 on the UI thread and
 * starts a contact picker. handleActivityResult then queries the picked contact and scans its
 * phone rows. It calls SetContactInfo at most once and always ends with Close.
 */
package com.dalritra.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IActivityResultHandler;

public class FttAddressBook implements IActivityResultHandler {

    @SuppressWarnings("deprecation")
    private static Cursor query(Uri uri, String where) {
        Cursor cursor = null;
        try {
            cursor = GofManager.getInstance().GetActivity().getContentResolver().query(uri, null,
                    where, null, null);
        } catch (Exception ex) {
            assert false : ex.getMessage();
            cursor = null;
        }
        return cursor;
    }

    private static String getString(Cursor c, String column_name) {
        return c.getString(c.getColumnIndex(column_name));
    }

    /**
     * Reads the column as text and parses it, so a non-numeric value throws NumberFormatException.
     */
    private static int getInt(Cursor c, String column_name) {
        return Integer.parseInt(getString(c, column_name));
    }

    private native void SetContactInfo(String name, String phoneNo);

    private native void Close();

    int peer;

    public FttAddressBook(int peer) {
        this.peer = peer;
    }

    public void launch() {

        final Activity a = FunteroMain.getMainActivity();
        FunteroMain.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The handler is registered before startActivityForResult so that the result for
                // 1001 is routed back to this object.
                FunteroMain.mInstance.addActivityResultHandler(1001, FttAddressBook.this);
                a.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI), 1001);

            }
        });

    }

    /**
     * A number counts only if its raw text starts with "01"; text beginning with anything else,
     * such as "+", fails.
     */
    private static boolean isMobilePhoneNo(String pn) {
        return pn.startsWith("01");
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        assert requestCode == 1001;

        // Unregisters first, so one pick produces one callback.
        FunteroMain.mInstance.removeActivityResultHandler(requestCode);

        if (intent != null) {

            // For each picked-contact row that has a phone number, the phone rows for its _ID are
            // scanned and the first number passing isMobilePhoneNo wins. For example, numbers
            // "02…" then "010…" select the second one.
            final Cursor c = query(intent.getData(), null);
            while (c != null && c.moveToNext()) {
                if (getInt(c, ContactsContract.Contacts.HAS_PHONE_NUMBER) == 1) {

                    final String cid = getString(c, BaseColumns._ID);

                    final Cursor c2 = query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            String.format("%s='%s'", ContactsContract.CommonDataKinds.Phone
                                    .CONTACT_ID, cid));
                    String phoneno = null;
                    while (c2 != null && c2.moveToNext()) {
                        final String pn = getString(c2,
                                ContactsContract.CommonDataKinds.Phone.NUMBER);
                        if (pn != null) {
                            if (isMobilePhoneNo(pn)) {
                                phoneno = pn;
                                break;
                            }
                        }
                    }
                    if (c2 != null)
                        c2.close();
                    if (phoneno != null) {
                        String name = getString(c, ContactsContract.Contacts.DISPLAY_NAME);
                        SetContactInfo(name, phoneno);
                        // Stops after the first contact that yields a number, so SetContactInfo
                        // runs at most once.
                        break;
                    }
                }
            }
            if (c != null)
                c.close();
        }

        // Close runs on every path, including a cancelled pick where intent is null, so the native
        // side always gets a final call.
        Close();
        return true;
    }
}
