/*
 * Queries the phone-number rows of the contacts provider, sorted by display name, keeps those that
 * match a keyword and marks the ones the caller already has. Both the caller's numbers and the
 * contact numbers are compared with spaces removed, so spacing never decides a match.
 */
package app.core.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/** Reads the phone's contacts that have a number. */
public class ContactScanner {
    public static class ContactItem {
        public String name;
        public String phone;
        public String photoUri;
        public String contactId;
        public boolean checked;
    }

    /**
     * Contacts whose name or number holds keyword, each checked when its number (spaces removed)
     * is one of existingPhones; null when the contacts can't be read.
     */
    public ArrayList<ContactItem> scan(Context context, String keyword, String[] existingPhones) {
        // The caller's numbers are normalised once here. A null entry becomes an empty string, so
        // contains() below never meets null.
        List<String> existing = new ArrayList<>();
        if (existingPhones != null)
            for (String phone : existingPhones) existing.add(phone == null ? "" : phone.replace(" ", ""));
        ArrayList<ContactItem> contacts = new ArrayList<>();
        // Each row of Phone.CONTENT_URI is one number, so a contact with two numbers yields two
        // items. The try-with-resources closes the cursor on every path.
        try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI, Phone.CONTACT_ID}, null, null, Phone.DISPLAY_NAME)) {
            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                ContactItem item = new ContactItem();
                item.name = cursor.getString(0) == null ? "" : cursor.getString(0);
                item.phone = cursor.getString(1);
                // Rows without a usable number are dropped before the keyword filter.
                if (item.phone == null || item.phone.trim().isEmpty()) continue;
                String number = item.phone.replace(" ", "");
                // An empty keyword matches every row, since every string contains the empty
                // string. item.phone keeps its spaces; only this comparison drops them.
                if (!item.name.contains(keyword) && !number.contains(keyword)) continue;
                item.photoUri = cursor.getString(2);
                item.contactId = cursor.getString(3);
                // For example, a stored number 138 0000 0000 ticks a contact listed as
                // 13800000000.
                item.checked = existing.contains(number);
                contacts.add(item);
            }
        } catch (Exception ex) {
            return null;
        }
        return contacts;
    }
}
