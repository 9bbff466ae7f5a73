/*
 * Lets the user replace their profile picture from the gallery, the camera or Facebook, crops the
 * chosen image and uploads it. While no new bitmap is held, the current picture is loaded from the
 * server through the image loader, using profile image info taken from the ProfileEdit activity.
 * Picked or captured images go through the crop activity; a Facebook picture is scaled and written
 * to the profile picture file. Saving uploads that file and sets isPhotoChanging, which onResume
 * uses to resend an interrupted upload; success, failure and error of the upload all clear it
 * through onUpdateUserPhotoEnd.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.vallaria.R;
import com.vallaria.activity.ProfileEdit;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.facebook.FacebookProfilePicCallback;
import com.vallaria.factory.IntentFactory;
import com.vallaria.images.ImageInfo;
import com.vallaria.images.ImageScaling;
import com.vallaria.view.SquareFromWidthImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import org.codehaus.jackson.JsonNode;

public class ProfileEditPhoto extends ProfilePicture implements VallaRiaApiListener, FacebookProfilePicCallback {

    /**
     * Kept while this (retained) fragment lives. It is fetched from the activity only while null.
     */
    private ImageInfo profileImageInfo;

    private View.OnClickListener nextAction = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             storePicture();
         }
    };

    /**
     * When the user is not logged in to Facebook, authorization runs first; its result comes back
     * as FACEBOOK_AUTHORIZATION in onActivityResult, which then loads the picture.
     */
    private View.OnClickListener facebookPictureAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (! facebook.isUserLoggedIn()) {
                IntentFactory factory = new IntentFactory(getVallaRia());
                Intent fb = factory.getFacebookAuth();
                startActivityForResult(fb, FACEBOOK_AUTHORIZATION);
            } else {
                loadFacebookPicture();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        if (isPhotoChanging) {
            // resume an interrupted upload
            startUserPhotoUpload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_signup_picture, container, false);

        profilePicture = (SquareFromWidthImageView) view.findViewById(R.id.signup_picture_profile_pic);
        // Called before imageScaling and the buttons are set up, and before a held bitmap is
        // placed in the view below.
        showCurrentPicture();

        imageScaling = new ImageScaling(getActivity());

        configureButtons(view);

        if (scaledBitmap != null && ! scaledBitmap.isRecycled())
            initializeProfilePictureImageView(scaledBitmap);

        return view;
    }

    /**
     * Without a new bitmap, builds an image tag that shows a loading avatar, falls back to the
     * large unisex avatar on error and forces a reload so a cached copy is not reused; nothing is
     * loaded when the activity has no profile image info. With a bitmap, the picture field is
     * shown instead.
     */
    private void showCurrentPicture() {
        if (scaledBitmap == null) {
            ImageTagFactory imageTagFactory = ImageTagFactory.getInstance(
                    getActivity().getApplicationContext(),
                    R.drawable.avatar_unisex_loading_large);
            imageTagFactory.setErrorImageId(R.drawable.avatar_unisex_large);

            if (profileImageInfo == null)
                profileImageInfo = ((ProfileEdit) getActivity()).getProfileImageInfo();

            if (profileImageInfo != null) {
                String bucket = getResources().getString(R.string.bucket_full_width_image);
                ImageTag imageTag = imageTagFactory.build(profileImageInfo, bucket, 0);
                imageTag.forceReload();

                profilePicture.setTag(imageTag);

                VallaRia.getImageLoader().load(profilePicture, true);
            }
        }
        else {
            profilePicture.setImageBitmap(picture);
        }
    }

    /**
     * Without a scaled bitmap there is nothing new to upload, so the activity is finished instead.
     * The image info's resolution is updated from the bitmap width before the upload starts.
     */
    private void storePicture() {
        isPhotoChanging = true;
        picture = scaledBitmap;
        if (picture != null) {
            if (profileImageInfo != null)
                profileImageInfo.updateResolutionFromDimensions(scaledBitmap.getWidth());
            startUserPhotoUpload();
        }
        else { // scaledBitmap == null
            getActivity().finish();
        }
    }

    /**
     * Uploads the file at the profile picture path rather than the in-memory bitmap, so that file
     * must hold the image to send; the response comes back to this fragment's listener methods.
     */
    private void startUserPhotoUpload() {
        dialogManager.showLoadingDialog(getVallaRiaFragActivity(), R.string.dialog_updating_user_photo);

        VallaRiaApiService apiService = VallaRiaApiService.getInstanceOf();
        String filePath = VallaRia.getProfilePicFile(getContext()).toString();
        this.disposable.add(apiService.uploadUserPhoto(filePath, FacebookSdk.getApplicationContext(), this));
    }

    private void configureButtons(View view) {
        configureChoosePictureButton(view);
        configureTakePictureButton(view);
        configureNextButton(view);
        configureFacebookButton(view, facebookPictureAction);
    }

    /**
     * Both states show the save text; the button is enabled only when a usable, non-recycled
     * bitmap exists.
     */
    private void configureNextButton(View view) {
        next = (Button) view.findViewById(R.id.signup_picture_btn_next);

        if (scaledBitmap != null && ! scaledBitmap.isRecycled()) {
            // enabled, with the save text
            setNextButtonTextToSave(true);
        }
        else {
            // disabled, with the save text
            setNextButtonTextToSave(false);
        }

        next.setOnClickListener(nextAction);
    }

    private void setNextButtonTextToSave(boolean enabled) {
        next.setText(R.string.signup_picture_save);
        next.setEnabled(enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE:
                // picked image, crop it
                mCropImageUri = CropImage.getPickImageResultUri(getActivity(), data);
                startCropImageActivity(mCropImageUri);
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // crop result
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                handleCropResult(result);
                break;

            case CAMERA_PICTURE_TAKEN:
                // captured photo, request a crop
                requestCropImageIntent(mImageCaptureUri);
                break;

            // Starts cropping again on the image already held in mCropImageUri.
            case 201:
                startCropImageActivity(mCropImageUri);
                break;

            case FACEBOOK_AUTHORIZATION:
                loadFacebookPicture();
                break;
        }
    }

    private void loadFacebookPicture() {
        VallaRia.getFacebook().getProfilePic(disposable, this);
    }

    private void postShowErrorDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                VallaRiaFragmentActivity activity = getVallaRiaFragActivity();
                if (activity != null)
                    dialogManager.showGeneralErrorDialog(activity);
            }
        });
    }

    @Override
    public void onDestroy() {
        releaseBitmapMemory();
        super.onDestroy();
    }

    /**
     * Shared end step for success, failure and error of the upload: clears the resume flag,
     * re-enables the next button and dismisses the loading dialog.
     */
    private void onUpdateUserPhotoEnd() {
        isPhotoChanging = false;
        setNextButtonEnabled(true);
        this.dismissLoadingDialog();
    }

    @Override
    public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
        // Only request code SAO_UPDATEUSERPHOTO is handled; other codes are ignored.
        if (requestCode == VallaRiaApiObserver.SAO_UPDATEUSERPHOTO) {
            onUpdateUserPhotoEnd();

            JsonNode data = response.getJsonNode();
            // A null node still ends the upload but shows no toast and leaves the activity result
            // unset.
            if (data != null) {
                String success = getString(R.string.toast_profile_photo_updated_successfully);
                new VallaRiaToast(success).showToFinishActivity(getFragmentManager());
                getActivity().setResult(10);
                Log.d("SAPI", data.toString());
            } else {
                Log.d("SAPI", "ProfileEditPhoto::onVallaRiaApiSuccess - got success but JSON node empty");
            }
        }
    }

    @Override
    public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {
        super.onVallaRiaApiFailure(requestCode, response);

        // Failures of other requests pass only through the base class handler.
        if (requestCode == VallaRiaApiObserver.SAO_UPDATEUSERPHOTO) {
            onUpdateUserPhotoEnd();

            ProfileEdit context = (ProfileEdit) getActivity();
            String message = getString(R.string.toast_profile_photo_upload_failed);
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onVallaRiaApiError(int requestCode, Throwable t) {
        super.onVallaRiaApiError(requestCode, t);

        if (requestCode == VallaRiaApiObserver.SAO_UPDATEUSERPHOTO) {
            onUpdateUserPhotoEnd();

            ProfileEdit context = (ProfileEdit) getActivity();
            // The message is built from the prefix resource, the throwable's text and the suffix
            // resource, in that order.
            String message = getString(R.string.toast_profile_photo_upload_server_failure_prefix) +
                    t.toString() +
                    getString(R.string.toast_profile_photo_upload_server_failure_suffix);
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onGetFacebookProfilePicSuccess(Bitmap bitmap) {
        // The bitmap is shown and the next button enabled only when writing it to the profile
        // picture file succeeds, because the upload reads that file.
        scaledBitmap = bitmapInRange(bitmap, true);

        if (writeBitmapToFile(getContext(), scaledBitmap)) {
            initializeProfilePictureImageView(scaledBitmap);
            setNextButtonEnabled(true);
        }
    }

    @Override
    public void onGetFacebookProfilePicFailed(String errorMessage) {
        // Shows the error text and re-enables the next button so the user can still save or leave.
        new VallaRiaToast(errorMessage).showToFinishActivity(getFragmentManager());
        setNextButtonEnabled(true);
    }
}
