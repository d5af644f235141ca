/*
 * Binds a list of Channels to RecyclerView rows from channel_list_row. Each row shows the entry's
 * programme title, time and channel name, and a logo drawable looked up by its chid. The list is
 * held by reference, so getItemCount and onBindViewHolder read its current contents.
 */
package com.pelvezo.tv;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.MyViewHolder> {

    private List<Channels> channelList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView epgtitle, epgtime, channelname, chid, chgid;
        private ImageView chimg;

        public MyViewHolder(View view) {
            super(view);
            epgtitle = view.findViewById(R.id.epgtitle);
            epgtime = view.findViewById(R.id.epgtime);
            channelname = view.findViewById(R.id.channelname);
            chimg = view.findViewById(R.id.chimg);
        }
    }


    /**
     * The caller's list is stored, not copied.
     */
    public ChannelsAdapter(List<Channels> channelList) {
        this.channelList = channelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The id-to-drawable map is built afresh on every bind. Its 38 keys are the chid strings
        // 201 to 234 and 256 to 259, each mapped to the drawable with the same number.
        Map<String, Integer> imgMap = new HashMap<>();
        imgMap.put("201", R.drawable.c201);
        imgMap.put("202", R.drawable.c202);
        imgMap.put("203", R.drawable.c203);
        imgMap.put("204", R.drawable.c204);
        imgMap.put("205", R.drawable.c205);
        imgMap.put("206", R.drawable.c206);
        imgMap.put("207", R.drawable.c207);
        imgMap.put("208", R.drawable.c208);
        imgMap.put("209", R.drawable.c209);
        imgMap.put("210", R.drawable.c210);
        imgMap.put("211", R.drawable.c211);
        imgMap.put("212", R.drawable.c212);
        imgMap.put("213", R.drawable.c213);
        imgMap.put("214", R.drawable.c214);
        imgMap.put("215", R.drawable.c215);
        imgMap.put("216", R.drawable.c216);
        imgMap.put("217", R.drawable.c217);
        imgMap.put("218", R.drawable.c218);
        imgMap.put("219", R.drawable.c219);
        imgMap.put("220", R.drawable.c220);
        imgMap.put("221", R.drawable.c221);
        imgMap.put("222", R.drawable.c222);
        imgMap.put("223", R.drawable.c223);
        imgMap.put("224", R.drawable.c224);
        imgMap.put("225", R.drawable.c225);
        imgMap.put("226", R.drawable.c226);
        imgMap.put("227", R.drawable.c227);
        imgMap.put("228", R.drawable.c228);
        imgMap.put("229", R.drawable.c229);
        imgMap.put("230", R.drawable.c230);
        imgMap.put("231", R.drawable.c231);
        imgMap.put("232", R.drawable.c232);
        imgMap.put("233", R.drawable.c233);
        imgMap.put("234", R.drawable.c234);
        imgMap.put("256", R.drawable.c256);
        imgMap.put("257", R.drawable.c257);
        imgMap.put("258", R.drawable.c258);
        imgMap.put("259", R.drawable.c259);

        // position indexes channelList directly, so it must lie between 0 and getItemCount() - 1.
        Channels channel = channelList.get(position);
        holder.epgtitle.setText(channel.getepgtitle());
        holder.epgtime.setText(channel.getepgtime());
        holder.channelname.setText(channel.getchannelname());
        // The image is chosen by chid, so chid "205" shows R.drawable.c205. Each chid must be one
        // of the map's keys.
        holder.chimg.setImageResource(imgMap.get(channel.getchid()));
    }


    @Override
    public int getItemCount() {
        return channelList.size();
    }

}
