// Stand-in for SQLCipher for Android (net.sqlcipher.Cursor): the platform cursor under the library's name.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
