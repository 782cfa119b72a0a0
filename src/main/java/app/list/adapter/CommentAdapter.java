/*
 * Binds ItemInfo entries to comment rows and passes profile and delete taps to a
 * CommentActionListener. getView sizes and spaces a row only when it inflates a new one. On every
 * call it fills text, visibility and click handlers from the item at that position. Two item
 * fields decide which controls appear: height selects a reduced row, and width is compared with
 * AppState.currentUrl to decide whether delete is offered.
 */
package app.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.c_2;

import java.util.List;

import app.AppState;
import common.util.StringUtils;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.ItemInfo;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class CommentAdapter extends ArrayAdapter<ItemInfo> {

    /**
     * Receives row taps; it stays null until setListener is called, and each click handler checks
     * for null before using it, so taps before then do nothing.
     */
    private CommentActionListener listener;

    public CommentAdapter(Context context, List<ItemInfo> objects) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default row inflation is never used.
        super(context, 0, objects);
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Sizing and margins are applied once per inflated row; recycled rows keep them and only
        // get new content below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.listview_comment_list, null);

            TextView nameDate = (TextView) view.findViewById(R.id.name_date);
            // Each findScaledTextView call receives the view returned by the previous one, so
            // these calls are chained in this order.
            TextView comment = (TextView) StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 20f, nameDate, 0, view, R.id.comment);
            TextView profile = (TextView) StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 20f, comment, 0, view, R.id.profile);
            TextView delete = (TextView) StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 17f, profile, 0, view, R.id.delete);

            View ll = StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 17f, delete, 0, view, R.id.profile);
            // Offsets are scale-factor multiples truncated to int; with scaleFactor 1.5, 10f gives
            // 15 and 5f gives 7.
            c_2.h0(ll, (int)(10f * ResourceHolder.scaleFactor), 0);
            
            c_2.j0(nameDate,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int)(5f * ResourceHolder.scaleFactor), (int)(10f * ResourceHolder.scaleFactor), (int)(5f * ResourceHolder.scaleFactor), (int)(5f * ResourceHolder.scaleFactor));
            
            c_2.j0(comment,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int)(10f * ResourceHolder.scaleFactor), (int)(10f * ResourceHolder.scaleFactor), (int)(5f * ResourceHolder.scaleFactor), (int)(10f * ResourceHolder.scaleFactor));
            
            View deleteView = view.findViewById(R.id.delete);
            c_2.b0(deleteView, 0, 0, (int)(10f * ResourceHolder.scaleFactor), (int)(10f * ResourceHolder.scaleFactor));
        }

        final ItemInfo item = this.getItem(position);

        if (item != null) {
            TextView nameDate = (TextView)view.findViewById(R.id.name_date);
            // height 2 marks a reduced row: profile and delete are hidden and only url is shown,
            // without the name prefix.
            if (item.height == 2) {
                view.findViewById(R.id.profile).setVisibility(View.GONE);
                view.findViewById(R.id.delete).setVisibility(View.GONE);
                nameDate.setText(item.url);
            } else {
                view.findViewById(R.id.profile).setVisibility(View.VISIBLE);
                nameDate.setText(item.name + "：" + item.url);
                // Delete is shown only when width, as a string, equals AppState.currentUrl; for
                // example width 42 matches "42". Both branches set visibility so a recycled row
                // does not keep the previous item's state.
                if(String.valueOf(item.width).equals(AppState.currentUrl)){
                    view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                // Passes the row position and item.kind to the listener.
                                listener.onDeleteComment(position, item.kind);
                            }
                        }
                    });
                }else{
                    view.findViewById(R.id.delete).setVisibility(View.GONE);
                }
            }
            TextView comment = (TextView)view.findViewById(R.id.comment);
            comment.setText(item.path);
            
            // Set on every bind, including height 2 rows, so a tap reports item.width for the item
            // currently in this row.
            view.findViewById(R.id.profile_trigger_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onProfileClick(item.width);
                    }
                }
            });
        }

        return view;
    }

    public interface CommentActionListener {
        void onProfileClick(int userId);
        void onDeleteComment(int pos, int id);
    }

}
