/*
 * Lists audio file records in a RecyclerView and lets the user download a file or set it as a
 * ringtone, notification or alarm sound. onActivityCreated picks the list: either the files of the
 * artist whose index arrives in the arguments, or the music service's list. It stores that list in
 * AquaPlayerController.nowPlayingList and hands it to Mp3_Adapter, which calls back through
 * onItemClick. A download marks the Realm record as pending and passes a storage permission check,
 * then starts DownloadService or queues the id; set-as passes a write-settings check before
 * opening a choice dialog. selectedFileID carries the clicked file across the permission round
 * trip, and a local broadcast receiver refreshes the rows on playback and download events.
 */
package com.drarano.hamasiyanare.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.drarano.hamasiyanare.Adapters.Mp3_Adapter;
import com.drarano.hamasiyanare.Interfaces.CommunicationInterface;
import com.drarano.hamasiyanare.Modules.Artiste;
import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.Services.DownloadService;
import com.drarano.hamasiyanare.Services.MusicService;
import com.drarano.hamasiyanare.utils.AquaPlayerController;
import com.drarano.hamasiyanare.utils.SetAs;
import com.drarano.hamasiyanare.utils.utils;

import io.realm.Realm;

/**
 * Mp3_Adapter reports row button taps to onItemClick, and CommunicationInterface lets a host pass
 * text messages to sendMessage.
 */
public class Files_Fragment extends Fragment implements Mp3_Adapter.DownLoadClickListener,CommunicationInterface {
    private static final int PERMISSION_REQUEST_CODE = 1;
    private RecyclerView recyclerView;
    private Mp3_Adapter mp3_adapter;
    /**
     * Index into utils.ARTISTES_LIST read from the arguments; it stays 0 when reading the
     * arguments throws before assignment.
     */
    int ARTIST_POS;
    /**
     * Static and set to this in onCreate, onCreateView and onActivityCreated, so it points at the
     * latest fragment to pass through those steps.
     */
    private static Files_Fragment instance = null;
    /**
     * Static and shared by every instance: true when the shown list came from the music service
     * rather than from an artist, set in onActivityCreated.
     */
    public static boolean notArtiste= false;
    LinearLayout player_fragment;
    /**
     * Id of the file from the latest download or set-as click, -1 until one happens; the
     * permission handler and the dialog read it after the click has returned, so it must be set
     * before any permission request.
     */
    int selectedFileID = -1;

    int LastProgress = -1;
    RecyclerView.LayoutManager mLayoutManager;
    AdView mAdView;
    Realm realm ;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view  =  inflater.inflate(R.layout.fragment_category, container, false);
        instance = this;
        // Kept for the fragment's life and used by DownloadClick and the permission handler for
        // their queries and write transactions.
        realm= Realm.getDefaultInstance();
        recyclerView = view.findViewById(R.id.recycler_view);
        player_fragment = (LinearLayout)view.findViewById(R.id.player_fragment);
        // The banner is set up only when the network is reachable; otherwise mAdView stays null.
        if(utils.isInternetAvailable(getContext())){
            banner_AdsInit(view);
        }

        return view;
    }
    private void banner_AdsInit(View view){
        View adContainer = view.findViewById(R.id.adMobView);
        mAdView =   utils.bannerAds(getContext(),adContainer);
    }
    /**
     * Registers the one receiver three times with separate filters, for download progress,
     * download completion and music service actions; onReceive tells them apart by action and by
     * extra.
     */
    private void registerReceiver() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.MESSAGE_PROGRESS);
        bManager.registerReceiver(broadcastReceiver, intentFilter);
        IntentFilter completeFilter = new IntentFilter();
        completeFilter.addAction(DownloadService.MESSAGE_COMPLETE);
        bManager.registerReceiver(broadcastReceiver, completeFilter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver,
                new IntentFilter(MusicService.BROADCAST_ACTION));
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        try{
            // A null arguments bundle or an index outside ARTISTES_LIST both throw into the catch
            // below, which switches to the service's list.
            ARTIST_POS = getArguments().getInt(utils.FILE_INTENT_KEY);
            Artiste artiste = utils.ARTISTES_LIST.get(ARTIST_POS);
            AquaPlayerController.nowPlayingList = artiste.getFiles();
            notArtiste =false;

        }catch (Exception error){
            // No artist given: fall back to the list held by the music service
            try{
                AquaPlayerController.nowPlayingList = AquaPlayerController.musicService.getList();
                notArtiste =true;
            }catch (Exception x){
                // When the service list cannot be read either, the host activity is closed, but
                // the lines below still run with whatever nowPlayingList already holds.
                getActivity().finish();
            }
        }
        // The adapter gets the chosen list and this fragment as its click listener.
        mp3_adapter = new Mp3_Adapter(getActivity(),  AquaPlayerController.nowPlayingList,this);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mp3_adapter);
        // Registered here and unregistered in onDestroyView, so broadcasts are heard only between
        // activity creation and view teardown.
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Rows are refreshed first, so download and playing states that changed while paused show
        // before any scrolling.
        mp3_adapter.notifyDataSetChanged();
        if(AquaPlayerController.musicService != null&& AquaPlayerController.musicService.currentSong != null ){
            // A value below 0 means the current song is not in this list, so no scroll happens.
            int filePosition = mp3_adapter.getPlayedFilePosition();
            if(filePosition >-1){
             recyclerView.getLayoutManager().scrollToPosition(filePosition);
            }
          player_fragment.setVisibility(View.VISIBLE);
            // replace rather than add, so each resume swaps in one fresh Player_Fragment instead
            // of stacking copies in the container.
            getChildFragmentManager().beginTransaction().replace(R.id.player_fragment,  new  Player_Fragment(),"player_inside_player").commit();


        }else{
            player_fragment.setVisibility(View.GONE);
        }


    }

    /**
     * ButtonType selects the action from the adapter's constants, and any other type is ignored;
     * itemId is the record's id field, not its row position.
     */
    public void onItemClick(int ButtonType, int itemId) {
       if (ButtonType==Mp3_Adapter.DOWNLOAD_TYPE){
          DownloadClick(itemId);
       }else if (ButtonType == Mp3_Adapter.SET_AS_TYPE){
           Set_As_Click(itemId);
       }

    }

    void setAsDialog(){
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.set_as_dialog);
        dialog.setTitle(R.string.app_let_you);
        Button mobile_ringtone = dialog.findViewById(R.id.mobile_ringtone);
        Button message_ringtone = dialog.findViewById(R.id.message_ringtone);
        Button notification_ringtone = dialog.findViewById(R.id.notification_ringtone);
        Button alarm_ringtone = dialog.findViewById(R.id.alarm_ringtone);
        Button cancel = dialog.findViewById(R.id.cancel);
        // The record is looked up once when the dialog opens, and every button uses that same
        // object, which is null if no file has selectedFileID.
        Realm realm = Realm.getDefaultInstance();
        final Files files = realm.where(Files.class).equalTo("id",selectedFileID).findFirst();
        mobile_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAs.setAsRingtone(getContext(),files);
            }
        });
        // The message button uses the same SetAs.setAsNOTIFICATION call as the notification button
        // below.
        message_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAs.setAsNOTIFICATION(getContext(),files);
            }
        });
        notification_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAs.setAsNOTIFICATION(getContext(),files);
            }
        });
        alarm_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetAs.setAsALARM(getContext(),files);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    void Set_As_Click(int fileID){
        selectedFileID= fileID;
        // From Android 6.0, writing system settings is a special access granted on a settings
        // screen rather than in a runtime dialog, so Settings.System.canWrite is checked instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (Settings.System.canWrite(getContext())) {
               setAsDialog();
            } else {
                // Opens the system access page for this package; no dialog follows on return, so
                // the user taps the button again after granting access.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }else{
            // Before 6.0 the check and request use the normal permission path, and the answer
            // arrives in onRequestPermissionsResult.
            if(checkPermission(Manifest.permission.WRITE_SETTINGS)){
               setAsDialog();
            }else{
                requestPermission(Manifest.permission.WRITE_SETTINGS);
            }
        }
    }
    void DownloadClick(int fileID){
        Files files = realm.where(Files.class).equalTo("id",fileID).findFirst();
        Log.d("CLICKED_DOWNLOAD" , "Clicked File id : "+files.getId() + " is Locale : "+files.isLocal);

        // Files already stored locally need no download, so the click does nothing for them.
        if(!files.isLocal){

            try{
                // Marks the record as pending with zero progress before the permission check, so
                // its row can show this at once; if the transaction throws, the error is dropped
                // and the download steps still run.
                realm.beginTransaction();
                files.download_in_progress = true;
                files.setProgress(0);
                realm.commitTransaction();
            }catch (Exception e){

            }

            Toast.makeText(getContext(),R.string.file_selected_to_download,Toast.LENGTH_SHORT).show();
            selectedFileID=fileID;
            if(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                startDownload();
            }else{
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }
    private void startDownload() {
            Realm realm = Realm.getDefaultInstance();
            Files files = realm.where(Files.class).equalTo("id",selectedFileID).findFirst();
                // When the service is idle it receives the id in the "file_id" extra and starts
                // work on it.
                if (!DownloadService.inProgress()) {
                    Intent intent = new Intent(getContext(), DownloadService.class);
                    intent.putExtra("file_id", selectedFileID);
                    getContext().startService(intent);
                } else {
                    // A download is already running: queue this file
                    utils.DOWNLOAD_LIST.add(files.getId());
                }
        }
    /**
     * Any other Type leaves result at 0, which equals PERMISSION_GRANTED, so the method returns
     * true; both callers pass only the two names checked here.
     */
    private boolean checkPermission(String Type) {
        int result = 0;
        if (Type.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } else  if (Type.equals(Manifest.permission.WRITE_SETTINGS)) {
            result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_SETTINGS);

        }
        return result == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermission(String Type) {
        // Asked through the fragment, so the answer comes back to this fragment's handler.
        requestPermissions(new String[]{Type}, PERMISSION_REQUEST_CODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first entry is read, since each request asks for one permission; an
                // empty result array, which Android returns for an interrupted request, counts as
                // a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                       startDownload();
                    } else   if (permissions[0].equals(Manifest.permission.WRITE_SETTINGS) || permissions[0].equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)) {
                      setAsDialog();

                    }
                } else {
                    // A refused download no longer shows the file as pending.
                    Files files = realm.where(Files.class).equalTo("id",selectedFileID).findFirst();
                    // This branch runs for either permission and clears the pending flag on
                    // whichever file selectedFileID names.
                    if (files != null) {
                        realm.beginTransaction();
                        files.download_in_progress = false;
                        realm.commitTransaction();
                        mp3_adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getContext(),R.string.permission_denied,Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }
    /**
     * Registered on the local broadcast manager only, so it hears broadcasts from inside this app;
     * registered with the view's activity and unregistered when the view is destroyed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Music service broadcasts carry a state string in this extra; download broadcasts
            // lack it, skip the switch and go to the action checks below.
            String message = intent.getStringExtra(MusicService.BROADCAST_EXTRA_STATE);
            if (message != null) {
                switch (message) {
                    case MusicService.BROADCAST_ORDER_FAV:
                        for (int i = 0; i < mp3_adapter.getFilesList().size(); i++) {
                            // Refreshes whenever the current song's id appears in the list, once
                            // for each matching row.
                            if (mp3_adapter.getFilesList().get(i).getId() == AquaPlayerController.musicService.currentSong.getId()){
                                if(Files_Fragment.notArtiste) {
                                    mp3_adapter.notifyDataSetChanged();
                                }else{
                                    mp3_adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case MusicService.BROADCAST_EXTRA_SKIP_NEXT:
                        mp3_adapter.notifyDataSetChanged();
                        break;
                    case MusicService.BROADCAST_EXTRA_SKIP_PREVIOUS:
                        mp3_adapter.notifyDataSetChanged();
                        break;
                    case  MusicService.BROADCAST_SERVICE_CLOSE:
                       // Rerunning onResume hides or rebuilds the nested player, depending on
                       // whether the service still has a current song.
                       onResume();
                        break;
                          default:
                         break;

                }
            }
            if(intent.getAction().equals(DownloadService.MESSAGE_PROGRESS)){
                Log.d("DownloadComplete","Download Progress");
                Realm.getDefaultInstance();
                intent.getIntExtra("download" , -1);
            }
            if(intent.getAction().equals(DownloadService.MESSAGE_COMPLETE)){
                Log.d("DownloadComplete" , "Download Complete");
                // Redraws every row so the finished file shows its new state.
                mp3_adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onActivityCreated; one call removes all three filters
        // registered for this receiver.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void sendMessage(String data) {
        // Only the "FROM_HOME" message is handled, and it refreshes the rows; any other text is
        // ignored.
        if(data.equals("FROM_HOME")){
            mp3_adapter.notifyDataSetChanged();
        }
    }
}
