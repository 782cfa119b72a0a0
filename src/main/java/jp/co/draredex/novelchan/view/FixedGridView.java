/*
 * Builds a grid of image buttons from an array of action names. Each recognised name picks a
 * bitmap and a click handler that casts the action host to NovelDetailActivity and calls one of
 * its methods. Buttons get ids of 101010 plus their index and are placed with RelativeLayout rules
 * that point at those ids. columnCount and dimmed are read only while addButtons runs, so they
 * must be set before it. actionHost is read at click time.
 */
package jp.co.draredex.novelchan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.draredex.novelchan.activity.NovelDetailActivity;
import jp.co.draredex.novelchan.util.BitmapUtils;

public class FixedGridView extends RelativeLayout {

    /**
     * Marker interface with no methods. Every handler casts the host to NovelDetailActivity, so
     * any other implementation throws ClassCastException when a button is clicked.
     */
    public interface ActionHost {
    }
    /**
     * Buttons per row, used as a divisor in addButtons. A value of 0 throws ArithmeticException
     * once a second button is placed.
     */
    private int columnCount = 5;
    private ActionHost actionHost;
    /**
     * Read only when a "rate" button is built. Calling setDimmed after addButtons changes nothing
     * until the next addButtons call.
     */
    private boolean dimmed;

    public FixedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnCount(int count) {
        this.columnCount = count;
    }

    public void setDimmed(boolean flg) {
        dimmed = flg;
    }

    public void addButtons(String[] buttonNames) {
        // A redraw replaces the buttons of the previous state.
        removeAllViews();
        // A null array throws NullPointerException. An empty array leaves the view empty after the
        // clear above.
        int size = buttonNames.length;
        for (int i = 0; i < size; i++) {
            String name = buttonNames[i];
            ImageView button = new ImageView(getContext());
            // Ids depend only on the index, so every redraw reuses the same ids. The placement
            // rules below find neighbours by these numbers.
            int id = 101010 + i;
            button.setId(id);
            // An unrecognised name keeps a null bitmap and gets no listener, but the button is
            // still added and takes up a grid cell.
            Bitmap bitmap = null;
            // A null element throws NullPointerException here.
            if (name.equals("dl")) {
                bitmap = BitmapUtils.loadBitmap(getContext(), "DlNovelDetail/btn_dl.png");
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionHost != null) {
                            ((NovelDetailActivity) actionHost).refreshNovelInfo();
                        }
                    }
                });
            } else if (name.equals("comment")) {
                bitmap = BitmapUtils.loadBitmap(getContext(), "DlNovelDetail/btn_write_comment.png");
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionHost != null) {
                            ((NovelDetailActivity) actionHost).showCommentList();
                        }
                    }
                });

            } else if (name.equals("help")) {
                bitmap = BitmapUtils.loadBitmap(getContext(), "DlNovelDetail/btn_novel_help.png");
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionHost != null) {
                            ((NovelDetailActivity) actionHost).openWebPage("4");
                        }
                    }
                });

            } else if (name.equals("browser")) {
                bitmap = BitmapUtils.loadBitmap(getContext(), "DlNovelDetail/btn_browser_link.png");
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionHost != null) {
                            ((NovelDetailActivity) actionHost).playInBrowser();
                        }
                    }
                });

            } else if (name.equals("start")) {
                bitmap = BitmapUtils.loadBitmap(getContext(), "DlNovelDetail/btn_game_start.png");
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionHost != null) {
                            ((NovelDetailActivity) actionHost).openNovelFromWeb();
                        }
                    }
                });

            } else if (name.equals("continue")) {
                bitmap = BitmapUtils.loadBitmap(getContext(), "DlNovelDetail/btn_game_load.png");
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionHost != null) {
                            ((NovelDetailActivity) actionHost).showSaveSlotDialog();
                        }
                    }
                });

            } else if (name.equals("rate")) {
                bitmap = BitmapUtils.loadBitmap(getContext(), "DlNovelDetail/btn_send_rating.png");
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionHost != null) {
                            ((NovelDetailActivity) actionHost).sendGoodRating();
                        }
                    }
                });
                // A dimmed rate button is drawn under a translucent black filter (alpha 0x5F of
                // 0xFF, about 37%). It keeps its click handler.
                if(dimmed) {
                    button.setColorFilter(Color.argb(0x5F, 0x00, 0x00, 0x00));
                }

            } else if (name.equals("share")) {
                bitmap = BitmapUtils.loadBitmap(getContext(), "DlNovelDetail/btn_share.png");
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionHost != null) {
                            ((NovelDetailActivity) actionHost).showShareDialog();
                        }
                    }
                });

            } else if (name.equals("support")) {
                bitmap = BitmapUtils.loadBitmap(getContext(), "DlNovelDetail/btn_ad_novel.png");
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionHost != null) {
                            ((NovelDetailActivity) actionHost).showSupportDialog();
                        }
                    }
                });

            }
            button.setImageBitmap(bitmap);
            addView(button);
            // addView without params gives the child RelativeLayout.LayoutParams, so this cast
            // holds. Rules added after addView still apply because this is the same params object
            // the next layout pass reads.
            LayoutParams params = (LayoutParams) button.getLayoutParams();
            // Index 0 gets no rules and sits at the top-left corner.
            if (i > 0) {
                // A row's first button goes below the previous row's first button, others to the right of their neighbour
                if (i % columnCount == 0) {
                    // With columnCount 5 and i = 10 (row 2), the target is 101010 + (2 - 1) * 5 =
                    // 101015, the first button of row 1.
                    int targetId = 101010 + ((i / columnCount) - 1) * columnCount;
                    params.addRule(RelativeLayout.BELOW, targetId);
                    // A 10dp gap converted to pixels. At density 2.0 this is 20px.
                    params.topMargin = (int) (10 * getResources().getDisplayMetrics().density);
                } else {
                    // With 5 columns, i = 7 is top-aligned with and placed right of id 101016, the
                    // button at index 6.
                    int targetId = 101010 + (i - 1);
                    params.addRule(RelativeLayout.ALIGN_TOP, targetId);
                    params.addRule(RelativeLayout.RIGHT_OF, targetId);
                    params.leftMargin = (int) (10 * getResources().getDisplayMetrics().density);
                }
            }
            
        }
    }

    /**
     * The host is read on each click, so it can be set before or after addButtons. While it is
     * null, the buttons do nothing.
     */
    public void setActionHost(ActionHost actionHost) {
        this.actionHost = actionHost;
    }
}
