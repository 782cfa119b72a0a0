/*
 * Shows a list of strings as uniformly sized rows, each with the seconds character 秒 appended,
 * recycling row views and scaling sizes by ResourceHolder.scaleFactor.
 */
package app.list.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.util.ResourceHolder;

public class SimpleTextAdapter extends ArrayAdapter<String> {
	
	private LayoutInflater inflater;
	private String label;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param novelItems
	 */
	public SimpleTextAdapter(Context context, List<String> novelItems) {
		super(context, 0, novelItems);
		label = label;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 指定されたポジションにあるデータ群をもとにViewを作って返す
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated without a parent, so the root's XML layout params are dropped; the frame
			// params are set below on every call instead.
			view = inflater.inflate(R.layout.listview_simple, null);
		}
		
		String str = getItem(position);
		
		// The row frame is fixed at 596x80 scaled, for example 298x40 px at scaleFactor 0.5, and
		// the text at 28 px scaled; a null item leaves a recycled row unchanged. An item "3" is
		// shown as 3秒.
		if (str != null) {
			FrameLayout.LayoutParams chLp = new FrameLayout.LayoutParams(
					(int)(596.0f * ResourceHolder.scaleFactor), (int)(80.0f * ResourceHolder.scaleFactor));
			((FrameLayout)view.findViewById(R.id.list_fl)).setLayoutParams(chLp);

			((TextView)view.findViewById(R.id.tv)).setText(str+"秒");
			((TextView)view.findViewById(R.id.tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHolder.scaleFactor * 28);
		}
		
		return view;
	}

}
