// Stand-in for xUtils' DbException: a failed database operation (checked, like the real one).
package org.xutils.ex;

import java.io.IOException;

public class DbException extends IOException {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
