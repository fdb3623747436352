/*
 * Shows the gallery thumbnails in a grid. onCreate styles the toolbar from the ImageGallery colour
 * settings and fills a RecyclerView with one Item per thumbnail, using the configured span count
 * and spacing. Tapping a cell opens the full-screen screen for a result, and a returned removed
 * position is taken out of the adapter. onRemovePhoto rebuilds the grid from the gallery arrays.
 */
package com.privovia.library;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ImageGalleryActivity extends AppCompatActivity implements OnRemovePhotoListener {

    private RecyclerViewGalleryAdapter adapter;

    /**
     * addedBy is read at the same index as each thumbnail, so when it is not null it must be at
     * least as long as the thumbnails array. Each call builds a new adapter and sets it on the
     * view.
     */
    private void populateGrid(String[] thumbnailsArray, String[] addedByArray) {
        Item[] items = new Item[thumbnailsArray.length];
        for (int i = 0; i < thumbnailsArray.length; i++) {
            items[i] = new Item(thumbnailsArray[i], addedByArray == null ? null : addedByArray[i]);
        }
        // Initialize Gallery
        final ImageGallery gallery = ImageGallery.with(this);
        // Grid view
        RecyclerView rvImages = (RecyclerView) findViewById(R.id.rv_images);
        rvImages.setLayoutManager(new GridLayoutManager(this, gallery.getSpanCount()));
        // Define image spacing from layout
        rvImages.addItemDecoration(new GridItemDecoration(gallery.getSpanCount(), gallery.getCellSpacing(), false));
        // Custom adapter & listener
        adapter = new RecyclerViewGalleryAdapter(this, items);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // on item clicked
                Intent in = new Intent(ImageGalleryActivity.this, FullScreenImageActivity.class);
                in.putExtra(ImageGalleryConstants.KEY_BUNDLE_IMAGE_POSITION, position);
                // The request code lets onActivityResult tell this result apart from others.
                startActivityForResult(in, ImageGallery.RC_FULL_IMAGE_ACTVITIY);
            }
        });
        rvImages.setAdapter(adapter);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.gallery));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, ImageGallery.with(this).getColorResToolbarTitle()));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, ImageGallery.with(this).getColorResToolbarBg()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The icon is set before the tint below, because getNavigationIcon returns null until an
        // icon has been set.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        if (toolbar.getNavigationIcon() != null)
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ImageGallery.with(this).getColorResToolbarNavigationIcon()), PorterDuff.Mode.SRC_ATOP);
    }

    private void setViews() {
        // With no thumbnails configured, the grid stays empty.
        if (ImageGallery.with(this) == null || ImageGallery.with(this).getImagesThumbsArray() == null) return;
        populateGrid(ImageGallery.with(this).getImagesThumbsArray(),
                ImageGallery.with(this).getAddedByArray());
    }

    private void loadDeletedPhotoFromDetailsScreen(Intent data) {
        // Only results that carry the removed-position extra change the grid; the adapter drops
        // that one cell rather than rebuilding from the gallery arrays.
        if (data.hasExtra(ImageGallery.KEY_REMOVED_POSITION) && data.getExtras() != null) {
            int removedPhotoPosition = data.getExtras().getInt(ImageGallery.KEY_REMOVED_POSITION);
            adapter.removeAt(removedPhotoPosition);
        }
    }

     // METHODS
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ImageGallery.RC_FULL_IMAGE_ACTVITIY:
                // Any other result code, such as a cancelled screen, leaves the grid as it is.
                if (resultCode == RESULT_OK)
                    loadDeletedPhotoFromDetailsScreen(data);
                break;
            default:
                break;
        }
    }

    // LOGIC
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        setToolbar();
        setViews();
    }

    @Override
    public void onRemovePhoto(int position, String thumbURL, Object tag) {
        // finish() does not end this method, so the grid is still rebuilt from the current arrays
        // before the activity closes.
        if(ImageGallery.with(this).getImagesArray().length == 0)
            finish();
        populateGrid(ImageGallery.with(this).getImagesThumbsArray(),
                ImageGallery.with(this).getAddedByArray());
    }
}
