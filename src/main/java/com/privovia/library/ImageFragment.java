/*
 * Shows one gallery image full screen inside a pager page and tints the page background from the
 * image's colours. onViewCreated finds the spinner, the zoomable image view and the root layout,
 * and tints the spinner with the gallery's configured colour. It then reads the page index from
 * the fragment arguments and looks up the image path in the shared ImageGallery images array.
 * loadFullScreenImage fetches that path with Picasso; on success a Palette is built from the
 * loaded bitmap, getBackgroundColor picks one swatch colour, and applyPalette sets it on the root
 * layout. Without the index argument that newInstance sets, no image is loaded.
 */
package com.privovia.library;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import lordario.utils.StringUtils;

public class ImageFragment extends Fragment {
    // FIELDS
    private final int paletteColorType = PaletteType.DARK_MUTED.ordinal();

    // METHODS
    private void applyPalette(Palette palette, RelativeLayout rlRootFullScreenImageLayout) {
        // getBackgroundColor returns -1 when the palette gave no usable swatch, and the layout
        // then keeps its current background.
        int bgColor = getBackgroundColor(palette);
        if (bgColor != -1)
            rlRootFullScreenImageLayout.setBackgroundColor(bgColor);
    }

    /**
     * Shows the spinner, then loads web URLs scaled to fit a viewSize-by-viewSize box while
     * keeping the aspect ratio. For example, viewSize 1080 and a 4000x3000 image gives 1080x810. A
     * path that is not a web URL only clears the image and hides the spinner.
     */
    private void loadFullScreenImage(final ProgressBar pbFullScreenImage, final ZoomageView zvImage, String imagePath,
                                     int viewSize, final RelativeLayout rlRootFullScreenImageLayout) {
        pbFullScreenImage.setVisibility(View.VISIBLE);
        if (StringUtils.isValidWebURL(imagePath)) {
            // Picasso loads asynchronously into the view, and the callback runs once the load has
            // finished or failed, so the spinner stays visible until then.
            Picasso.with(zvImage.getContext()).load(imagePath).resize(viewSize, viewSize).
                    centerInside().into(zvImage, new Callback() {

                @Override
                public void onSuccess() {
                    // The drawable is read only after success, when Picasso has put the loaded
                    // bitmap into the view; Palette extracts the colours asynchronously and calls
                    // onGenerated when it is done.
                    pbFullScreenImage.setVisibility(View.GONE);
                    Palette.from(((BitmapDrawable) zvImage.getDrawable()).getBitmap()).generate(new Palette.PaletteAsyncListener() {
                        public void onGenerated(Palette palette) {
                            applyPalette(palette, rlRootFullScreenImageLayout);
                        }
                    });
                }

                @Override
                public void onError() {
                    // On a failed load only the spinner is hidden, and the background is not
                    // changed.
                    pbFullScreenImage.setVisibility(View.GONE);
                }
            });
        } else {
            zvImage.setImageDrawable(null);
            pbFullScreenImage.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the palette to one background colour. Each swatch is read with a default of 0, so 0
     * means that swatch is missing. The branch for paletteColorType tries its own swatch first,
     * then the rest of its family, then the other family in a fixed order, and keeps -1 if all six
     * are 0.
     */
    private int getBackgroundColor(Palette palette) {
        int bgColor = -1;
        int vibrantColor = palette.getVibrantColor(0);
        int lightVibrantColor = palette.getLightVibrantColor(0);
        int darkVibrantColor = palette.getDarkVibrantColor(0);
        int mutedColor = palette.getMutedColor(0);
        int lightMutedColor = palette.getLightMutedColor(0);
        int darkMutedColor = palette.getDarkMutedColor(0);
        if (paletteColorType == PaletteType.VIBRANT.ordinal()) {         // If preference is Vibrant
            if (vibrantColor != 0) {           //----- Vibrant Swatches
                bgColor = vibrantColor;
            } else if (lightVibrantColor != 0) {
                bgColor = lightVibrantColor;
            } else if (darkVibrantColor != 0) {
                bgColor = darkVibrantColor;
            } else if (mutedColor != 0) {      //----- Muted Swatches
                bgColor = mutedColor;
            } else if (lightMutedColor != 0) {
                bgColor = lightMutedColor;
            } else if (darkMutedColor != 0) {
                bgColor = darkMutedColor;
            }
        } else if (paletteColorType == PaletteType.LIGHT_VIBRANT.ordinal()) {       // If preference is Light Vibrant
            if (lightVibrantColor != 0) {     //----- Light Vibrant Swatches
                bgColor = lightVibrantColor;
            } else if (vibrantColor != 0) {
                bgColor = vibrantColor;
            } else if (darkVibrantColor != 0) {
                bgColor = darkVibrantColor;
            } else if (mutedColor != 0) {      //----- Muted Swatches
                bgColor = mutedColor;
            } else if (lightMutedColor != 0) {
                bgColor = lightMutedColor;
            } else if (darkMutedColor != 0) {
                bgColor = darkMutedColor;
            }
        } else if (paletteColorType == PaletteType.DARK_VIBRANT.ordinal()) {        // If preference is Dark Vibrant
            if (darkVibrantColor != 0) {      //----- Dark Vibrant Swatches
                bgColor = darkVibrantColor;
            } else if (vibrantColor != 0) {     //----- Vibrant Swatches
                bgColor = vibrantColor;
            } else if (lightVibrantColor != 0) {
                bgColor = lightVibrantColor;
            } else if (mutedColor != 0) {      //----- Muted Swatches
                bgColor = mutedColor;
            } else if (lightMutedColor != 0) {
                bgColor = lightMutedColor;
            } else if (darkMutedColor != 0) {
                bgColor = darkMutedColor;
            }
        } else if (paletteColorType == PaletteType.MUTED.ordinal()) {            // If preference is Muted
            if (mutedColor != 0) {             //----- Muted Swatches
                bgColor = mutedColor;
            } else if (lightMutedColor != 0) {
                bgColor = lightMutedColor;
            } else if (darkMutedColor != 0) {
                bgColor = darkMutedColor;
            } else if (vibrantColor != 0) {     //----- Vibrant Swatches
                bgColor = vibrantColor;
            } else if (lightVibrantColor != 0) {
                bgColor = lightVibrantColor;
            } else if (darkVibrantColor != 0) {
                bgColor = darkVibrantColor;
            }
        } else if (paletteColorType == PaletteType.LIGHT_MUTED.ordinal()) {           // If preference is Light Muted
            if (lightMutedColor != 0) {       //----- Light Muted Swatches
                bgColor = lightMutedColor;
            } else if (mutedColor != 0) {       //----- Muted Swatches
                bgColor = mutedColor;
            } else if (darkMutedColor != 0) {
                bgColor = darkMutedColor;
            } else if (vibrantColor != 0) {     //----- Vibrant Swatches
                bgColor = vibrantColor;
            } else if (lightVibrantColor != 0) {
                bgColor = lightVibrantColor;
            } else if (darkVibrantColor != 0) {
                bgColor = darkVibrantColor;
            }
        } else if (paletteColorType == PaletteType.DARK_MUTED.ordinal()) {            // If preference is Dark muted
            if (darkMutedColor != 0) {         //----- Dark Muted Swatches
                bgColor = darkMutedColor;
            } else if (mutedColor != 0) {       //----- Muted Swatches
                bgColor = mutedColor;
            } else if (lightMutedColor != 0) {
                bgColor = lightMutedColor;
            } else if (vibrantColor != 0) {     //----- Vibrant Swatches
                bgColor = vibrantColor;
            } else if (lightVibrantColor != 0) {
                bgColor = lightVibrantColor;
            } else if (darkVibrantColor != 0) {
                bgColor = darkVibrantColor;
            }
        }
        // -1 is the "no swatch" marker that applyPalette checks for.
        return bgColor;
    }

    /**
     * Stores the page index in the arguments Bundle, which the framework keeps when it recreates
     * the fragment, so onViewCreated can still read it after a configuration change.
     */
    public static Fragment newInstance(int position) {
        Fragment fragmentFirst = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt(ImageGalleryConstants.KEY_BUNDLE_IMAGE_POSITION, position);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    // LOGIC
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.item_full_screen_image, parent, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ProgressBar pbFullScreenImage = (ProgressBar) view.findViewById(R.id.pb_full_screen_image);
        final ZoomageView zvImage = (ZoomageView) view.findViewById(R.id.zv_image);
        final RelativeLayout rlRootFullScreenImageLayout = (RelativeLayout) view.findViewById(R.id.rl_root_full_screen_image_layout);
        // setIndeterminateTintList exists only from API 21, so older devices are tinted with
        // colour filters instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pbFullScreenImage.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                    ImageGallery.with(getContext()).getColorResProgressBarLoading())));
        } else {
            // mutate() gives this view its own drawable state, so the colour filter does not
            // spread to other views that share the same drawable resource.
            Drawable drawable = pbFullScreenImage.getProgressDrawable().mutate();
            int color = ContextCompat.getColor(this.getContext(), ImageGallery.with(getContext()).getColorResProgressBarLoading());
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            pbFullScreenImage.setIndeterminateDrawable(drawable);
            pbFullScreenImage.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        // Each early return below leaves the page without an image, and the spinner keeps whatever
        // state the layout gives it.
        if ((getContext() == null) || (ImageGallery.with(getContext()) == null) || (ImageGallery.with(getContext()).getImagesArray() == null))
            return;
        if (getArguments() == null || !getArguments().containsKey(ImageGalleryConstants.KEY_BUNDLE_IMAGE_POSITION))
            return;
        int selectedPageIndex = getArguments().getInt(ImageGalleryConstants.KEY_BUNDLE_IMAGE_POSITION);
        // Only indexes from 0 to length-1 are accepted; with three images, an index of 3 or -1
        // returns without loading anything.
        if (selectedPageIndex < 0 || selectedPageIndex > (ImageGallery.with(getContext()).getImagesArray().length - 1))
            return;
        // The screen width is passed as the square bound, so neither side of the loaded bitmap
        // exceeds the screen width.
        loadFullScreenImage(pbFullScreenImage, zvImage, ImageGallery.with(getContext()).getImagesArray()[selectedPageIndex],
                // send path
                DeviceUtils.getScreenWidth(getContext()), rlRootFullScreenImageLayout);
    }
}
