/*
 * Runs the sign-up step where the user sets a profile picture from the camera, a picked file or
 * their Facebook account, and then continues. It builds on the ProfilePicture base and shares its
 * fields, such as scaledBitmap, next and the capture and crop URIs. Camera and chooser results
 * lead into the crop activity, and the crop result goes to handleCropResult. A Facebook choice
 * runs authorization first when needed and then fetches the picture through the
 * FacebookProfilePicCallback methods. The next button stays disabled until a picture exists or a
 * choice was attempted; its click hands the profile picture file path to the host activity.
 */
package com.vallaria.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vallaria.R;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.application.VallaRia;
import com.vallaria.facebook.FacebookProfilePicCallback;
import com.vallaria.factory.IntentFactory;
import com.vallaria.images.ImageScaling;
import com.vallaria.view.SquareFromWidthImageView;
import com.theartofdev.edmodo.cropper.CropImage;

public class SignUpPicture extends ProfilePicture implements FacebookProfilePicCallback
{
    /**
     * The parent activity must implement the OnSignUpPictureNextClickListener
     * to perform action when the next button on this screen is clicked.
     */
    private OnSignUpPictureNextClickListener listener;

    /**
     * Listener for when the next button is clicked; passes the
     * profile picture file path on to the parent activity.
     */
    private View.OnClickListener nextAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handlePicture();
        }
    };

    private void handlePicture()
    {
        // Only the path of the profile picture file is passed on, not the bitmap.
        listener.onSignUpPictureNext(VallaRia.getProfilePicFile(this.getContext()).toString());
    }

    /**
     * Listener for if the user decides to get their facebook profile picture
     */
    private View.OnClickListener facebookPictureAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This is set before branching, so the next enableNextButtonIfAppropriate call enables
            // the button even if authorization or the download fails.
            attemptedToChoosePic = true;
            // Without a Facebook session the authorization activity runs first, and the picture is
            // loaded only after it returns RESULT_OK; with a session the picture is fetched right
            // away.
            if ( !facebook.isUserLoggedIn() )
            {
                IntentFactory intentFactory = new IntentFactory(getVallaRia());
                Intent facebookAuth = intentFactory.getFacebookAuth();
                // This request code must match the FACEBOOK_AUTHORIZATION case in onActivityResult.
                startActivityForResult(facebookAuth, FACEBOOK_AUTHORIZATION);
            }
            else
            {
                loadFacebookPicture();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View ret = inflater.inflate(R.layout.frag_signup_picture, container, false);

        profilePicture = (SquareFromWidthImageView)(ret.findViewById(R.id.signup_picture_profile_pic));
        // The listener is cast from the host activity, so a host that does not implement
        // OnSignUpPictureNextClickListener throws ClassCastException here.
        listener = (OnSignUpPictureNextClickListener)getActivity();
        imageScaling = new ImageScaling(getActivity());
        configureButtons(ret);

        // A bitmap still held from an earlier view is shown again; a recycled one is skipped
        // because it can no longer be drawn.
        if ( scaledBitmap != null && !scaledBitmap.isRecycled() )
        {
            initializeProfilePictureImageView(scaledBitmap);
        }

        getActivity().setTitle(R.string.act_title_signup2);

        return ret;
    }

    public void onResume()
    {
        super.onResume();
        // This is checked again on every resume because a choice may have been made while another
        // activity was in front.
        enableNextButtonIfAppropriate();
    }

    private void configureButtons(View rootView)
    {
        configureChoosePictureButton(rootView);
        configureTakePictureButton(rootView);
        configureNextButton(rootView);
        configureFacebookButton(rootView, facebookPictureAction);
    }

    private void configureNextButton(View rootView)
    {
        next = (Button)rootView.findViewById(R.id.signup_picture_btn_next);
        next.setOnClickListener(nextAction);
        enableNextButtonIfAppropriate();
    }

    private void enableNextButtonIfAppropriate()
    {
        // next stays null until configureNextButton has run.
        if ( next != null )
        {
            // A past attempt to choose a picture or a usable scaled bitmap is enough to enable the
            // button.
            if ( attemptedToChoosePic == true || (scaledBitmap != null && !scaledBitmap.isRecycled()) )
            {
                setNextButtonEnabled(true);
            }
            else
            {
                next.setEnabled(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from the camera, the chooser, cropping or Facebook login
        // stop here and leave the current picture unchanged.
        if ( resultCode != Activity.RESULT_OK )
        {
            return;
        }

        switch(requestCode)
        {
            // picture taken with the camera
            case CAMERA_PICTURE_TAKEN:
                requestCropImageIntent(mImageCaptureUri);
                break;

            // picture picked from a file
            case CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE:

                mCropImageUri = CropImage.getPickImageResultUri(getActivity(), data);
                startCropImageActivity(mCropImageUri);
                break;

            // Request code 201 restarts cropping on the URI already stored in mCropImageUri,
            // without reading data.
            case 201:
                startCropImageActivity(mCropImageUri);
                break;

            // crop finished
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                handleCropResult(CropImage.getActivityResult(data));
                break;

            // facebook login finished
            case FACEBOOK_AUTHORIZATION:
                loadFacebookPicture();
                break;
        }
    }


    private void loadFacebookPicture()
    {
        VallaRia.getFacebook().getProfilePic(disposable, this);
    }

    @Override
    public void onGetFacebookProfilePicSuccess(Bitmap bitmap)
    {
        scaledBitmap = bitmapInRange(bitmap, true);
        // The image is shown and next is enabled only when the scaled bitmap was written to the
        // file; if the write fails, the view is left as it was.
        if ( writeBitmapToFile(getContext(), scaledBitmap) )
            {
            initializeProfilePictureImageView(scaledBitmap);
            setNextButtonEnabled(true);
        }
    }

    @Override
    public void onGetFacebookProfilePicFailed(String response) {
        // The failure text is shown in a toast, and next is still enabled.
        new VallaRiaToast(response).showToFinishActivity(getFragmentManager());
        setNextButtonEnabled(true);
    }

    /**
     * Interface for a parent activity to implement that will allow it to respond to user clicks.
     */
    public interface OnSignUpPictureNextClickListener {
        void onSignUpPictureNext(String filePath);
    }
}
