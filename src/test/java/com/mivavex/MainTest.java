/*
 * JUnit tests that run Main.main on a path and check either the HTML it writes to output.html in
 * the working directory or the message it prints. The highlight helper writes the given lines to a
 * temporary file, runs main on it, and reads back and deletes output.html. In the expected output,
 * each source line gains four leading spaces, and each token is wrapped in a mark tag whose class
 * names its kind. Error tests swap System.err or System.out for a buffer and restore the stream in
 * finally.
 */
package com.mivavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class MainTest {

    /**
     * Every run shares the one output.html, so the helper deletes it after reading and the next
     * test starts without it.
     */
    private static List<String> highlight(String... lines) throws Exception {
        Path in = Files.createTempFile("in", ".pl");
        Files.write(in, Arrays.asList(lines));
        Main.main(new String[]{in.toString()});
        Files.delete(in);
        File out = new File("output.html");
        List<String> result = Files.readAllLines(out.toPath());
        out.delete();
        return result;
    }

    @Test
    public void highlightsAFile() throws Exception {
        // Escaping of < and & happens inside the string literal too, and the literal's quotes stay
        // inside its mark.
        assertEquals(Arrays.asList(
                "    <mark class=\"keyword\">package</mark> <mark class=\"label\">Foo</mark>;",
                "    <mark class=\"keyword\">sub</mark> <mark class=\"label\">bar</mark> {",
                "        <mark class=\"label\">s</mark> = <mark class=\"string\">\"a&lt;b &amp; c\"</mark>;",
                "        <mark class=\"label\">n</mark> = <mark class=\"number\">42</mark> + <mark class=\"char\">'c'</mark>; <mark class=\"comment\">// done</mark>",
                "    }"),
                highlight("package Foo;", "sub bar {", "    s = \"a<b & c\";", "    n = 42 + 'c'; // done", "}"));
    }

    @Test
    public void quotesInCommentsAreCommentText() throws Exception {
        // The apostrophe and double quotes inside comments open no literal, and the block
        // comment's mark spans two output lines, closing after the star-slash.
        assertEquals(Arrays.asList(
                "    <mark class=\"comment\">// don't panic</mark>",
                "    <mark class=\"label\">int</mark> <mark class=\"label\">x</mark> = <mark class=\"number\">1</mark>;",
                "    <mark class=\"comment\">/* it's \"fine\"",
                "       still */</mark> <mark class=\"label\">y</mark>;"),
                highlight("// don't panic", "int x = 1;", "/* it's \"fine\"", "   still */ y;"));
    }

    @Test
    public void marksWordsAtTabsLineEndAndBeforeQuotes() throws Exception {
        // A word is marked before a tab, at line end, and right before a quote, as with print
        // before "hi". Only some words count as keywords: sub is a keyword, while return is a
        // label.
        assertEquals(Arrays.asList(
                "    \t<mark class=\"keyword\">sub</mark> <mark class=\"number\">1</mark>",
                "    <mark class=\"label\">return</mark> <mark class=\"label\">x</mark>",
                "    <mark class=\"label\">print</mark><mark class=\"string\">\"hi\"</mark> <mark class=\"label\">foo</mark>;",
                "    <mark class=\"label\">q</mark><mark class=\"char\">'x'</mark> <mark class=\"label\">foo</mark>;"),
                highlight("\tsub 1", "return x", "print\"hi\" foo;", "q'x' foo;"));
    }

    @Test
    public void escapedQuotesStayInsideTheirLiteral() throws Exception {
        // A backslash-escaped quote does not end its literal, but in a\\" the backslash escapes
        // only the backslash, so that quote closes the string and v is a label.
        assertEquals(Arrays.asList(
                "    <mark class=\"label\">s</mark> = <mark class=\"string\">\"say \\\"hi\\\" now\"</mark>;",
                "    <mark class=\"label\">t</mark> = <mark class=\"char\">'don\\'t'</mark>;",
                "    <mark class=\"label\">u</mark> = <mark class=\"string\">\"a\\\\\"</mark>; <mark class=\"label\">v</mark>"),
                highlight("s = \"say \\\"hi\\\" now\";", "t = 'don\\'t';", "u = \"a\\\\\"; v"));
    }

    @Test
    public void reportsFilesItCannotReadOrWrite() throws Exception {
        // A missing input is reported on stderr and writes no output. A directory named
        // output.html then makes the write fail for a readable input.
        PrintStream old = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf));
        File out = new File("output.html");
        try {
            Main.main(new String[]{"no-such-file.pl"});
            assertFalse(out.exists());
            assertTrue(buf.toString().startsWith("could not read no-such-file.pl"));
            buf.reset();
            out.mkdir();
            Main.main(new String[]{"pom.xml"});
            assertTrue(buf.toString().startsWith("could not write output.html"));
        } finally {
            System.setErr(old);
            // The directory made above is empty, so delete removes it.
            out.delete();
        }
    }

    @Test
    public void asksForAFileWhenNoneIsGiven() {
        // Removing any leftover output.html first makes the final check depend on this run alone.
        new File("output.html").delete();
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // The prompt goes to standard output and ends with the platform line separator.
        assertEquals("please specify a file to highlight" + System.lineSeparator(), buf.toString());
        assertFalse(new File("output.html").exists());
    }
}
