// Stand-in for the front door of the office client's servers (OA/Domino, mail, ...), which can't be had
// here: passes each connection on to the stand-in's HttpServer, mending request lines it would refuse.
package standin;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app sends many query values unencoded (spaces, Chinese, '%', '|' ...). The JDK's HttpServer answers
 * such a request line with 400 (or cuts it at a space), so this relay percent-escapes in the request target
 * every byte a URI may not hold, and hands the target as sent to Exchange in a header. Request bodies are
 * framed by Content-Length (the app sends no chunked ones).
 */
final class Front {

    /** Header carrying the request target as the client sent it (bytes as ISO-8859-1 chars). */
    static final String TARGET = "X-Standin-Target";
    private static final Pattern LENGTH = Pattern.compile("(?im)^content-length:\\s*(\\d+)");
    private final ServerSocket socket;

    Front(int port, final int backPort) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Socket back = new Socket(InetAddress.getLoopbackAddress(), backPort);
                    client.setTcpNoDelay(true);
                    back.setTcpNoDelay(true);
                    daemon(() -> pipe(back, client));
                    daemon(() -> requests(client, back));
                } catch (IOException e) {
                    // closed by stop(), or one connection failed
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-front");
        t.setDaemon(true);
        t.start();
    }

    private static void requests(Socket client, Socket back) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = back.getOutputStream();
            byte[] buf = new byte[8192];
            for (String head; (head = head(in)) != null; ) {
                int eol = head.indexOf("\r\n");
                String line = head.substring(0, eol);
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a > 0 && b > a) {
                    String target = line.substring(a + 1, b);
                    line = line.substring(0, a + 1) + escape(target) + line.substring(b) + "\r\n" + TARGET + ": " + target;
                }
                out.write((line + head.substring(eol)).getBytes(StandardCharsets.ISO_8859_1));
                Matcher m = LENGTH.matcher(head);
                for (long n = m.find() ? Long.parseLong(m.group(1)) : 0; n > 0; ) {
                    int r = in.read(buf, 0, (int) Math.min(buf.length, n));
                    if (r < 0) {
                        throw new EOFException();
                    }
                    out.write(buf, 0, r);
                    n -= r;
                }
                out.flush();
            }
            back.shutdownOutput();
        } catch (IOException e) {
            close(client, back);
        }
    }

    /** The request line and headers up to the blank line, one char per byte; null at the end of the stream. */
    private static String head(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; sb.length() < 4 || !sb.substring(sb.length() - 4).equals("\r\n\r\n"); sb.append((char) c)) {
            if ((c = in.read()) < 0) {
                return null;
            }
        }
        return sb.toString();
    }

    private static String escape(String target) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            boolean escape = c <= ' ' || c > '~' || "\"<>\\^`{|}".indexOf(c) >= 0
                    || c == '%' && !(i + 2 < target.length() && Character.digit(target.charAt(i + 1), 16) >= 0
                    && Character.digit(target.charAt(i + 2), 16) >= 0);
            sb.append(escape ? String.format("%%%02X", (int) c & 0xFF) : String.valueOf(c));
        }
        return sb.toString();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side went away
        } finally {
            close(from, to);
        }
    }

    private static void close(Socket... sockets) {
        for (Socket s : sockets) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
