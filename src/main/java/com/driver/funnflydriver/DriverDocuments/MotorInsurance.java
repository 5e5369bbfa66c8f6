/*
 * Lets a driver view, replace or clear the photo of their motor insurance certificate, and uploads
 * a new one to the server. A new image comes from the camera (written to a file whose Uri is kept
 * in fileUri) or from a picker, is turned upright from its EXIF orientation, JPEG-compressed,
 * Base64-encoded into encodedString, and posted by Hit_MotorInsurance_API. The server reply,
 * handled by parseJson1, stores the returned file name under the "motor_insurance_img" preference.
 * setValues then rebuilds the image URL from imageurl plus that name and loads it with Picasso,
 * setting the tick on the Documents screen when the load succeeds.
 */
package com.driver.funnflydriver.DriverDocuments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.NetworkOnMainThreadException;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.driver.funnflydriver.Common.Preferences;
import com.driver.funnflydriver.Common.Utils;
import com.driver.funnflydriver.Common.Zooming;
import com.driver.funnflydriver.CustomLoader;
import com.driver.funnflydriver.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state: encodedString holds the latest upload payload, bitmap the latest decoded image,
 * and the "motor_insurance_img" preference the server-side file name that both setValues and
 * showImage read.
 */
public class MotorInsurance extends Activity {

    RelativeLayout rl_back, rlTakePhoto;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private String selectedImagePath;

    /**
     * Target file for the camera app; saved in onSaveInstanceState and restored in onCreate so it
     * survives a recreation of the activity while the camera is open.
     */
    public Uri fileUri;

    private static final String IMAGE_DIRECTORY_NAME = "Hello Camera";

    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    /**
     * Request code for the gallery picker; it is compared only against requestCode, so sharing the
     * value 1 with MEDIA_TYPE_IMAGE causes no clash.
     */
    private static final int SELECT_PICTURE = 1;

    /**
     * Base64 JPEG sent as "image_base64"; it is overwritten before each upload.
     */
    private String encodedString = "";
    String res_msg,url;
    CustomLoader loader;
    Image_Dialog popup;
    ImageView imgDoc;
    Preferences pref;
    ProgressBar progressBar;
    Bitmap bitmap;
    private String Image_success_code = "";
    String imageurl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motor_insurance);

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rlTakePhoto = (RelativeLayout) findViewById(R.id.rl_continue);
        imgDoc = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        imgDoc= (ImageView) findViewById(R.id.image);

        // The dialog's views are bound in its constructor; this activity only calls cancel() on it
        // before uploading.
        popup = new Image_Dialog(MotorInsurance.this, android.R.style.Theme_Translucent_NoTitleBar);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        pref = new Preferences(this);
        // Base URL for stored images; the preference value is appended to it, so a stored name
        // "a.jpg" loads from imageurl + "a.jpg".
        imageurl = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/DriverImage/";
        // Restores the camera target so that previewCapturedImage can still decode the captured
        // file after the activity is rebuilt.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
        }

        // Shows the stored image, or the placeholder, as soon as the layout is bound.
        setValues();
        rlTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPic();
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage();
            }
        });

    }

    /**
     * Opens a cancelable full-size view of the current document with pinch zoom, falling back to
     * the placeholder drawable when no image name is stored.
     */
    private void showImage() {
        final Dialog dialog = new Dialog(MotorInsurance.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.imagepopup);
        final Zooming image = (Zooming) dialog.findViewById(R.id.image);

        if(pref.get("motor_insurance_img").isEmpty() || pref.get("motor_insurance_img").equals("")) {
            image.setImageResource(R.drawable.carriage_image_);
        } else {
            Picasso.with(MotorInsurance.this).load(imageurl + pref.get("motor_insurance_img")).fit().into(image);
        }

        // Caps zoom at four times the fitted size.
        image.setMaxZoom(4f);

        dialog.show();
    }


    /**
     * Builds a new choose_photo dialog on each call and wires camera, gallery, delete and cancel
     * actions to it.
     */
    public void uploadPic() {
        final Dialog dialog = new Dialog(MotorInsurance.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_photo);
        dialog.show();
        RelativeLayout camera = (RelativeLayout) dialog.findViewById(R.id.rr_1);
        RelativeLayout gallery = (RelativeLayout) dialog.findViewById(R.id.rr_2);
        RelativeLayout delete = (RelativeLayout) dialog.findViewById(R.id.rr_3);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        // Hides any spinner left over from an earlier upload while the user picks an action.
        progressBar.setVisibility(View.INVISIBLE);
        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                captureImage();

                dialog.dismiss();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,
                        "Select Picture"), SELECT_PICTURE);

                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing the stored name makes setValues fall back to the placeholder, and the
                // Documents row is switched to the cross icon.
                pref.set("motor_insurance_img", "");
                pref.commit();
                setValues();
                Documents.cblMotorInsurance.setImageResource(R.drawable.cross) ;

                URL myFileUrl = null;
                try {

                    // Fetches the server's default picture and encodes it into encodedString; an
                    // exception thrown while fetching is only printed and leaves encodedString as
                    // it was.
                    myFileUrl = new URL("http://" + Utils.getServerName(MotorInsurance.this) + "/assets/images/profile/default.png");

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {

                    InputStream inputStream = myFileUrl.openConnection().getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                    // Cleared first so a failed decode, which makes the encoder return an empty
                    // string, does not leave the previous payload in place.
                    encodedString = "";
                    encodedString = getEncoded64ImageStringFromBitmap(bmp);
                    Log.d("encoded", encodedString);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NetworkOnMainThreadException e)
                {
                    e.printStackTrace();
                }
                dialog.cancel();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Starts the camera with EXTRA_OUTPUT pointing at a fresh file; without a file it shows a
     * toast and launches nothing.
     */
    private void captureImage() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri == null) {
            Toast.makeText(this, "Sorry! Failed to create the picture file", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Converts the media file into a file Uri, passing null through when no file could be made.
     */
    public Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Places captures in the IMAGE_DIRECTORY_NAME folder under the public Pictures directory,
     * creating it if needed; returns null if that folder cannot be made or if type is neither
     * image nor video.
     */
    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Names resolve only to the second, so two captures in the same second would share one
        // file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            // IMG_<timestamp>.jpg
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the pending camera target; a null Uri is stored as null.
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * Camera results use request code 100 and gallery results use 1, so at most one of the two
     * branches runs for a given result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results when capturing an image

        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // On success the picture is already in the file at fileUri, so previewCapturedImage
            // reads it from there rather than from the returned intent.
            if (resultCode == RESULT_OK) {
                Image_success_code = "RESULT_OK";
                previewCapturedImage();
            } else if (resultCode == RESULT_CANCELED) {

                Toast.makeText(this, "User cancelled image capture",
                        Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(this, "Sorry! Failed to capture image",
                        Toast.LENGTH_SHORT).show();
            }
        }

        if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE) {
            // The Uri's path is reused both for the http check and as the EXIF file path.
            selectedImagePath = data.getData().getPath();

            System.out.println("Image Path : " + selectedImagePath);
            try {
                // Paths containing "http" (which covers "https") are refused with a toast before
                // any decoding.
                if (!selectedImagePath.contains("https") && !selectedImagePath.contains("http")) {
                    ExifInterface ei = null;
                    bitmap = null;
                    Log.v("path", selectedImagePath);
                    // The bitmap is read through the content resolver at full size, unlike camera
                    // captures, which are subsampled.
                    bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                    try {
                        // If the EXIF reader cannot open the path, ei stays null and the
                        // orientation below becomes undefined, so no rotation is applied.
                        ei = new ExifInterface(selectedImagePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // turned only as far as the picture's own orientation asks
                    int orientation = ei == null ? ExifInterface.ORIENTATION_UNDEFINED : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    // Maps EXIF orientation codes to degrees; for example ORIENTATION_ROTATE_270
                    // gives 270, and any other code gives 0.
                    bitmap = rotate(bitmap, orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);

                } else {
                    Toast.makeText(this, "Image Could not be uploaded", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Shows the picture at once, encodes it, and starts the upload with the spinner
                // visible until parseJson1 or the error callback hides it.
                imgDoc.setImageBitmap(bitmap);
                encodedString = getEncoded64ImageStringFromBitmap(bitmap);
                popup.cancel();
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                Hit_MotorInsurance_API();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(this, "This Image Cant be loaded", Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Decodes the camera file, rotates it by 90 or 180 degrees when EXIF asks for those, then
     * shows it and uploads it the same way as a gallery pick.
     */
    private void previewCapturedImage() {
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of each side, so a 4000x3000 photo becomes 500x375, which is
            // 1/64 of the pixels.
            options.inSampleSize = 8;
            ExifInterface ei;
            bitmap = null;
            bitmap = BitmapFactory.decodeFile(fileUri.getPath(),
                    options);
            try {
                ei = new ExifInterface(fileUri.getPath());
            } catch (IOException e1) {
                e1.printStackTrace();
                ei = null;
            }

            int orientation = ei == null ? ExifInterface.ORIENTATION_UNDEFINED : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // Only the 90 and 180 codes change the bitmap here; every other code leaves it as
            // decoded.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;
                default:
            }

            imgDoc.setImageBitmap(bitmap);
            encodedString = getEncoded64ImageStringFromBitmap(bitmap);
            popup.cancel();
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            Hit_MotorInsurance_API();
            // Encodes the bitmap a second time only to log the string.
            String imgString = getEncoded64ImageStringFromBitmap(bitmap);
            Log.v("Base 64 = ", imgString);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy of src rotated by degree with filtering; on a fresh identity matrix preRotate
     * and postRotate give the same result.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        if (degree != 0) {
            matrix.preRotate(degree);
        }
        // create a rotated bitmap
        Bitmap rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        // return result
        return rotatedBitmap;
    }

    /**
     * Same result as rotateImage; with degree 0 the matrix stays identity and the copy keeps its
     * original orientation.
     */
    public static Bitmap rotate(Bitmap bitmaporg , float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        // create a rotated bitmap
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmaporg , 0, 0, bitmaporg.getWidth(), bitmaporg.getHeight(), matrix, true);
        // return result
        return rotatedBitmap;
    }

    /**
     * Returns the bitmap as a JPEG at quality 70, Base64-encoded on a single line; a null bitmap
     * yields an empty string and a toast.
     */
    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {

        String encodedImage = "";


        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] b = baos.toByteArray();
            // NO_WRAP leaves out line breaks; every 3 bytes become 4 characters, so a 30,000-byte
            // JPEG becomes 40,000 characters.
            encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);

        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), " This Image Cant be loaded ", Toast.LENGTH_SHORT).show();
        }


        return encodedImage;
    }

    /**
     * Handles the upload reply: "message" is always shown, and when "status" is present its
     * "motoinsuranceCertificate" field becomes the stored image name and the view is reloaded.
     */
    private void parseJson1(JSONObject response) {


        Log.v("response", response.toString());

        try {
            // A reply without "message" throws here and ends in the error toast, without checking
            // "status".
            res_msg = response.getString("message");
            Log.v("res_msg", res_msg);

            if (response.has("status") ) {
                pref.set("motor_insurance_img", "");
                pref.commit();
                JSONObject jobjdata = response.getJSONObject("status");
                // A "status" object without this field throws JSONException after the old name was
                // already cleared, so the placeholder is then shown.
                pref.set("motor_insurance_img", jobjdata.getString("motoinsuranceCertificate"));
                pref.commit();
                loader.cancel();
                setValues();
                Toast.makeText(this, res_msg, Toast.LENGTH_LONG).show();
                Log.d("policeimgae", imageurl + pref.get("police_verify_img"));
                Log.d("fullurl", pref.get("police_verify_img"));

            } else {

                Toast.makeText(this, res_msg, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            loader.cancel();
        }

        // Runs on every path, so the spinner and loader are always dismissed once a reply is
        // parsed.
        progressBar.setVisibility(View.INVISIBLE);
        loader.cancel();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the placeholder when no name is stored; otherwise loads imageurl plus the name and
     * marks the Documents row with a tick when the load succeeds.
     */
    public void setValues() {

        if(pref.get("motor_insurance_img").isEmpty() || pref.get("motor_insurance_img").equals("")) {
            imgDoc.setImageResource(R.drawable.carriage_image_);
        } else {
            // NO_CACHE skips Picasso's memory cache, so an image re-uploaded under the same name
            // is fetched again rather than shown from memory.
            Picasso.with(getApplicationContext()).load(imageurl + pref.get("motor_insurance_img")).fit()   .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(imgDoc, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.INVISIBLE);
                            Documents.cblMotorInsurance.setImageResource(R.drawable.tick) ;
                        }

                        @Override
                        public void onError() {
                            // A failed load hides the spinner but leaves the Documents icon as it
                            // was.
                            Toast.makeText(getApplication(), "Image Loading Failed", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
            Log.d("imgurl", imageurl + pref.get("motor_insurance_img"));
        }

    }


    /**
     * Dialog on the choose_photo layout whose views are put in static fields; those fields point
     * at the views of the most recently built instance.
     */
    public static class Image_Dialog extends Dialog {

        public static RelativeLayout camera_click, gallery_click, delete;
        public static TextView cancel;

        public Image_Dialog(Context context, int theme) {
            super(context, theme);
            setContentView(R.layout.choose_photo);
            camera_click = (RelativeLayout) findViewById(R.id.rr_1);
            gallery_click = (RelativeLayout) findViewById(R.id.rr_2);
            delete = (RelativeLayout) findViewById(R.id.rr_3);
            cancel = (TextView) findViewById(R.id.tv_cancel);
        }

        /**
         * Unlike the other two constructors, this one sets no content view, so the static fields
         * keep whatever an earlier instance assigned.
         */
        public Image_Dialog(Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public Image_Dialog(Context context) {
            super(context);
            setContentView(R.layout.choose_photo);
            camera_click = (RelativeLayout) findViewById(R.id.rr_1);
            gallery_click = (RelativeLayout) findViewById(R.id.rr_2);
            delete = (RelativeLayout) findViewById(R.id.rr_3);
            cancel = (TextView) findViewById(R.id.tv_cancel);
        }

    }

    /**
     * Posts the driver's UUID and encodedString as {"cab": {"DriverUid": ..., "image_base64":
     * ...}} to driver-insurance-certificate.php under the same server and path as imageurl.
     */
    public void Hit_MotorInsurance_API() {

        String apiNameInsuranceCertificate = "driver-insurance-certificate.php";
        String url = "http://" + Utils.getServerName(this) + "/" + Utils.getIntermediatoryName(this) + "/" + apiNameInsuranceCertificate;

        Log.d("imgurl", url);
        // A JSONException while building the body is only printed, and whatever was built is still
        // sent.
        JSONObject Main = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DriverUid", pref.get("UUID"));
            jsonObject.put("image_base64", encodedString);
            Main.put("cab", jsonObject);
            Log.v("Json=", Main.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        AndroidNetworking.post(url)
                .addJSONObjectBody(Main) // posting json
                .setTag(this)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseJson1(response);
                    }

                    // Error code 0 marks a failure with no server response, so only the detail is
                    // logged; in both cases the spinner is hidden and the detail is shown in a
                    // toast.
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(MotorInsurance.this, "Error: " + error.getErrorDetail(), Toast.LENGTH_LONG).show();
                    }
                });

    }


}
