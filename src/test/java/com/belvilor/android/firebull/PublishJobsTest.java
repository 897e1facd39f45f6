/*
 * Runs the app's upload and publish flows end to end under Robolectric. Each test builds an
 * AppHost, signs in by phone from the launch screen and clicks through real activities and
 * dialogs. It then checks toasts, list contents, written files and the backend's request log and
 * feeds. Helpers prepare the inputs: picture writes patterned files, saveDraft writes a clip and
 * cover and keeps them as a draft, and cameraVideo puts clips where PhoneMediaStore reports them.
 * Uploads run through the singletons UploadLiveControler, UploadHelper and UploadSnapHelper, so
 * tests poll with host.waitFor while host.runServices drives the services. Each screen a click
 * starts is fetched with host.nextScreen and must be built with host.open before its views can be
 * used.
 */
package com.belvilor.android.firebull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.belvilor.android.firebull.content.VideoRecord;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.snap.DraftBoxActivity;
import com.belvilor.android.firebull.snap.PublishMediaActivity;
import com.belvilor.android.firebull.snap.SnapHandler;
import com.belvilor.android.firebull.snap.UploadSnapHelper;
import com.belvilor.android.firebull.snap.VideoCropActivity;
import com.belvilor.android.firebull.snap.weiget.SnapSliderView;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.LoadMediaFileActivity;
import com.belvilor.android.firebull.ui.LoadSiteVideoActivity;
import com.belvilor.android.firebull.ui.dialog.CommonProgressDialog;
import com.belvilor.android.firebull.ui.dialog.SnapStartDialog;
import com.belvilor.android.firebull.upload.controler.UploadLiveControler;
import com.belvilor.android.firebull.upload.model.UploadLiveData;
import com.belvilor.android.firebull.upload.service.UploadHelper;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The publishing jobs through the app's own classes, from the launcher, against the
 * backend stand-in and its object store.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {
    /**
     * Made fresh in startBackend and stopped in stopBackend, so each test gets its own backend.
     */
    private AppHost host;

    @Before
    public void startBackend() throws Exception {
        host = new AppHost();
        AppHost.trustObjectStore();
    }

    @After
    public void stopBackend() {
        host.stop();
    }

    /** The messages (what, entry) an upload's handler gets. */
    private static class Recorder extends Handler {
        /**
         * Index i of whats and index i of entries come from the same message. The handler runs on
         * the main looper, so messages are delivered when the main thread is idled inside the
         * waitFor loops.
         */
        final List<Integer> whats = new ArrayList<>();
        final List<UploadLiveData> entries = new ArrayList<>();

        Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with what 133 are dropped, so the tests' size checks of 1 and 2 and their
            // get(0) and get(1) count only the other kinds.
            if (msg.what != 133) {
                whats.add(msg.what);
                // The entry is read from the message's Bundle under "upload_live_path". If a
                // sender put nothing there, null is stored, and a later read of its fields would
                // throw.
                entries.add((UploadLiveData) msg.getData().getSerializable("upload_live_path"));
            }
        }
    }

    private File picture(String name, int size) throws Exception {
        File file = new File(host.app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                // Byte i is i*31 cut to 8 bits, so the content varies and repeats every 256 bytes.
                // For example, byte 9 is 279 & 0xFF = 23. A size of 0 writes an empty file, which
                // the first test uses.
                bytes[i] = (byte) (i * 31);
            }
            out.write(bytes);
        }
        return file;
    }

    /** Queues files as the app's screens do (avatar, cover) and starts the upload service. */
    private Recorder upload(File... files) {
        // Every file becomes one queue entry whose pos is its argument index, so entry 0 is the
        // first file passed.
        Recorder recorder = new Recorder();
        for (int i = 0; i < files.length; i++) {
            UploadLiveData data = new UploadLiveData();
            data.pos = i;
            data.path = files[i].getPath();
            data.type = UploadLiveData.UPLOAD_OTHER;
            UploadLiveControler.getInstance().addContent(data);
        }
        // The recorder is set as the controller's handler before startUpload, so it is in place
        // before the service starts.
        UploadLiveControler.getInstance().setHandler(recorder);
        UploadHelper.getInstance().startUpload();
        return recorder;
    }

    @Test
    public void aPictureUploadsThroughStsAndTheObjectStoreWithItsCallback() throws Exception {
        // Signs in as the seed user with uid 10001, the uid that the stored path carries below.
        host.signInByPhone((LaunchActivity) host.launch(), "13800000001");
        // The backend grants no upload of an empty file; the queue stops there, and goes on when started again.
        Recorder recorder = upload(picture("empty.jpg", 0), picture("cover.jpg", 300 * 1024));
        // In each round, pending services run and the test checks for one recorded message. The
        // empty file ends the first pass after a single message.
        host.waitFor(() -> {
            host.runServices();
            return recorder.whats.size() == 1;
        });
        assertEquals(Integer.valueOf(134), recorder.whats.get(0));
        // A second start resumes the same queue, now reaching the 300 KB cover.
        UploadHelper.getInstance().startUpload();
        host.waitFor(() -> {
            host.runServices();
            return recorder.whats.size() == 2;
        });
        assertEquals(Integer.valueOf(135), recorder.whats.get(1));
        UploadLiveData done = recorder.entries.get(1);
        assertTrue(done.success);
        // The key is img/up/, the uid, a numeric name and .jpg, for example img/up/10001/42.jpg.
        assertTrue(done.path, done.path.matches("img/up/10001/\\d+\\.jpg"));
        // The public URL is the server's base URL followed by the key, so the key also serves as
        // the URL path.
        assertEquals(host.server.getBaseUrl() + done.path, done.url);
        List<String> log = host.server.getRequestLog();
        // There are two create requests, one for each file, but only one callback, because the
        // empty file never reached the store.
        assertEquals(2, log.stream().filter("/upload/create.json"::equals).count());
        assertEquals(1, log.stream().filter("/upload/callback.json"::equals).count());
    }

    /** Signed in as the seed's Xiaoyu, on the home screen; the publish guide was seen before. */
    private Activity signedInHome() throws Exception {
        // The preference is written before launch, so the home screen reads it when it first
        // opens.
        PrefsUtil.saveCommonBooleanPrefs("flag_guide_publish", false);
        // Launches, signs in and opens the screen that sign-in leads to; callers use it as the
        // home screen.
        return host.open(host.signInByPhone((LaunchActivity) host.launch(), "13800000001"));
    }

    /** The home tab's take-photo button, then an entry of the SnapStartDialog it opens. */
    private Intent snapStart(Activity main, int item) {
        // Returns the started intent without building it. Callers can open it, or only inspect it,
        // as the busy-upload test does.
        main.findViewById(R.id.rlayout_take_photo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the button opened some other dialog, or none.
        assertTrue(dialog instanceof SnapStartDialog && dialog.isShowing());
        dialog.findViewById(item).performClick();
        return host.nextScreen();
    }

    /**
     * A clip and its cover as the crop screen leaves them (SnapHandler's folder, a VideoRecord),
     * kept with "save draft" on the publish screen the crop screen opens.
     */
    private void saveDraft(Activity from, String title, int videoBytes, long durationMs) throws Exception {
        // nanoTime gives each draft its own file names, so several drafts saved in one test do not
        // overwrite each other's clip or cover.
        String name = String.valueOf(System.nanoTime());
        VideoRecord record = new VideoRecord();
        record.type = "local";
        record.path = SnapHandler.generalSnapVideoUrl(name);
        record.imgUrl = SnapHandler.generalSnapImgUrl(name);
        record.width = 720;
        record.height = 1280;
        // duration and shootingTime both take durationMs. The 2999 ms draft below relies on this
        // to sit right at the crop screen's 3 s floor.
        record.duration = durationMs;
        record.shootingTime = durationMs;
        record.draftPath = SnapHandler.SNAP_PATH;
        record.videoSize = "720*1280";
        try (FileOutputStream out = new FileOutputStream(record.path)) {
            // The clip's bytes come from PublishArea.siteVideoBytes, built from the name, size,
            // duration and frame size. The draft saved with 0 bytes is the one whose publish the
            // next test expects to fail.
            out.write(stubserver.PublishArea.siteVideoBytes(name, videoBytes, record.duration, record.videoSize));
        }
        try (FileOutputStream out = new FileOutputStream(record.imgUrl)) {
            out.write(new byte[2048]);
        }
        PublishMediaActivity.invoke(from, record);
        PublishMediaActivity publish = (PublishMediaActivity) host.open(host.nextScreen());
        publish.mTitleEt.setText(title);
        // Tapping the draft button must finish the publish screen; isFinishing shows the save path
        // was taken.
        publish.mDraftTv.performClick();
        assertTrue(publish.isFinishing());
    }

    /**
     * Reads titles straight from the adapter in its order, so assertions on the result also check
     * the list's ordering.
     */
    private static List<String> draftTitles(DraftBoxActivity box) {
        ListView list = box.findViewById(R.id.draftLV);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((VideoRecord) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /**
     * Clicks the positive button of the latest dialog. If that dialog is not a CommonDialog, the
     * cast throws.
     */
    private static void confirm() {
        ((CommonDialog) ShadowDialog.getLatestDialog()).mPositiveTv.performClick();
    }

    @Test
    public void draftsAreListedDeletedPublishedAndCleared() throws Exception {
        Activity main = signedInHome();
        saveDraft(main, "Lake at dawn", 64 * 1024, 8000);
        saveDraft(main, "Empty clip", 0, 8000);
        saveDraft(main, "Noodles", 64 * 1024, 8000);
        // The shortest clip the crop screen's slider lets through, 3 s as it measures it in float.
        saveDraft(main, "Rainy street", 64 * 1024, 2999);
        DraftBoxActivity box = (DraftBoxActivity) host.open(snapStart(main, R.id.tv_snap_draft_box));
        // The drafts were saved as Lake, Empty, Noodles, Rainy; the box lists them reversed,
        // newest first.
        assertEquals(java.util.Arrays.asList("Rainy street", "Noodles", "Empty clip", "Lake at dawn"), draftTitles(box));

        // Delete one: a long press asks first; cancelling keeps it.
        ListView list = box.findViewById(R.id.draftLV);
        // Position 1 is Noodles in the list just checked.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((CommonDialog) ShadowDialog.getLatestDialog()).mCancelTv.performClick();
        // Cancelling leaves all four drafts.
        assertEquals(4, draftTitles(box).size());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        confirm();
        // Confirming removes Noodles, which moves Empty clip up to position 1.
        assertEquals(java.util.Arrays.asList("Rainy street", "Empty clip", "Lake at dawn"), draftTitles(box));

        // Publish a draft whose clip is empty: the upload fails and the draft stays.
        list.performItemClick(null, 1, 1);
        // Position 1 is now Empty clip, whose zero-byte file cannot be uploaded.
        PublishMediaActivity failing = (PublishMediaActivity) host.open(host.nextScreen());
        failing.mPublishTv.performClick();
        // Publishing opens the draft box again, and the test follows that new screen.
        DraftBoxActivity box2 = (DraftBoxActivity) host.open(host.nextScreen());
        // Waits until the UploadSnapHelper singleton stops uploading, running services in each
        // round; only then is the draft count settled.
        host.waitFor(() -> {
            host.runServices();
            return !UploadSnapHelper.INSTANCE.isUploading();
        });
        // Still three drafts: the failed publish removed none.
        assertEquals(3, draftTitles(box2).size());

        // Publish another: video and cover go up, publish.json adds it, the draft goes.
        list.performItemClick(null, 0, 0);
        // Position 0 of the first box's list is Rainy street, the 2999 ms clip.
        PublishMediaActivity publish = (PublishMediaActivity) host.open(host.nextScreen());
        publish.mPublishTv.performClick();
        DraftBoxActivity box3 = (DraftBoxActivity) host.open(host.nextScreen());
        host.waitFor(() -> {
            host.runServices();
            return !UploadSnapHelper.INSTANCE.isUploading();
        });
        assertEquals(host.app.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Arrays.asList("Empty clip", "Lake at dawn"), draftTitles(box3));
        // The first 20 entries of the hot feed must hold the new title and an uploaded file's key
        // under the user's folder.
        String feed = host.get("api/v1/video/hot.json?start=0&size=20");
        assertTrue(feed, feed.contains("\"title\":\"Rainy street\""));
        assertTrue(feed.contains("img/up/10001/"));
        assertTrue(host.get("api/v1/user/info.json?showUid=10001").contains("\"pubCount\":3"));

        // Clear all, after confirming.
        ((com.belvilor.android.firebull.ui.widget.BaseTitleBar) box3.findViewById(R.id.baseTitleBar)).mTextAction.performClick();
        // The title bar's text action asks first with a CommonDialog, and confirm accepts it.
        confirm();
        // Clearing may finish after the click returns, so the test polls until the list is empty.
        host.waitFor(() -> draftTitles(box3).isEmpty());
    }

    @Test
    public void aVideoLinkIsParsedDownloadedAndHandedToThePreview() throws Exception {
        Activity main = signedInHome();
        LoadSiteVideoActivity site = (LoadSiteVideoActivity) host.open(snapStart(main, R.id.tv_snap_site_video));
        // Waits until the parser script saved under sync_parser_sd contains "function sniff",
        // since the links below are parsed with it.
        host.waitFor(() -> PrefsUtil.getCommonStringPrefs("sync_parser_sd", "").contains("function sniff"));
        android.widget.EditText link = site.findViewById(R.id.siteVideoEt);
        // The screen's "Next" is the title bar's text action.
        android.view.View next = ((com.belvilor.android.firebull.ui.widget.BaseTitleBar) site.findViewById(R.id.baseTitleBar)).mTextAction;

        // No link, then a link the parser does not know: each keeps its message.
        next.performClick();
        // An empty field is refused on the screen itself, with no parsing.
        assertEquals(host.app.getString(R.string.parse_site_err_url_tip), ShadowToast.getTextOfLatestToast());
        link.setText(host.server.getBaseUrl() + "share/video.html?id=nope");
        next.performClick();
        // The unknown id goes through the parser first, so its toast comes later and is polled.
        host.waitFor(() -> host.app.getString(R.string.parse_site_parse_fail_un_support).equals(ShadowToast.getTextOfLatestToast()));

        // A share text with the link of a video on the site.
        link.setText("Look at this! " + host.server.getBaseUrl() + "share/video.html?id=dy-7012");
        // The link sits inside other text, so the screen must pick the URL out before parsing.
        next.performClick();
        // The screen finishes only after the download, when it starts the preview.
        host.waitFor(site::isFinishing);
        Intent preview = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.belvilor.liteav.demo.videopreview", preview.getAction());
        assertEquals("site", preview.getStringExtra("video_source"));
        assertEquals("com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity",
                host.app.getPackageManager().resolveActivity(preview, 0).activityInfo.name);
        File video = new File(preview.getStringExtra("path"));
        // The download is 180000 bytes, and bytes 4 to 7 spell ftyp, the type of an MP4 file's
        // first box.
        assertEquals(180000, video.length());
        byte[] head = new byte[8];
        try (java.io.FileInputStream in = new java.io.FileInputStream(video)) {
            assertEquals(8, in.read(head));
        }
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        assertTrue(host.server.getRequestLog().contains("/api/v1/app/videoSupport.json"));
        // The preview hands the site video on to the crop screen.
        preview.setComponent(new android.content.ComponentName(host.app, "com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity"));
        // The preview intent carries only an action; setting the component lets host.open build
        // that activity.
        host.open(preview);
        Intent crop = host.nextScreen();
        com.belvilor.android.firebull.content.MediaFile media =
                (com.belvilor.android.firebull.content.MediaFile) crop.getSerializableExtra("media");
        assertEquals(video.getPath(), media.path);
        assertEquals("site", media.type);

        // The crop screen reads the clip's length from its file (a portrait clip of 14 s, scaled
        // for the site's logo) and compiles it on "Next".
        VideoCropActivity cropScreen = (VideoCropActivity) host.open(crop);
        // 14 s is shown as minutes and two-digit seconds: "0:14".
        assertEquals("Selected 0:14", ((android.widget.TextView) cropScreen.findViewById(R.id.clipDuration)).getText().toString());
        Intent publishScreen = compiled(cropScreen);
        VideoRecord record = (VideoRecord) publishScreen.getSerializableExtra("video_record");
        assertEquals("site", record.type);
        assertEquals(180000, new File(record.path).length());
        // Nothing was trimmed, so the record keeps the full 14000 ms.
        assertEquals(14000, record.duration);

        // Published, the video has that length.
        PublishMediaActivity publish = (PublishMediaActivity) host.open(publishScreen);
        publish.mTitleEt.setText("River at dusk");
        publish.mPublishTv.performClick();
        host.open(host.nextScreen());
        host.waitFor(() -> {
            host.runServices();
            return !UploadSnapHelper.INSTANCE.isUploading();
        });
        assertEquals(host.app.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
        // (?s) lets . match across lines, and [^}]* keeps the title and duration inside one JSON
        // object, so the 14000 must belong to this video.
        assertTrue(host.get("api/v1/video/hot.json?start=0&size=20").matches("(?s).*\"title\":\"River at dusk\"[^}]*\"duration\":14000,.*"));
    }

    /** A tap on the crop screen's "Next", in the title bar on screen. */
    private void next(VideoCropActivity crop) {
        // Finds "Next" by its text anywhere in the window and clicks the first match. Another view
        // showing the same text earlier in the tree would be tapped instead.
        ArrayList<android.view.View> found = new ArrayList<>();
        crop.getWindow().getDecorView().findViewsWithText(found, host.app.getString(R.string.app_next), android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** "Next" on the crop screen: the compile dialog, then the publish screen it opens, with the record. */
    private Intent compiled(VideoCropActivity crop) throws Exception {
        // The compile runs behind a CommonProgressDialog, which must be showing right after the
        // tap and gone once the publish screen's intent has come.
        next(crop);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonProgressDialog && dialog.isShowing());
        Intent publish = host.awaitScreen();
        assertEquals(PublishMediaActivity.class.getName(), publish.getComponent().getClassName());
        assertFalse(dialog.isShowing());
        return publish;
    }

    @Test
    public void aRefusedPublishShowsTheReasonAndKeepsTheDraftAndOneVideoIsPublishedAtATime() throws Exception {
        Activity main = signedInHome();
        saveDraft(main, "Best scam ever", 64 * 1024, 8000);
        DraftBoxActivity box = (DraftBoxActivity) host.open(snapStart(main, R.id.tv_snap_draft_box));
        ListView list = box.findViewById(R.id.draftLV);
        list.performItemClick(null, 0, 0);
        ((PublishMediaActivity) host.open(host.nextScreen())).mPublishTv.performClick();
        DraftBoxActivity progress = (DraftBoxActivity) host.open(host.nextScreen());

        // While it uploads, the publish entry sends the user to the draft box instead.
        assertTrue(UploadSnapHelper.INSTANCE.isUploading());
        // The upload must still be running at this moment. Asking for a local video then gives the
        // snap_publishing_wait toast and an intent for DraftBoxActivity.
        Intent again = snapStart(main, R.id.tv_snap_local_video);
        assertEquals(host.app.getString(R.string.snap_publishing_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(DraftBoxActivity.class.getName(), again.getComponent().getClassName());

        // Both files go up; the backend refuses the title, the app shows why and keeps the draft.
        host.waitFor(() -> {
            // Runs services until the upload ends, refusal included.
            host.runServices();
            return !UploadSnapHelper.INSTANCE.isUploading();
        });
        // Two callbacks, one for the video and one for the cover, show both files reached the
        // store before publish.json refused the title.
        assertEquals(2, host.server.getRequestLog().stream().filter("/upload/callback.json"::equals).count());
        assertEquals("标题含有不允许的词", ShadowToast.getTextOfLatestToast());
        // The draft stays in the box that publishing opened.
        assertEquals(java.util.Collections.singletonList("Best scam ever"), draftTitles(progress));
        assertFalse(host.get("api/v1/video/hot.json?start=0&size=20").contains("Best scam ever"));
    }

    /** The phone's media store: the videos the user has on the phone (path, duration), answered for MediaStore's video queries. */
    public static class PhoneMediaStore extends android.content.ContentProvider {
        /**
         * Each row is {id, File, duration in ms}. The list is static, so the local-video test
         * clears it before adding rows.
         */
        static final List<Object[]> VIDEOS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns. Any URI other than external video
            // media gets it back empty.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            if (!uri.equals(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                return cursor;
            }
            for (Object[] video : VIDEOS) {
                File file = (File) video[1];
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case "_id": row[i] = video[0]; break;
                        // The title is the file name without ".mp4", for example VID_cat.
                        case "title": row[i] = file.getName().replace(".mp4", ""); break;
                        case "_data": row[i] = file.getPath(); break;
                        case "duration": row[i] = video[2]; break;
                        // The size is read from the file when the query runs.
                        case "_size": row[i] = file.length(); break;
                        // Every other requested column gets the file's last-modified time as a
                        // long.
                        default: row[i] = file.lastModified(); break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        /**
         * The provider only answers queries; type, insert, delete and update return null or 0 and
         * change nothing.
         */
        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A clip the phone's camera took, its length and frame size stated in its file. */
    private static File cameraVideo(String name, int bytes, long durationMs) throws Exception {
        // The public DCIM/Camera folder is created if missing; the assert fails if it cannot be.
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Uses the same byte builder as drafts, with a fixed 720*1280 frame size.
            out.write(stubserver.PublishArea.siteVideoBytes(name, bytes, durationMs, "720*1280"));
        }
        return file;
    }

    @Test
    public void aLocalVideoIsListedCheckedAndHandedToTheCropScreen() throws Exception {
        // Cleared first because the list is static.
        PhoneMediaStore.VIDEOS.clear();
        PhoneMediaStore.VIDEOS.add(new Object[]{1L, cameraVideo("VID_cat.mp4", 90000, 12000), 12000L});
        PhoneMediaStore.VIDEOS.add(new Object[]{2L, cameraVideo("VID_blink.mp4", 20000, 2000), 2000L});
        // Registered before the home screen opens, so the media screen's query reaches it.
        org.robolectric.Robolectric.setupContentProvider(PhoneMediaStore.class, android.provider.MediaStore.AUTHORITY);
        Activity main = signedInHome();
        LoadMediaFileActivity media = (LoadMediaFileActivity) host.open(snapStart(main, R.id.tv_snap_local_video));
        android.widget.GridView grid = media.findViewById(R.id.videoGridView);
        // Polls until both clips are loaded into the grid.
        host.waitFor(() -> grid.getAdapter().getCount() == 2);

        // A clip under 3 s is turned down with its message; the other goes on.
        int shortClip = ((com.belvilor.android.firebull.content.MediaFile) grid.getAdapter().getItem(0)).duration < 3000 ? 0 : 1;
        grid.performItemClick(null, shortClip, shortClip);
        assertEquals(String.format(host.app.getString(R.string.record_min_time_tip), 3), ShadowToast.getTextOfLatestToast());
        // The short clip starts no screen.
        assertEquals(null, host.nextScreen());
        grid.performItemClick(null, 1 - shortClip, 1 - shortClip);
        Intent preprocess = host.nextScreen();
        assertEquals("com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity", preprocess.getComponent().getClassName());
        host.open(preprocess);
        Intent crop = host.nextScreen();
        assertEquals(com.belvilor.android.firebull.snap.VideoCropActivity.class.getName(), crop.getComponent().getClassName());
        com.belvilor.android.firebull.content.MediaFile picked = (com.belvilor.android.firebull.content.MediaFile) crop.getSerializableExtra("media");
        assertTrue(picked.path.endsWith("DCIM/Camera/VID_cat.mp4"));
        assertEquals("local", picked.type);

        // The crop screen: the strip of frames and the whole 12 s selected; the right slider drawn in a quarter.
        VideoCropActivity cropScreen = (VideoCropActivity) host.open(crop);
        // Thumbnails load asynchronously; the wait below needs the tenth child (index 9) to have a
        // drawable.
        android.view.ViewGroup strip = cropScreen.findViewById(R.id.videoThumb);
        host.waitFor(() -> ((android.widget.ImageView) strip.getChildAt(9)).getDrawable() != null);
        android.widget.TextView selected = cropScreen.findViewById(R.id.clipDuration);
        assertEquals("Selected 0:12", selected.getText().toString());
        SnapSliderView slider = cropScreen.findViewById(R.id.snapSlider);
        // x is the centre of the right handle: its left edge, mRightSliderX, plus half the
        // bitmap's width.
        float x = slider.mRightSliderX + slider.mRightBitmap.getWidth() / 2f;
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        // a finger's moves, each less than half the handle (16 px) on the 720 px phone
        for (int step = 1; step <= 40; step++) {
            // Each move goes left by width/160 and comes 5 ms after the last, so 40 moves drag a
            // quarter of the width. That cuts the selection from 12 s to 8 s.
            slider.dispatchTouchEvent(android.view.MotionEvent.obtain(0, step * 5, android.view.MotionEvent.ACTION_MOVE, x - step * slider.getWidth() / 160f, 10, 0));
        }
        assertEquals("Selected 0:08", selected.getText().toString());

        // "Next": the trimmed clip (a copy of the file here) and its cover, one frame in a pixel.
        VideoRecord record = (VideoRecord) compiled(cropScreen).getSerializableExtra("video_record");
        // The record carries the duration the slider ended on.
        assertEquals(slider.getDuration(), record.duration);
        // The output has the source's 90000 bytes, because compiling copies the file.
        assertEquals(90000, new File(record.path).length());
        android.graphics.BitmapFactory.Options cover = new android.graphics.BitmapFactory.Options();
        // inJustDecodeBounds reads only the size; a width of 1 shows the cover is one pixel wide.
        cover.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(record.imgUrl, cover);
        assertEquals(1, cover.outWidth);

        // The clip gone from the phone before "Next": the screen says the compile failed.
        new File(picked.path).delete();
        // With the source file deleted, this compile must fail with its toast and start no screen.
        next(cropScreen);
        host.waitFor(() -> host.app.getString(R.string.status_compile_fail_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, host.nextScreen());
    }
}
