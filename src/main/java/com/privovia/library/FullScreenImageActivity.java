/*
 * Shows the gallery images full screen in a swipeable pager, with a counter, caption, added-by
 * text, spam marker and a toolbar menu for reporting or removing the current photo. All image data
 * comes from the arrays that ImageGallery.with(this) returns, while the starting index and title
 * come from the launching Intent. Each pager scroll calls updateUI, which builds the pager once
 * and refreshes the overlay and menu items for that position. Menu actions check connectivity,
 * confirm in a dialog and pass the choice to ImageGallery, and String events received between
 * onStart and onStop update the spam array or remove a page.
 */
package com.privovia.library;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import lordario.utils.StringUtils;

public class FullScreenImageActivity extends AppCompatActivity {
    private ImageFragmentStatePagerAdapter mAdapter;
    private Toolbar toolbar;
    private ViewPager viewPager;
    /**
     * Index of the image to open first, read from the bundle_image_index extra; it also picks the
     * spam status when the menu is built.
     */
    public int mPositionToBeLoaded;
    /**
     * Last position reported by the pager's scroll callback; updateToolbarForMenuItems reads it to
     * choose the tag, and it stays 0 until the first scroll event.
     */
    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_full_screen_image_main);
        // Without the bundle_image_index extra neither the toolbar nor the pager is set up.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("bundle_image_index")) {
            //Main Pager's page that is clicked in the Previous screen
            mPositionToBeLoaded = getIntent().getExtras().getInt("bundle_image_index");
            // The toolbar must be assigned before updateUI, because updateUI reaches
            // updateToolbarForMenuItems, which reads the toolbar field.
            setToolbar(getIntent().getExtras().getString("bundle_preview_screen_title"));
            updateUI(mPositionToBeLoaded);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is shown when the user ID is not a valid string, or when there are neither spam
        // statuses nor tags, since the two menu items depend on these.
        if (!StringUtils.isValidString(ImageGallery.with(this).getUserId()) || (ImageGallery.with(this).getPhotoSpammedStatusesArray() == null && ImageGallery.with(this).getTagsArray() == null)) {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_photo, menu);
        //Update the menu item on the toolbar:
        if (ImageGallery.with(this).getPhotoSpammedStatusesArray() != null) {
            if (ImageGallery.with(this).getPhotoSpammedStatusesArray() != null && mPositionToBeLoaded < ImageGallery.with(this).getPhotoSpammedStatusesArray().length) {
                // The negated status is passed, so the inappropriate item is visible only when the
                // stored status at this index is false.
                boolean isSpammed = !ImageGallery.with(this).getPhotoSpammedStatusesArray()[mPositionToBeLoaded];
                updateToolbarForMenuItems(isSpammed);
            } else {
                updateToolbarForMenuItems(false);
            }
        } else {
            updateToolbarForMenuItems(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both handled items return true to consume the event; any other item goes to the
        // superclass.
        if (id == R.id.mi_inappropriate) {
            onInAppropriatePhotoMenuClicked();
            return true;
        } else if (id == R.id.mi_remove) {
            onRemovePhotoMenuClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onInAppropriatePhotoMenuClicked() {
        // Passing true makes ConnectionUtils show its no-internet toast when offline, and then no
        // dialog opens.
        if (ConnectionUtils.isInternetConnectionAvailable(this, true)) {
            showInAppropriatePhotoMenuDialog();
        }
    }

    private void onRemovePhotoMenuClicked() {
        if (ConnectionUtils.isInternetConnectionAvailable(this, true)) {
            showRemovePhotoMenuDialog();
        }
    }

///////////////////////////////   Utilities  ///////////////////////////////////////////////

    private void setToolbar(String titleString) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A missing or invalid title falls back to the preview string.
        if (StringUtils.isValidString(titleString)) {
            toolbar.setTitle(titleString);
        } else {
            toolbar.setTitle(getString(R.string.preview));
        }
        // Title and background colours are resource ids supplied by ImageGallery and resolved here
        // through ContextCompat.
        toolbar.setTitleTextColor(ContextCompat.getColor(this, ImageGallery.with(this).getColorResToolbarTitle()));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, ImageGallery.with(this).getColorResToolbarBg()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenImageActivity.this.onBackPressed();
            }
        });
        // The icon is set before the tint step below, which reads getNavigationIcon and skips
        // tinting when no icon exists.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        if (toolbar != null && toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ImageGallery.with(this).getColorResToolbarNavigationIcon()), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void populatePager(int pagerClicked, String[] dataList) {
        viewPager = findViewById(R.id.vp_images);
        if (viewPager == null) {
            return;
        }
        // Updates run on every onPageScrolled callback, whose position is the leftmost visible
        // page, while onPageSelected is left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPosition = position;
                updateUI(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mAdapter = new ImageFragmentStatePagerAdapter(getSupportFragmentManager(), dataList);
        viewPager.setAdapter(mAdapter);
        // Opens on the clicked page with a smooth scroll; the limit keeps up to five pages on each
        // side of the current one alive.
        viewPager.setCurrentItem(pagerClicked, true);
        viewPager.setOffscreenPageLimit(5);
    }

    private void updateUI(int position) {
        // Negative positions and positions above the image count are ignored.
        if (position < 0 || position > ImageGallery.with(this).getImagesArray().length) {
            return;
        }
        // Added-by text and caption start hidden and are shown again below only when there is data
        // for this position.
        findViewById(R.id.tv_added_by).setVisibility(View.GONE);
        TextView tvCaption=(TextView)findViewById(R.id.tv_caption);
        tvCaption.setVisibility(View.GONE);
        Boolean[] spammedStatuses = ImageGallery.with(this).getPhotoSpammedStatusesArray();
        if (spammedStatuses != null && position < spammedStatuses.length) {
            boolean isSpammed = !spammedStatuses[position];
            updateToolbarForMenuItems(isSpammed);
        }
        String[] dataList = ImageGallery.with(this).getImagesArray();
        // The pager is built only on the first call, while mAdapter is still null; later calls
        // only refresh the counter.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("bundle_image_index") && ImageGallery.with(this) != null && dataList != null) {
            if (mAdapter == null) {
                populatePager(position, dataList);
            }
            updateCounter(position, dataList);
        }
        // The caption shows only when the captions array holds a valid string at this index.
        if (ImageGallery.with(this).getCaptionsArray() != null && ImageGallery.with(this).getCaptionsArray().length > 0 && position < ImageGallery.with(this).getCaptionsArray().length && StringUtils.isValidString(ImageGallery.with(this).getCaptionsArray()[position])) {
            tvCaption.setVisibility(View.VISIBLE);
            tvCaption.setText(ImageGallery.with(this).getCaptionsArray()[position]);
        } else {
            tvCaption.setVisibility(View.GONE);
        }

        // There are three layouts. With added-by data, the shadow shows the text and a spam icon
        // that follows the status. With only spam statuses, it shows just the icon. With neither,
        // the shadow is hidden and the inappropriate item is hidden too.
        if (ImageGallery.with(this).getAddedByArray() != null && ImageGallery.with(this).getAddedByArray().length > 0) {
            findViewById(R.id.rl_addedby_spam_shadow).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_photo_spammed).setVisibility(View.GONE);
            findViewById(R.id.tv_added_by).setVisibility(View.VISIBLE);
            String addedByString = "";
            // Example: an entry "x" gives the added_by string followed by "x"; an invalid entry
            // leaves the text empty.
            if (StringUtils.isValidString(ImageGallery.with(this).getAddedByArray()[position])) {
                addedByString = getString(R.string.added_by) + ImageGallery.with(this).getAddedByArray()[position];
            }
            TextView tvAddedBy = findViewById(R.id.tv_added_by);
            tvAddedBy.setText(addedByString);
            //Show only if spammed
            if (ImageGallery.with(this).getPhotoSpammedStatusesArray() != null && ImageGallery.with(this).getPhotoSpammedStatusesArray().length > position) {
                boolean isPhotoSpammed = ImageGallery.with(this).getPhotoSpammedStatusesArray()[position];
                findViewById(R.id.iv_photo_spammed).setVisibility(isPhotoSpammed ? View.VISIBLE : View.GONE);
            }
        } else if (ImageGallery.with(this).getPhotoSpammedStatusesArray() != null && ImageGallery.with(this).getPhotoSpammedStatusesArray().length > position) {
            findViewById(R.id.rl_addedby_spam_shadow).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_added_by).setVisibility(View.GONE);
            boolean isPhotoSpammed = ImageGallery.with(this).getPhotoSpammedStatusesArray()[position];
            findViewById(R.id.iv_photo_spammed).setVisibility(isPhotoSpammed ? View.VISIBLE : View.GONE);
        } else {
            findViewById(R.id.rl_addedby_spam_shadow).setVisibility(View.GONE);
            updateToolbarForMenuItems(false);
        }
    }

    /**
     * The argument only drives the inappropriate item. The remove item is decided by the tag at
     * mPosition, and it is left as it is when there are no tags, because the method returns first.
     */
    private void updateToolbarForMenuItems(boolean isSpammed) {
        if (toolbar.getMenu() != null) {
            MenuItem inAppropriateMenuItem = toolbar.getMenu().findItem(R.id.mi_inappropriate);
            if (inAppropriateMenuItem != null) {
                inAppropriateMenuItem.setVisible(isSpammed);
            }
            MenuItem removeMenuItem = toolbar.getMenu().findItem(R.id.mi_remove);
            //Show only if the logged in user's id is equal to the photo's owner
            if (ImageGallery.with(this).getTagsArray() == null) {
                return;
            }
            // The first "|"-separated field of the tag is compared with the user ID, ignoring
            // case: tag "42|a" with user ID "42" makes the remove item visible.
            String[] tagArray = ((String) ImageGallery.with(this).getTagsArray()[mPosition]).split("\\|");
            boolean isPhotoOfLoggedInUser = false;
            String loggedInUserId = ImageGallery.with(this).getUserId();
            if (tagArray[0].equalsIgnoreCase(loggedInUserId)) {
                isPhotoOfLoggedInUser = true;
            }
            if (removeMenuItem != null) {
                removeMenuItem.setVisible(isPhotoOfLoggedInUser);
            }
        }
    }

    private void showInAppropriatePhotoMenuDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.str_report_photo));
        alertDialogBuilder.setMessage(getString(R.string.str_alert_report_photo_as_inappropriate));
        alertDialogBuilder.setCancelable(true);

        // The negative button only closes the dialog, and nothing is reported.
        alertDialogBuilder.setNegativeButton(getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setPositiveButton(getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The report goes to ImageGallery with the pager's current item, not mPosition;
                // this screen redraws the spam state when a "position|status" event reaches
                // onMessageEvent.
                ImageGallery.with(FullScreenImageActivity.this).onInAppropriatePhoto(FullScreenImageActivity.this.viewPager.getCurrentItem());
            }
        });
        alertDialogBuilder.create().show();
    }

    private void showRemovePhotoMenuDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.remove_photo));
        alertDialogBuilder.setMessage(getString(R.string.str_alert_remove_photo));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton(getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                // The result is set before finish, so the launching screen receives RESULT_OK with
                // key_removed_position.
                intent.putExtra("key_removed_position", FullScreenImageActivity.this.viewPager.getCurrentItem());
                FullScreenImageActivity.this.setResult(RESULT_OK, intent);
                int imagePosition = FullScreenImageActivity.this.viewPager.getCurrentItem();
                // The tag at the current item is passed to ImageGallery together with its index,
                // and then the screen closes.
                Object currentPhotoTag = ImageGallery.with(FullScreenImageActivity.this).getTagsArray()[imagePosition];
                ImageGallery.with(FullScreenImageActivity.this).onRemovePhoto(imagePosition, currentPhotoTag);
                FullScreenImageActivity.this.finish();
            }
        });
        alertDialogBuilder.create().show();
    }

    private void updateCounter(int position, String[] images) {
        TextView tvCounter = findViewById(R.id.tv_counter);
        if (images.length > 0) {
            // Positions are zero-based, so position 2 of 10 images reads "3 of 10".
            tvCounter.setText((position + 1) + " of " + images.length);
            tvCounter.setVisibility(View.VISIBLE);
        } else {
            tvCounter.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the new status into the array returned by getPhotoSpammedStatusesArray, then
     * refreshes the adapter and redraws the pager; position must lie within that array.
     */
    private void reloadPagerForSpamUpdate(int position, boolean isSpammed) {
        Boolean[] spammedArray = ImageGallery.with(this).getPhotoSpammedStatusesArray();
        spammedArray[position] = isSpammed;
        mAdapter.notifyDataSetChanged();
        viewPager.invalidate();
    }

    /**
     * The gallery arrays are trimmed first and the matching adapter page after, so both stay
     * aligned index for index.
     */
    private void reloadPagerForRemovePhoto(int position) {
        ImageGallery.with(this).removeItemAtPositionFromArrays(position);
        mAdapter.removePage(position);
        mAdapter.notifyDataSetChanged();
        viewPager.invalidate();
    }

///////////////////////////////   Event Bus  ///////////////////////////////////////////////

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the time the
        // activity is started; each register call is paired with an unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode delivers each String on the main thread, which the pager and view updates need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String result) {
        // "position|spammed" updates the spam status, a lone "position" removes the photo
        String[] resultArray = result.split("\\|");
        // Example: "4|true" sets the status at index 4 to true, and "4" removes the photo at index
        // 4; a non-numeric position throws NumberFormatException.
        if (resultArray.length > 1) {
            reloadPagerForSpamUpdate(Integer.parseInt(resultArray[0]), Boolean.parseBoolean(resultArray[1]));
        } else {
            reloadPagerForRemovePhoto(Integer.parseInt(resultArray[0]));
        }
    }
}
