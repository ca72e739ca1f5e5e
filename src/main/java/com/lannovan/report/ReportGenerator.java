/*
 * Serves report requests that arrive on the "ReportGenerator" channel of an SSIPConnection. Each
 * message is split into id, format, file name and report text. The text is parsed into
 * tab-separated rows, rendered into bytes by format, and written through a ServerFile; the id then
 * goes back with OK, or with NO and the reason. The .ps and .pdf writers both lay out the plain
 * text form, paged by the shared page constants, and escape each line with literal. The connection
 * is used only to open server files, while each reply goes back on the channel that delivered its
 * request.
 */
package com.lannovan.report;

import com.lannovan.client.ServerFile;
import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;
import com.lannovan.util.SSIOption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Produces the reports the server asks for, on the "ReportGenerator" channel, and
 * writes each to a server file in the format asked for: .not (note) and .log (plain
 * text), .csv (comma separated), .htm (HTML table), .ps (PostScript) or .pdf.
 * <p>
 * The server sends <code>id\nformat\nfile\nreport</code>: an empty format means the
 * option report_format; the report is one line per row, cells separated by tabs, the
 * first line the title and the second the column headings. The client answers
 * <code>id\nOK</code> once the file is written, or <code>id\nNO\nreason</code>.
 */
public class ReportGenerator implements SSIPChannelListener {

    // the page of the .ps and .pdf formats: A4 in points, Courier 9 on 11
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 50;
    private static final int LEADING = 11;
    /**
     * 67 lines fit a page: (842 − 2·50) / 11 = 742 / 11, truncated. Both paged writers take the
     * page count as the ceiling of the line count over this.
     */
    private static final int LINES_PER_PAGE = (PAGE_HEIGHT - 2 * MARGIN) / LEADING;

    private final SSIPConnection connection;

    public ReportGenerator(SSIPConnection connection) {
        this.connection = connection;
        // The channel returned by connect is not kept; each reply is sent on the channel handed to
        // channelMessageIncoming.
        connection.connect("ReportGenerator", this);
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data == null) {
            return;
        }
        // The limit 4 keeps every newline after the third inside the report text, so its rows
        // survive the split. A request with fewer than three fields is dropped without any answer.
        String[] fields = Language.bytesToString(data).split("\n", 4);
        if (fields.length < 3) {
            Messager.debug("ReportGenerator: bad request");
            return;
        }
        String format = fields[1];
        // An empty format falls back to the option report_format; a null result there is refused
        // by format.
        if (format.length() == 0) {
            format = SSIOption.getString("report_format");
        }
        String answer;
        try {
            // The bytes are built before the server file is opened, so an unknown format fails
            // without creating the file. A missing fourth field gives an empty report, which parse
            // turns into one row holding one empty cell.
            byte[] report = format(format, parse(fields.length > 3 ? fields[3] : ""));
            OutputStream out = new ServerFile(connection, fields[2], "wb").getOutputStream();
            out.write(report);
            out.close();
            Messager.debug("report written to " + fields[2]);
            answer = fields[0] + "\nOK";
        } catch (IOException | IllegalArgumentException e) {
            Messager.println("The report " + fields[2] + " could not be written: " + e.getMessage());
            answer = fields[0] + "\nNO\n" + e.getMessage();
        }
        channel.send(Language.stringToBytes(answer));
    }

    public void channelClosed(SSIPChannel channel, String reason) {
        Messager.debug("ReportGenerator channel closed: " + reason);
    }

    /**
     * @return the rows of the report, cells split at tabs.
     */
    private static List<String[]> parse(String report) {
        List<String[]> rows = new ArrayList<String[]>();
        // The pattern \r?\n accepts CRLF as well as LF line ends; trailing empty lines are dropped
        // by split.
        for (String line : report.split("\r?\n")) {
            // The limit -1 keeps trailing empty cells, so "a\t\t" gives three cells and the
            // columns stay aligned.
            rows.add(line.split("\t", -1));
        }
        return rows;
    }

    /**
     * @return the report written in the format.
     */
    static byte[] format(String format, List<String[]> rows) {
        // A null format is refused with IllegalArgumentException, which channelMessageIncoming
        // answers with NO.
        if (format == null) {
            throw new IllegalArgumentException("no report format");
        }
        // Formats match case-insensitively, so ".PDF" selects the PDF writer.
        String f = format.toLowerCase();
        if (f.equals(".csv")) {
            return csv(rows).getBytes(StandardCharsets.UTF_8);
        } else if (f.equals(".htm")) {
            return html(rows).getBytes(StandardCharsets.UTF_8);
        } else if (f.equals(".not") || f.equals(".log")) {
            return text(rows).getBytes(StandardCharsets.UTF_8);
        } else if (f.equals(".ps")) {
            // The paged formats print the plain text form line by line; split drops the empty
            // piece after the final newline.
            return postScript(text(rows).split("\n"));
        } else if (f.equals(".pdf")) {
            return pdf(text(rows).split("\n"));
        }
        throw new IllegalArgumentException("unknown report format " + format);
    }

    private static String csv(List<String[]> rows) {
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                String cell = row[i];
                if (i > 0) {
                    sb.append(',');
                }
                // Only cells holding a comma or a quote are quoted, with inner quotes doubled, so
                // a"b,c becomes "a""b,c". The title and heading rows are written as ordinary rows.
                if (cell.indexOf(',') >= 0 || cell.indexOf('"') >= 0) {
                    cell = "\"" + cell.replace("\"", "\"\"") + "\"";
                }
                sb.append(cell);
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }

    private static String escapeHtml(String s) {
        // The & is replaced first; replacing it later would turn the &lt; made here into &amp;lt;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(List<String[]> rows) {
        // Row 0, the title, is joined with spaces and used for both the page title and the
        // heading. parse always returns at least one row, so get(0) has a row to read.
        String title = escapeHtml(String.join(" ", rows.get(0)));
        StringBuilder sb = new StringBuilder();
        sb.append("<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>").append(title)
          .append("</title>\n</head>\n<body>\n<h1>").append(title).append("</h1>\n<table border=\"1\">\n");
        for (int r = 1; r < rows.size(); r++) {
            // Row 1 holds the column headings, so its cells become th; every later row uses td.
            String tag = (r == 1) ? "th" : "td";
            sb.append("<tr>");
            for (String cell : rows.get(r)) {
                sb.append('<').append(tag).append('>').append(escapeHtml(cell))
                  .append("</").append(tag).append('>');
            }
            sb.append("</tr>\n");
        }
        sb.append("</table>\n</body>\n</html>\n");
        return sb.toString();
    }

    /**
     * The plain text form: the title underlined, then the columns padded to their
     * widest cell.
     */
    private static String text(List<String[]> rows) {
        String title = String.join(" ", rows.get(0));
        List<Integer> widths = new ArrayList<Integer>();
        for (int r = 1; r < rows.size(); r++) {
            String[] row = rows.get(r);
            for (int i = 0; i < row.length; i++) {
                // Rows may differ in their number of cells. A column's width slot is added the
                // first time a row reaches that column, and the title row is left out of the
                // widths.
                if (i == widths.size()) {
                    widths.add(0);
                }
                widths.set(i, Math.max(widths.get(i), row[i].length()));
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(title).append('\n');
        sb.append("=".repeat(title.length())).append('\n');
        for (int r = 1; r < rows.size(); r++) {
            String[] row = rows.get(r);
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < row.length; i++) {
                line.append(row[i]);
                if (i < row.length - 1) {
                    // Every cell but the last is padded to its column width plus two spaces: with
                    // width 5, "ab" is followed by 5 − 2 + 2 = 5 spaces. The last cell gets no
                    // padding, so lines carry no trailing blanks.
                    line.append(" ".repeat(widths.get(i) - row[i].length() + 2));
                }
            }
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    /**
     * @return the line as a PostScript/PDF string literal, in Latin-1.
     */
    private static String literal(String line) {
        StringBuilder sb = new StringBuilder("(");
        for (char c : line.toCharArray()) {
            // Parentheses and backslashes are escaped because they delimit and escape the literal.
            // Control characters and anything past Latin-1 become '?', so every char fits the
            // one-byte ISO-8859-1 encoding used by both writers.
            if (c == '(' || c == ')' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 32 || c > 255) {
                sb.append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.append(')').toString();
    }

    private static byte[] postScript(String[] lines) {
        // Ceiling division with a floor of one page: 150 lines give (150 + 66) / 67 = 3 pages, and
        // an empty array still yields one blank page.
        int pages = Math.max(1, (lines.length + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        StringBuilder sb = new StringBuilder();
        sb.append("%!PS-Adobe-3.0\n%%Pages: ").append(pages).append("\n%%EndComments\n");
        for (int p = 0; p < pages; p++) {
            sb.append("%%Page: ").append(p + 1).append(' ').append(p + 1).append('\n');
            sb.append("/Courier findfont 9 scalefont setfont\n");
            int y = PAGE_HEIGHT - MARGIN;
            for (int i = p * LINES_PER_PAGE; i < Math.min(lines.length, (p + 1) * LINES_PER_PAGE); i++) {
                sb.append(MARGIN).append(' ').append(y).append(" moveto ")
                  .append(literal(lines[i])).append(" show\n");
                y -= LEADING;
            }
            sb.append("showpage\n");
        }
        sb.append("%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] pdf(String[] lines) {
        int pages = Math.max(1, (lines.length + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        // objects: 1 catalog, 2 page tree, 3 font, then a page and its contents per page
        List<String> objects = new ArrayList<String>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            // Page p is object 4 + 2p and its content stream is object 5 + 2p, in the order the
            // loop below appends them; with two pages the kids are 4 and 6.
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder content = new StringBuilder();
            // 11 TL sets the leading, so each T* after a Tj moves down one line. Td places the
            // first baseline at (50, 792), as in the PostScript writer.
            content.append("BT /F1 9 Tf ").append(LEADING).append(" TL ")
                   .append(MARGIN).append(' ').append(PAGE_HEIGHT - MARGIN).append(" Td\n");
            for (int i = p * LINES_PER_PAGE; i < Math.min(lines.length, (p + 1) * LINES_PER_PAGE); i++) {
                content.append(literal(lines[i])).append(" Tj T*\n");
            }
            content.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            // /Length is the byte count of the content alone; it leaves out the newline written
            // before endstream.
            objects.add("<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length
                    + " >>\nstream\n" + content + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<Integer>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            // Each object's byte offset is taken just before that object is written. Object i + 1
            // sits at list index i, so these offsets line up with the numbers used in the
            // references.
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder trailer = new StringBuilder();
        // The xref table has one free entry for object 0 plus one entry per object, and each entry
        // is exactly 20 bytes long.
        trailer.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            trailer.append(String.format("%010d 00000 n \n", offset));
        }
        trailer.append("trailer\n<< /Size ").append(objects.size() + 1)
               .append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, trailer.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        // Encoding as ISO-8859-1 makes out.size() count bytes the same way the offsets and /Length
        // do.
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
