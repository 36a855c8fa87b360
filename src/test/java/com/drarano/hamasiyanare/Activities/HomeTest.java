/*
 * Checks Home against the catalogue loaded from the local server. It covers the artiste adapter
 * with its ad row, opening an artiste's songs and going Back, the routing of player messages and
 * favourites to a list refresh, the two menu entries, and the finish broadcast.
 */
package com.drarano.hamasiyanare.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drarano.hamasiyanare.Adapters.Category_Adapter;
import com.drarano.hamasiyanare.Adapters.Mp3_Adapter;
import com.drarano.hamasiyanare.Modules.Artiste;
import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.utils.utils;
import com.google.android.gms.ads.AdView;

import io.realm.Realm;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class HomeTest extends AppTestCase {

    @Test
    public void storedArtistesGoToTheAdapterAndATapShowsTheirSongs() throws Exception {
        loadCatalogue();
        Home home = Robolectric.buildActivity(Home.class).create().start().postCreate(null).resume().get();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.artistes_list);
        Category_Adapter adapter = (Category_Adapter) list.getAdapter();

        // The catalogue holds two artistes, so there are two rows and no ad row; getItemViewType
        // answers by position alone, so 6 gives the ad type even past those rows.
        assertEquals(2, adapter.getItemCount());
        assertEquals("المنشد الثاني", utils.ARTISTES_LIST.get(1).getName());
        assertEquals(9988998, adapter.getItemViewType(6));
        assertNotEquals(9988998, adapter.getItemViewType(0));
        assertNotEquals(9988998, adapter.getItemViewType(5));

        // The second artiste has no songs, so its list has no rows.
        adapter.ShowMp3(1);
        idle();
        assertEquals(0, ((RecyclerView) filesFragment(home).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void sevenArtistesTakeEightRowsWithTheAdAtSix() throws Exception {
        // Seven bare artistes go straight into the store; create() is enough because the adapter
        // is set in onCreate.
        Realm.getDefaultInstance().createOrUpdateAllFromJson(Artiste.class,
                new JSONArray("[{id: 1}, {id: 2}, {id: 3}, {id: 4}, {id: 5}, {id: 6}, {id: 7}]"));
        Home home = Robolectric.buildActivity(Home.class).create().get();
        Category_Adapter adapter = (Category_Adapter) ((RecyclerView) home.findViewById(R.id.artistes_list)).getAdapter();

        // 7 artistes plus 1 ad row give 8 rows, with the ad at 6 pushing the seventh artiste to 7.
        assertEquals(8, adapter.getItemCount());
        assertEquals(9988998, adapter.getItemViewType(6));
        assertNotEquals(9988998, adapter.getItemViewType(7));
    }

    @Test
    public void aPositionShowsThatArtistesSongsWithAdsAndBackReturns() throws Exception {
        loadCatalogue();
        Home home = homeWithFiles(0);
        View view = filesFragment(home).getView();

        List<Files> rows = ((Mp3_Adapter) ((RecyclerView) view.findViewById(R.id.recycler_view)).getAdapter()).getFilesList();
        // 13 rows, with an ADS_NATIVE entry at index 10 pushing file 111 to index 11.
        assertEquals(13, rows.size());
        assertEquals("نشيد 1", rows.get(0).getName());
        assertEquals("ADS_NATIVE", rows.get(10).getName());
        assertEquals(file(111), rows.get(11));
        assertTrue(((ViewGroup) view.findViewById(R.id.adMobView)).getChildAt(0) instanceof AdView);
        // The player panel stays hidden because nothing is playing.
        assertEquals(View.GONE, view.findViewById(R.id.player_fragment).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.artistes_list).getVisibility());

        // Back pops the song fragment, the back stack is then empty, and the artiste list returns.
        home.onBackPressed();
        assertNull(filesFragment(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.artistes_list).getVisibility());
    }

    @Test
    public void playerMessagesRefreshTheSongsAndCloseAppFinishes() throws Exception {
        loadCatalogue();
        Home home = homeWithFiles(0);
        // An array, so the anonymous observer can change the count.
        int[] changes = {0};
        ((RecyclerView) filesFragment(home).getView().findViewById(R.id.recycler_view)).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        changes[0]++;
                    }
                });

        // Next, end and the favourite change each reach refreshFiles and must cause one onChanged;
        // "unknown" fails to parse and is dropped, which gives 3.
        home.sendMessage(home.getString(R.string._next));
        home.sendMessage(home.getString(R.string._end));
        home.sendFav(file(101));
        home.sendMessage("unknown");
        assertEquals(3, changes[0]);

        home.sendMessage("CloseApp");
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuOpensOurAppsAndPrivacy() {
        // setup() runs the whole lifecycle, and the menu handler is called directly with
        // RoboMenuItem.
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_our_apps));
        assertEquals(OurApps.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_privacy));
        assertEquals(PrivacyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishBroadcastClosesHome() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        // Sent through the application context, this reaches the receiver Home registered in
        // onCreate; idle delivers it.
        app.sendBroadcast(new Intent(utils.FinishAppIntent));
        idle();
        assertTrue(home.isFinishing());
    }
}
