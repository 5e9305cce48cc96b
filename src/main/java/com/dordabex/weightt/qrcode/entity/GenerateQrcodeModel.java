/*
 * Holds a title, a normal icon and a checked icon for each generator tab, and builds the fixed
 * list of tabs. Only getModels can create instances, through the private constructor, and each
 * call returns a new list of eight entries in display order, so a position in that list is the
 * tab's identity.
 */
package com.dordabex.weightt.qrcode.entity;

import com.dordabex.weightt.qrcode.R;

import java.util.ArrayList;

public class GenerateQrcodeModel {
    private final String title;
    private final int icon;
    private final int checkIcon;

    private GenerateQrcodeModel(String title, int icon, int checkIcon) {
        this.title = title;
        this.icon = icon;
        this.checkIcon = checkIcon;
    }

    /**
     * The entry order here is the order of positions; GenerateQrcodeAdapter's default selection of
     * 1 points at the text entry.
     */
    public static ArrayList<GenerateQrcodeModel> getModels() {
        ArrayList<GenerateQrcodeModel> list = new ArrayList<>();

        // The scan entry uses one icon for both states, so when it is selected only its text color
        // changes.
        list.add(new GenerateQrcodeModel("扫描",
                R.mipmap.ic_generate_qrcode_scan, R.mipmap.ic_generate_qrcode_scan));

        list.add(new GenerateQrcodeModel("文本",
                R.mipmap.ic_generate_qrcode_text, R.mipmap.ic_generate_qrcode_text_s));
        list.add(new GenerateQrcodeModel("电话",
                R.mipmap.ic_generate_qrcode_phone, R.mipmap.ic_generate_qrcode_phone_s));
        list.add(new GenerateQrcodeModel("Wi-Fi",
                R.mipmap.ic_generate_qrcode_wifi, R.mipmap.ic_generate_qrcode_wifi_s));

        list.add(new GenerateQrcodeModel("网址",
                R.mipmap.ic_generate_qrcode_web, R.mipmap.ic_generate_qrcode_web_s));
        list.add(new GenerateQrcodeModel("邮箱",
                R.mipmap.ic_generate_qrcode_email, R.mipmap.ic_generate_qrcode_email_s));
        list.add(new GenerateQrcodeModel("名片",
                R.mipmap.ic_generate_qrcode_card, R.mipmap.ic_generate_qrcode_card_s));
        list.add(new GenerateQrcodeModel("位置",
                R.mipmap.ic_generate_qrcode_location, R.mipmap.ic_generate_qrcode_location_s));

        return list;
    }

    /**
     * Shown by GenerateQrcodeAdapter for the selected row; getIcon is shown for every other row.
     */
    public int getCheckIcon() {
        return checkIcon;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
