/*
 * Serves the contacts authority from an SQLite database that onCreate's helper creates on first
 * use. query maps each URI to one of three views and adds its own WHERE terms after the caller's.
 * insert writes to raw_contacts or data, and delete removes raw contacts, whose data rows go with
 * them by cascade. Every write ends in changed(), which wakes the resolver's observers. onCreate
 * must run before any other call, because the helper field is null until then.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/**
 * A phone's contacts provider (com.android.contacts), as far as the app uses it: raw contacts and
 * their data rows (names, numbers, e-mails, organisations) kept in an SQLite database, written
 * through RawContacts and Data (one by one or in a batch) and read through Data, Contacts, Phone
 * and its filter, and PhoneLookup, with ContactsContract's column names. Each raw contact is a
 * contact of its own, named by its structured name.
 */
public class Contacts extends ContentProvider {
    /**
     * UriMatcher codes; query, insert and delete each accept only some of them and throw for the
     * rest.
     */
    private static final int RAW_CONTACTS = 1, DATA = 2, PHONES = 3, PHONES_FILTER = 4, CONTACTS = 5, PHONE_LOOKUP = 6;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        // The * takes exactly one path segment, the typed filter text.
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    /**
     * Set in onCreate; the database opens, and its tables and views are created, on the first
     * get...Database call.
     */
    private SQLiteOpenHelper db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "raw_contact_id INTEGER NOT NULL REFERENCES raw_contacts(_id) ON DELETE CASCADE, mimetype TEXT NOT NULL");
                // data1 to data15 are untyped TEXT columns, as in ContactsContract, whose meaning
                // depends on each row's mimetype.
                for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(" TEXT");
                db.execSQL(data.append(")").toString());
                // One row per raw contact. The display name is data1 of its name row, or null when
                // it has none. has_phone_number is 1 or 0 from EXISTS. The same name also serves
                // as sort_key.
                db.execSQL("CREATE VIEW view_contacts AS SELECT _id, name AS display_name, name AS sort_key, has_phone_number FROM ("
                        + "SELECT _id, (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/name') AS name,"
                        + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/phone_v2') AS has_phone_number"
                        + " FROM raw_contacts r)");
                // The raw contact id doubles as contact_id, because each raw contact is its own
                // contact. The inner join drops no rows, since the foreign key requires every data
                // row to have a raw contact.
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contact_id AS contact_id, display_name, sort_key, has_phone_number"
                        + " FROM data JOIN view_contacts c ON c._id = raw_contact_id");
                // Renames the phone row columns to the names PhoneLookup callers ask for.
                db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type,"
                        + " data3 AS label, has_phone_number FROM view_data WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
            }

            @Override
            public void onConfigure(SQLiteDatabase db) {
                // SQLite leaves foreign keys off unless they are enabled per connection. Without
                // this, deleting a raw contact would leave its data rows behind, and data rows
                // could point at missing raw contacts.
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int from, int to) { }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // DATA and both phone URIs read view_data; only CONTACTS and PHONE_LOOKUP switch views.
        String view = "view_data";
        switch (URIS.match(uri)) {
            case DATA:
                break;
            case PHONES_FILTER:
                // a name or a number with the typed text in it
                String text = "%" + uri.getLastPathSegment() + "%";
                // concatenateWhere wraps both sides in parentheses, so the OR cannot escape and
                // widen the caller's selection.
                selection = DatabaseUtils.concatenateWhere(selection, "display_name LIKE ? OR data1 LIKE ?");
                // The new arguments go after the caller's, in the same order as the placeholders
                // added after the caller's selection.
                args = DatabaseUtils.appendSelectionArgs(args, new String[] {text, text});
                // fall through: among the phone numbers
            case PHONES:
                selection = DatabaseUtils.concatenateWhere(selection, "mimetype = ?");
                args = DatabaseUtils.appendSelectionArgs(args, new String[] {Phone.CONTENT_ITEM_TYPE});
                break;
            case CONTACTS:
                view = "view_contacts";
                break;
            case PHONE_LOOKUP:
                // the contacts with that number, however it is written
                view = "view_phone_lookup";
                // PHONE_NUMBERS_EQUAL is a function that Android registers with its SQLite, so
                // this match compares numbers as phone numbers, not as strings.
                selection = DatabaseUtils.concatenateWhere(selection, "PHONE_NUMBERS_EQUAL(number, ?, 0)");
                args = DatabaseUtils.appendSelectionArgs(args, new String[] {uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = db.getReadableDatabase().query(view, projection, selection, args, null, null, sortOrder);
        // Lets a caller's cursor be told when changed() reports a write.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (URIS.match(uri)) {
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case DATA:
                table = "data";
                // a name given in parts is shown as its given and family names
                if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))
                        && values.getAsString(StructuredName.DISPLAY_NAME) == null) {
                    values.put(StructuredName.DISPLAY_NAME, String.join(" ", java.util.stream.Stream.of(
                            values.getAsString(StructuredName.GIVEN_NAME), values.getAsString(StructuredName.FAMILY_NAME))
                            .filter(java.util.Objects::nonNull).toArray(String[]::new)));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // a raw contact may be inserted with no values at all
        long id = db.getWritableDatabase().insertOrThrow(table, table.equals("raw_contacts") ? "account_name" : null, values);
        changed();
        // The returned URI ends in the new row id, which callers use as the raw_contact_id of
        // later data rows.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Only raw contacts can be deleted; their data rows follow through ON DELETE CASCADE.
        if (URIS.match(uri) != RAW_CONTACTS) throw new IllegalArgumentException("Unknown URI " + uri);
        int deleted = db.getWritableDatabase().delete("raw_contacts", selection, args);
        changed();
        return deleted;
    }

    /**
     * Tells the observers of a change to the contacts: as on a phone, those registered on the URIs
     * below the authority hear it too (Robolectric tells only those of the URI and above it).
     */
    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        // Reads the shadow resolver's static list of registered observers by reflection, and
        // depends on its field names contentObservers, uri and observer.
        java.util.List<?> registered = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (Object entry : registered) {
            Uri observed = ReflectionHelpers.getField(entry, "uri");
            // Observers on the bare authority were already told by notifyChange, and the non-empty
            // path check keeps them from hearing the change twice.
            if (ContactsContract.AUTHORITY.equals(observed.getAuthority()) && !TextUtils.isEmpty(observed.getPath())) {
                // Every observer is handed the authority URI rather than the URI it registered
                // for.
                ReflectionHelpers.<ContentObserver>getField(entry, "observer").dispatchChange(false, ContactsContract.AUTHORITY_URI);
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("the app changes no contact");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
