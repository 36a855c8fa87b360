/*
 * Fills a RecyclerView with artiste rows and puts a native ad row at every sixth position after
 * the first. getItemViewType picks the row kind from the position, and getItemCount adds the ad
 * rows to the artiste count. Both onBindViewHolder and the row click subtract the earlier ad rows
 * to find the artiste index. A tapped artiste shows an interstitial, and its index goes as a
 * string to the hosting context, which must implement CommunicationInterface.
 */
package com.drarano.hamasiyanare.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.hamasiyanare.Interfaces.CommunicationInterface;
import com.drarano.hamasiyanare.Modules.Artiste;
import com.drarano.hamasiyanare.R;
import com.drarano.hamasiyanare.utils.utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Category_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Artiste> artisteList;
    private Context context;
    private CommunicationInterface communicationInterface;

    public Category_Adapter(Context context, List<Artiste> artisteList) {
        this.context = context;
        this.artisteList = artisteList;
        // The cast throws ClassCastException when the context does not implement
        // CommunicationInterface.
        communicationInterface = (CommunicationInterface) context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 9988998 is the view type code that getItemViewType returns for ad positions.
        return viewType == 9988998 ?
                new AdsViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.add_row, parent, false)) :
                new CategoryView_Holder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.artiste_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows need no binding, because AdsViewHolder requests its ad when it is created.
        if (getItemViewType(position) != 9988998) {

            CategoryView_Holder view = (CategoryView_Holder) holder;
            // Each ad row before this position shifts the artisteList index by one.
            Artiste artiste = artisteList.get(position - position / 6);
            view.artiste_name.setText(artiste.getName());
            view.artiste_description.setText(artiste.getDescription());

            if (!utils.protection(context))
                throw new RuntimeException();

            // A null or empty cover URL shows no_image, which is also Picasso's placeholder and
            // error image.
            if (artiste.getCover() != null && !artiste.getCover().equals("")) {
                Picasso.with(context).load(artiste.getCover()).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(view.artiste_image);
            } else
                view.artiste_image.setImageResource(R.drawable.no_image);

        }
    }

    @Override
    public int getItemCount() {
        // One ad row after every artiste from the sixth on, except after the last: 7 artistes give 8
        // rows.
        return artisteList.size() + Math.max(0, artisteList.size() - 2) / 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is excluded, so the first ad appears at index 6; getItemCount counts the ad
        // rows.
        return position % 6 == 0 && position > 0 ? 9988998 : super.getItemViewType(position);
    }

    /**
     * pos is already an artiste index with the ad rows removed by the caller.
     */
    public void ShowMp3(int pos) {
        utils.ShowInterstitial();
        communicationInterface.sendMessage(pos + "");
    }

    private class AdsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout adView_native;

        AdsViewHolder(View itemView) {
            super(itemView);
            adView_native = itemView.findViewById(R.id.adView_native);
            // The ad is requested once for each created holder, not on each bind.
            utils.nativAds(context, adView_native);
        }
    }


    private class CategoryView_Holder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        ImageView artiste_image;
        TextView artiste_name, artiste_description;

        CategoryView_Holder(View v) {
            super(v);

            v.setOnClickListener(this);

            artiste_image = v.findViewById(R.id.artiste_avatar);
            artiste_name = v.findViewById(R.id.textView);
            artiste_description = v.findViewById(R.id.textView2);

            if (!utils.protection(context))
                throw new RuntimeException();
        }

        @Override
        public void onClick(View v) {
            // Uses the same mapping as onBindViewHolder: position 8 gives 8 - 1 = 7, the eighth
            // artiste.
            ShowMp3(getAdapterPosition() - getAdapterPosition() / 6);
        }
    }
}
