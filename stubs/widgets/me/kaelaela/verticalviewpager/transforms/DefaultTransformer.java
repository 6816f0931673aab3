// Stand-in for me.kaelaela.verticalviewpager.transforms.DefaultTransformer of the VerticalViewPager
// library (not served by a registry): the page transformer that makes a ViewPager page vertically.
package me.kaelaela.verticalviewpager.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DefaultTransformer implements ViewPager.PageTransformer {

    /**
     * ViewPager lays pages out side by side; this undoes a page's horizontal offset and moves it
     * by the same fraction of the height instead, so the page at position 1 sits below the current
     * one and -1 above it.
     */
    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(page.getHeight() * position);
    }
}
