/*
 * Full-screen image viewer that pages through an album saved earlier in PhotoAlbumStorage.
 * onCreate reads a storage id and an attachment id from the launch data, builds the page list,
 * opens the pager on the matching attachment and keeps a "current / total" label updated. It
 * returns false when either id is missing or the album yields no files. Tapping on or outside a
 * photo fades the button overlay in or out. The buttons close the screen, copy the current image's
 * url or start a download of it.
 */
package com.dordavel.channel.plugin.android.activity.photo_album;

import android.animation.Animator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.base.BaseActivity;
import com.dordavel.channel.plugin.android.activity.download.DownloadActivity;
import com.dordavel.channel.plugin.android.enumerate.Transition;
import com.dordavel.channel.plugin.android.model.entity.FileMeta;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.IntentUtils;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.UIUtils;
import com.dordavel.channel.plugin.android.view.external.photoview.PhotoViewAttacher;
import com.dordavel.channel.plugin.android.view.layout.PhotoViewPager;

import ec.g_2;

import hc.b_2;

import hc.c_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {

    /**
     * Fade length in milliseconds, passed to setDuration.
     */
    private static final int ANIMATION_DURATION = 200;
    private View layoutOverlay;
    private PhotoViewPager viewPager;
    private TextView pageInfoText;
    private ImageButton copyLinkButton;
    private ImageButton downloadButton;
    private ImageButton closeButton;

    private PhotoAlbumPagerAdapter adapter;
    /**
     * Whether the overlay is shown; it starts true and is flipped when a fade starts, not when it
     * ends.
     */
    private boolean menuVisible = true;
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        // The overlay is made visible at the start of a fade-in so the rising alpha can be seen,
        // and set to GONE only after a fade-out ends, so it no longer takes touches once
        // invisible.
        @Override
        public void onAnimationStart(Animator animator) {
            menuVisible = !menuVisible;
            if (menuVisible) {
                layoutOverlay.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            layoutOverlay.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    /**
     * Targets alpha from the state before the flip: a visible menu fades to 0 and a hidden one
     * fades to 1.
     */
    private void animateOverlay() {
        layoutOverlay
            .animate()
            .alpha(menuVisible ? 0.0F : 1.0F)
            .setDuration(ANIMATION_DURATION)
            .setListener(animatorListener)
            .start();
    }

    @Override
    @Initializer
    public boolean onCreate() {
        init(
            R.layout.ch_plugin_activity_photo_album,
            Color.BLACK,
            false
        );

        layoutOverlay = findViewById(R.id.ch_layoutPhotoAlbumImage);
        viewPager = findViewById(R.id.ch_viewPagerPhotoAlbum);
        pageInfoText = findViewById(R.id.ch_textPhotoAlbumPageInfo);
        copyLinkButton = findViewById(R.id.ch_buttonPhotoAlbumCopyLink);
        downloadButton = findViewById(R.id.ch_buttonPhotoAlbumDownload);
        closeButton = findViewById(R.id.ch_buttonPhotoAlbumClose);

        downloadButton.setOnClickListener(this);
        copyLinkButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Both ids must be present; without either, the method returns false and no pages are set
        // up.
        Integer storageId = getInteger("storageId");
        String attachmentId = getString("attachementId");

        adapter = new PhotoAlbumPagerAdapter(this, this);
        if (storageId != null && attachmentId != null) {
            // Keep the non-null files of the stored album as file metas
            g_2 stream = g_2.h(PhotoAlbumStorage.getInstance().get(storageId));
            Iterator<File> validFiles = new b_2<>(stream.v, PhotoAlbumActivity::isValidFile);
            Iterator<FileMeta> iterator = new c_2<>(validFiles, PhotoAlbumActivity::toFileMeta);
            List<FileMeta> fileMetas = new ArrayList<>();
            while (iterator.hasNext()) {
                fileMetas.add(iterator.next());
            }

            if (fileMetas.size() > 0) {
                // Opens on the file whose id matches attachmentId, or on the first file when none
                // match.
                int initIndex = findInitIndex(fileMetas, attachmentId);

                // Items go in before the adapter is attached and the current item is set last, so
                // the pager has pages to move to.
                adapter.setItems(fileMetas);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(initIndex);
                viewPager.addOnPageChangeListener(new s1.b_2.n_2() {
                    public boolean firstEvent = true;

                    @Override
                    public void a(int position, float positionOffset, int positionOffsetPixels) {
                        if (firstEvent && positionOffset == 0.0F && positionOffsetPixels == 0) {
                            firstEvent = false;
                        }

                        if (adapter != null) {
                            // Shows a 1-based position, for example "3 / 7" on the third of seven
                            // pages.
                            pageInfoText.setText((position + 1) + " / " + adapter.getCount());
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        animateOverlay();
    }

    @Override
    public void onOutsidePhotoTap() {
        animateOverlay();
    }

    private static boolean isValidFile(File file) {
        return file != null;
    }

    /**
     * No conversion is needed: the File is returned as the FileMeta it already is.
     */
    private static FileMeta toFileMeta(File attachmentFile) {
        return attachmentFile;
    }

    /**
     * Linear scan returning the first index whose id equals id, or 0 when none does, so an unknown
     * attachment opens the first page.
     */
    public int findInitIndex(List<FileMeta> fileMetas, String id) {
        for (int i = 0; i < fileMetas.size(); i++) {
            if (fileMetas.get(i).getId().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    private void copyLink() {
        // getItem returns null for an index out of range, in which case nothing happens.
        FileMeta fileMeta = adapter.getItem(viewPager.getCurrentItem());

        if (fileMeta != null) {
            // Any exception while reaching the clipboard or copying shows a failure toast instead
            // of the success one.
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", fileMeta.getUrl());

                clipboard.setPrimaryClip(clip);
                UIUtils.showToast(this, ResUtils.getString(this, "ch.photo.url_copied_to_clipboard"));
            } catch (Exception e) {
                UIUtils.showToast(this, ResUtils.getString(this, "ch.photo.read_file_info_failed"));
            }
        }
    }

    private void download() {
        FileMeta fileMeta = adapter.getItem(viewPager.getCurrentItem());

        if (fileMeta != null) {
            // Hands the current image's url and name to DownloadActivity, marked as an image, with
            // no transition animation.
            IntentUtils
                .setNextActivity(this, DownloadActivity.class)
                .putExtra("url", fileMeta.getUrl())
                .putExtra("filename", fileMeta.getName())
                .putExtra("EXTRA_TYPE", "image")
                .setTransition(Transition.NONE)
                .startActivity();
        }
    }

    @Override
    public void onClick(View v) {
        // Each id is tested separately; a given button matches only one of them.
        final int id = v.getId();

        if (id == R.id.ch_buttonPhotoAlbumClose) {
            finish();
        }
        if (id == R.id.ch_buttonPhotoAlbumCopyLink) {
            copyLink();
        }
        if (id == R.id.ch_buttonPhotoAlbumDownload) {
            download();
        }
    }

}
