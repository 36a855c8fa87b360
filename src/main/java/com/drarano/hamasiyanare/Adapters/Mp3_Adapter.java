/*
 * Shows Files rows with play, favourite, download and set-as actions, with native ad rows mixed
 * in. The constructor copies the given files into its own list and, while online, inserts a Files
 * marker named ADS_NATIVE before every tenth file. getItemViewType spots the marker by its name,
 * so positions index that list directly with no arithmetic. Clicks change Realm-managed Files
 * fields inside transactions or open Mp3Activity. Downloads and set-as requests go to the
 * DownLoadClickListener as a type code and a file id.
 */
package com.drarano.hamasiyanare.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.hamasiyanare.Activities.Home;
import com.drarano.hamasiyanare.Activities.Mp3Activity;
import com.drarano.hamasiyanare.Fragments.Files_Fragment;
import com.drarano.hamasiyanare.Modules.Files;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.utils.AquaPlayerController;
import com.drarano.hamasiyanare.utils.utils;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Mp3_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes passed to DownLoadClickListener.onItemClick together with the file id.
     */
    public static int DOWNLOAD_TYPE = 1, SET_AS_TYPE = 2;

    /**
     * The adapter's own list of real files and ad markers. Removing from it changes only the rows
     * shown.
     */
    private List<Files> filesList;
    private Context context;
    private final DownLoadClickListener listener;
    /**
     * Taken in the constructor and used for the transactions in the click handlers.
     */
    private Realm realm;

    /**
     * Returns the index in filesList of the song the music service is playing, counting ad
     * markers, or -1 if no row matches. musicService and its currentSong must be non-null, as both
     * are read without checks.
     */
    public int getPlayedFilePosition() {
        int position = -1;
        for (int i = 0; i < filesList.size(); i++) {
            if (AquaPlayerController.musicService.currentSong.getId() == filesList.get(i).getId()) {
                position = i;
                break;
            }
        }
        return position;
    }

    public Mp3_Adapter(Context context, List<Files> filesList_, DownLoadClickListener listener) {
        this.context = context;
        this.filesList = new ArrayList<>();
        this.listener = listener;
        realm = Realm.getDefaultInstance();
        // If copying throws, the catch casts the context to Home and sends it CloseApp.
        try {
            for (int i = 0; i < filesList_.size(); i++) {
                // i > 0 keeps a marker off the top, and the connection is checked at each
                // insertion. With 25 files online, markers land at positions 10 and 21 and the
                // list holds 27 rows.
                if (i % 10 == 0 && i > 0 && utils.isInternetAvailable(context)) {
                    filesList.add(new Files().setId(new Random(554477).nextInt()).setName("ADS_NATIVE"));
                    Log.i("LIST_MP3_ADDS", "Add new Item in " + i + " pos");
                }
                this.filesList.add(filesList_.get(i));
            }
        } catch (Exception e) {
            ((Home) context).sendMessage("CloseApp");
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 9988998 ?
                new AdsViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.add_row, parent, false)) :
                new Mp3View_Holder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mp3_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 9988998) {
            // Row holders are never recycled, so each bind starts from a freshly inflated layout.
            // bind depends on this, because it sets some views, such as the progress bar, in only
            // one direction.
            holder.setIsRecyclable(false);
            Files file;
            Mp3View_Holder view = (Mp3View_Holder) holder;
            Log.i("LIST_MP3_ADDS", "GET FILE POSITION  " + position);
            file = filesList.get(position);
            view.bind(file);

        }
    }

    @Override
    public int getItemCount() {
        return filesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Files files = filesList.get(position);
        // Rows are told apart only by the name ADS_NATIVE.
        return files.getName().equals("ADS_NATIVE") ? 9988998 : super.getItemViewType(position);
    }




    private class AdsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout adView_native;

        AdsViewHolder(View itemView) {
            super(itemView);
            adView_native = itemView.findViewById(R.id.adView_native);
            utils.nativAds(context, adView_native);
        }
    }

    private class Mp3View_Holder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        ConstraintLayout mp3_row_container;
        ImageView artiste_avatar, like_button, more_button;
        TextView mp3_file_name;
        ImageView download_button;
        ProgressBar download_progress;

        Mp3View_Holder(View v) {
            super(v);
            mp3_row_container = v.findViewById(R.id.mp3_row_container);
            artiste_avatar = v.findViewById(R.id.artiste_avatar);
            like_button = v.findViewById(R.id.like_button);
            more_button = v.findViewById(R.id.more_button);
            download_button = v.findViewById(R.id.download_button);
            mp3_file_name = v.findViewById(R.id.mp3_file_name);
            download_progress = v.findViewById(R.id.download_progress);
            if (!utils.protection(context))
                throw new RuntimeException();

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            like_button.setOnClickListener(this);
            more_button.setOnClickListener(this);
            download_button.setOnClickListener(this);
        }

        void bind(Files file) {
            // Marker Files never reach here through onBindViewHolder.
            if (!file.getName().equals("ADS_NATIVE")) {
                Log.d("CLICKED_DOWNLOAD", "Clicked File id : " + file.getId() + " File : " + file.toString());
                mp3_file_name.setText(file.getName());
                // The highlight is updated only while the music service has a current song.
                // Otherwise the row keeps its layout background.
                if (AquaPlayerController.musicService != null && AquaPlayerController.musicService.currentSong != null) {
                    if (file.getId() == AquaPlayerController.musicService.currentSong.getId()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mp3_row_container.setBackgroundColor(context.getColor(R.color.withe_selected));
                        } else {
                            mp3_row_container.setBackgroundColor(context.getResources().getColor(R.color.withe_selected));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mp3_row_container.setBackground(context.getDrawable(R.drawable.bcr));
                        } else {
                            mp3_row_container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bcr));
                        }

                    }
                }

                // artiste_Full must be set, as it is dereferenced here. SplashActivity links it at
                // startup when a matching Artiste exists.
                if (file.artiste_Full.getCover() != null && !file.artiste_Full.getCover().equals(""))
                    Picasso.with(context).load(file.artiste_Full.getCover()).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(artiste_avatar);
                else
                    artiste_avatar.setImageResource(R.drawable.no_image);


                if (file.isFav)
                    like_button.setImageResource(R.drawable.ic_favorite_white_24dp);
                else
                    like_button.setImageResource(R.drawable.ic_favorite_border_white_24dp);


                // Runs before the isLocal check, which hides the progress bar again, so a local
                // file always shows the done icon.
                if (file.download_in_progress && file.getProgress() >= 0) {
                    download_button.setVisibility(View.INVISIBLE);
                    download_progress.setVisibility(View.VISIBLE);
                    download_progress.setIndeterminate(true);
                }
                if (file.isLocal) {
                    download_progress.setVisibility(View.INVISIBLE);
                    download_button.setVisibility(View.VISIBLE);
                    download_button.setColorFilter(0xFF2ACA55);
                    download_button.setImageResource(R.drawable.ic_cloud_done_white_24dp);
                } else {
                    download_button.setColorFilter(0xFFB9B8B8);
                    download_button.setImageResource(R.drawable.ic_file_download_white_24dp);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Runs on every click, before the click kind is checked.
            utils.reInitMusicService(context);
            if (v.getId() == R.id.like_button) {
                utils.ShowInterstitial();
                realm.beginTransaction();
                Files files = filesList.get(getAdapterPosition());
                files.isFav = !files.isFav;
                // When Files_Fragment.notArtiste is set, the row leaves this adapter's list
                // whichever way the flag turned, and notifyDataSetChanged below redraws. The Realm
                // record stays.
                if (Files_Fragment.notArtiste) {
                    filesList.remove(files);
                }
                realm.commitTransaction();

                if (files.isFav) {
                    like_button.setImageResource(R.drawable.ic_favorite_white_24dp);
                } else {
                    like_button.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                }

                if (AquaPlayerController.musicService != null)
                    AquaPlayerController.musicService.MusicFavGlob();

                if (Files_Fragment.notArtiste)
                    notifyDataSetChanged();
            } else if (v.getId() == R.id.download_button) {
                // Offline, only a toast appears. Online, a file already on disk is ignored.
                if (utils.isInternetAvailable(context)) {
                    Files files = filesList.get(getAdapterPosition());
                    if (!files.isLocal) {
                        Log.d("CLICKED_DOWNLOAD", "Clicked File id : " + files.getId() + " is Locale : " + files.isLocal);
                        try {
                            // If the transaction throws, the catch sets the same fields without
                            // one and drops any further error.
                            realm.beginTransaction();
                            files.download_in_progress = true;
                            files.setProgress(0);
                            realm.commitTransaction();
                        } catch (Exception e) {
                            try {
                                files.download_in_progress = true;
                                files.setProgress(0);
                            } catch (Exception ignored) {

                            }
                        }
                        // Redraws so bind shows the indeterminate progress bar, then passes the id
                        // on with DOWNLOAD_TYPE.
                        notifyDataSetChanged();
                        listener.onItemClick(DOWNLOAD_TYPE, files.getId());
                    }
                } else {
                    Toast.makeText(context, "لا يوجد لديك إتصال بالأنترنت", Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.more_button) {
                Files files = filesList.get(getAdapterPosition());

                // Set-as is offered only for downloaded files, the same rule as in onLongClick.
                if (files.isLocal)
                    listener.onItemClick(SET_AS_TYPE, files.getId());
                else
                    Toast.makeText(context, R.string.you_need_download_file, Toast.LENGTH_SHORT).show();

            } else {
                // A plain row tap opens Mp3Activity with the file id under utils.FILE_INTENT_KEY,
                // then shows an interstitial.
                Intent intent = new Intent(context, Mp3Activity.class);
                Files files = filesList.get(getAdapterPosition());
                intent.putExtra(utils.FILE_INTENT_KEY, files.getId());
                context.startActivity(intent);
                utils.ShowInterstitial();
            }

        }

        @Override
        public boolean onLongClick(View v) {
            Files file = filesList.get(getAdapterPosition());
            if (file.isLocal)
                listener.onItemClick(SET_AS_TYPE, file.getId());
            else
                Toast.makeText(context, R.string.you_need_download_file, Toast.LENGTH_SHORT).show();
            // Returning true consumes the long press, so onClick does not also run.
            return true;
        }
    }

    /**
     * Returns the live list with its markers, not a copy, so changes made through it show after a
     * notify call.
     */
    public List<Files> getFilesList() {
        return filesList;
    }


    /**
     * type is DOWNLOAD_TYPE or SET_AS_TYPE, and id is the Files id.
     */
    public interface DownLoadClickListener {
        void onItemClick(int type, int id);
    }
}
