// Stand-in for com.syvovex.actionsheet.ActionSheet (the widget library's module; the first commit
// holds no file of it): an iOS-style menu that rises from the bottom of the screen, with one row per
// item and a cancel row. Its views are built in code.
package com.syvovex.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionSheet extends Dialog {

    /** Told which item was chosen (its index in the order added). */
    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }

    private final Context mContext;
    private final List<String> mItems = new ArrayList<String>();
    private String mCancelTitle = "取消";
    private boolean mCancelableOnTouchOutside = false;
    private MenuItemClickListener mListener;

    public ActionSheet(Context context) {
        // Full-screen and translucent: the dimmed area above the menu is this dialog's own view.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
    }

    public void addItems(String... titles) {
        if (titles == null) return;
        mItems.addAll(Arrays.asList(titles));
    }

    public void setCancelButtonTitle(String title) {
        mCancelTitle = title;
    }

    /** Whether a touch on the dimmed area above the menu closes it (without choosing). */
    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        mCancelableOnTouchOutside = cancelable;
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        mListener = listener;
    }

    public void showMenu() {
        setContentView(buildView());
        show();
    }

    private View buildView() {
        FrameLayout root = new FrameLayout(mContext);
        root.setBackgroundDrawable(new ColorDrawable(0x80000000));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelableOnTouchOutside) dismiss();
            }
        });

        LinearLayout menu = new LinearLayout(mContext);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setPadding(dp(10), 0, dp(10), dp(10));
        // Taps on the menu's gaps must not count as outside.
        menu.setClickable(true);
        for (int i = 0; i < mItems.size(); i++) {
            final int position = i;
            TextView item = row(mItems.get(i), Color.parseColor("#2DA4F0"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) mListener.onItemClick(position);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
            lp.topMargin = i == 0 ? 0 : 1;
            menu.addView(item, lp);
        }
        TextView cancel = row(mCancelTitle, Color.parseColor("#FF3B30"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        cancelLp.topMargin = dp(10);
        menu.addView(cancel, cancelLp);

        root.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private TextView row(String text, int color) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
