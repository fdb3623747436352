/*
 * Uploads place images queued in the database's pending-image store, one multipart request per
 * pending entry, compressing each image first. uploadPendingImages reads every pending entry and
 * calls uploadImage for it. uploadImage builds the request, saves each compressed path back to the
 * database and attaches a delegate. The delegate drives the notifications: a progress bar while
 * files upload, a completion notice that opens the main activity, an error notice, or removal on
 * cancel. All of these use the place id as the notification id, so each replaces the previous one
 * for that place.
 */
package lordario.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.R;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.structures.app.Notification;
import lordario.structures.app.PendingImage;
import lordario.utils.NotificationUtils;

public class PendingImageHelper {

    private static final String TAG = "PendingImageHelper";

    /**
     * UploadService keeps only weak references to delegates, so each running upload's delegate is
     * held here until the upload ends.
     */
    private static final Set<UploadStatusDelegate> sRunningDelegates = Collections.synchronizedSet(new HashSet<>());

    /**
     * Returns the percentage done, e.g. 2 of 5 uploaded gives 40.0. The float parameters keep the
     * division from truncating, as int 2/5 would give 0.
     */
    private static double getProgress(final float totalUploads, final float uploaded) {
        return (uploaded / totalUploads) * 100;
    }

    /**
     * Joins paths with ";", the separator uploadImage splits on; ["a.jpg", "b.jpg"] gives
     * "a.jpg;b.jpg" and an empty list gives an empty string.
     */
    private static String getImagesPathString(final List<String> imageList) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < imageList.size(); i++) {
            if (i == 0) {
                stringBuilder.append(imageList.get(i));
            } else {
                stringBuilder.append(";").append(imageList.get(i));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Builds the data object the completion notice carries into ActivityMain. Edit types "cng" and
     * "feedback", in any case, get their own types; every other value counts as a contribution.
     */
    private static Notification getNotification(final Context context, final PendingImage pendingImage) {
        final Notification notifData = new Notification();
        notifData.setMessage(pendingImage.getPlaceName() + ": " + context.getString(R.string.str_phot_upload_complete));
        if (pendingImage.getPlaceEditType().equalsIgnoreCase("cng")) {
            notifData.setType(Notification.TYPE_CNG_PAK_IMAGE_UPLOADED);
        } else if (pendingImage.getPlaceEditType().equalsIgnoreCase("feedback")) {
            notifData.setType(Notification.TYPE_FEEDBACK_IMAGE_UPLOADED);
        } else {
            notifData.setType(Notification.TYPE_CONTRIBUTION_IMAGE_UPLOADED);
        }
        return notifData;
    }

    private static void pushNotification(final Context context, final PendingImage pendingImage) {
        try {
            final android.content.Intent notificationintent = new android.content.Intent(context, ActivityMain.class);
            notificationintent.addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    android.content.Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            notificationintent.putExtra("key_action", "action_notification");
            notificationintent.putExtra("key_parcelable_data_obj", (Parcelable) getNotification(context, pendingImage));
            // The place id, parsed as an int, is both the request code and the notification id. A
            // non-numeric id throws, is caught below, and no notice is shown. FLAG_ONE_SHOT lets
            // the intent be sent only once.
            final PendingIntent pendingNotintent = PendingIntent.getActivity(context,
                    java.lang.Integer.parseInt(pendingImage.getPlaceId()), notificationintent, PendingIntent.FLAG_ONE_SHOT);

            final NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder;

            builder = new NotificationCompat.Builder(context, "com.miratix.tplmaps.GENERAL");
            builder.setContentTitle(pendingImage.getPlaceName())
                    .setContentText(context.getString(R.string.str_phot_upload_complete))
                    .setSmallIcon(R.drawable.notification_statusbar_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.notifications_sender01))
                    .setContentIntent(pendingNotintent)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setOngoing(false);
            final android.app.Notification notification = builder.build();
            // The file removal below is inside the try, so any failure before it leaves the file
            // on disk.
            if (mNotificationManager != null)
                mNotificationManager.notify(java.lang.Integer.parseInt(
                        pendingImage.getPlaceId()), notification);

            // Delete the uploaded image file
            new java.io.File(pendingImage.getImagesURI()).delete();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the place's notice with a failure notice whose text is the given message; it has no
     * tap action and is not ongoing. With retry true, the pending row is left as it is.
     */
    private static void showErrorNotification(final Context context, final PendingImage pendingImage,
                                              final String message, final boolean retry) {
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, "com.miratix.tplmaps.GENERAL");
        notifyBuilder.setContentTitle("Image upload failed")
                .setContentText(message)
                .setSmallIcon(R.drawable.notification_statusbar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.notifications_sender01))
                .setOngoing(false);

        final android.app.Notification notification = notifyBuilder.build();
        if (notifyManager != null)
            notifyManager.notify(java.lang.Integer.parseInt(
                    pendingImage.getPlaceId()), notification);

        if(!retry) {
            // Mark the pending image as done so it is not uploaded again
            DatabaseHandler.getInstance(context).updatePendingImageStatusToDone(pendingImage.getPendingId());
        }
    }

    private static void updateNotification(final Context context, final PendingImage pendingImage) {
        // The bar runs out of 100, so 1 of 4 images shows 25. Because the place id is the
        // notification id, each progress event updates the one ongoing notice in place.
        final double progress = getProgress(pendingImage.getTotalImages(), pendingImage.getUploadedImages());
        new NotificationUtils(context);
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, "com.miratix.tplmaps.GENERAL");
        notifyBuilder.setContentTitle("Image upload in progress")
                .setContentText(pendingImage.getPlaceName() +
                        " uploaded images: " + pendingImage.getUploadedImages() + " of " + pendingImage.getTotalImages())
                .setSmallIcon(R.drawable.app_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.notifications_sender01))
                .setProgress(100, (int) progress, false)
                .setOngoing(true);

        final android.app.Notification notification = notifyBuilder.build();
        notifyManager.notify(Integer.parseInt(pendingImage.getPlaceId()), notification);
    }


    /**
     * Removes whatever notice is showing for the place; the id is the place id string parsed as an
     * int.
     */
    private static void cancelNotification(final Context context, final String notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(Integer.parseInt(notificationId));
    }

    public static void uploadImage(final Context context, final PendingImage pendingImage) {
        final String WEB_ADD_PHOTOURL = URLManager.getInstance(context).getServiceUrlPoiAddPhoto();
        // Stop any pending uploads with same id
        UploadService.stopUpload(pendingImage.getPendingId());

        try {
            final MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(context, pendingImage.getPendingId(), WEB_ADD_PHOTOURL);
            // With retries set to 0, any failure goes straight to onError. The service does not
            // remove files after success; pushNotification deletes one itself.
            multipartUploadRequest.setMethod("POST").setMaxRetries(0).setAutoDeleteFilesAfterSuccessfulUpload(false)
                    .addParameter("id", pendingImage.getPlaceId()).addParameter("userid",
                    pendingImage.getUserId());
            multipartUploadRequest.addParameter("access_token", pendingImage.getUserAccessToken());
            multipartUploadRequest.addParameter("type", pendingImage.getPlaceEditType()).setUsesFixedLengthStreamingMode(true);

            int imageIndex = 0;
            // The stored URI may hold several paths joined by ";"; each is compressed and attached
            // in order.
            final String[] imageUris = pendingImage.getImagesURI().split(";");
            for (String _file : imageUris) {
                // Reduce size of image
                final File image = new File(_file);
                // The compressed name keeps only the text before the first dot, so
                // /x/IMG_1.photo.jpg gives IMG_1-compressed.jpg in /x; a name with no dot is kept
                // whole.
                final String arr[] = image.getName().split("\\.");
                final String compressedName = arr[0] + "-compressed"+".jpg";
                // Writes a JPEG at quality 80 beside the original; the path is rebuilt below from
                // the same directory and name.
                new Compressor(context)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setQuality(80)
                        .setDestinationDirectoryPath(image.getParent())
                        .compressToFile(image, compressedName);

                final File compressedFile = new File(image.getParent()+File.separator + compressedName);
                // Sets the image file and count to update list
                pendingImage.setImageURI(compressedFile.getPath());
                DatabaseHandler.getInstance(context).insertPendingImageData(pendingImage);
                // Files go up under the part names image_0, image_1 and so on, in path order.
                multipartUploadRequest.addFileToUpload(compressedFile.getPath(), "image_" + imageIndex, compressedFile.getName());
                imageIndex++;
            }
            // The upload's progress, completion, failure and cancel reach the notifications and the
            // pending row here.
            UploadStatusDelegate delegate = new UploadStatusDelegate() {
                @Override
                public void onProgress(Context context, UploadInfo uploadInfo) {
                    // Progress counts whole files uploaded, not bytes, so the bar moves in
                    // image-sized steps.
                    pendingImage.setUploadedImages(uploadInfo.getSuccessfullyUploadedFiles().size());
                    updateNotification(context, pendingImage);
                }

                @Override
                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                    // A refusal from the server is final; a failed connection is tried again.
                    sRunningDelegates.remove(this);
                    showErrorNotification(context, pendingImage, pendingImage.getPlaceName(), serverResponse == null);
                }

                @Override
                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                    sRunningDelegates.remove(this);
                    // The row is marked done before the notice is built, so a failure inside
                    // pushNotification does not leave it pending.
                    DatabaseHandler.getInstance(context).updatePendingImageStatusToDone(pendingImage.getPendingId());
                    pushNotification(context, pendingImage);
                }

                @Override
                public void onCancelled(Context context, UploadInfo uploadInfo) {
                    sRunningDelegates.remove(this);
                    // Cancelling only clears the notice; the pending row is left as it is.
                    cancelNotification(context, pendingImage.getPlaceId());
                }
            };
            // The delegate is registered before startUpload, so it is already held when the
            // service first reports back.
            sRunningDelegates.add(delegate);
            multipartUploadRequest.setDelegate(delegate);
            multipartUploadRequest.startUpload();
        } catch (Exception e) {
            // A failure while building the request, such as a compression error, is only logged
            // and no upload starts for this entry. Files and rows already written stay as they
            // are.
            e.printStackTrace();
        }
    }

    public static void uploadPendingImages(final Context context) {
        // Starts one upload per pending entry without waiting for any to finish, so several can
        // run at once, each under its own pending id.
        final List<PendingImage> list = DatabaseHandler.getInstance(context).getAllPendingImages();
        for (final PendingImage pendingImage : list) {
            uploadImage(context, pendingImage);
        }
    }
}
