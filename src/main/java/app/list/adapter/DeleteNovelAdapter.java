/*
 * Shows novels as selectable rows for bulk deletion and keeps the chosen novel IDs in selectedIds.
 * Tapping a row toggles its ID in or out of that list and calls notifyDataSetChanged. That redraws
 * every row, so getView can color selected rows differently from the rest. Selection is keyed by
 * the parsed novelId rather than by row position.
 */
package app.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.c_2;

import java.util.ArrayList;
import java.util.List;

import common.util.StringUtils;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class DeleteNovelAdapter extends ArrayAdapter<NovelInfo> {

    private LayoutInflater inflater;
    /**
     * Holds parsed novel IDs without duplicates, since an ID is added only after a contains check;
     * it is public, so callers can read the selection.
     */
    public List<Integer> selectedIds = new ArrayList<>();
    private Activity activity;

    public DeleteNovelAdapter(Context context, List<NovelInfo> objects) {
        super(context, 0, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        activity = (Activity)context;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Only inflation depends on view being null; sizing and content below run on every call.
        if (view == null) {
            view = this.inflater.inflate(R.layout.listview_delete_novel_list, null);
        }
        final NovelInfo item = this.getItem(position);

        if (item != null) {
            FrameLayout fl = (FrameLayout)view.findViewById(R.id.list_element_fl);
            c_2.e0(
                    fl,
                    (int)(596f * ResourceHolder.scaleFactor),
                    (int)(75f * ResourceHolder.scaleFactor),
                    (int)(20f * ResourceHolder.scaleFactor), 0, (int)(20f * ResourceHolder.scaleFactor),
                    (int)(20f * ResourceHolder.scaleFactor));

            TextView titleText = (TextView) view.findViewById(R.id.novel_title_tv);
            titleText.setText(item.novelTitle);
            TextView title = (TextView)view.findViewById(R.id.novel_title_tv);
            TextView author = (TextView)StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 24f, title, 0, view, R.id.novel_title_tv);
            c_2.c0(author, (int)(0f * ResourceHolder.scaleFactor), 0);

            TextView developerName = (TextView)view.findViewById(R.id.author_name_tv);
            developerName.setText(new StringBuilder().append("作者：").append(item.authorName).toString());
            TextView developerView = (TextView)view.findViewById(R.id.author_name_tv);
            TextView deleteText = (TextView) StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 20f, developerView, 0, view, R.id.author_name_tv);
            c_2.c0(deleteText, (int)(0f * ResourceHolder.scaleFactor), (int)(40f * ResourceHolder.scaleFactor));

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if(selectedIds.contains(Integer.parseInt(item.novelId))){
                        // Integer.valueOf makes this remove the matching element; an int argument
                        // would call remove(int index) instead. For example, novelId "12" is added
                        // on the first tap and removed on the second.
                        selectedIds.remove(Integer.valueOf(Integer.parseInt(item.novelId)));
                    }else{
                        selectedIds.add(Integer.parseInt(item.novelId));
                    }

                    // Redraws all rows so the colors below reflect the new selection.
                    notifyDataSetChanged();
                }
            });

            // Both branches set the background and text colors, so a recycled row never keeps
            // another novel's highlight; #00000000 is fully transparent in Android's ARGB form.
            if(selectedIds.contains(Integer.parseInt(item.novelId))){
                view.setBackgroundColor(Color.parseColor("#8B4513"));
                ((TextView)view.findViewById(R.id.novel_title_tv)).setTextColor(Color.parseColor("#FFFFFF"));
                ((TextView)view.findViewById(R.id.author_name_tv)).setTextColor(Color.parseColor("#FFFFFF"));
            }else{
                view.setBackgroundColor(Color.parseColor("#00000000"));
                ((TextView)view.findViewById(R.id.novel_title_tv)).setTextColor(Color.parseColor("#8B4513"));
                ((TextView)view.findViewById(R.id.author_name_tv)).setTextColor(Color.parseColor("#8B4513"));
            }

        }

        return view;
    }
}
