/*
 * Supplies the album pages: one zoomable PhotoView per FileMeta, loaded from its url and wired to
 * the activity's tap listener. Each page's root view serves as its page key. It is added to the
 * container in instantiateItem, matched by equality in isViewFromObject and removed in
 * destroyItem. getItem gives the activity bounds-checked access to the file behind the current
 * page.
 */
package com.dordavel.channel.plugin.android.activity.photo_album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.manager.GlideManager;
import com.dordavel.channel.plugin.android.model.entity.FileMeta;
import com.dordavel.channel.plugin.android.view.external.photoview.PhotoView;
import com.dordavel.channel.plugin.android.view.external.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

import s1.a_2;

public class PhotoAlbumPagerAdapter extends a_2 {

    private PhotoViewAttacher.OnPhotoTapListener listener;
    private List<FileMeta> fileMetas = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public PhotoAlbumPagerAdapter(Context context, PhotoViewAttacher.OnPhotoTapListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FileMeta fileMeta = fileMetas.get(position);

        // Inflated without attaching, so the view is added to the container once below and can
        // then be returned as the page key.
        View itemView = inflater.inflate(R.layout.ch_plugin_item_photo_album, container, false);

        PhotoView imageView = itemView.findViewById(R.id.ch_imagePhotoAlbumPhotoView);

        imageView.setOnPhotoTapListener(listener);

        GlideManager
            .with(context)
            .load(fileMeta.getUrl())
            .cacheOrigin()
            .into(imageView);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only a View key; null or any other object is ignored.
        if (container != null && object != null && object instanceof View) {
            container.removeView((View) object);
        }
    }

    /**
     * Returns null instead of throwing for an index outside the list, which copyLink and download
     * check for.
     */
    public FileMeta getItem(int index) {
        if (index >= 0 && index < fileMetas.size()) {
            return fileMetas.get(index);
        }
        return null;
    }

    @Override
    public int getCount() {
        return fileMetas.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v.equals(o);
    }

    // -2: no item keeps its position, so pages are always recreated
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    /**
     * Appends rather than replaces, so a second call adds to the earlier pages; later changes to
     * the caller's list do not reach the adapter.
     */
    public void setItems(List<FileMeta> fileMetas) {
        this.fileMetas.addAll(fileMetas);
    }
}
