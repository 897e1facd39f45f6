package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.upload.controler.UploadLiveControler;
import com.belvilor.android.firebull.upload.model.UploadLiveData;
import com.belvilor.android.firebull.upload.service.UploadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The publishing jobs (issue 17) through the app's own classes, from the launcher, against the
 * backend stand-in and its object store.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {
    private AppHost host;

    @Before
    public void startBackend() throws Exception {
        host = new AppHost();
        AppHost.trustObjectStore();
    }

    @After
    public void stopBackend() {
        UploadLiveControler.getInstance().clear();
        host.stop();
    }

    /** The messages (what, entry) an upload's handler gets. */
    private static class Recorder extends Handler {
        final List<Integer> whats = new ArrayList<>();
        final List<UploadLiveData> entries = new ArrayList<>();

        Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 133) {
                whats.add(msg.what);
                entries.add((UploadLiveData) msg.getData().getSerializable("upload_live_path"));
            }
        }
    }

    private File picture(String name, int size) throws Exception {
        File file = new File(host.app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                bytes[i] = (byte) (i * 31);
            }
            out.write(bytes);
        }
        return file;
    }

    /** Queues files as the app's screens do (avatar, cover) and starts the upload service. */
    private Recorder upload(File... files) {
        Recorder recorder = new Recorder();
        for (int i = 0; i < files.length; i++) {
            UploadLiveData data = new UploadLiveData();
            data.pos = i;
            data.path = files[i].getPath();
            data.type = UploadLiveData.UPLOAD_OTHER;
            UploadLiveControler.getInstance().addContent(data);
        }
        UploadLiveControler.getInstance().setHandler(recorder);
        UploadHelper.getInstance().startUpload();
        return recorder;
    }

    @Test
    public void aPictureUploadsThroughStsAndTheObjectStoreWithItsCallback() throws Exception {
        host.signInByPhone((LaunchActivity) host.launch(), "13800000001");
        // The backend grants no upload of an empty file; the queue stops there, and goes on when started again.
        Recorder recorder = upload(picture("empty.jpg", 0), picture("cover.jpg", 300 * 1024));
        host.waitFor(() -> {
            host.runServices();
            return recorder.whats.size() == 1;
        });
        assertEquals(Integer.valueOf(134), recorder.whats.get(0));
        UploadHelper.getInstance().startUpload();
        host.waitFor(() -> {
            host.runServices();
            return recorder.whats.size() == 2;
        });
        assertEquals(Integer.valueOf(135), recorder.whats.get(1));
        UploadLiveData done = recorder.entries.get(1);
        assertTrue(done.success);
        assertTrue(done.path, done.path.matches("img/up/10001/\\d+\\.jpg"));
        assertEquals(host.server.getBaseUrl() + done.path, done.url);
        List<String> log = host.server.getRequestLog();
        assertEquals(2, log.stream().filter("/upload/create.json"::equals).count());
        assertTrue(log.contains("/upload/callback.json"));
        assertFalse(log.contains("/" + done.path));
    }
}
