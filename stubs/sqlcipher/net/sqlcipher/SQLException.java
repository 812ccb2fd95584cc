// Stand-in for SQLCipher for Android (net.sqlcipher.SQLException): what the database calls throw
// when a statement fails.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
