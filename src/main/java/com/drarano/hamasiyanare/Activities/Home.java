/*
 * Shows the artistes stored in Realm as a list, and puts the same query result in
 * utils.ARTISTES_LIST so that a tapped position means the same artiste everywhere. Messages arrive
 * through sendMessage and sendFav: a numeric message opens Files_Fragment for that position,
 * player messages and favourite changes refresh the open song list, and "CloseApp" finishes the
 * screen. The song fragment sits in files_container on the back stack while the artiste list is
 * hidden, and onBackPressed shows the list again once that stack is empty. The finish receiver is
 * registered in onCreate and unregistered in onDestroy, so the two must stay paired.
 */
package com.drarano.hamasiyanare.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.drarano.hamasiyanare.Adapters.Category_Adapter;
import com.drarano.hamasiyanare.Fragments.Files_Fragment;
import com.drarano.hamasiyanare.Interfaces.CommunicationInterface;
import com.drarano.hamasiyanare.Interfaces.Fav_Interfaces;
import com.drarano.hamasiyanare.Modules.Artiste;
import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.utils.utils;

/**
 * Main screen: the stored artistes; a tap shows that artiste's songs in Files_Fragment, and Back
 * returns to the artistes.
 */
public class Home extends AppCompatActivity implements CommunicationInterface, Fav_Interfaces {
    /**
     * showFiles adds the fragment under this tag and refreshFiles looks it up by the same tag, so
     * the two must use one value.
     */
    private static final String FILES_TAG = "files_fragment";
    RecyclerView artistes_list;

    /**
     * Closes this screen on the app-wide finish broadcast, as Mp3Activity does.
     */
    private final BroadcastReceiver FinishApp = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Unregistered in onDestroy; unregistering a receiver that was never registered throws
        // IllegalArgumentException, so registration must stay in onCreate.
        registerReceiver(FinishApp, new IntentFilter(utils.FinishAppIntent));

        // The live query result is shared statically so that the adapter rows and the position
        // passed to Files_Fragment index the same artistes.
        utils.ARTISTES_LIST = utils.initRealm(this).where(Artiste.class).findAll();
        artistes_list = (RecyclerView) findViewById(R.id.artistes_list);
        artistes_list.setLayoutManager(new LinearLayoutManager(this));
        artistes_list.setAdapter(new Category_Adapter(this, utils.ARTISTES_LIST));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(FinishApp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_our_apps:
                startActivity(new Intent(this, OurApps.class));
                return true;
            case R.id.menu_privacy:
                startActivity(new Intent(this, PrivacyActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The super call pops the back stack first, so the count is read after the pop: with one
        // song fragment shown, the pop leaves 0 and the list comes back.
        super.onBackPressed();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            artistes_list.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the songs of the artiste at that position of utils.ARTISTES_LIST.
     */
    private void showFiles(int position) {
        Files_Fragment files_fragment = new Files_Fragment();
        Bundle arguments = new Bundle();
        arguments.putInt(utils.FILE_INTENT_KEY, position);
        files_fragment.setArguments(arguments);
        // The fragment goes into its own container, so without hiding the list both would show at
        // once.
        artistes_list.setVisibility(View.GONE);
        // Replacing keeps a single song fragment in the container, and adding the transaction to
        // the back stack is what lets Back remove it.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.files_container, files_fragment, FILES_TAG)
                .addToBackStack(null)
                .commit();
    }

    private void refreshFiles() {
        // Null when no song list is open, for example when a player message arrives while the
        // artistes are shown; the message is then dropped.
        Fragment files_fragment = getSupportFragmentManager().findFragmentByTag(FILES_TAG);
        if (files_fragment != null)
            ((Files_Fragment) files_fragment).sendMessage("FROM_HOME");
    }

    @Override
    public void sendMessage(String msg) {
        // A number is the tapped artiste's position; the player's words refresh the song list.
        switch (msg) {
            case "CloseApp":
                finish();
                break;
            case "NEXT":
            case "PREV":
            case "END":
                refreshFiles();
                break;
            default:
                // Any other word, such as "unknown", fails to parse and is ignored; "0" opens the
                // songs of the first artiste.
                try {
                    showFiles(Integer.parseInt(msg));
                } catch (NumberFormatException ignored) {
                }
        }
    }

    /**
     * A favourite change refreshes the open song list in the same way as a player message.
     */
    @Override
    public void sendFav(Files file) {
        refreshFiles();
    }
}
