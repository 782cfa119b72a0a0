/*
 * Shows the scene's parameter Instructions as rows, each with a name, a test default value, and
 * edit, delete and default-value buttons, and applies those actions to
 * activity.sceneHelper.params. Each button's tag holds the row position. The edit and delete
 * handlers use that position at click time to find the instruction in sceneHelper.params. Test
 * defaults live in activity.flagParams under "flag_" plus the instruction's sequence. getView
 * copies any stored value into the item's duration before drawing, and DefaultValueConfirmListener
 * writes new values. Every change ends with notifyDataSetChanged so the rows are bound again.
 */
package app.list.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import androidx.core.app.c_2;
import app.dialog.ConfirmDialog;
import common.util.StringUtils;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.SceneListActivity;
import jp.co.draredex.novelchan.data.Instruction;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;

/**
 * パラメータを表示するadapter
 */
public class ParameterListAdapter2 extends ArrayAdapter<Instruction> {
	/**
	 * This is the same list handed to ArrayAdapter, so getItem reads from it.
	 */
	public List<Instruction> items;
	private Instruction currentItem;
	private LayoutInflater inflater;
	SceneListActivity activity;
	Context context;


	public ParameterListAdapter2(Context context,
			List<Instruction> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;

		// The context must be a SceneListActivity, or this cast throws ClassCastException.
		activity = (SceneListActivity) context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = inflater.inflate(R.layout.listview_parameter_manage, null);
		}

		// Stored in a field, so each getView call overwrites it. The click handlers below use
		// final locals and view tags rather than this field.
		currentItem= getItem(position);
		if (currentItem != null) {
			// The row is read from activity.sceneHelper.params by index, not from the
			// adapter's items. Both lists have to line up position for position.
			final	Instruction instruction = activity.sceneHelper.params.get(position);

			// A stored test default replaces the item's duration. If none is stored, duration
			// keeps its current value.
			if(activity.flagParams.get("flag_"+instruction.sequence) != null) {
				currentItem.duration = activity.flagParams.get("flag_"+instruction.sequence) ;
			}

			android.widget.FrameLayout.LayoutParams flp = new android.widget.FrameLayout.LayoutParams((int)(596*ResourceHolder.scaleFactor),(int)(170*ResourceHolder.scaleFactor));
			FrameLayout frame=(FrameLayout)view.findViewById(R.id.list_element_fl);
			frame.setLayoutParams(flp);

			// The first number given for the edit button is 536 scaled pixels minus twice the
			// bitmap width, and for the delete button 556 scaled pixels minus one width. With a
			// factor of 1 and 40-pixel bitmaps, that gives 456 and 516.
			Bitmap mBitmap=BitmapUtils.loadBitmap(context, "ScriptCreate/btn_edit_s.png");
			((ImageView) view.findViewById(R.id.edit_iv)).setImageBitmap(mBitmap);
			c_2.c0(((ImageView) view.findViewById(R.id.edit_iv)),(int) (536*ResourceHolder.scaleFactor-mBitmap.getWidth()*2), (int)(40*ResourceHolder.scaleFactor));
			((ImageView) view.findViewById(R.id.edit_iv)).setTag(new Integer(position));

			mBitmap=BitmapUtils.loadBitmap(context, "ScriptCreate/btn_delete_s.png");
			((ImageView) view.findViewById(R.id.delete_iv)).setImageBitmap(mBitmap);
			c_2.c0(((ImageView) view.findViewById(R.id.delete_iv)),(int) (556*ResourceHolder.scaleFactor-mBitmap.getWidth()*1), (int)(40*ResourceHolder.scaleFactor));
			((ImageView) view.findViewById(R.id.delete_iv)).setTag(new Integer(position));

			// The default-value button reuses the edit button's leftMargin, read back after the
			// call on edit_iv above, so this step must stay after that call.
			FrameLayout.LayoutParams param =(FrameLayout.LayoutParams)((ImageView) view.findViewById(R.id.edit_iv)).getLayoutParams();
			mBitmap=BitmapUtils.loadBitmap(context, "ScriptCreate/btn_default_param_s.png");
			((ImageView) view.findViewById(R.id.test_default_param_iv)).setImageBitmap(mBitmap);
			c_2.c0(((ImageView) view.findViewById(R.id.test_default_param_iv)),(int)param.leftMargin, (int)(100*ResourceHolder.scaleFactor));
			((ImageView) view.findViewById(R.id.test_default_param_iv)).setTag(new Integer(position));

			TextView tv = ((TextView) view.findViewById(R.id.parameter_tv));
			tv.setText(currentItem.text);
			tv = ((TextView) view.findViewById(R.id.parameter_tv));
			tv=(TextView) StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 24f, tv, 0, view, R.id.test_default_param);

			// A duration of 101 is shown as unset. The picker dialog only gives values from -100
			// to 100, so 101 cannot be chosen there.
			String effectString =  "テスト用デフォルト値：" + (currentItem.duration == 101 ? "未設定":  currentItem.duration);
			tv.setText(effectString);
			tv = ((TextView) view.findViewById(R.id.test_default_param));
			tv=(TextView) StringUtils.findScaledTextView(ResourceHolder.scaleFactor, 18f, tv, 0, view, R.id.test_default_param);

			c_2.c0(tv,(int)(10*ResourceHolder.scaleFactor), (int)(55*ResourceHolder.scaleFactor));
			final TextView parameter = (TextView) view.findViewById(R.id.parameter_tv);
			final ImageView editButton =  (ImageView)view.findViewById(R.id.edit_iv);
			editButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					final EditText editView = new EditText(ParameterListAdapter2.this.context);
					editView.setHeight(150);
					editView.setGravity(Gravity.TOP);
					editView.setInputType(InputType.TYPE_CLASS_TEXT);
					// The field is filled from sceneHelper.params at the tag's position when the
					// button is clicked, not from this row's item.
					editView.setText(activity.sceneHelper.params.get((Integer) editButton.getTag()).text);

					android.app.AlertDialog dialog =new android.app.AlertDialog.Builder(context)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle("パラメータ名を入力してください。（15文字まで）")
							.setView(editView)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									int k = activity.sceneHelper.params.get((Integer) editButton.getTag()).kind;

									int sequence = activity.sceneHelper.params.get((Integer) editButton.getTag()).sequence;
									String text = BitmapUtils.escapeDoubleColon(editView.getText().toString());
									// Only kind, sequence and the escaped text come from the old
									// instruction, and any other field gets what the constructor
									// sets. Because sequence is kept, the flagParams entry for
									// this parameter still matches after a rename.
									Instruction instruction= new Instruction(k, text, sequence);
									activity.sceneHelper.params.set((Integer) editButton.getTag(), instruction);
									notifyDataSetChanged();
								}
							})
							.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					// The soft input mode is set before show so the keyboard opens along with the
					// dialog.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					dialog.show();
					final android.app.AlertDialog finalDialog = dialog;
					editView.addTextChangedListener(new TextWatcher() {

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void afterTextChanged(Editable s) {

							// -1 is DialogInterface.BUTTON_POSITIVE. Together, the checks below
							// enable OK only for 1 to 15 characters: 16 characters disables it,
							// and so does an empty field.
							if (editView.getText().toString().equals("")) {
								finalDialog.getButton(-1).setEnabled(false);
							} else {
								finalDialog.getButton(-1).setEnabled(true);
							}
							if (editView.getText().toString().length() > 15) {
								finalDialog.getButton(-1).setEnabled(false);
							} else {
								if (editView.getText().toString().contains("\n")) {
									// setText runs this watcher again, but the new text has no
									// newlines, so the second pass does not replace anything.
									editView.setText(editView.getText().toString().replaceAll("\n", " "));
								}
								// 空のパラメータ名では確定させない
								finalDialog.getButton(-1).setEnabled(!editView.getText().toString().equals(""));
							}
						}
					});

				}
			});

			// On confirm, the kind is added to selectedIds, the sequence to removedIds, and the
			// flagParams entry is dropped. All of these look the instruction up by the tag
			// position, so they must run before params.remove shifts the list.
			final ImageView deleteImageView=(ImageView)view.findViewById(R.id.delete_iv);
			deleteImageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					ConfirmDialog dialog;

					dialog = new ConfirmDialog(activity, "", true, "パラメータを削除すると紐づく全てのスクリプトに影響が出る可能性があります。よろしいですか？");
					dialog.setCallback(new ConfirmDialog.ConfirmCallback() {

						@Override
						public void onConfirm() {

							activity.sceneHelper.selectedIds.add(activity.sceneHelper.params.get((Integer)deleteImageView.getTag()).kind);

							activity.sceneHelper.removedIds.add(activity.sceneHelper.params.get((Integer)deleteImageView.getTag()).sequence);

							activity.flagParams.remove("flag_"+activity.sceneHelper.params.get((Integer)deleteImageView.getTag()).sequence);//フラグのデフォルト値を削除
							// Removes by object, using List.remove(Object), which drops the first
							// element equal to the one at the tagged position.
							activity.sceneHelper.params.remove(activity.sceneHelper.params.get((Integer)deleteImageView.getTag()));

							notifyDataSetChanged();
						}
					});
					dialog.show();
				}
			});

			((ImageView) view.findViewById(R.id.test_default_param_iv)).setOnClickListener(new DefaultValueClickListener(this, instruction));
		}
		return view;
	}

}
