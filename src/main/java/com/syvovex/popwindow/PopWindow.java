/*
 * Drop-down menu popup that lists PopWindowItem entries, each row showing the item's text, an
 * optional image decoded from a file path, and the item's own click listener. The constructor
 * inflates the pop_window layout, binds the inner adapter to its list, sizes the popup to one
 * third of the screen width with wrapped height, and makes it focusable with a transparent
 * background. A touch released above the pop_layout view closes it. The adapter reads the
 * popWindowList field on each call, so its rows come from whatever list the constructor stored.
 */
package com.syvovex.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopWindow extends PopupWindow {

    private View mMenuView;
    private Activity context;
    /**
     * Replaced by the caller's list in the constructor without copying; the adapter reads this
     * field on each call.
     */
    private List<PopWindowItem> popWindowList = new ArrayList<PopWindowItem>();
    private PopWindowAdapter adapter = new PopWindowAdapter();

    @SuppressWarnings("deprecation")
    public PopWindow(Activity context, View.OnClickListener listener, List<PopWindowItem> popWindowList) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_window, null);
        ListView list = (ListView) mMenuView.findViewById(R.id.pop_list);
        // Stored before any rows are drawn, so the adapter set on the next line serves the
        // caller's items; a null list would fail once getCount runs.
        this.popWindowList = popWindowList;
        list.setAdapter(adapter);
        int screenHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(mMenuView);
        // For example, a 1080-pixel-wide screen gives a 360-pixel-wide popup.
        this.setWidth(screenWidth / 3);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimationPreview);
        // The background is fully transparent (alpha 0), so only the inflated layout's own look
        // shows.
        ColorDrawable dw = new ColorDrawable(0x00000000);// 实例化一个ColorDrawable颜色为透明
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop gives the menu body's top edge in mMenuView coordinates, the same frame
                // as event.getY, so a release above it counts as outside; with a top of 40 and y
                // of 25 the popup is dismissed.
                View pop = mMenuView.findViewById(R.id.pop_layout);
                int height = pop.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch reaching the root view is consumed, whether or not it dismisses the
                // popup.
                return true;
            }
        });
    }

    // 菜单中显示图片，文本
    class PopWindowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return popWindowList.size();
        }

        @Override
        public Object getItem(int position) {
            return popWindowList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so items are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row instead of reusing convertView, so no image from
            // another item can remain in it.
            View row = LayoutInflater.from(context).inflate(R.layout.pop_window_item, null);
            PopWindowItem item = popWindowList.get(position);
            TextView title = (TextView) row.findViewById(R.id.list_item_textview);
            title.setText(item.getText());
            // The image is set only for a non-empty path; if decodeFile cannot decode the file it
            // returns null and the image view is left blank.
            if (item.getImageSrc() != null && !item.getImageSrc().equals("")) {
                ImageView imageview = (ImageView) row.findViewById(R.id.list_item_imageview);
                Bitmap bm = BitmapFactory.decodeFile(item.getImageSrc());
                imageview.setImageBitmap(bm);
            }
            // Clicks on the row go straight to the item's own listener; nothing here dismisses the
            // popup.
            row.setOnClickListener(item.getOnClickListener());
            return row;
        }
    }
}
