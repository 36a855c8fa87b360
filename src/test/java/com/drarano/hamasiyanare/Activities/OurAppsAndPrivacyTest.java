/*
 * Checks that the OurApps screen lists the apps fetched by utils.GetOurApps and opens the link of
 * the tapped one. Also checks that PrivacyActivity loads its server page under a dialog, which
 * goes away once the WebView client reports that the page has finished.
 */
package com.drarano.hamasiyanare.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.utils.utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OurAppsAndPrivacyTest extends AppTestCase {

    @Test
    public void ourAppsListsTheFetchedAppsAndOpensTheTappedOne() throws Exception {
        utils.GetOurApps(app);
        // The fetch fills the static APPS_LIST in the background. The screen is built only after
        // the list holds both apps, because the adapter is expected to show exactly those two.
        waitFor(() -> utils.APPS_LIST.size() == 2);
        OurApps ourApps = Robolectric.buildActivity(OurApps.class).setup().get();
        ListView list = (ListView) ourApps.findViewById(R.id.apps_list);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("قرآن كريم", list.getAdapter().getItem(1));
        // Clicking position 1, id 1, is expected to start an ACTION_VIEW intent on that app's
        // link.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent view = shadowOf(ourApps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(utils.APPS_LIST.get(1).getLink(), view.getDataString());

        ourApps.onBackPressed();
        assertTrue(ourApps.isFinishing());
    }

    @Test
    public void privacyPageLoadsWithADialogUntilItFinishes() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView webView = (WebView) privacy.findViewById(R.id.privacy_view);
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals(privacy.getString(R.string.privacy_server), shadowOf(webView).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
        // Robolectric's WebView never finishes loading by itself, so the client's onPageFinished
        // is called by hand to trigger the dismissal.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
    }
}
