/*
 * Opens the web view screen from an intent carrying a page address, a title and a header flag, and
 * checks that the page loads, the title is applied and the header with its back button follows the
 * flag. `open` builds the intent and takes the activity through setup, and the test calls it
 * twice, once with the header and once without.
 */
package com.galvizo.familytime.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.galvizo.familytime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(String url, boolean header) {
        // These are the extras the screen reads; the share title also becomes the window title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WEB_VIEW_LOAD_URL", url)
                .putExtra("WEB_VIEW_SHARE_TITLE", "隐私协议")
                .putExtra("WEB_VIEW_SHARE_DESC", "")
                .putExtra("WEB_VIEW_IS_SHOW_RIGHT", header);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheGivenPageWithHeaderAndBackAsAsked() {
        WebViewActivity web = open("http://localhost/privacy.html", true);
        // Robolectric's web view loads nothing and only records the address it was given.
        assertEquals("http://localhost/privacy.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("隐私协议", web.getTitle());
        assertEquals(View.VISIBLE, web.header.getVisibility());
        // The header's back button finishes the screen.
        web.headerBack.performClick();
        assertTrue(web.isFinishing());

        WebViewActivity bare = open("http://localhost/feedback.html", false);
        // Without the flag, both the header and its back button are gone, not just hidden.
        assertEquals(View.GONE, bare.header.getVisibility());
        assertEquals(View.GONE, bare.headerBack.getVisibility());
    }
}
