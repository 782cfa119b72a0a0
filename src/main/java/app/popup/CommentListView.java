/*
 * Builds a comment list panel as a FrameLayout that inflates its layout into itself, paints
 * background art, fills a CommentAdapter and requests a banner ad. Row actions from the adapter go
 * through a CommentActionForwarder built around this view, while setListener hands a
 * CommentListListener to the data binding. setComments replaces all rows and removeItem drops one.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.core.app.c_2;
import androidx.databinding.DataBindingUtil;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import app.binding.CommentViewBinding;
import app.list.adapter.CommentAdapter;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.ItemInfo;
import jp.co.draredex.novelchan.util.BitmapUtils;

public class CommentListView extends FrameLayout{
	
	private CommentAdapter adapter = null;
	
	CommentViewBinding binding;

	public CommentListView(Context context, List tagCandidates) {
		super(context);

		// Attaching to this view makes the layout its child; every binding field used below needs
		// this call to run first.
		binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.page_comment_list, this, true);
		
		Bitmap bitmap = BitmapUtils.loadBitmap(context, "ScriptCreate/Create/bg_sc_create.png");
		binding.contentLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
		c_2.l0(binding.contentLayout, bitmap.getWidth(), bitmap.getHeight());
		
		adapter = new CommentAdapter(context, tagCandidates);
		binding.commentList.setAdapter(adapter);
		adapter.setListener(new CommentActionForwarder(this));

		// The empty-list text is set only here; setComments clears it.
		if(tagCandidates.isEmpty())
			binding.noCommentText.setText("まだコメントがありません。");
		
		bitmap = BitmapUtils.loadBitmap(context, "DlNovelDetail/btn_write_comment2.png");
		binding.backButton.setImageBitmap(bitmap);
		
		AdView mAdView = binding.adLayout.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	
	public void removeItem(int pos){
		// pos must index a current row; the item is looked up first so that removal is by object.
		adapter.remove((ItemInfo)adapter.getItem(pos));
	}
	
	public void setComments(List<ItemInfo> itemList) {
		
		// The empty-list text is cleared only when no rows were shown before, even if itemList is
		// itself empty.
		if(!adapter.isEmpty())
			adapter.clear();
		else
			binding.noCommentText.setText("");
		
		adapter.addAll(itemList);	
		adapter.notifyDataSetChanged();
	}
	
	public void setListener(CommentListListener listener) {
		binding.setViewModel(listener);
	}
	
	public interface CommentListListener{
		void onWriteComment();
		void onClose();
		void onProfileClick(int userId);
		void onDeleteComment(int pos, int commentId);
	}
}
