/*
 * Shows a feedback screen where three rows of five stars rate the driver, the car and the service,
 * an EditText takes a remark and a signature pad captures a drawing, then posts all of it as form
 * fields with Volley. Tap listeners on the stars write ratings into d_star, c_star and s_star and
 * repaint their row, while the pad's callbacks keep base64 in step with what is drawn. Submit
 * first checks the network through Utils, shows the loader and calls Hit_Feedback_Api, whose
 * getParams reads those fields, the trimmed remark and the static PNR_No when Volley asks for the
 * body. The reply goes through parseJson, which shows the server message and, on a "true" status,
 * asks the hosting Container to show view 7.
 */
package com.driver.funnflydriver;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.driver.funnflydriver.Common.Utils;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every piece of form state lives in instance fields that start at their declared values for each
 * new instance; onCreateView sets up views and listeners but never resets ratings, toggle flags or
 * base64.
 */
public class FeedbackSystem extends Fragment implements View.OnClickListener {
    private Button btnSubmit;
    private EditText etRemark;
    /**
     * Shown non-cancelable on submit and taken down only by the Volley callbacks and parseJson.
     */
    CustomLoader loader;
    /**
     * Static, so one value is shared by every instance and outlives any single fragment; it must
     * be set before submit, because getParams sends it unchanged as pnrno.
     */
    public static String PNR_No;
    /**
     * Holds the message text of the latest parsed reply; only parseJson writes it, overwriting it
     * on each reply that has one.
     */
    String res_msg;
    String reason = "";
    /**
     * JPEG of the current signature as Base64 text, or the empty string when nothing is signed or
     * the pad was cleared; posted as image_base64.
     */
    String base64 = "";
    /**
     * Ratings per row, each kept in 0..5 by the star listeners: d_star for the driver row, s_star
     * for service and c_star for car. Zero means the row was never rated or was cleared with its
     * first star, and is posted as "0".
     */
    int d_star =0;
    int s_star =0;
    int c_star =0;

    /**
     * Star images, five per row; each listener repaints all five images of its own row and never
     * touches the other rows.
     */
    ImageView driver_star_1,driver_star_2,driver_star_3,driver_star_4,driver_star_5,car_star_1,car_star_2,car_star_3,car_star_4,car_star_5,service_star_1,service_star_2,service_star_3,service_star_4,service_star_5;

    /**
     * One toggle flag per star, 0 or 1: check1..check5 belong to the driver stars, check6..check10
     * to the car stars and check11..check15 to the service stars. A listener reads and flips only
     * its own flag, so the flags of a row can disagree with the rating shown. For example, tapping
     * driver star 4 (rating 4), then star 2 (rating 2), then star 4 again finds check4 still 1, so
     * the rating becomes 3 rather than 4.
     */
    int check1 =0;
    int check2 =0;
    int check3 =0;
    int check4 =0;
    int check5 =0;
    int check6 =0;
    int check7 =0;
    int check8 =0;
    int check9 =0;
    int check10 =0;
    int check11 =0;
    int check12 =0;
    int check13 =0;
    int check14 =0;
    int check15 =0;

    RelativeLayout rlBack;
    /**
     * Last bitmap taken from the pad in onSigned; it is kept after encoding and onClear leaves it
     * as it is.
     */
    Bitmap signatureBitmap;

    SignaturePad mSignaturePad;
    String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment machinery attaches the returned root
        // itself.
        View root = inflater.inflate(R.layout.feedback_system, container, false);
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        btnSubmit = (Button) root.findViewById(R.id.submit);
        etRemark = (EditText)root.findViewById(R.id.remark);
        rlBack = (RelativeLayout) root.findViewById(R.id.rl_back);


        // loader is assigned a second CustomLoader here; the show and cancel calls later in the
        // class act on this one.
        loader = new CustomLoader(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mSignaturePad = (SignaturePad) root.findViewById(R.id.signature_pad);

        mSignaturePad.setPenColor(getResources().getColor(R.color.white));

        // onSigned keeps the encoded signature and onClear forgets it. Starting a stroke leaves
        // base64 as it was.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                // base64 holds the last encoded signature until the pad is signed again or
                // cleared. If the pad is never signed, the empty initial string is what gets
                // posted as image_base64.
                signatureBitmap = mSignaturePad.getTransparentSignatureBitmap();
                // Encoding runs on the UI thread inside the callback, once each time onSigned
                // fires, replacing the previous string rather than adding to it.
                base64 = getEncoded64ImageStringFromBitmap(signatureBitmap);
            }

            @Override
            public void onClear() {
                base64 = "";
            }
        });

        // This button clears the pad, and with it the encoded signature.
        Button mClearButton = (Button) root.findViewById(R.id.sign_btn);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
            }
        });

        driver_star_1 = (ImageView) root.findViewById(R.id.d_star_1);
        driver_star_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // driver_star_2 to driver_star_5 are assigned further down this method; the
                // listener only runs on a tap, after onCreateView has returned, so they are set by
                // then.
                if(check1 == 0){
                    driver_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check1 = 1;
                    d_star = 1;
                }else{
                    // Second tap on star 1 greys the whole row; it is the only tap in the driver
                    // row that brings d_star back to 0.
                    driver_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check1 = 0;
                    d_star = 0;

                }

            }
        });

        driver_star_2 = (ImageView) root.findViewById(R.id.d_star_2);
        driver_star_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each star keeps its own toggle flag, separate from the other stars of its row.
                // The first tap on star n fills stars 1..n, greys those above and sets the rating
                // to n. The next tap on the same star greys star n and everything above it,
                // leaving the rating at n-1. For example, tapping star 3 twice gives 3 and then 2.
                if(check2 == 0){
                    driver_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check2 = 1;
                    d_star = 2;
                }else{
                    driver_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check2 = 0;
                    d_star = 1;

                }

            }
        });

        driver_star_3 = (ImageView) root.findViewById(R.id.d_star_3);
        driver_star_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Repainting all five images on every tap, not just the changed ones, keeps the
                // row consistent with d_star whatever state earlier taps left it in.
                if(check3 == 0){
                    driver_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check3 = 1;
                    d_star = 3;
                }else{
                    driver_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check3 = 0;
                    d_star = 2;

                }

            }
        });

        driver_star_4 = (ImageView) root.findViewById(R.id.d_star_4);
        driver_star_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(check4 == 0){
                    driver_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check4 = 1;
                    d_star = 4;
                }else{
                    driver_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    driver_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check4 = 0;
                    d_star = 3;

                }

            }
        });

        driver_star_5 = (ImageView) root.findViewById(R.id.d_star_5);
        driver_star_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First tap fills the row and sets the maximum rating of 5; only check5 changes,
                // so check1..check4 keep whatever earlier taps left.
                if(check5 == 0){
                    driver_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    check5 = 1;
                    d_star = 5;
                }else{
                    driver_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    driver_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check5 = 0;
                    d_star = 4;

                }

            }
        });

        // The car row repeats the driver row's scheme with c_star, star k of this row using flag
        // check(k+5), so car star 3 uses check8.
        car_star_1 = (ImageView) root.findViewById(R.id.c_star_1);
        car_star_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(check6 == 0){
                    car_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check6 = 1;
                    c_star = 1;
                }else{
                    // As in the driver row, this is the only car tap that returns c_star to 0.
                    car_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check6 = 0;
                    c_star = 0;

                }

            }
        });

        car_star_2 = (ImageView) root.findViewById(R.id.c_star_2);
        car_star_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(check7 == 0){
                    car_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    // Only check7 changes here; check6 and the flags of car stars 3 to 5 keep
                    // their values from earlier taps.
                    check7 = 1;
                    c_star = 2;
                }else{
                    car_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check7 = 0;
                    c_star = 1;

                }

            }
        });

        car_star_3 = (ImageView) root.findViewById(R.id.c_star_3);
        car_star_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(check8 == 0){
                    car_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check8 = 1;
                    c_star = 3;
                }else{
                    car_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check8 = 0;
                    c_star = 2;

                }

            }
        });

        car_star_4 = (ImageView) root.findViewById(R.id.c_star_4);
        car_star_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(check9 == 0){
                    car_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check9 = 1;
                    c_star = 4;
                }else{
                    car_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    car_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check9 = 0;
                    c_star = 3;

                }

            }
        });

        car_star_5 = (ImageView) root.findViewById(R.id.c_star_5);
        car_star_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First tap fills all five car stars and sets c_star to 5; the second greys only
                // star 5 and leaves the first four green.
                if(check10 == 0){
                    car_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    check10 = 1;
                    c_star = 5;
                }else{
                    car_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    car_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check10 = 0;
                    c_star = 4;

                }

            }
        });

        // The service row repeats the same scheme with s_star, star k using flag check(k+10), so
        // service star 2 uses check12.
        service_star_1 = (ImageView) root.findViewById(R.id.s_star_1);
        service_star_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(check11 == 0){
                    service_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check11 = 1;
                    s_star = 1;
                }else{
                    // Second tap on service star 1 clears the row, the only way s_star goes back
                    // to 0.
                    service_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check11 = 0;
                    s_star = 0;

                }

            }
        });

        service_star_2 = (ImageView) root.findViewById(R.id.s_star_2);
        service_star_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(check12 == 0){
                    service_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check12 = 1;
                    s_star = 2;
                }else{
                    service_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check12 = 0;
                    s_star = 1;

                }

            }
        });

        service_star_3 = (ImageView) root.findViewById(R.id.s_star_3);
        service_star_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(check13 == 0){
                    service_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check13 = 1;
                    s_star = 3;
                }else{
                    service_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check13 = 0;
                    s_star = 2;

                }

            }
        });

        service_star_4 = (ImageView) root.findViewById(R.id.s_star_4);
        service_star_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(check14 == 0){
                    service_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check14 = 1;
                    s_star = 4;
                }else{
                    service_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    service_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check14 = 0;
                    s_star = 3;

                }

            }
        });

        service_star_5 = (ImageView) root.findViewById(R.id.s_star_5);
        service_star_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets the service rating to its maximum of 5 and fills all five images.
                if(check15 == 0){
                    service_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    check15 = 1;
                    s_star = 5;
                }else{
                    service_star_1.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_2.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_3.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_4.setImageDrawable(getResources().getDrawable(R.drawable.star_green));
                    service_star_5.setImageDrawable(getResources().getDrawable(R.drawable.star_grey));
                    check15 = 0;
                    s_star = 4;

                }

            }
        });

        rlBack = (RelativeLayout) root.findViewById(R.id.rl_back);
        // Back goes to Container view 7 and makes the header visible; nothing is submitted and the
        // form fields keep their values.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the hosting activity to be a Container; any other host would
                // throw ClassCastException on this tap.
                Container ca = (Container) getActivity();
                ca.displayView(7);
                ca.rlHeader.setVisibility(View.VISIBLE);


            }
        });

        // Nothing here requires a rating or a signature: unrated rows go out as "0" and an
        // unsigned pad as an empty image_base64.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isInternetPresent = Utils.isNetworkConnectedMainThred(getActivity());
                if (isInternetPresent) {
                    loader.show();
                    // Made non-cancelable after it is shown, so the user can't dismiss it; only
                    // onResponse, onErrorResponse or parseJson take it down.
                    loader.setCancelable(false);
                    Hit_Feedback_Api();
                } else {
                    // Without a connection the request is never built, the loader stays hidden and
                    // only this toast appears.
                    Toast.makeText(getActivity(), "Check Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return root;
    }

    /**
     * Builds a form-encoded POST and queues it, returning at once; the reply arrives later on the
     * main thread through onResponse or onErrorResponse.
     */
    public void Hit_Feedback_Api() {
        // The address is assembled on each call from Utils.getServerName and
        // Utils.getIntermediatoryName for this activity, followed by the fixed PHP script name,
        // over plain http.
        StringRequest request = new StringRequest(Request.Method.POST, "http://" + Utils.getServerName(getActivity()) + "/" + Utils.getIntermediatoryName(getActivity()) + "/driver-feedback-last-1.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("Log========= ", "Success " + s);
                JSONObject jsonObject = null;
                try {
                    // The loader is cancelled before parsing, so a body that isn't valid JSON
                    // still removes it; such a body only prints a stack trace and the user sees no
                    // message.
                    loader.cancel();
                    jsonObject = new JSONObject(s);
                    // parseJson runs on the main thread here, so its toasts and navigation can
                    // touch the UI directly.
                    parseJson(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A timeout, connection failure or non-2xx status ends here: it is logged and the
                // loader removed, with no message to the user.
                Log.d("Log========= ", "Error " + volleyError.toString());
                loader.cancel();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("pnrno",PNR_No);
                // Ratings go out as decimal text, e.g. d_star 4 becomes "4", and an unrated row
                // becomes "0".
                map.put("driverRating",String.valueOf(d_star));
                map.put("carRating",String.valueOf(c_star));
                map.put("serviceRating",String.valueOf(s_star));
                // Leading and trailing whitespace is trimmed, so a remark of only spaces is posted
                // as an empty string.
                map.put("custRemark",etRemark.getText().toString().trim());
                map.put("image_base64", base64);
                return map;
            }
        };
        // 60000 ms timeout with one retry; with Volley's default backoff multiplier of 1, the
        // retry's timeout grows to 60000 + 60000 × 1 = 120000 ms, so a silent server can keep the
        // loader up for about three minutes before onErrorResponse runs.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley won't store this response in its cache.
        request.setShouldCache(false);
        // Each call creates its own RequestQueue from the activity; getActivity() must be
        // non-null, that is, the fragment still attached, when submit runs.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Reads the reply: only a body with "message" leads to a toast, and only a "status" of "true"
     * also navigates away.
     */
    private void parseJson(JSONObject response) {
        Log.v("response", response.toString());
        try {
            // A reply without "message" shows nothing at all; the loader is still cancelled at the
            // end.
            if (response.has("message")) {
                res_msg = response.getString("message");
                // org.json's getString turns a boolean into its text, so both {"status":true} and
                // {"status":"true"} pass here; "false", "1" or any other text takes the else
                // branch. A missing "status" throws and lands in the catch below.
                if (response.getString("status").equals("true")) {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                    Container c = (Container) getActivity();
                    // Success switches the container to view 7, the same target as the back
                    // control, but leaves the header visibility as it is.
                    c.displayView(7);

                } else {
                    Toast.makeText(getActivity(), res_msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The toast shows the JSONException message prefixed with "Error: ".
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Runs on every path through this method, including after a caught exception.
        loader.cancel();
    }

    /**
     * Turns a bitmap into the Base64 text of its JPEG encoding; the bitmap must be non-null, as
     * compress is called on it directly.
     */
    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 70 on the 0..100 scale trades size for detail; JPEG keeps no alpha channel, so
        // any transparency in the bitmap is not preserved.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        byte[] byteFormat = stream.toByteArray();
        // get the base 64 string
        String imgString = Base64.encodeToString(byteFormat, Base64.NO_WRAP);
        // NO_WRAP leaves the string without line breaks, so it travels as a single form value;
        // Volley's form encoding then escapes its '+', '/' and '=' characters.
        return imgString;
    }

    @Override
    public void onClick(View v) {

    }
}
