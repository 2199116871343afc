/*
 * Formats each log record as its bare message plus a newline, with no timestamp, level or source
 * added.
 */
package serverinfo;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

// ====================================================
// implements a formatter to be used on logging
// ====================================================

public class ServInfoLogFormatter extends Formatter {
    // This method is called for every log records
    public String format(LogRecord rec) {

        return rec.getMessage()+"\n";

    }
}
