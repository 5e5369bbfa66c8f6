/*
 * Follows the motor insurance document from the Documents list into MotorInsurance: picking a
 * gallery image or a camera photo, uploading it to the local service, the tick or cross on the
 * list, zooming a stored image and deleting it. The mark is read from the static
 * Documents.cblMotorInsurance view, so a change made on MotorInsurance shows on the list without
 * returning to it. Driver D1004 starts with a cross and its service record is read at index 3.
 * D1001 starts with an image name already stored in pref.
 */
package com.driver.funnflydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.driver.funnflydriver.Common.Zooming;
import com.driver.funnflydriver.DriverDocuments.Documents;
import com.driver.funnflydriver.DriverDocuments.MotorInsurance;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DocumentsTest extends AppTest {

    /**
     * Returns the drawable id on the list's insurance mark: tick when an image is stored, cross
     * otherwise.
     */
    static int mark() {
        return image(Documents.cblMotorInsurance);
    }

    @Test
    public void pickedInsuranceImageIsUploadedShownAndTicked() throws Exception {
        pref.set("UUID", "D1004");
        pref.commit();
        Documents documents = Robolectric.setupActivity(Documents.class);
        assertEquals(R.drawable.cross, mark());

        click(documents.findViewById(R.id.rl_motor_insurance));
        // Documents only records the start intent, so MotorInsurance is built from that intent.
        MotorInsurance insurance = Robolectric.buildActivity(MotorInsurance.class, shadowOf(documents).getNextStartedActivity()).setup().get();
        click(insurance.findViewById(R.id.rl_continue));
        // The second choice in the dialog opens a chooser for an image from the device.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rr_2));
        Intent pick = shadowOf(insurance).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        File picked = new File(context().getCacheDir(), "insurance.png");
        FileOutputStream out = new FileOutputStream(picked);
        // A 60 by 40 image shows its orientation after upload: turned on its side it would read 40
        // by 60.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The chooser result is handed back as if the picked file's URI had been returned.
        shadowOf(insurance).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        waitFor(() -> mark() == R.drawable.tick);
        // The service stores the upload under a name, pref keeps that same name, and
        // service.images holds the bytes under it.
        String stored = service.drivers.get(3).getString("motor_insurance_certificate");
        assertEquals(stored, pref.get("motor_insurance_img"));
        // stored as it was picked, not turned on its side
        Bitmap upload = BitmapFactory.decodeByteArray(service.images.get(stored), 0, service.images.get(stored).length);
        assertEquals(60, upload.getWidth());
        assertEquals(40, upload.getHeight());

        // an upload the service never gets is told, and the spinner stops
        service.stop();
        click(insurance.findViewById(R.id.rl_continue));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rr_2));
        pick = shadowOf(insurance).getNextStartedActivityForResult().intent;
        shadowOf(insurance).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForToast("Error: connectionError");
        // After the failed upload the progress spinner is left INVISIBLE.
        assertEquals(View.INVISIBLE, insurance.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void cameraPictureIsUploadedAfterTheScreenIsRecreated() throws Exception {
        pref.set("UUID", "D1004");
        pref.commit();
        // Documents is set up first so the static mark view exists when MotorInsurance reports the
        // upload.
        Robolectric.setupActivity(Documents.class);
        ActivityController<MotorInsurance> controller = Robolectric.buildActivity(MotorInsurance.class).setup();
        // the camera app was asked for a picture there, and Android recreates the screen meanwhile
        File photo = new File(context().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        controller.get().fileUri = Uri.fromFile(photo);
        controller.recreate();

        // The result carries no data Intent, so the upload can only find the photo through the
        // fileUri kept across recreate.
        controller.get().onActivityResult(100, Activity.RESULT_OK, null);
        waitFor(() -> mark() == R.drawable.tick);
        assertEquals(service.drivers.get(3).getString("motor_insurance_certificate"), pref.get("motor_insurance_img"));
    }

    @Test
    public void storedInsuranceZoomsFullSizeAndIsDeleted() throws Exception {
        pref.set("UUID", "D1001");
        pref.set("motor_insurance_img", "insurance_D1001.png");
        pref.commit();
        Documents documents = Robolectric.setupActivity(Documents.class);
        // An image name already in pref gives the tick as soon as the list opens.
        assertEquals(R.drawable.tick, mark());
        MotorInsurance insurance = Robolectric.setupActivity(MotorInsurance.class);
        ImageView image = (ImageView) insurance.findViewById(R.id.image);
        // The placeholder carriage_image_ shows until the stored image is loaded, so the test
        // waits for a different drawable.
        waitFor(() -> image.getDrawable() != null && image(image) != R.drawable.carriage_image_);

        // Tapping the image opens a popup whose Zooming view loads the stored image.
        click(image);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        Zooming zoom = (Zooming) popup.findViewById(R.id.image);
        waitFor(() -> zoom.getDrawable() != null);

        click(insurance.findViewById(R.id.rl_continue));
        // The third choice deletes the image: pref gets an empty name, the mark turns to a cross
        // and the placeholder returns.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rr_3));
        assertEquals("", pref.get("motor_insurance_img"));
        assertEquals(R.drawable.cross, mark());
        assertEquals(R.drawable.carriage_image_, image(image));
    }
}
