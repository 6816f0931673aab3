/*
 * Shows one home-page banner. The Banner is read from the fragment arguments under BANNER_INFO,
 * its title is put in a TextView, its image is loaded with Glide, and a click anywhere on the page
 * passes the same Banner to BannerDetailActivity. Whoever creates the fragment must put a
 * Serializable Banner in its arguments first; without arguments, getArguments() returns null and
 * onCreateView throws.
 */
package com.raltafen.yunhis_patient.fragment.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltafen.yunhis_patient.R;
import com.raltafen.yunhis_patient.activity.index.BannerDetailActivity;
import com.raltafen.yunhis_patient.bo.Banner;

/**
 * 首页轮播图的一页：图片和标题，点击打开详情
 */
public class BannerFragment extends Fragment {

    public static final String BANNER_INFO = "BANNER_INFO";

    /**
     * Kept as a field so the click listener sends the banner read in onCreateView.
     */
    Banner banner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner, container, false);
        banner = (Banner) getArguments().getSerializable(BANNER_INFO);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView bannerTitle = (TextView) view.findViewById(R.id.banner_title);
        bannerTitle.setText(banner.getTitle());
        // The bj drawable is both the placeholder and the error image, and dontAnimate skips the
        // crossfade, so the page is never left empty while loading or after a failed URL.
        Glide.with(this).load(banner.getImg()).apply(new RequestOptions()
                .placeholder(R.drawable.bj)
                .error(R.drawable.bj)
                .dontAnimate())
                .into(imageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
                intent.putExtra(BannerDetailActivity.BANNER_ITEM, banner);
                startActivity(intent);
            }
        });
        return view;
    }
}
