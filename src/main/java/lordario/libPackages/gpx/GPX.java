package lordario.libPackages.gpx;

import android.location.Location;

import com.miratix.tplmaps.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lordario.utils.CommonUtilities;

/**
 * Writes recorded routes as GPX 1.1 files. The route becomes one track with one segment, named
 * after the route both in the metadata and in the track. The import (GPXParser in
 * FragmentRecordedRouteList) reads the track name back as the route name.
 */
public class GPX {

    private static final String TAG = GPX.class.getSimpleName();

    /**
     * Writes points to file as a GPX track named name, replacing what the file held. A point with
     * a fix time gets it as a UTC &lt;time&gt;.
     *
     * @throws IOException when the file cannot be written
     */
    public static void writePath(File file, String name, List<Location> points) throws IOException {
        String escapedName = escapeXml(name);

        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        StringBuilder segment = new StringBuilder();
        for (Location location : points) {
            segment.append("      <trkpt lat=\"")
                    .append(String.format(Locale.US, "%.7f", location.getLatitude()))
                    .append("\" lon=\"")
                    .append(String.format(Locale.US, "%.7f", location.getLongitude()))
                    .append("\">");
            if (location.getTime() > 0) {
                segment.append("<time>").append(timeFormat.format(new Date(location.getTime()))).append("</time>");
            }
            segment.append("</trkpt>\n");
        }

        String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"" + escapeXml(BuildConfig.APPLICATION_ID) + "\""
                + " xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + "  <metadata>\n"
                + "    <name>" + escapedName + "</name>\n"
                + "  </metadata>\n"
                + "  <trk>\n"
                + "    <name>" + escapedName + "</name>\n"
                + "    <trkseg>\n";
        String footer = "    </trkseg>\n"
                + "  </trk>\n"
                + "</gpx>\n";

        Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8);
        try {
            writer.write(header);
            writer.write(segment.toString());
            writer.write(footer);
            writer.flush();
        } finally {
            writer.close();
        }
        CommonUtilities.log_i(TAG, "writePath(): " + points.size() + " points written to " + file.getAbsolutePath());
    }

    /**
     * Escapes the five characters XML reserves, so a route name like "A & B" stays valid.
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                case '\'':
                    builder.append("&apos;");
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }
}
