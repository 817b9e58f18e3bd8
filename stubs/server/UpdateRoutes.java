package server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backend stand-in for the download host of the app's update package and of the apps that ads and web
 * pages offer (/download/NAME.apk): each answer is a package built for the name asked (a zip, as an APK
 * is, holding a manifest entry with that name and, for the app's own package, the stored latest version).
 * Downloads are counted per path (Store.getHits).
 */
class UpdateRoutes {

    private final Store store;

    UpdateRoutes(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        routes.under("/download/", new Routes.Handler() {
            @Override
            public Response handle(Request r) throws IOException {
                String name = r.path.substring("/download/".length());
                if (!name.endsWith(".apk")) {
                    return null;
                }
                String manifest;
                synchronized (store) {
                    JsonObject version = store.config.getAsJsonObject("version");
                    manifest = "package=" + name.substring(0, name.length() - 4) + "\n"
                            + (name.equals(Store.str(version, "downloadUrl").replaceAll(".*/", ""))
                            ? "versionCode=" + Store.str(version, "versionCode") + "\nversionName=" + Store.str(version, "versionName") + "\n"
                            : "");
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(manifest.getBytes("UTF-8"));
                zip.closeEntry();
                // classes.dex: a body of some size, so the download reports progress in steps
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.setLevel(0);
                zip.write(new byte[64 * 1024]);
                zip.closeEntry();
                zip.close();
                return new Response(200, "application/vnd.android.package-archive", bytes.toByteArray());
            }
        });
    }
}
