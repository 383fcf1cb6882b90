package unnamed;

import java.io.IOException;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// Prepares SQL statements, picking the statement kind from the leading keyword.
public final class ConnectionStatement implements AutoCloseable {
    public final SqlConnection connection;

    public ConnectionStatement(SqlConnection sqlConnection) {
        sqlConnection.getClass();
        this.connection = sqlConnection;
    }

    public final Statement prepare(String sql) {
        TransactionMode mode;
        sql.getClass();
        SqlConnection sqlConnection = this.connection;
        boolean open = sqlConnection.isOpen();
        JournalMode journalMode = null;
        if (!open) {
            // A closed connection always throws here; the following throw is never reached.
            ResultUtils.throwClosed("connection is closed", 21);
            throw null;
        }
        String normalized = StringsKt.trim(sql).toString().toUpperCase(Locale.ROOT);
        normalized.getClass();
        // The scan stops two characters before the end so that charAt(i + 1) stays in bounds.
        // Input "X" has limit -1, finds no prefix and gets a plain statement; for "SELECT 1",
        // index 0 is taken and the prefix is "SEL".
        int limit = normalized.length() - 2;
        int prefixIndex = -1;
        // Finds the first character that is neither whitespace nor part of a comment.
        if (limit >= 0) {
            int i = 0;
            loop0: while (i < limit) {
                char c = normalized.charAt(i);
                // Any character at or below a space counts as whitespace.
                if (Intrinsics.compare(c, ' ') > 0) {
                    if (c != '-') {
                        if (c == '/') {
                            int end = i + 1;
                            if (normalized.charAt(end) == '*') {
                                int next;
                                do {
                                    end++;
                                    // Searches for a '*' followed by '/'. Scanning resumes just
                                    // after that pair; an unterminated block comment leaves no
                                    // prefix.
                                    end = StringsKt.indexOf(normalized, '*', end, false);
                                    if (end < 0) {
                                        break loop0;
                                    }
                                    next = end + 1;
                                } while (next < limit && normalized.charAt(next) != '/');
                                i = end + 2;
                                continue;
                            }
                        }
                        prefixIndex = i;
                        break;
                    }
                    // A lone '-' is significant, while "--" starts a line comment.
                    if (normalized.charAt(i + 1) != '-') {
                        prefixIndex = i;
                        break;
                    }
                    i += 2;
                    // Jumps to the newline that ends the comment, and the i++ below moves past it;
                    // with no newline, no prefix is found.
                    i = StringsKt.indexOf(normalized, '\n', i, false);
                    if (i < 0) {
                        break;
                    }
                }
                i++;
            }
        }
        String prefix;
        if (prefixIndex >= 0 && prefixIndex <= normalized.length()) {
            // Takes up to three characters, fewer when the text ends sooner.
            prefix = normalized.substring(prefixIndex, Math.min(prefixIndex + 3, normalized.length()));
        } else {
            prefix = null;
        }
        if (prefix == null) {
            return new GeneralStatement(sqlConnection, sql);
        }
        // The hash only narrows the choice; equals confirms it, so a colliding prefix gets no
        // mode.
        switch (prefix.hashCode()) {
            case 65636:
                if (prefix.equals("BEG")) {
                    if (StringsKt.contains(normalized, "EXCLUSIVE", false)) {
                        mode = TransactionMode.BEGIN_EXCLUSIVE;
                    } else {
                        mode = StringsKt.contains(normalized, "IMMEDIATE", false) ? TransactionMode.BEGIN_IMMEDIATE : TransactionMode.BEGIN_DEFERRED;
                    }
                } else {
                    mode = null;
                    break;
                }
                break;
            case 66913:
                if (prefix.equals("COM")) {
                    // COMMIT and END both map to the END mode.
                    mode = TransactionMode.END;
                    break;
                } else {
                    mode = null;
                    break;
                }
            case 68795:
                if (prefix.equals("END")) {
                    mode = TransactionMode.END;
                    break;
                } else {
                    mode = null;
                    break;
                }
            case 81327:
                if (!prefix.equals("ROL")) {
                    mode = null;
                    break;
                } else {
                    // ROLLBACK gets its mode unless the " TO " check matches, in which case it
                    // falls through to the handling below.
                    mode = StringsKt.contains(normalized, " TO ", false) ? null : TransactionMode.ROLLBACK;
                    break;
                }
            default:
                mode = null;
                break;
        }
        if (mode != null) {
            return new GeneralStatement(sqlConnection, sql, mode);
        }
        if (prefix.equals("PRA")) {
            String lowerCase = normalized.toLowerCase(Locale.ROOT);
            lowerCase.getClass();
            if (StringsKt.contains(StringsKt.substringAfter(lowerCase, "journal_mode", ""), "=", false)) {
                journalMode = JournalMode.WAL;
            }
        }
        return journalMode != null ? new GeneralStatement(sqlConnection, sql, new PragmaStatement(sqlConnection, sql)) : (prefix.equals("PRA") || prefix.equals("SEL") || prefix.equals("WIT")) ? new PragmaStatement(sqlConnection, sql) : new GeneralStatement(sqlConnection, sql);
    }

    @Override
    public final void close() throws IOException {
        this.connection.close();
    }
}
