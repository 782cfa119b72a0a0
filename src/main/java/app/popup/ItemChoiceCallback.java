package app.popup;

/**
 * Passes the chosen command id and list position, together with its ItemClickListener, to
 * ScriptInsertDialog as that dialog's listener.
 */
class ItemChoiceCallback implements ScriptInsertDialog.DialogListener {
	
	int type;
	int position;
	final ItemClickListener itemClickListener;

	ItemChoiceCallback(ItemClickListener itemClickListener, int type_, int position_) {
		
		this.itemClickListener = itemClickListener;
		
		type = type_;
		
		position = position_;
	}

}
