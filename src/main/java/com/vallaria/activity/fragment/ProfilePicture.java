package com.vallaria.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.vallaria.R;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.application.VallaRia;
import com.vallaria.facebook.FacebookController;
import com.vallaria.images.ImageScaling;
import com.vallaria.view.SquareFromWidthImageView;
import com.zendetra.loader.CompletedTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shared profile photo flow: gallery pick, camera capture, square crop and size limits. The
 * configure methods wire buttons found in the parent view they are given.
 */
public class ProfilePicture extends VallaRiaFragment {
	protected static final int LOADER_ID_FACEBOOK_PROFILE_PICTURE = 200;
	protected static final int FACEBOOK_AUTHORIZATION = 32665;
    protected static final int LOADER_ID_UPLOAD_PHOTO_TO_VALLARIA = 0;

	
	protected boolean attemptedToChoosePic;
	protected boolean isPhotoChanging;
	protected FacebookController facebook;
	protected Button fbButton;

	protected Bitmap picture;
	protected Bitmap scaledBitmap;

	protected Button takePicture;
	protected Button choosePicture;
	protected Button next;
	protected SquareFromWidthImageView profilePicture;
	
    // image capture camera file URI
    protected Uri mImageCaptureUri;
	/**
	 * Permission request codes routed in onRequestPermissionsResult. They must stay distinct from
	 * each other.
	 */
	protected static final int PICK_IMAGE_AFTER_PERMISSION_GRANTED = 101;
	protected static final int USE_CAMERA_AFTER_PERMISSION_GRANTED = 102;
	protected static final int CROP_IMAGE_AFTER_PERMISSION_GRANTED = 103;
	/**
	 * Side limits in pixels. MIN matches the 400x400 minimum passed to the cropper, so crops
	 * should pass the too-small check in bitmapInRange.
	 */
	protected static final int MIN_PROFILE_PIC_SIZE = 400;
	protected static final int MAX_PROFILE_PIC_SIZE = 1024;
    protected static final int CAMERA_PICTURE_TAKEN = 100;
    protected ImageScaling imageScaling;
    protected Uri mCropImageUri;
    private boolean mDebugPermissions = false;


/**
 * The retained instance keeps mImageCaptureUri and mCropImageUri across activity recreation, for
 * example while a permission dialog or camera is shown.
 */
public ProfilePicture() {
	this.attemptedToChoosePic = false;
	this.isPhotoChanging = false;
	this.facebook = VallaRia.getFacebook();
    // marks this fragment as retained
    setRetainInstance(true);
}

	public View.OnClickListener choosePictureAction = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			attemptedToChoosePic = true;
			requestPickImageIntent();
		}
	};

	public View.OnClickListener takePictureAction = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			attemptedToChoosePic = true;
			requestTakePhotoIntent();
		}
	};

	protected final void configureTakePictureButton(final View parent) {
		takePicture = (Button) parent.findViewById(R.id.signup_picture_btn_take_a_photo);
		takePicture.setOnClickListener(takePictureAction);
	}
	
	protected final void configureChoosePictureButton(final View parent) {
		choosePicture = (Button) parent.findViewById(R.id.signup_picture_btn_choose_from_gallery);
		choosePicture.setOnClickListener(choosePictureAction);
	}

	protected final void configureFacebookButton(final View parent, final View.OnClickListener facebookPicture) {
		fbButton = (Button) parent.findViewById(R.id.signup_picture_btn_facebook);
		fbButton.setOnClickListener(facebookPicture);
	}

	protected final void setNextButtonEnabled(final boolean enable) {
		next.setEnabled(enable);
	}

	/**
	 * The view is cleared first so it never draws a recycled bitmap. The isRecycled checks allow
	 * this to run more than once.
	 */
	protected final void releaseBitmapMemory() {
		profilePicture.setImageBitmap(null);
		if (picture != null && !picture.isRecycled()) {
			picture.recycle();
		}
		picture = null;
		if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
			scaledBitmap.recycle();
		}
		scaledBitmap = null;
	}

	/**
	 * Check if permissions were granted to use external storage. One small caveat.
	 * If you are just viewing the image.png via the intent provided uri.path then you should
	 * not force the permissions to be granted.
	 *
	 * @param context
	 * 		the context to check for permissions
	 * @param inUri
	 * 		the input image.png Uri to check. If Uri is content type then no permissions are required.
	 * @return true if need to request permissions, false otherwise.
	 */
	public static boolean isWriteExternalStoragePermissionsRequired(final Context context, final Uri inUri) {
		// Always false below API 23. Above it, true only when storage permission is missing and
		// the cropper library says the uri needs it.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
		       && (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		       && CropImage.isUriRequiresPermissions(context, inUri);
	}

    /**
     * start capture intent or check for permissions if required.
     */
    protected final void requestTakePhotoIntent() {
        // Only the first entry of this request's results is checked when it returns, which is
        // CAMERA.
        if (mDebugPermissions || CropImage.isExplicitCameraPermissionRequired(getActivity())) {
            // request permissions and handle the result in onRequestPermissionsResult()
            requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, USE_CAMERA_AFTER_PERMISSION_GRANTED);
        } else {
            startCameraIntent();
        }
    }

    protected final void startCameraIntent() {
        final Activity activity = getActivity();

        // Determine Uri of camera image to  save.
        final Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (captureImageIntent.resolveActivity(activity.getPackageManager()) != null) {

            // Create the File where the photo should go
            try {
                // Cleared first so a failed lookup leaves no uri from an earlier capture. The
                // authority string must match the FileProvider declared for the app.
                mImageCaptureUri = null;
                mImageCaptureUri = FileProvider.getUriForFile(activity, "com.vallaria.provider", VallaRia.getProfilePicFile(activity));

                // The camera app writes the full photo to the profile pic file, the same file
                // writeBitmapToFile later overwrites.
                if (mImageCaptureUri != null) {
                    captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    startActivityForResult(captureImageIntent, CAMERA_PICTURE_TAKEN);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Sorry, couldn't create image to capture photo.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Request permission for writing to external storage if needed, if not pick the image from chooser.
     */
    protected final void requestPickImageIntent() {
        if (mDebugPermissions || isWriteExternalStoragePermissionsRequired(getActivity(), mCropImageUri)) {
            // request permissions and handle the result in onRequestPermissionsResult()
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PICK_IMAGE_AFTER_PERMISSION_GRANTED);
        } else {
            startPickImageIntent();        }
    }

    protected final void startPickImageIntent(){
        startActivityForResult(CropImage.getPickImageChooserIntent(getActivity()), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * On selection of image, opens crop image dialog.
     */
    protected final void requestCropImageIntent(final Uri uri){
        // Stored before the permission check so onRequestPermissionsResult can resume the crop
        // with the same uri.
        mCropImageUri = uri;
        if (mDebugPermissions || isWriteExternalStoragePermissionsRequired(getActivity(), mCropImageUri)) {
            // request permissions and handle the result in onRequestPermissionsResult()
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, CROP_IMAGE_AFTER_PERMISSION_GRANTED);
        } else {
            // No permissions required or already granted, can start crop image activity
            startCropImageActivity(mCropImageUri);
        }
    }

    /**
     * Start crop image activity for the given image.
     */
    protected void startCropImageActivity(final Uri imageUri) {
        FragmentActivity fragmentActivity = getActivity();
        // A detached fragment or a null uri starts nothing.
        if( fragmentActivity != null && imageUri != null ) {
            // Square crop, at least 400x400 pixels. Alpha 170 of 255 gives lines at about 67%
            // opacity.
            CropImage.activity(imageUri)
                    .setAspectRatio(1, 1)
                    .setFixAspectRatio(true)
                    .setMinCropResultSize(MIN_PROFILE_PIC_SIZE, MIN_PROFILE_PIC_SIZE) // set a sensible minimum
                    .setBorderLineColor(Color.argb(170, 0x15, 0xBB, 0x9F)) // 0x15BB9F
                    .setBorderCornerColor(Color.argb(170, 0x0E, 0x7C, 0x69)) // 0x0E7C69
                    .setGuidelinesColor(Color.argb(170, 0x0E, 0x7C, 0x69)) // 0x0E7C69
                    .start(fragmentActivity, this);
        }
    }

    /**
     * Callback to permissions request
     *
     * @see android.app.Activity#onRequestPermissionsResult(int, String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays; it is taken as cancelled.
        if (grantResults.length == 0)
            return;
 // Only the first permission's result decides. Denial of a later permission in the same request is
 // not checked.
 if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("ContentValues","Permission: "+permissions[0]+ "was "+grantResults[0]);
            switch( requestCode ){
                case CROP_IMAGE_AFTER_PERMISSION_GRANTED:
                    startCropImageActivity(mCropImageUri);
                    break;
                case USE_CAMERA_AFTER_PERMISSION_GRANTED:
                    startCameraIntent();
                    break;
                case PICK_IMAGE_AFTER_PERMISSION_GRANTED:
                    startPickImageIntent();
                    break;
            }

        }else {
            FragmentActivity fragmentActivity = getActivity();
            if( fragmentActivity != null ) {
                String denyReason = "Sorry, we need these permissions so you can choose and crop your profile photo.";
                // Rationale is false once the user has chosen not to be asked again, so the
                // settings hint is added only then.
                if( ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity, permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity, permissions[0]) ){
                    Log.d("ContentValues","Permission denied this time: "+permissions[0]+ "was "+grantResults[0]);
                } else {
                    Log.d("ContentValues","Permission PERMANENTLY denied: "+permissions[0]+ "was "+grantResults[0]);
                    denyReason += "\n\n";
                    denyReason += "You've denied us access but you can change this by going to:";
                    denyReason += "\n\n";
                    denyReason += "Settings --> App permissions ";
                }
                Toast.makeText(fragmentActivity, denyReason, Toast.LENGTH_LONG).show();
            }



        }

    }

	/**
	 * Example: 1200x800 is scaled with a 1024x1024 target. 600x800 uses the shorter edge, giving
	 * 600x600. The middle branch is reached only at exactly 1024x1024.
	 */
	protected final Bitmap onFacebookPicture(final CompletedTask result) {
		final int width = result.bitmap.getWidth();
		final int height = result.bitmap.getHeight();
		// If the picture is too large in width and height scale it down
		if (width > MAX_PROFILE_PIC_SIZE || height > MAX_PROFILE_PIC_SIZE) {
			return imageScaling.scale(result.bitmap, MAX_PROFILE_PIC_SIZE, MAX_PROFILE_PIC_SIZE);
		// if the picture is exactly the maximum size use it
		} else if (width >= MAX_PROFILE_PIC_SIZE && height >= MAX_PROFILE_PIC_SIZE) {
			return result.bitmap;
		// otherwise square the image using the smallest edge
		} else {
			final int edge = (height < width) ? height : width;
			return imageScaling.scale(result.bitmap, edge, edge);
		}
	}

	/**
	 * Returns null when allowSmaller is false and either side is under 400, after the toast is
	 * shown. Example: 350x500 gives null. 1500x1500 is scaled with a 1024x1024 target. 800x600 is
	 * returned unchanged, not squared.
	 */
	protected final Bitmap bitmapInRange(final Bitmap bitmap, boolean allowSmaller) {
		final int width = bitmap.getWidth(); // original
		final int height = bitmap.getHeight(); // original
		Log.d("CROPPED" , "original crop size=" + Integer.toString(width) + "," + Integer.toString(height));
		Bitmap theFinalBitmap = null;
		// if the picture is too small tell the user
		if (allowSmaller == false && (width < MIN_PROFILE_PIC_SIZE || height < MIN_PROFILE_PIC_SIZE)) {
			final String toastMessage = getString(R.string.toast_profile_too_small);
			new VallaRiaToast(toastMessage).showToFinishActivity(getFragmentManager());
		} else {
			// If the picture is too large in width and height scale it down
			if (width > MAX_PROFILE_PIC_SIZE || height > MAX_PROFILE_PIC_SIZE) {
				theFinalBitmap = imageScaling.scale(bitmap, MAX_PROFILE_PIC_SIZE, MAX_PROFILE_PIC_SIZE);
			// the picture is acceptable
			} else {
				theFinalBitmap = bitmap;
			}
			Log.d("CROPPED", "final crop=" + Integer.toString(theFinalBitmap.getWidth()) + "," + Integer.toString(theFinalBitmap.getHeight()));
		}
		return theFinalBitmap; // returns null if the user supplied bitmap was too small
	}

	protected final Bitmap imageUriInRange(Context context, Uri imageUri, boolean allowSmaller) {
		// The decode is already capped at 1024 before the range check runs.
		final Bitmap bitmap = imageScaling.getScaledImageFromURI(context, imageUri, MAX_PROFILE_PIC_SIZE);
		return bitmapInRange(bitmap, allowSmaller);
	}

	protected final void debugSize(final Bitmap bitmap) {
		Log.d("IMAGESIZE", Integer.toString(bitmap.getWidth()));
	}


	protected void handleCropResult(CropImageView.CropResult result) {
		// Next stays disabled while loading and is re-enabled below whatever the outcome.
		setNextButtonEnabled(false); // disabled until the image is loaded
		if (result.getError() == null) {
			scaledBitmap = imageUriInRange(getActivity(),result.getUri(), false);
            // The view updates only after the file is written. A too-small image or a failed write
            // leaves the previous picture shown.
            if( scaledBitmap != null && writeBitmapToFile(getContext(), scaledBitmap)){
                initializeProfilePictureImageView(scaledBitmap);
            }
		} else {
			Log.e("Crop", "Failed to crop image", result.getError());
			Toast.makeText(getActivity(), "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
		}

        setNextButtonEnabled(true);
	}

	protected void initializeProfilePictureImageView(final Bitmap bitmap){
		// Shows the argument only while the scaledBitmap field holds a bitmap that is not
		// recycled.
		if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            profilePicture.setImageBitmap(bitmap);
            profilePicture.invalidate();
        }
	}

	protected boolean writeBitmapToFile(final Context context, final Bitmap bitmap){
		// write out the file as JPEG at full quality
		final File file = VallaRia.getProfilePicFile(context);
		// Quality 100 is the highest JPEG setting. Returns false only after an IOException, once
		// the toast has been shown.
		try (final OutputStream fOut = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			return true;
		} catch (final IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "Sorry, error writing out: " + file.toString(), Toast.LENGTH_LONG).show();
		}
		return false;
	}
}
