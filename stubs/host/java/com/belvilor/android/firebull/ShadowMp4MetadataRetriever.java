// Stand-in for the phone's media framework where MediaMetadataRetriever reads a video file's length
// and frame size (there is no media framework in the host), as a Robolectric shadow registered in
// robolectric.properties. It answers the duration (ms), width and height that the MP4 file itself
// states, for a path or a file descriptor: the movie header's time scale and duration (moov/mvhd)
// and the video track's header (the trak whose mdia/hdlr is "vide": its tkhd width and height). A
// file that states none answers nothing for them. A frame of a file that states its size is a plain
// one of that size (scaled down, a scaled one) in one colour, as the editor's grab writes
// (ShadowWaquEditWrapper); the other frames and keys are Robolectric's own.
package com.belvilor.android.firebull;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowMp4MetadataRetriever extends ShadowMediaMetadataRetriever {
    /** What the file states, by metadata key. */
    private final Map<Integer, String> stated = new HashMap<>();

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        try (FileChannel file = FileChannel.open(Paths.get(path))) {
            read(file, 0, file.size());
        } catch (IOException | RuntimeException e) {
            stated.clear();
        }
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        super.setDataSource(fd, offset, length);
        // The caller's descriptor, which stays open: the stream is not closed.
        FileChannel file = new FileInputStream(fd).getChannel();
        try {
            read(file, offset, offset + Math.min(length, file.size() - offset));
        } catch (IOException | RuntimeException e) {
            stated.clear();
        }
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String value = stated.get(keyCode);
        return value != null ? value : super.extractMetadata(keyCode);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        Bitmap frame = frame(Integer.MAX_VALUE, Integer.MAX_VALUE);
        return frame != null ? frame : super.getFrameAtTime(timeUs, option, params);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight, MediaMetadataRetriever.BitmapParams params) {
        return frame(dstWidth, dstHeight);
    }

    /** A frame of the stated size, scaled down to fit within maxWidth x maxHeight; null when the file states none. */
    private Bitmap frame(int maxWidth, int maxHeight) {
        String width = stated.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = stated.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (width == null || height == null || Integer.parseInt(width) <= 0 || Integer.parseInt(height) <= 0) {
            return null;
        }
        int w = Integer.parseInt(width), h = Integer.parseInt(height);
        double scale = Math.min(1, Math.min((double) maxWidth / w, (double) maxHeight / h));
        Bitmap frame = Bitmap.createBitmap(Math.max(1, (int) Math.round(w * scale)), Math.max(1, (int) Math.round(h * scale)), Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff7a8699); // ShadowWaquEditWrapper.GRAB_RGB
        return frame;
    }

    /** Reads the headers of the movie in the file's boxes from start to end. */
    private void read(FileChannel file, long start, long end) throws IOException {
        stated.clear();
        for (long[] moov : boxes(file, start, end, "moov")) {
            for (long[] mvhd : boxes(file, moov[0], moov[1], "mvhd")) {
                ByteBuffer header = content(file, mvhd);
                boolean wide = header.get(0) == 1;
                long scale = header.getInt(wide ? 20 : 12) & 0xffffffffL;
                long duration = wide ? header.getLong(24) : header.getInt(16) & 0xffffffffL;
                if (scale > 0) {
                    stated.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration * 1000 / scale));
                }
            }
            for (long[] trak : boxes(file, moov[0], moov[1], "trak")) {
                for (long[] mdia : boxes(file, trak[0], trak[1], "mdia")) {
                    for (long[] hdlr : boxes(file, mdia[0], mdia[1], "hdlr")) {
                        if (content(file, hdlr).getInt(8) != 0x76696465) { // "vide"
                            continue;
                        }
                        for (long[] tkhd : boxes(file, trak[0], trak[1], "tkhd")) {
                            ByteBuffer header = content(file, tkhd);
                            int at = header.get(0) == 1 ? 88 : 76;
                            stated.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(header.getInt(at) >>> 16));
                            stated.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(header.getInt(at + 4) >>> 16));
                        }
                    }
                }
            }
        }
    }

    /** The boxes of that type from start to end, each as where its content starts and ends. */
    private static Iterable<long[]> boxes(FileChannel file, long start, long end, String type) throws IOException {
        List<long[]> found = new ArrayList<>();
        long at = start;
        while (at + 8 <= end) {
            ByteBuffer header = ByteBuffer.allocate(16);
            file.read(header, at);
            long size = header.getInt(0) & 0xffffffffL;
            int headerSize = 8;
            if (size == 1) {
                size = header.getLong(8);
                headerSize = 16;
            } else if (size == 0) {
                size = end - at;
            }
            if (size < headerSize || at + size > end) {
                break;
            }
            if (type.equals(new String(header.array(), 4, 4, StandardCharsets.US_ASCII))) {
                found.add(new long[]{at + headerSize, at + size});
            }
            at += size;
        }
        return found;
    }

    /** What a header box holds (at most 256 bytes, more than a header has). */
    private static ByteBuffer content(FileChannel file, long[] box) throws IOException {
        ByteBuffer content = ByteBuffer.allocate(256);
        content.limit((int) Math.min(256, box[1] - box[0]));
        file.read(content, box[0]);
        content.clear();
        return content;
    }
}
