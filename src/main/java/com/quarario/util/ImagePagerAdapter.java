/*
 * Pages through a list of picture files, one full view per page. Each page loads its file with
 * Glide and gets download and share buttons bound to that file. The inflated view is both what
 * instantiateItem adds to the pager and the key it returns, so isViewFromObject compares by
 * identity and destroyItem removes the key as a view.
 */
package com.quarario.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarario.R;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<File> filesList;

    public ImagePagerAdapter(Context context, ArrayList<File> filesList) {
        this.mContext = context;
        this.filesList = filesList;
    }

    @Override
    public int getCount() {
        return filesList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching, so the addView call below is the only attach.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_image_pager, container, false);
        ImageView ivImage = view.findViewById(R.id.ivImage);
        File file = filesList.get(position);

        RequestOptions requestOptions = new RequestOptions();
        // The same drawable stands in while the image loads and when loading fails.
        requestOptions.placeholder(R.drawable.ic_no_image_available);
        requestOptions.error(R.drawable.ic_no_image_available);
        Glide.with(mContext).load(file).apply(requestOptions).into(ivImage);

        // The lambdas capture this page's file, so each page's buttons act on its own image and
        // not on a position read later.
        view.findViewById(R.id.ivDownload).setOnClickListener(v -> Functions.downloadStatus(mContext, v, file, "image"));
        view.findViewById(R.id.ivShare).setOnClickListener(v -> Functions.shareFile(mContext, file.getAbsolutePath(), "image"));

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
