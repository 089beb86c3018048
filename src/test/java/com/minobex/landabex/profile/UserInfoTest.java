/*
 * Logs in as user 10002, checks the user info screen's initial values, then edits each field in
 * turn: district, school (which adds the county), sex, level, birthday, nick and email. For the
 * avatar it cancels the camera, then answers the album request with a one-colour picture and crops
 * it. The server record must hold every new value. Both the user info avatar and the profile
 * avatar must show the picked colour, checked by showsColour on the centre pixel.
 */
package com.minobex.landabex.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.minobex.landabex.R;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.camera.CameraActivity;
import com.minobex.landabex.custom.WheelView;

import java.io.File;
import java.io.FileOutputStream;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoTest extends ProfileScreens {

    /** Whether the image shown is of that colour (up to the loss of JPEG). */
    static boolean showsColour(ImageView image, int rgb) {
        // Anything other than a bitmap, such as an empty or placeholder image, counts as not
        // showing the colour.
        if (!(image.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Only the centre pixel is compared, which a one-colour picture fills after cropping.
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Shifts 0, 8 and 16 compare blue, green and red, allowing 8 per channel: for 0x336699 a
        // pixel of 0x346798 passes, with differences of 1, 1 and 1, while alpha is never compared.
        for (int shift = 0; shift <= 16; shift += 8)
            if (Math.abs((p >> shift & 0xff) - (rgb >> shift & 0xff)) > 8) return false;
        return true;
    }

    @Test
    public void editsEachFieldOfTheUser() throws Exception {
        startToIndex();
        login("13800000002", "123456");
        click(R.id.profile_account_layout);
        // Waiting for the name shows the user's data has loaded.
        waitFor(() -> text(R.id.user_info_name_value).equals("李娟"));
        assertEquals("小雨妈妈", text(R.id.user_info_nick_value));
        assertEquals("13800000002", text(R.id.user_info_account_value));
        assertEquals("1988-03-15", text(R.id.user_info_birthday_value));
        // The district text keeps a trailing space per part; the county part is empty here.
        assertEquals("北京市 北京市 ", text(R.id.user_info_district_value));
        assertEquals("请选择学校", text(R.id.user_info_school_value));

        click(R.id.user_info_district_layout);
        clickRow(view(R.id.select_address_province_list), "上海市");
        clickRow(view(R.id.select_address_city_list), "上海市");
        waitFor(() -> has(R.id.user_info_district_value) && text(R.id.user_info_district_value).equals("上海市 上海市 "));
        click(R.id.user_info_school_layout);
        clickRow(view(R.id.select_school_county_list), "徐汇区");
        clickRow(view(R.id.select_school_list), "上海市徐汇中学");
        // Choosing a school sets the county, which joins the district text.
        waitFor(() -> has(R.id.user_info_district_value) && text(R.id.user_info_district_value).equals("上海市 上海市 徐汇区 "));
        assertEquals("上海市徐汇中学", text(R.id.user_info_school_value));

        click(R.id.user_info_sex_layout);
        clickInDialog(R.id.sex_select_dialog_male);
        waitFor(() -> text(R.id.user_info_sex_value).equals("男"));
        click(R.id.user_info_level_layout);
        clickRow((ViewGroup) inDialog(R.id.level_dialog_layout), "初二");
        waitFor(() -> text(R.id.user_info_level_value).equals("初二"));
        click(R.id.user_info_birthday_layout);
        ((WheelView) inDialog(R.id.date_select_dialog_year)).setCurrentItem(1987 - 1900);
        ((WheelView) inDialog(R.id.date_select_dialog_month)).setCurrentItem(2);
        ((WheelView) inDialog(R.id.date_select_dialog_day)).setCurrentItem(14);
        // Year item 87 gives 1987, month item 2 gives March, and day item 14 gives the 15th, hence
        // 1987-03-15.
        clickInDialog(R.id.date_select_dialog_confirm);
        waitFor(() -> text(R.id.user_info_birthday_value).equals("1987-03-15"));

        click(R.id.user_info_nick_layout);
        assertEquals("修改昵称", text(R.id.update_user_title));
        assertEquals("小雨妈妈", text(R.id.update_user_new));
        type(R.id.update_user_new, "小雨的妈妈");
        click(R.id.update_user_confirm);
        // The returned screen is waited for until its nick shows the new value.
        waitFor(() -> has(R.id.user_info_nick_value) && text(R.id.user_info_nick_value).equals("小雨的妈妈"));
        click(R.id.user_info_email_layout);
        clickInDialog(R.id.common_alert_dialog_confirm);
        type(R.id.update_user_new, "lj@example.cn");
        click(R.id.update_user_confirm);
        waitFor(() -> has(R.id.user_info_email_value) && text(R.id.user_info_email_value).equals("lj@example.cn"));

        click(R.id.user_info_avatar_layout);
        clickInDialog(R.id.camera_select_dialog_camera);
        assertEquals(CameraActivity.class, top().getClass());
        // The camera path is only checked to open, then cancelled.
        click(R.id.camera_button_cancel);
        click(R.id.user_info_avatar_layout);
        clickInDialog(R.id.camera_select_dialog_album);
        Activity camera = top();
        assertEquals(CameraActivity.class, camera.getClass());
        // the album app answers with a picture of one colour, which the cropped avatar keeps
        File picture = new File(camera.getCacheDir(), "album.png");
        // A 300 by 300 picture, fully opaque 0x336699; PNG keeps it exact.
        Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric routes the result to the request started with a matching intent, so this
        // must equal the album intent the activity sent.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/jpeg");
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Gives the cropper time to open before its crop button is clicked.
        Host.run(800);
        click(R.id.cropper_button_crop);
        // The saved avatar's name no longer being avatar2.png shows the upload reached the server.
        waitFor(() -> top() instanceof IndexActivity && !user("10002").get("imgIdxName").getAsString().equals("avatar2.png"));

        JsonObject u = user("10002");
        assertEquals("小雨的妈妈", u.get("nick").getAsString());
        assertEquals("lj@example.cn", u.get("email").getAsString());
        // Key 1 is the male choice made earlier.
        assertEquals(1, u.getAsJsonObject("sex").get("key").getAsInt());
        assertEquals("初二", u.getAsJsonObject("level").get("text").getAsString());
        assertEquals("1987-03-15", u.get("birthday").getAsString());
        assertEquals("上海市", u.getAsJsonObject("city").get("text").getAsString());
        assertEquals("徐汇区", u.getAsJsonObject("county").get("text").getAsString());
        assertEquals("上海市徐汇中学", u.getAsJsonObject("school").get("text").getAsString());
        // The cropped avatar kept the picture's colour, within showsColour's JPEG tolerance.
        waitFor(() -> showsColour(view(R.id.user_info_avatar), 0x336699));
        click(R.id.user_info_back);
        assertEquals("小雨的妈妈", text(R.id.profile_nick));
        // The profile avatar updates to the new picture as well.
        waitFor(() -> showsColour(view(R.id.profile_avatar), 0x336699));
    }
}
