/*
 * Turns a source file named on the command line into HTML, wraps strings, character literals,
 * comments, numbers, keywords and other words in mark elements, and writes the result to
 * output.html. main walks each line character by character under four flags that persist across
 * lines, so an open string or block comment carries on into the next line; only the line comment
 * flag resets at a line's end. Every character is escaped and written at once, while word
 * characters also collect in a buffer that markWord later wraps in place.
 */
package com.mivavex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class Main {

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("please specify a file to highlight");
            return;
        }
        List<String> lines = new ArrayList<>();
        try {
            BufferedReader br = new BufferedReader(new FileReader(args[0]));
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
            br.close();
        } catch (Exception ex) {
            System.err.println("could not read " + ex.getMessage());
            return;
        }
        String[] keywords = {"package", "sub"};
        boolean string = false;
        boolean character = false;
        boolean singleLineComment = false;
        boolean multiLineComment = false;
        List<String> result = new ArrayList<>();
        for (String line : lines) {
            StringBuilder out = new StringBuilder("    ");
            StringBuilder buffer = new StringBuilder();
            // prev starts as 0 on each line, so a quote at the start of a line is never treated as
            // escaped by the previous line's last backslash.
            char prev = 0;
            for (char c : line.toCharArray()) {
                // A quote opens or closes a character literal only outside strings and comments,
                // and not after a backslash inside the literal; the pending word is flushed first
                // so it is marked before the quote.
                if (c == '\'' && !string && !singleLineComment && !multiLineComment && !(character && prev == '\\')) {
                    markWord(out, buffer, keywords);
                    character = !character;
                    prev = c;
                    if (character) {
                        out.append("<mark class=\"char\">").append(c);
                    } else {
                        out.append(c).append("</mark>");
                    }
                } else if (c == '"' && !character && !singleLineComment && !multiLineComment && !(string && prev == '\\')) {
                    markWord(out, buffer, keywords);
                    string = !string;
                    prev = c;
                    if (string) {
                        out.append("<mark class=\"string\">").append(c);
                    } else {
                        out.append(c).append("</mark>");
                    }
                } else {
                    // The first slash was already written as a separator, so the mark goes one
                    // character back to cover it, e.g. "    x /" becomes "    x <mark
                    // class=\"comment\">/" before the second slash is added.
                    if (c == prev && c == '/' && !string && !character && !multiLineComment && !singleLineComment) {
                        out.insert(out.length() - 1, "<mark class=\"comment\">");
                        singleLineComment = true;
                    }
                    // Same one-character step back, so the mark opens before the slash of the
                    // opener.
                    if (c == '*' && prev == '/' && !string && !character && !singleLineComment && !multiLineComment) {
                        out.insert(out.length() - 1, "<mark class=\"comment\">");
                        multiLineComment = true;
                    }
                    // The closing slash is written here and the normal append below is skipped, so
                    // it is not written twice.
                    if (c == '/' && prev == '*' && !string && !character && !singleLineComment && multiLineComment) {
                        prev = c;
                        out.append(c).append("</mark>");
                        multiLineComment = false;
                    } else {
                        // Nothing inside strings, literals or comments enters the buffer, so their
                        // contents never get number, keyword or label marks.
                        if (!string && !character && !multiLineComment && !singleLineComment) {
                            // Operators, brackets, punctuation and blanks end a word; because dots
                            // are among them, "3.14" is marked as two numbers, 3 and 14.
                            if (c != '(' && c != ')' && c != '[' && c != ']' && c != '{' && c != '}'
                                    && c != '=' && c != '+' && c != '-' && c != '*' && c != '/'
                                    && c != '&' && c != '|' && c != '.' && c != ',' && c != ':' && c != ';'
                                    && c != '#' && c != '%'
                                    && c != ' ' && c != '\t') {
                                buffer.append(c);
                            } else {
                                markWord(out, buffer, keywords);
                            }
                        }
                        // an escaped backslash escapes nothing after it
                        prev = c == '\\' && prev == '\\' ? 0 : c;
                        out.append(escapeHtml(String.valueOf(c)));
                    }
                }
            }
            // Flushes a word that runs to the end of the line so it is not joined with the next
            // line's first word.
            markWord(out, buffer, keywords);
            if (singleLineComment) {
                out.append("</mark>");
                // a line comment ends with its line
                singleLineComment = false;
            }
            result.add(out.toString());
        }
        try {
            PrintWriter pw = new PrintWriter("output.html");
            for (String line : result) {
                pw.println(line);
            }
            pw.close();
        } catch (Exception e) {
            System.err.println("could not write " + e.getMessage());
        }
    }

    /**
     * The word in buffer is already the tail of out; it gets wrapped there, and the buffer is
     * always emptied.
     */
    private static void markWord(StringBuilder out, StringBuilder buffer, String[] keywords) {
        if (buffer.length() > 0) {
            // The word was written escaped, so its start comes from the escaped length: "a<b"
            // takes 6 characters in out, not 3.
            int start = out.length() - escapeHtml(buffer.toString()).length();
            try {
                // Anything Double.parseDouble accepts, such as "42" or "1e5", is a number;
                // otherwise an exact keyword match wins, and every other word is a label.
                Double.parseDouble(buffer.toString());
                out.insert(start, "<mark class=\"number\">");
                out.append("</mark>");
            } catch (Exception e) {
                boolean found = false;
                for (String keyword : keywords) {
                    if (buffer.toString().equals(keyword)) {
                        out.insert(start, "<mark class=\"keyword\">");
                        out.append("</mark>");
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    out.insert(start, "<mark class=\"label\">");
                    out.append("</mark>");
                }
            }
        }
        buffer.setLength(0);
    }

    /**
     * Escapes only ampersands and angle brackets; quotes pass through unchanged.
     */
    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
