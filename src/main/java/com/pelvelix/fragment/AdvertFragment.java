/*
 * Shows one banner image taken from the fragment arguments: a remote image loaded and scaled with
 * Picasso when an image_url is given, otherwise a local drawable. A tap opens the stored link with
 * an ACTION_VIEW intent, and does nothing when there is no link.
 */
package com.pelvelix.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvelix.dddd.R;
import com.squareup.picasso.Picasso;

/**
 * One banner page: a remote ad image that opens its link when tapped, or the bundled banner.
 */
public class AdvertFragment extends Fragment implements View.OnClickListener {

    private String linkUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_advert, container, false);
        Bundle bundle = getArguments();
        // Arguments must be set before the view is created; getArguments returns null otherwise.
        String imageUrl = bundle.getString("image_url");
        linkUrl = bundle.getString("image_linkurl");
        int width = bundle.getInt("width");
        int height = bundle.getInt("height");

        ImageView imageView = (ImageView) rootView.findViewById(R.id.advert_img);
        if (!TextUtils.isEmpty(imageUrl)) {
            // The bundled banner serves both as placeholder while loading and as image on failure,
            // and resize scales the download to the width and height from the arguments.
            Picasso.with(getActivity()).load(imageUrl).placeholder(R.drawable.banner).error(R.drawable.banner)
                    .resize(width, height).into(imageView);
        } else {
            // Without a url, image_id picks the local drawable, with the bundled banner as
            // default.
            imageView.setImageResource(bundle.getInt("image_id", R.drawable.banner));
        }
        imageView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // linkUrl is set in onCreateView; a missing or empty link makes the tap do nothing.
        if (!TextUtils.isEmpty(linkUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
            startActivity(intent);
        }
    }
}
