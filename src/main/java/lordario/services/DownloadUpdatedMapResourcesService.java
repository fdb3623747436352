/*
 * An IntentService that downloads one map resource for each intent into the app's files directory
 * under YamlResource, then reports success to the caller's ResultReceiver. The intent supplies the
 * url, the receiver, a file_type int and an update_time string. The last two are only echoed back
 * in the result bundle. Intents are handled one at a time on the worker thread, so the fields set
 * in onHandleIntent belong to the request that downloadFile is processing.
 */
package lordario.services;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import lordario.constants.MapResourceConstants;

public class DownloadUpdatedMapResourcesService extends IntentService {

    private int fileType;
    private String updateTime;

    public DownloadUpdatedMapResourcesService() {
        super("DownloadUpdatedMapResourcesService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String doc_url = intent.getStringExtra("url");
        ResultReceiver resultReceiver = intent.getParcelableExtra("receiver");

        fileType = intent.getIntExtra("file_type", 0);
        updateTime = intent.getStringExtra("update_time");

        downloadFile(doc_url, resultReceiver);
    }

    /**
     * The name comes from the last path segment of the URL. If it contains ".png", the file is
     * written to YamlResource/images under that name; for example, .../icons/pin.png becomes
     * YamlResource/images/pin.png. Any other name overwrites YamlResource/tplscene_mobile.yaml.
     * Only IOException is caught, and that includes a malformed URL. On failure nothing is sent,
     * so the receiver hears only about successes.
     */
    private void downloadFile(String url, ResultReceiver receiver) {
        boolean importOK = false;
        try {
            URL doc_url = new URL(url);

            URLConnection ucon = doc_url.openConnection();
            ucon.connect();

            String rootDirectoryPath = (new ContextWrapper(DownloadUpdatedMapResourcesService.this))
                    .getFilesDir() + "/YamlResource";

            File mapsTempDirectory = new File(rootDirectoryPath);

            if (!mapsTempDirectory.exists()) {
                mapsTempDirectory.mkdirs();
            }

            String suffix[] = url.split("/");
            String fileName = suffix[suffix.length - 1];

            InputStream is = new BufferedInputStream(ucon.getInputStream());

            OutputStream os;

            if (fileName.contains(".png")) {
                String imageDirectoryPath = mapsTempDirectory + "/" + "images";
                File imageDirectory = new File(imageDirectoryPath);

                if (!imageDirectory.exists()) {
                    imageDirectory.mkdirs();
                }

                os = new FileOutputStream(imageDirectory + "/" + fileName);
            } else { // it is yaml file
                os = new FileOutputStream(mapsTempDirectory + "/" + "tplscene_mobile.yaml");
            }

            byte data[] = new byte[1024];
            int len;

            // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
            }

            os.flush();
            os.close();
            is.close();

            importOK = true;
        } catch (IOException e) {
            e.printStackTrace();
            importOK = false;
        }

        if (importOK) {
            Bundle bundle = new Bundle();
            bundle.putInt("file_type", fileType);
            bundle.putString("update_time", updateTime);

            receiver.send(MapResourceConstants.FILE_DOWNLOADED, bundle);
        }
    }
}
