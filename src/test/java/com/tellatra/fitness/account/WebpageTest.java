/*
 * Checks WebpageView, the screen that shows a web page. The page is opened either from the
 * register screen's agreement link or from an Intent with EXTRA_URL. The helper loaded reads the
 * last URL the page's WebView was asked to load through Robolectric's shadow, so each test asserts
 * what was loaded without rendering anything. The tests cover the bundled agreement page and its
 * title, the local error page used when there is no active network, links passed through exactly
 * as given, and which keys close the page.
 */
package com.tellatra.fitness.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellatra.fitness.R;
import com.tellatra.fitness.activity.RegisterActivity;
import com.tellatra.fitness.activity.WebpageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages: the agreement from the register screen; the error page with no network. */
@RunWith(RobolectricTestRunner.class)
public class WebpageTest {

    private static String loaded(Activity page) {
        // getLastLoadedUrl is the URL passed to the last load call, whether it came from the
        // activity or from a followed link.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void agreementLinkOpensServicePageWithTitle() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_service).performClick();
        // The agreement link starts WebpageView, and its Intent carries the page and the title the
        // next lines check.
        Intent intent = shadowOf(register).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(WebpageView.class, intent).setup().get();
        assertEquals("file:///android_asset/service.html", loaded(page));
        assertEquals("智能健身用户协议", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void noNetworkShowsErrorPage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the page must load the bundled error page instead of the
        // requested URL.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity page = Robolectric.buildActivity(WebpageView.class,
                new Intent().putExtra(WebpageView.EXTRA_URL, "http://127.0.0.1/news.html")).setup().get();
        // The requested http address was replaced by the local asset.
        assertEquals("file:///android_asset/err.html", loaded(page));
    }

    @Test
    public void linkLoadsAsGivenAndOnlyBackClosesThePage() {
        Activity page = Robolectric.buildActivity(WebpageView.class,
                new Intent().putExtra(WebpageView.EXTRA_URL, "http://127.0.0.1/news.html")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // Contains escaped &, = and a UTF-8 character in the query, so any decoding or re-encoding
        // would change the string.
        String link = "http://127.0.0.1/search?q=a%26b%3Dc&t=%E5%81%A5";
        // Calls the page's WebViewClient directly, as the WebView would when a link is followed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        // The link was loaded exactly as given, with its escapes unchanged.
        assertEquals(link, loaded(page));
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // A volume key does not close the page.
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
