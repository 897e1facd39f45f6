package com.belvilor.android.firebull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.fragments.HomeHotVideoFragment;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.framework.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * The start command (mvn -Pstart test): starts the backend stand-in, runs the app in its
 * Robolectric host as the launcher intent starts it (BullApplication, then LaunchActivity), signs a
 * user in through the sign-in choices (phone and the code the backend sends), then prints the
 * screen that is open and saves it as target/start/screen.png (drawn with Robolectric's native
 * graphics, see StartRunner).
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            say("backend stand-in on " + host.server.getBaseUrl());
            LaunchActivity launch = (LaunchActivity) host.launch();
            host.waitFor(() -> launch.isJumped);
            say("launched " + launch.getClass().getName() + ": " + (launch.mLoginLayout.isShown()
                    ? "signed out, the sign-in choices are shown" : "signed in"));

            Intent next = host.signInByPhone(launch, "13800000001");
            say("signed in by phone as " + Session.getInstance().getCurUserInfo().nickName
                    + " (uid " + Session.getInstance().getCurUserInfo().uid + ")");
            Activity screen = host.open(next);
            host.waitFor(() -> !AppHost.feedVideos(AppHost.homeFeed(screen)).isEmpty());
            // The pictures of the first pages arrive from the backend meanwhile.
            host.idle(1000);

            HomeHotVideoFragment feed = AppHost.homeFeed(screen);
            say("open screen: " + screen.getClass().getName() + ", the home feed (tab type " + feed.mType
                    + "), page " + feed.mViewPager.getCurrentItem() + " of " + feed.mAdapter.getCount());
            for (CardContent.Card card : feed.mCardCache) {
                say("  feed card " + card.ct + (card.video != null ? ": " + card.video.wid + " \"" + card.video.title
                        + "\" by " + (card.video.publisher != null ? card.video.publisher.nickName : "?") : ""));
            }
            StringBuilder texts = new StringBuilder();
            shownTexts(screen.getWindow().getDecorView(), texts);
            say("  on screen: " + texts);

            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
                say("no screenshot: without Robolectric's native graphics nothing is drawn (graphics mode "
                        + ConfigurationRegistry.get(GraphicsMode.Mode.class) + " on " + System.getProperty("os.name")
                        + " " + System.getProperty("os.arch") + ")");
                return;
            }
            File png = new File("target/start/screen.png");
            png.getParentFile().mkdirs();
            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // A TextureView shows frames only on a hardware canvas, and with no decoder here it has
            // none: it is left out of the software drawing rather than drawn as a blank sheet.
            List<View> surfaces = find(decor, TextureView.class);
            for (View surface : surfaces) {
                surface.setVisibility(View.INVISIBLE);
            }
            decor.draw(new Canvas(bitmap));
            for (View surface : surfaces) {
                surface.setVisibility(View.VISIBLE);
            }
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            say("screenshot " + decor.getWidth() + "x" + decor.getHeight() + ": " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }

    /** The texts of the views on the screen's area (pages beside and below it left out). */
    private static void shownTexts(View view, StringBuilder into) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append(into.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static List<View> find(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
