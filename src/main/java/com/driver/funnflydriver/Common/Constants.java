/*
 * Holds string keys for stored driver profile and status values, plus a few shared numeric and
 * text constants.
 */
package com.driver.funnflydriver.Common;

public class Constants {


    public static final String contract_image = "contract_image";

    /**
     * These are keys for the driver's on-duty and one-way status values.
     */
    public static final String onDutyStatus="onDutyStatus";
    public static final String oneWayStatus="oneWayStatus";

    /**
     * Keys for licence, address and vehicle fields, followed by keys for the document images. The
     * spelling of each key is part of its value, so renaming a key changes what it looks up.
     */
    public static final String dl_number="dl_number";
    public static final String expiry_date="expiry_date";
    public static final String address="address";
    public static final String city="city";
    public static final String pin="pin";
    public static final String state="state";
    public static final String join_date="join_date";
    public static final String vehicle="vehicle";
    public static final String vehicleCategory="vehicleCategory";
    public static final String model="model";
    public static final String image="image";
    public static final String police_verify_img="police_verify_img";
    public static final String certifacate_img="certifacate_img";
    public static final String motor_insurance_img="motor_insurance_img";
    public static final String pollution_cer_img="pollution_cer_img";
    public static final String address_cer_img="address_cer_img";
    /**
     * The value stored under this key is sent as DriverUid when the cancelled-booking list is
     * requested.
     */
    public static final String UUID="UUID";
    public static final String profile_pic="profile_pic";
    public static final String name="name";
    public static final String login_id="login_id";
    public static final String email_id="email_id";
    public static final String mobile="mobile";
    public static final String start_btn_status="start_btn_status";


    /**
     * DB uses this as the column index when it reads single-value results such as MAX, MIN and
     * COUNT.
     */
    public static final int kZero = 0;

    public static final String kApiError = "Error in Api";


    public static final String kTimeStampFormat ="Time Stamp Format";
    public static final String kApiExpTag ="gold_smith_api_exception";
    public static final String kApiTag ="gold_smith_url_not_found";
    public static final String kappTag = "Gold Smith";
    /**
     * This is a plain text pattern as written, not a formatter object.
     */
    public static final String kDOBFormat = "DD/MM/YYYY";

}
