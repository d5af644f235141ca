/*
 * Shows a list of ArchiveEPG entries in a RecyclerView, one archive_list_row per entry, splitting
 * each entry's title string into a time part and a title part. The list given to the constructor
 * is kept and read on each bind, so its size sets the item count.
 */
package com.pelvezo.tv;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

// ArchiveAdapter bound to archive_list_row.xml
public class ArchiveAdapter extends RecyclerView.Adapter<ArchiveAdapter.MyViewHolder> {

    private List<ArchiveEPG> vodepgs;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView EPGtitle, EPGtime;

        public MyViewHolder(View view) {
            super(view);
            EPGtitle = view.findViewById(R.id.archiveRow);
            EPGtime = view.findViewById(R.id.archiveTime);
        }
    }


    public ArchiveAdapter(List<ArchiveEPG> vodepgs) {
        this.vodepgs = vodepgs;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getRootView().getContext())
                .inflate(R.layout.archive_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ArchiveEPG vodepg = vodepgs.get(position);
        // The title ".." is shown as is with an empty time. Any other title needs at least six
        // characters: "21:30 News" shows "News" with time "21:30", and the sixth character is
        // skipped.
        if (vodepg.getTitle().equals("..")) {
            holder.EPGtitle.setText("..");
            holder.EPGtime.setText("");
        }
        else {
            holder.EPGtitle.setText(vodepg.getTitle().substring(6));
            holder.EPGtime.setText(vodepg.getTitle().substring(0, 5));

        }
    }


    @Override
    public int getItemCount() {
        return vodepgs.size();
    }

}
