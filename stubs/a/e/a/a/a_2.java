// Stand-in for the APK channel reader library (not served): the channel is the name of a
// META-INF/channel_<name> entry in the installed APK; null when there is none or the APK can't
// be read.
package a.e.a.a;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class a_2 {
    private static final String PREFIX = "META-INF/channel_";

    public static String b(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX)) return name.substring(PREFIX.length());
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
