/*
 * Lexer that reads characters lazily from a Reader and keeps exactly one token pending. Every
 * query (the is and get methods, consumeToken, ensureEOF) first calls readToken. readToken does
 * nothing while a token is pending; otherwise it skips blanks and classifies the next character to
 * fill type, text, punctuation and integer. The get methods return the pending token without
 * moving past it, so a parser must call consumeToken after each one. End of input is sticky, and
 * errors carry the line count kept by next.
 */
package com.lannovan.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits text into tokens for a parser that looks one token ahead. Tokens are: keywords (a letter
 * or '_', then any characters but blanks, quotes and = { } , ( ), since names are written raw),
 * numbers (optional sign, digits, fraction and exponent), double-quoted strings and single-quoted
 * characters (contents escaped as StringUtils.toAscii writes them), and any other single
 * character. Blanks between tokens are skipped. The current token stays until consumeToken.
 */
public class Tokenizer {

    /**
     * NONE means no token is pending, so the next query reads one; EOF stays set once reached.
     */
    private static final int NONE = 0;
    private static final int EOF = 1;
    private static final int KEYWORD = 2;
    private static final int NUMBER = 3;
    private static final int STRING = 4;
    private static final int CHARACTER = 5;
    /**
     * CHAR is a single unquoted character held in punctuation, unlike CHARACTER, a quoted
     * character constant whose decoded text is in text.
     */
    private static final int CHAR = 6;

    private static final String NOT_IN_KEYWORD = "\"'={},()";

    private Reader in;
    // one character of look-ahead, -2 when none is held
    private int peeked = -2;
    /**
     * Counts newlines consumed through next, so an error inside a multi-line string reports the
     * line where reading stopped.
     */
    private int line = 1;

    private int type = NONE;
    private String text = null;
    private char punctuation;
    private boolean integer;

    public Tokenizer(Reader in) {
        this.in = in;
    }

    /**
     * A quoted token answers to its opening quote, so isToken('"') tells whether a string is next;
     * keywords, numbers and EOF never match.
     */
    public boolean isToken(char c) throws ParseException {
        readToken();
        switch (type) {
        case STRING:
            return c == '"';
        case CHARACTER:
            return c == '\'';
        case CHAR:
            return c == punctuation;
        default:
            return false;
        }
    }

    public boolean isKeyword() throws ParseException {
        readToken();
        return type == KEYWORD;
    }

    public boolean isKeyword(String keyword) throws ParseException {
        return isKeyword() && text.equals(keyword);
    }

    public String getKeyword() throws ParseException {
        if (!isKeyword()) {
            throw error("keyword expected");
        }
        return text;
    }

    /**
     * The unescaped contents of the current string or character token.
     */
    public String getString() throws ParseException {
        readToken();
        if (type != STRING && type != CHARACTER) {
            throw error("string expected");
        }
        return text;
    }

    public boolean isNumber() throws ParseException {
        readToken();
        return type == NUMBER;
    }

    /**
     * True for a number without fraction or exponent that fits an int.
     */
    public boolean isInteger() throws ParseException {
        return isNumber() && integer;
    }

    public int getInteger() throws ParseException {
        if (!isInteger()) {
            throw error("integer expected");
        }
        return Integer.parseInt(text);
    }

    public double getNumber() throws ParseException {
        if (!isNumber()) {
            throw error("number expected");
        }
        return Double.parseDouble(text);
    }

    /**
     * Move past the current token.
     */
    public void consumeToken() throws ParseException {
        readToken();
        // At EOF nothing is cleared, so further queries keep seeing EOF instead of reading past
        // the end.
        if (type != EOF) {
            type = NONE;
            text = null;
        }
    }

    /**
     * @throws ParseException if any token is left
     */
    public void ensureEOF() throws ParseException {
        readToken();
        if (type != EOF) {
            throw error("unexpected text after the end");
        }
    }

    private ParseException error(String message) {
        return new ParseException(message + " at line " + line);
    }

    private int peek() throws ParseException {
        // -2 marks an empty slot because Reader.read uses -1 for end of input, which must itself
        // be held like any other character.
        if (peeked == -2) {
            try {
                peeked = in.read();
            } catch (IOException e) {
                throw error("read failed: " + e.getMessage());
            }
        }
        return peeked;
    }

    private int next() throws ParseException {
        int c = peek();
        peeked = -2;
        if (c == '\n') {
            line++;
        }
        return c;
    }

    private void readToken() throws ParseException {
        // Repeated queries before consumeToken return here at once, which is what makes looking at
        // the same token many times cost nothing.
        if (type != NONE) {
            return;
        }
        int c = peek();
        while (c != -1 && Character.isWhitespace((char)c)) {
            next();
            c = peek();
        }
        if (c == -1) {
            type = EOF;
        } else if (Character.isLetter((char)c) || c == '_') {
            StringBuffer sb = new StringBuffer();
            // Characters are taken until a blank, a quote, =, a brace, a comma or a parenthesis,
            // so a-b.c:d is one keyword while a=1 splits into a, = and 1.
            while (c != -1 && !Character.isWhitespace((char)c) && NOT_IN_KEYWORD.indexOf(c) < 0) {
                sb.append((char)next());
                c = peek();
            }
            type = KEYWORD;
            text = sb.toString();
        } else if (Character.isDigit((char)c) || c == '-' || c == '+' || c == '.') {
            readNumber();
        } else if (c == '"' || c == '\'') {
            readQuoted((char)next());
        } else {
            type = CHAR;
            punctuation = (char)next();
        }
    }

    private void readNumber() throws ParseException {
        StringBuffer sb = new StringBuffer();
        boolean digits = false;
        // Starts true and is cleared by a fraction, an exponent or an int overflow.
        integer = true;
        int c = peek();
        if (c == '-' || c == '+') {
            sb.append((char)next());
            c = peek();
        }
        while (c != -1 && Character.isDigit((char)c)) {
            sb.append((char)next());
            digits = true;
            c = peek();
        }
        if (c == '.') {
            integer = false;
            sb.append((char)next());
            c = peek();
            while (c != -1 && Character.isDigit((char)c)) {
                sb.append((char)next());
                digits = true;
                c = peek();
            }
        }
        if (!digits) {
            // No digits at all: '-' or '+' alone becomes a CHAR token, but '.' alone or a sign
            // followed by a dot, as in -., is an error.
            if (sb.length() == 1 && sb.charAt(0) != '.') {
                // a lone sign is an ordinary character
                type = CHAR;
                punctuation = sb.charAt(0);
                return;
            }
            throw error("bad number '" + sb + "'");
        }
        // The exponent is only looked for after at least one digit, so 1e5 and .5E-3 are numbers,
        // while e5 never gets here because it starts a keyword.
        if (c == 'e' || c == 'E') {
            integer = false;
            sb.append((char)next());
            c = peek();
            if (c == '-' || c == '+') {
                sb.append((char)next());
                c = peek();
            }
            // An 'e' must be followed by digits after an optional sign: 2e and 2e+ both throw.
            if (c == -1 || !Character.isDigit((char)c)) {
                throw error("bad exponent in '" + sb + "'");
            }
            while (c != -1 && Character.isDigit((char)c)) {
                sb.append((char)next());
                c = peek();
            }
        }
        text = sb.toString();
        // Example: 2147483648 has no fraction but exceeds Integer.MAX_VALUE, so it stays a NUMBER
        // with integer false, and only getNumber reads it.
        if (integer) {
            try {
                Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // too big for an int: read as a real number
                integer = false;
            }
        }
        type = NUMBER;
    }

    private void readQuoted(char quote) throws ParseException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = next()) != quote) {
            if (c == -1) {
                throw error("unterminated " + (quote == '"' ? "string" : "character constant"));
            }
            sb.append((char)c);
            // A backslash is copied together with the character after it, so an escaped quote does
            // not end the token; decoding is left to StringUtils.fromAscii.
            if (c == '\\') {
                c = next();
                if (c == -1) {
                    throw error("unterminated " + (quote == '"' ? "string" : "character constant"));
                }
                sb.append((char)c);
            }
        }
        text = StringUtils.fromAscii(sb.toString());
        if (quote == '\'') {
            // The length check runs on the decoded text, so an escape that decodes to one
            // character is accepted while 'ab' or '' is refused.
            if (text.length() != 1) {
                throw error("a character constant holds one character");
            }
            type = CHARACTER;
        } else {
            type = STRING;
        }
    }
}
